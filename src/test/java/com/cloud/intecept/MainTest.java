/*
 * Checks that each tab of Main switches both the title bar and the content frame. After every
 * click the main looper runs, then the title must equal the tab's string and exactly one child of
 * the content frame may be visible, the page that tab owns. Tabs are visited in the order 1, 2, 3,
 * 0, so the first tab is clicked last and its page must come back after another page was shown.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.intecept.widget.CloudSettingPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class MainTest {

    @Test
    public void eachTabShowsItsPageAndTitle() throws Exception {
        AppTestRunner.setUpDevice();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int[] tabs = {R.id.tab_call, R.id.tab_stranger, R.id.tab_setting, R.id.tab_about};
        // Index i holds the title expected for tabs[i], so tab_setting must show al_faq_main and
        // tab_about must show al_setting_main.
        String[] titles = {main.getString(R.string.al_record_main), main.getString(R.string.al_stranger_main),
                main.getString(R.string.al_faq_main), main.getString(R.string.al_setting_main)};
        ViewGroup content = main.findViewById(R.id.content);
        for (int page : new int[]{1, 2, 3, 0}) {
            main.findViewById(tabs[page]).performClick();
            // Runs everything waiting on the main looper, so work the click posted has finished
            // before the checks.
            ShadowLooper.idleMainLooper();
            assertEquals(titles[page], ((TextView) main.findViewById(R.id.title_text)).getText().toString());
            View shown = null;
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                    // A second visible child fails here. If no child is visible, the check below
                    // fails instead, because shown is still null.
                    assertNull("one page at a time", shown);
                    shown = content.getChildAt(i);
                }
            }
            // Pages 0 and 1 are compared by the parent of the record and stranger panels, and page
            // 2 by settingLayout itself.
            Object[] pages = {main.recordPanel.getParent(), main.strangerPanel.getParent(), main.settingLayout};
            if (page < 3) {
                assertSame(pages[page], shown);
            } else {
                // pages holds nothing for index 3, so that page is matched by its type alone.
                assertTrue(shown instanceof CloudSettingPage);
            }
        }
    }
}
