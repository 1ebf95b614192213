/*
 * Each test starts from the same device: the bundled attribution data and blacklist extracted, the
 * record collections and intercept count reset, BLACK in RecentRecords, FRIEND saved as a contact
 * and FireWallService created. Tests ring numbers through ring, then check whether the call was
 * ended, which notification text appeared and which records the service wrote.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;

import com.cloud.intecept.broadcast.CallActions;
import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.firewall.service.FireWallService;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.AppSetup;
import com.cloud.intecept.util.UserSwitches;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Intercepting a ringing call and the call modes: PHONE_STATE broadcasts to the manifest's CallListener, with
 * FireWallService running.
 */
@RunWith(AppTestRunner.class)
public class CallInterceptTest {
    static final String BLACK = "13912345678", BASE = "13800000003", FRIEND = "13611112222", STRANGER = "13711112222";
    Context context;
    TelephonyManager phone;
    AudioManager audio;

    @Before
    public void setUp() throws Exception {
        context = AppTestRunner.setUpDevice();
        // BASE is never added in this setup; its block and its 诈骗 type come from the data
        // extracted here.
        AppSetup.extractAttributionDb(context);
        AppSetup.extractBlackList(context);
        // Cleared so that records left by an earlier test cannot match in record().
        RecordHistory.clear();
        RecentRecords.clear();
        RecordIndex.clear();
        RecentRecords.add(new InterceptRecord(null, BLACK, null, null, 1, null, null, null));
        CallActions.resetInterceptCount();
        ContentValues friend = new ContentValues();
        friend.put("data1", FRIEND);
        friend.put("display_name", "Friend");
        // Inserted through the contacts provider registered by setUpDevice, so the app finds
        // FRIEND as a contact.
        context.getContentResolver().insert(Phone.CONTENT_URI, friend);
        Robolectric.buildService(FireWallService.class).create();
        phone = context.getSystemService(TelephonyManager.class);
        audio = context.getSystemService(AudioManager.class);
    }

    /** Rings from number as Android announces it, then goes idle; true when the app ended the call. */
    boolean ring(String number) {
        ShadowTelephonyManager shadow = shadowOf(phone);
        shadow.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        send(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Every incoming call is silenced while it rings, even one that is allowed to ring on.
        assertEquals("muted while ringing", AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // The test has not set idle yet, so an idle state here means the app ended the call.
        boolean ended = phone.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        shadow.setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Lets work posted up to a second ahead run before the ringer is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("ringer back", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        return ended;
    }

    void send(String state, String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the looper so the manifest's receiver handles the broadcast before this returns.
        ShadowLooper.idleMainLooper();
    }

    /** The notification's text from "为您" on (the app's name before it is left out). */
    String notice(int id) {
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification("LMA", id);
        String text = n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
        // indexOf gives -1 when 为您 is missing, and max then keeps the whole text; null means there
        // is no notification or no text.
        return text == null ? null : text.substring(Math.max(0, text.indexOf("为您")));
    }

    /** Waits for FireWallService to record the number's count-th intercept. */
    InterceptRecord record(String number, int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, because the service writes its records
        // asynchronously.
        for (int i = 0; i < 200; i++, Thread.sleep(50)) {
            // Iterates over a copy so records added in the meantime cannot disturb the loop.
            for (InterceptRecord r : new ArrayList<>(RecordHistory.getRecords())) {
                if (r.getPhoneNum().equals(number) && r.getCount() == count) return r;
            }
        }
        throw new AssertionError("no record " + number + " x" + count);
    }

    @Test
    public void blacklistAndBaseNumbersAreEndedNotifiedAndRecorded() throws Exception {
        assertTrue(ring(BLACK));
        assertEquals("为您拦截了1个电话，点击查看", notice(0));
        record(BLACK, 1);
        assertTrue(ring(BLACK));
        record(BLACK, 2);
        assertTrue(ring(BASE));
        assertEquals("诈骗", record(BASE, 1).getType());
        // Notification 0 carries a running total: 1 after the first ended call, 3 after BLACK
        // twice and BASE once.
        assertEquals("为您拦截了3个电话，点击查看", notice(0));
    }

    @Test
    public void contactsStrangersAndFavouritesRingOn() throws Exception {
        assertFalse(ring(FRIEND));
        assertFalse(ring(STRANGER));
        BlockDao dao = new BlockDao(context);
        dao.addWhite(BASE, null, null, null, null);
        dao.loadWhites(); // as the launch loads new_white
        // A whitelisted number rings on even though it is on the extracted list.
        assertFalse(ring(BASE));
        assertNull(notice(0));
    }

    @Test
    public void doNotDisturbAndNoCallerModes() throws Exception {
        // A call with no number rings on until noCaller is set in the user-switch preferences.
        assertFalse(ring(null));
        context.getSharedPreferences("com.cloud.user_switches", 0).edit().putBoolean("noCaller", true).commit();
        assertTrue(ring(null));
        assertEquals("为您拦截了无主叫电话，点击查看", notice(0));
        UserSwitches.setDontDisturb(context, true);
        // With do-not-disturb on, FRIEND rings on until ignoreContact is turned off, while
        // STRANGER is ended; ignored calls are counted in notification 1.
        assertFalse(ring(FRIEND));
        assertTrue(ring(STRANGER));
        assertEquals("在免打扰模式中您已忽略2次来电，如需接听请关闭免打扰模式", notice(1));
        UserSwitches.setIgnoreContact(context, false);
        assertTrue(ring(FRIEND));
    }
}
