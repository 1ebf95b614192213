/*
 * Drives the settings page that Main shows under tab_about, finding its rows by widget class and
 * clicking them as a user would. One test flips the Switch rows and checks that the UserSwitches
 * flags, the notification tagged LMA with id 3, the ignore-contact row's visibility and the row
 * backgrounds all follow. The other test checks the version rows' text, and that the feedback,
 * share and FAQ rows log, start a chooser, and open FaqActivity showing the formatted asset. Each
 * test builds its own Main through openPage.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.intecept.storage.DbVersion;
import com.cloud.intecept.util.Switch;
import com.cloud.intecept.util.UserSwitches;
import com.cloud.intecept.widget.CloudSettingPage;
import com.cloud.intecept.widget.SettingAppVersion;
import com.cloud.intecept.widget.SettingDbVersion;
import com.cloud.intecept.widget.SettingDontDisturb;
import com.cloud.intecept.widget.SettingFaq;
import com.cloud.intecept.widget.SettingFeedBack;
import com.cloud.intecept.widget.SettingIgnoreContact;
import com.cloud.intecept.widget.SettingNoCaller;
import com.cloud.intecept.widget.SettingShare;
import com.cloud.intecept.widget.SettingShowTip;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class SettingsPageTest {

    /**
     * Set by openPage. The tests read the stored flags and the started activities through it.
     */
    private Main main;

    /** Opens Main and goes to page 3 by its tab, as a user does. */
    private CloudSettingPage openPage() throws Exception {
        AppTestRunner.setUpDevice();
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tab_about).performClick();
        ShadowLooper.idleMainLooper();
        return find(main.findViewById(R.id.content), CloudSettingPage.class);
    }

    /**
     * Depth-first search in child order that returns v itself or the first descendant that is an
     * instance of c. It returns null when nothing matches, so a missing row makes the caller fail
     * with a NullPointerException.
     */
    private static <T> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Joins the text of every TextView under v in tree order, each followed by "|". A row holding
     * the texts a and b gives "a|b|", which the about test matches with endsWith.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Clicks the first com.cloud.intecept.util.Switch found under the row and returns its checked
     * state after the click.
     */
    private static boolean flip(View row) {
        Switch toggle = find(row, Switch.class);
        toggle.performClick();
        return toggle.isChecked();
    }

    /**
     * Returns the resource id the row's background was created from, as recorded by Robolectric's
     * shadow. This lets the test see which selector_panel_* drawable the row received.
     */
    private static int bg(View row) {
        return shadowOf(row.getBackground()).getCreatedFromResId();
    }

    @Test
    public void switchesSaveTheFlagsTheCallJobsRead() throws Exception {
        CloudSettingPage page = openPage();
        // No-caller starts off: one click turns it on, and the stored flag must follow at once,
        // with no looper run in between.
        assertTrue(flip(find(page, SettingNoCaller.class)));
        assertTrue(UserSwitches.isNoCaller(main));
        View tip = find(page, SettingShowTip.class); // on by default
        assertFalse(flip(tip));
        assertFalse(UserSwitches.isStrangerTip(main));
        assertTrue(flip(tip));
        assertTrue(UserSwitches.isStrangerTip(main));
        View disturb = find(page, SettingDontDisturb.class);
        View ignore = find(page, SettingIgnoreContact.class);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With do-not-disturb off, its ignore-contact row is hidden and the do-not-disturb row
        // itself carries the bottom background.
        assertEquals(View.GONE, ignore.getVisibility());
        assertEquals(R.drawable.selector_panel_bottom, bg(disturb));

        assertTrue(flip(disturb));
        assertTrue(UserSwitches.isDontDisturb(main));
        // Turning it on must post a notification with tag LMA and id 3, reveal the ignore-contact
        // row and hand the bottom background to that row.
        assertNotNull(shadowOf(nm).getNotification("LMA", 3));
        assertEquals(View.VISIBLE, ignore.getVisibility());
        assertEquals(R.drawable.selector_panel_middle, bg(disturb));
        assertEquals(R.drawable.selector_panel_bottom, bg(ignore));
        // Ignore-contact starts checked, so one click clears it.
        assertFalse(flip(ignore));
        assertFalse(UserSwitches.isIgnoreContact(main));

        assertFalse(flip(disturb));
        assertFalse(UserSwitches.isDontDisturb(main));
        // Turning do-not-disturb off again must cancel that notification and restore the first
        // layout.
        assertNull(shadowOf(nm).getNotification("LMA", 3));
        assertEquals(View.GONE, ignore.getVisibility());
        assertEquals(R.drawable.selector_panel_bottom, bg(disturb));
    }

    @Test
    public void aboutRowsShowVersionsAndOpenFaqFeedbackAndShare() throws Exception {
        CloudSettingPage page = openPage();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(texts(find(page, SettingAppVersion.class)).endsWith("|" + version + "|"));
        View db = find(page, SettingDbVersion.class);
        // The value is stored after the page was built, and no looper runs before the check, so
        // the row's text must change at the moment the stored version changes.
        DbVersion.setDbVersion(main, 42);
        assertTrue(texts(db).endsWith("|42|"));

        find(page, SettingFeedBack.class).performClick();
        // A feedback click must reach UMFeedbackService.openUmengFeedbackSDK, which logs under
        // this tag.
        assertFalse(ShadowLog.getLogsForTag("UMFeedbackService").isEmpty());

        find(page, SettingShare.class).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

        find(page, SettingFaq.class).performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        // A question is followed by one blank line and an answer by two (FaqHandler).
        String expected = "";
        // Lines starting with Q get two CRLFs, lines starting with A get three, and any other line
        // gets none, so it runs straight into the next line. For example, "Q1" and "A1" give
        // "Q1\r\n\r\nA1\r\n\r\n\r\n".
        BufferedReader in = new BufferedReader(new InputStreamReader(main.getAssets().open("faq.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            expected += line + (line.startsWith("Q") ? "\r\n\r\n" : line.startsWith("A") ? "\r\n\r\n\r\n" : "");
        }
        TextView content = activity.findViewById(R.id.faq_content);
        // The text can arrive after setup() returns. This waits up to 100 rounds of 50 ms, about 5
        // s, idling the looper each round, until the text is at least as long as expected.
        for (int i = 0; i < 100 && content.length() < expected.length(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // If the wait ran out, this fails and shows the partial text.
        assertEquals(expected, content.getText().toString());
    }
}
