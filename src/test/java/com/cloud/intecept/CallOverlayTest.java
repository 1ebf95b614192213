/*
 * Drives the phone through broadcasts and shadow call states, and reads the results from the
 * windows the app adds to the shadow window manager. Setup leaves the device offline, with
 * STRANGER in the call log as an incoming call and LISTED on the blacklist. drain runs after setup
 * and after each test, letting pool and main-looper work finish so one test's windows and records
 * do not leak into the next.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.firewall.service.FireWallService;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The stranger prompt, the outgoing cover and the first-run overlay, in the device's window manager. */
@RunWith(AppTestRunner.class)
public class CallOverlayTest {
    static final String STRANGER = "13912345678", LISTED = "13912340000", BASE = "13800000003";
    Context app;
    ServiceController<FireWallService> service;

    /** The phone (offline) has STRANGER in its call log and LISTED blacklisted; FireWallService runs. */
    @Before
    public void startService() throws Exception {
        app = AppTestRunner.setUpDevice();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecentRecords.clear();
        RecordQueue.clear();
        RecordHistory.clear();
        RecordIndex.clear();
        ContentValues call = new ContentValues();
        call.put("number", STRANGER);
        call.put("date", System.currentTimeMillis());
        // Type 1 is CallLog.Calls.INCOMING_TYPE.
        call.put("type", 1);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        new BlockDao(app).addBlack(LISTED, null, "骚扰", null);
        service = Robolectric.buildService(FireWallService.class).create();
        drain();
    }

    @After
    public void drain() throws Exception {
        AppTestRunner.settle();
    }

    @Test
    public void strangerPromptBlacklistsWithTheChosenMark() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        drain();
        // The panel starts with one entry: the STRANGER call from the call log.
        assertEquals(1, main.strangerPanel.getChildCount());
        // A two-second answered call brings up the prompt naming the number.
        call(STRANGER, 2);
        assertTrue(((TextView) window(R.id.stranger_title).findViewById(R.id.stranger_title)).getText().toString()
                .contains(STRANGER));
        click(R.id.stranger_fraud);
        drain();
        // Choosing 诈骗 stores that mark in the number's RecentRecords entry and empties both the
        // queue and the activity's panel.
        assertEquals("诈骗", RecentRecords.findRecord(STRANGER).getTime());
        assertTrue(RecordQueue.getRecords().isEmpty());
        assertEquals(0, main.strangerPanel.getChildCount());
    }

    @Test
    public void promptButtonsAndCallsWithoutPrompt() throws Exception {
        call(STRANGER, 2);
        // Adding a contact opens the system insert screen with the number under the phone extra,
        // and queues nothing.
        click(R.id.stranger_add_contact);
        Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(STRANGER, insert.getStringExtra("phone"));
        assertTrue(RecordQueue.getRecords().isEmpty());
        call(STRANGER, 2);
        // Hanging up from the prompt opens no screen and leaves the number out of RecentRecords.
        click(R.id.stranger_hangup);
        drain();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(RecentRecords.containsKey(STRANGER));
        // The zero-second call, the call from a saved contact and the call with strangerTip off
        // must all leave no prompt; window finds any remaining one, so the final assertNull covers
        // all three.
        call(STRANGER, 0);
        ContentValues contact = new ContentValues();
        contact.put("data1", "13955555555");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        call("13955555555", 2);
        app.getSharedPreferences("com.cloud.user_switches", 0).edit().putBoolean("strangerTip", false).commit();
        call(STRANGER, 2);
        assertNull(window(R.id.stranger_title));
    }

    @Test
    public void outgoingCallToBaseNumberIsCoveredUntilIdle() throws InterruptedException {
        outgoing(BASE);
        // An outgoing call to BASE covers the screen at once, and the cover stays through off-hook
        // until the phone goes idle.
        assertTrue(window(R.id.show_text).isShown());
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNotNull(window(R.id.show_text));
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(window(R.id.show_text));
        // A stranger's call missed later is not taken for answered from the outgoing call's off-hook.
        Thread.sleep(2000);
        // Ringing followed by idle with no off-hook is a missed call, which gets no prompt.
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        assertNull(window(R.id.stranger_title));
    }

    @Test
    public void coverOnlyForListedNumbersAndGoneAfterEightSeconds() {
        // STRANGER is on no list, so dialling it shows no cover.
        outgoing(STRANGER);
        assertNull(window(R.id.show_text));
        outgoing(LISTED);
        assertNotNull(window(R.id.show_text));
        // Eight seconds on the looper's clock remove the cover even without an idle broadcast.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(window(R.id.show_text));
        service.destroy(); // its receiver goes with it
        // With the service gone, dialling LISTED shows no cover at all.
        outgoing(LISTED);
        assertNull(window(R.id.show_text));
    }

    @Test
    public void firstMainShowsTheMaskUntilTapped() {
        Robolectric.buildActivity(Main.class).setup();
        // The first Main shows the mask, and tapping it removes its window.
        window(R.id.first_run_mask_img).performClick();
        assertNull(window(R.id.first_run_mask_img));
        // A second Main does not show the mask again.
        Robolectric.buildActivity(Main.class).setup();
        assertNull(window(R.id.first_run_mask_img));
    }

    /** The device's window (system alert, overlay or activity) holding a view with this id, or null. */
    private View window(int id) {
        // Returns the root view of the first window whose tree contains the id, so a null result
        // shows that no window holds it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    private void click(int id) {
        // Every button clicked this way must also close the window it sits in.
        window(id).findViewById(id).performClick();
        assertNull(window(id));
    }

    private void outgoing(String number) {
        // Sent like the system's outgoing-call broadcast, then the looper runs so the receiver has
        // handled it before the caller checks.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    /** An answered call of the given length, as Android broadcasts it (the app reads the JVM's clock). */
    private void call(String number, int seconds) throws InterruptedException {
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        // Real sleep and looper time advance together, so durations read from either clock agree;
        // with seconds 0 the call ends at once.
        Thread.sleep(seconds * 1000L);
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    private void phone(int state, String extra, String number) {
        // The shadow's call state is set before the broadcast, so a receiver that queries
        // getCallState sees the same state as the extra.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }
}
