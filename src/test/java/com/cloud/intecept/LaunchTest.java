/*
 * Checks the first launch from empty data: Start.launch opens Main, and the test then looks at the
 * started service, the extracted database and base files, and the visible strangers page.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cloud.intecept.firewall.service.FireWallService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LaunchTest {

    /** From empty data the launcher extracts the data, starts the service and opens Main's strangers page. */
    @Test
    public void launcherOpensStrangersPageWithServiceAndData() throws Exception {
        // Start.launch returns the Main activity it opened.
        Main main = Start.launch();
        // peekNextStartedService reads the first queued service start without removing it, and it
        // must be FireWallService.
        assertEquals(FireWallService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedService().getComponent().getClassName());
        // The database file "db" and files/base/base.txt must both exist after launch, which shows
        // the data was extracted.
        assertTrue(main.getDatabasePath("db").isFile());
        assertTrue(new File(main.getFilesDir(), "base/base.txt").isFile());
        // The strangers page is the parent of strangerPanel; its being visible shows Main opened
        // on that page.
        View strangers = (View) main.strangerPanel.getParent();
        assertEquals(View.VISIBLE, strangers.getVisibility());
        // Start.texts gathers the texts of the page's views, in view order, into the given list.
        List<String> shown = Start.texts(strangers, new java.util.ArrayList<String>());
        // In each row the location comes two entries after the number, so 13800138000 must be
        // followed by 北京 two places on.
        assertEquals("北京", shown.get(shown.indexOf("13800138000") + 2));
        // 13912345678 must be missing from the page, because a number in the contacts is not
        // listed as a stranger.
        assertFalse("a contact is no stranger", shown.contains("13912345678"));
    }
}
