/*
 * Drives the number detail card through Robolectric and checks what its buttons change. Each test
 * builds the activity from an intent whose "phoneInfo" extra is an InterceptRecord, waits for the
 * card's check to finish, then clicks views and reads back three things: the card's texts, the
 * static RecentRecords and RecordIndex stores, and the new_black and new_white database tables.
 * The helpers open, favoriteThenOk, text and inTable are shared by the tests. favoriteThenOk only
 * works on a card that open has already settled, because it takes the newest AlertDialog to be the
 * one its own click raised. Every test first calls AppTestRunner.setUpDevice.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.db.InterceptDbHelper;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.AppSetup;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class CloudDetailActivityTest {

    /** Opens the card on a new record (a 私有拦截 one is on the personal blacklist) and lets its check finish. */
    static ActivityController<CloudDetailActivity> open(String number, String type) throws Exception {
        // The sixth argument is the type, which picks the card's mode and icon; the number is the
        // second argument and the date is fixed.
        InterceptRecord record = new InterceptRecord("1", number, null, null, 1, type, "北京", "2024-01-02 10:00:00");
        // Only a 私有拦截 record is put into RecentRecords, so only that type reaches the card as a
        // personal-blacklist number; every other type is left out of it.
        if ("私有拦截".equals(type)) {
            RecentRecords.add(record);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailActivity.class).putExtra("phoneInfo", record);
        // ActivityController.setup() takes the activity through create, start and resume, so its
        // views are in place when the controller is returned.
        ActivityController<CloudDetailActivity> card = Robolectric.buildActivity(CloudDetailActivity.class, intent).setup();
        // Settling before returning lets the check the card starts finish, so callers read its
        // final texts rather than what it showed at first.
        AppTestRunner.settle();
        return card;
    }

    /** Clicks the favourite button, checks the dialog's title, then clicks its OK. */
    static void favoriteThenOk(CloudDetailActivity card, String title) throws Exception {
        card.findViewById(R.id.favorite).performClick();
        // Idling the main looper lets the click's dialog be created and shown before
        // getLatestAlertDialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title proves the click raised the dialog for the card's current mode, not a
        // dialog left over from an earlier click.
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling after OK puts the store and table changes in place before the caller asserts on
        // them.
        AppTestRunner.settle();
    }

    static String text(CloudDetailActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Returns true when at least one row of the named table has this _phonenum; the number is a
     * bound argument while the table name is joined into the SQL, and try-with-resources closes
     * the cursor on every path.
     */
    static boolean inTable(Context context, String table, String number) {
        try (Cursor c = new InterceptDbHelper(context).getReadableDatabase()
                .rawQuery("select _id from " + table + " where _phonenum = ?", new String[] {number})) {
            return c.moveToNext();
        }
    }

    @Test
    public void blacklistNumberIsRemovedAndRestored() throws Exception {
        String number = "13912345678";
        Context context = AppTestRunner.setUpDevice();
        // The number goes into the blacklist table first, and open then adds it to RecentRecords,
        // so the card starts in its remove-from-blacklist mode.
        new BlockDao(context).addBlack(number, null, null, null);
        CloudDetailActivity card = open(number, "私有拦截").get();
        assertEquals("移除黑名单", text(card, R.id.favorite_mode_text));

        // The first OK removes the number from both RecentRecords and new_black, and the same card
        // switches to its restore label and description.
        favoriteThenOk(card, "取消拦截");
        assertFalse(RecentRecords.containsKey(number));
        assertFalse(inTable(context, "new_black", number));
        assertEquals("恢复拦截", text(card, R.id.favorite_mode_text));
        assertTrue(text(card, R.id.add_contact).contains("但已被您移除黑名单"));

        // The second OK on the same card reverses the first: the number is back in both stores and
        // the label returns to its starting text.
        favoriteThenOk(card, "恢复拦截");
        assertTrue(RecentRecords.containsKey(number));
        assertTrue(inTable(context, "new_black", number));
        assertEquals("移除黑名单", text(card, R.id.favorite_mode_text));
    }

    @Test
    public void baseNumberIsAddedToAndRemovedFromFavourites() throws Exception {
        // no cloud server (AppTestRunner's closed port): the card shows its default text
        Context context = AppTestRunner.setUpDevice();
        // Extracts the base so that 13800000003, typed 诈骗, takes the favourite path instead of the
        // blacklist path.
        AppSetup.extractBlackList(context);
        String number = "13800000003";
        CloudDetailActivity card = open(number, "诈骗").get();
        assertEquals("加入收藏", text(card, R.id.favorite_mode_text));
        assertEquals("暂时没有对该号码的详细描述", text(card, R.id.add_contact));

        favoriteThenOk(card, "加入收藏");
        // Adding to favourites writes to both the in-memory RecordIndex and the new_white table;
        // cancelling clears both again.
        assertTrue(RecordIndex.containsKey(number));
        assertTrue(inTable(context, "new_white", number));
        assertEquals("取消收藏", text(card, R.id.favorite_mode_text));

        favoriteThenOk(card, "取消收藏");
        assertFalse(RecordIndex.containsKey(number));
        assertFalse(inTable(context, "new_white", number));
        assertEquals("加入收藏", text(card, R.id.favorite_mode_text));
    }

    @Test
    public void statusIconFollowsType() throws Exception {
        AppTestRunner.setUpDevice();
        // The two arrays are parallel: types[i] must give icons[i], so 私有拦截 gives banned_spam and
        // 骚扰 gives banned_unknown.
        String[] types = {"推销", "诈骗", "私有拦截", "骚扰"};
        int[] icons = {R.drawable.banned_marketing, R.drawable.banned_scan, R.drawable.banned_spam, R.drawable.banned_unknown};
        for (int i = 0; i < types.length; i++) {
            // The number ends in the index (13912345670 to 13912345673), so each pass opens a new
            // record; only the 私有拦截 pass adds its number to RecentRecords.
            ImageView icon = open("1391234567" + i, types[i]).get().findViewById(R.id.icon);
            // The type is the assertion message, so a failure names the mismatched type;
            // getCreatedFromResId compares resource ids, not bitmaps.
            assertEquals(types[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void backFinishesTheCard() throws Exception {
        AppTestRunner.setUpDevice();
        ActivityController<CloudDetailActivity> controller = open("13912345670", "推销");
        CloudDetailActivity card = controller.get();
        // On this card the block button acts as back: it finishes the activity without setting a
        // result, so the code stays RESULT_CANCELED.
        card.findViewById(R.id.block).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
        // The controller takes the finished activity down through its remaining lifecycle so
        // nothing stays open after the test.
        controller.pause().stop().destroy();
    }
}
