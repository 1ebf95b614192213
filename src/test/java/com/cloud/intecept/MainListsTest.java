/*
 * Drives Main's list pages and its settings rows by clicks and checks the rows shown together with
 * the stores and tables behind them. The static collections RecordHistory, RecordQueue,
 * RecentRecords and RecordIndex are cleared before each test, and BlockDao seeds rows that its
 * load methods then bring into memory. start opens Main once that seed is in place. press, ok and
 * addNumber act on the widgets and dialogs; column, find and rows read back the tables and the
 * view tree. Contacts and call-log rows are inserted through the content resolver before Main
 * starts, so the pages see them.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.db.InterceptDbHelper;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.FirewallActions;
import com.cloud.intecept.widget.ActionSheetLayout;
import com.cloud.intecept.widget.CloudSettingPage;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The list pages of Main (records, strangers, blacklist, favourites) and the settings-expand rows, driven by clicks. */
@RunWith(AppTestRunner.class)
public class MainListsTest {
    private Context ctx;
    private BlockDao dao;

    @Before
    public void setUp() throws Exception {
        ctx = AppTestRunner.setUpDevice();
        // Settles first so work left over from device setup finishes before the static stores are
        // cleared.
        AppTestRunner.settle(1000);
        // These collections are static and so outlive a single test; clearing them stops one
        // test's numbers from showing in the next.
        RecordHistory.clear();
        RecordQueue.clear();
        RecentRecords.clear();
        RecordIndex.clear();
        dao = new BlockDao(ctx);
    }

    /**
     * Main is built only after a test has seeded its data, so the first build of the lists sees
     * that data.
     */
    private Main start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppTestRunner.settle(1000);
        return main;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Expands the cell, then clicks button i of its detail panel. */
    private static void press(ViewGroup panel, int cell, int i) throws Exception {
        // Clicking the cell expands it; its child 1 is the detail panel, and the first view inside
        // button i gets the click.
        ViewGroup c = (ViewGroup) panel.getChildAt(cell);
        c.performClick();
        ((ViewGroup) ((ViewGroup) c.getChildAt(1)).getChildAt(i)).getChildAt(0).performClick();
        AppTestRunner.settle(1000);
    }

    private static void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRunner.settle(1000);
    }

    /**
     * Returns the column from the first row with this _phonenum, or null when there is none; the
     * database is opened and closed on every call.
     */
    private String column(String table, String col, String number) {
        SQLiteDatabase db = new InterceptDbHelper(ctx).getReadableDatabase();
        Cursor c = db.rawQuery("select " + col + " from " + table + " where _phonenum = ?", new String[]{number});
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return s;
    }

    private void contact(String number, String name) {
        ContentValues v = new ContentValues();
        v.put("data1", number);
        v.put("display_name", name);
        // Inserts a Phone row, with data1 as the number and display_name as the name, so the app
        // treats the number as a contact.
        ctx.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
    }

    private void call(String number) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("date", System.currentTimeMillis());
        // Call-log type 1 makes this an incoming call.
        v.put("type", 1);
        ctx.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** The add-number dialog from the blacklist row's button, typed and confirmed. */
    private static String addNumber(Main main, String typed) throws Exception {
        // The row's detail button opens the input dialog; the typed text is confirmed with OK.
        main.settingLayout.findViewById(R.id.expand_row_detail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(typed);
        ok();
        // Returns the newest toast, which carries the refusal message when the number is rejected.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void recordsPageListsDeletesAndOpensDetail() throws Exception {
        // The number "12" is shown as 私人号码 in the second cell, with this row's time and location.
        dao.insertOrUpdateIntercept(new InterceptRecord("a", "12", "2024-01-03 09:00:00", "北京", 1, null, null, null));
        dao.insertOrUpdateIntercept(new InterceptRecord("b", "0105550000", "2024-01-01 09:00:00", null, 1, null, null, "骚扰"));
        // The seeded intercept rows reach the records page only after loadIntercepts.
        dao.loadIntercepts();
        contact("13912345678", "Amy");
        // Reporting the same contact twice, with a settle between the reports, gives a live cell
        // that counts 2 blocks and shows the contact name as its subtitle.
        FirewallActions.reportBlock(ctx, dao, "13912345678", null);
        AppTestRunner.settle(1000);
        FirewallActions.reportBlock(ctx, dao, "13912345678", null);
        Main main = start();

        ViewGroup panel = main.recordPanel;
        // The live cell comes first, then the two stored rows, the 2024-01-03 one before the
        // 2024-01-01 one.
        View live = panel.getChildAt(0), priv = panel.getChildAt(1), old = panel.getChildAt(2);
        assertEquals("13912345678", text(live, R.id.expand_list_card_content_title));
        assertEquals("(Amy)", text(live, R.id.expand_list_card_content_subtitle));
        assertEquals("共拦截 2 次", text(live, R.id.expand_list_card_content_extra));
        assertEquals("私人号码", text(priv, R.id.expand_list_card_content_title));
        assertEquals("2024-01-03 09:00:00", text(priv, R.id.expand_list_card_content_value));
        assertEquals("北京", text(priv, R.id.expand_list_card_content_detail));
        assertEquals("骚扰", text(old, R.id.expand_list_card_content_detail));

        // A block from a number with no contact takes over the live cell, empties its subtitle and
        // adds a row to the intecept table.
        FirewallActions.reportBlock(ctx, dao, "13700001111", null); // no contact: the page refreshes
        AppTestRunner.settle(1000);
        assertEquals("13700001111", text(live, R.id.expand_list_card_content_title));
        assertEquals("", text(live, R.id.expand_list_card_content_subtitle));
        assertNotNull(column("intecept", "_id", "13700001111"));

        // Button 1 on cell 0 deletes that number from RecordHistory and from the table, and the
        // panel still has three cells.
        press(panel, 0, 1);
        ok();
        assertEquals(3, panel.getChildCount());
        assertFalse(RecordHistory.contains("13700001111"));
        assertNull(column("intecept", "_id", "13700001111"));

        // After the delete, cell 0 shows 13912345678 again, and button 0 starts the detail card
        // with that record.
        press(panel, 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13912345678", ((InterceptRecord) detail.getSerializableExtra("phoneInfo")).getPhoneNum());
    }

    @Test
    public void strangersPageAddsContactAndBlocksByMark() throws Exception {
        // The first number is not a contact while the second one is, so only the first is listed
        // among the strangers.
        call("13800001111");
        contact("13900002222", "Bob");
        call("13900002222");
        Main main = start();
        main.findViewById(R.id.tab_stranger).performClick();
        ViewGroup panel = main.strangerPanel;
        assertEquals(1, panel.getChildCount());
        assertEquals("13800001111", text(panel.getChildAt(0), R.id.expand_list_card_content_title));

        // Button 0 starts a contact insert with the number in the "phone" extra.
        press(panel, 0, 0);
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("13800001111", insert.getStringExtra("phone"));

        press(panel, 0, 1);
        // The label is matched with its inner spaces exactly as the mark sheet shows it; the click
        // goes to the label's parent row.
        View fraud = find(main.getWindow().getDecorView(), "诈      骗");
        assertTrue(fraud.isShown());
        ((View) fraud.getParent()).performClick();
        AppTestRunner.settle(1000);
        // Marking as 诈骗 blocks the number: it leaves the strangers page and RecordQueue, goes into
        // RecentRecords, and the mark is stored both in the record's getTime field and in
        // new_black's _company column.
        assertEquals(0, panel.getChildCount());
        assertTrue(RecordQueue.getRecords().isEmpty());
        assertEquals("诈骗", RecentRecords.findRecord("13800001111").getTime());
        assertEquals("诈骗", column("new_black", "_company", "13800001111"));
    }

    @Test
    public void shrunkOrRebuiltWidgetsKeepOnlyTheirCurrentRows() throws Exception {
        for (int i = 0; i < 3; i++) call("1390000100" + i);
        Main main = start();
        assertEquals(3, main.strangerPanel.getChildCount());
        // Two records are removed behind the panel's back; refreshViews must then drop their two
        // rows.
        RecordQueue.getRecords().removeLast();
        RecordQueue.getRecords().removeLast();
        main.strangerPanel.refreshViews();
        assertEquals(1, main.strangerPanel.getChildCount());

        ActionSheetLayout sheet = new ActionSheetLayout(main);
        // The first call has three items, one of them null; after the second call with a single
        // item, none of the old labels may remain.
        sheet.setItems(new String[]{"一", null, "三"}, new int[]{-1, -1, -1});
        sheet.setItems(new String[]{"二"}, new int[]{-1});
        assertNull(find(sheet, "一"));
        assertNotNull(find(sheet, "二"));

        ViewGroup content = main.findViewById(R.id.content);
        // The content view's children are searched for the CloudSettingPage; if there are several,
        // the last one is kept.
        CloudSettingPage about = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CloudSettingPage) about = (CloudSettingPage) content.getChildAt(i);
        }
        int built = ((ViewGroup) about.getChildAt(0)).getChildCount();
        // Building the panels a second time must leave the same number of children, not a second
        // set added on top of the first.
        about.buildPanels();
        assertEquals(built, ((ViewGroup) about.getChildAt(0)).getChildCount());
    }

    /**
     * Depth-first search that returns the first TextView whose text is exactly the given string,
     * or null when there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void blacklistAddsByHandAndCancels() throws Exception {
        Main main = start();
        main.findViewById(R.id.tab_setting).performClick();
        // The dash and spaces are dropped from the typed number, so the confirmation asks about
        // 057188881234.
        addNumber(main, "0571-8888 1234");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否将号码 057188881234 加入黑名单？", shadowOf(confirm).getMessage().toString());
        ok();
        assertEquals("057188881234", text(main.blackPanel.getChildAt(0), R.id.black_left_title));
        assertTrue(RecentRecords.containsKey("057188881234"));
        // A number added by hand is kept with 私有拦截 in _company.
        assertEquals("私有拦截", column("new_black", "_company", "057188881234"));

        // Removing the only entry empties RecentRecords and the table, but the panel keeps one row
        // that has no title.
        press(main.blackPanel, 0, 1);
        ok();
        assertFalse(RecentRecords.containsKey("057188881234"));
        assertTrue(RecentRecords.isEmpty());
        assertNull(column("new_black", "_id", "057188881234"));
        assertEquals(1, main.blackPanel.getChildCount());
        assertNull(main.blackPanel.findViewById(R.id.black_left_title));
    }

    @Test
    public void addNumberRefusesBadLengthListedAndFavourite() throws Exception {
        dao.addBlack("13811112222", "私有拦截", null, null);
        dao.loadBlacks();
        dao.addWhite("13833334444", null, null, null, null);
        dao.loadWhites();
        Main main = start();
        main.findViewById(R.id.tab_setting).performClick();
        // Five digits and thirteen digits are both refused as 号码非法, and the dialog is no longer
        // showing.
        assertEquals("号码非法", addNumber(main, "12345"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("号码非法", addNumber(main, "1381111222233"));
        // With spaces removed, the number matches a blacklist entry; with the 0086 prefix and
        // spaces removed, the last one matches a favourite.
        assertEquals("号码已在黑名单库中", addNumber(main, "138 1111 2222"));
        assertEquals("号码在您的收藏中", addNumber(main, "0086 138 3333 4444"));
    }

    @Test
    public void favouritesRestoreInterception() throws Exception {
        dao.addWhite("13855556666", null, null, null, null);
        dao.loadWhites();
        Main main = start();
        main.findViewById(R.id.tab_setting).performClick();
        assertEquals("13855556666", text(main.recoverPanel.getChildAt(0), R.id.black_left_title));

        // Button 1 on a favourite removes it from both RecordIndex and new_white, so the number is
        // intercepted again.
        press(main.recoverPanel, 0, 1);
        ok();
        assertFalse(RecordIndex.containsKey("13855556666"));
        assertNull(column("new_white", "_id", "13855556666"));
        assertNull(main.recoverPanel.findViewById(R.id.black_left_title));
    }

    /** Row titles on the settings page, top/content/bottom, a panel shown as "+". */
    private static String rows(Main main) {
        // Builds a string such as 黑名单/+收藏+//: the top group, the group inside the scroll view and
        // the bottom group, each ended by a slash.
        String s = "";
        for (View g : new View[]{main.settingLayout.findViewById(1001), ((ViewGroup) main.settingLayout.getChildAt(2)).getChildAt(0), main.settingLayout.findViewById(1002)}) {
            for (int i = 0; i < ((ViewGroup) g).getChildCount(); i++) {
                TextView t = ((ViewGroup) g).getChildAt(i).findViewById(R.id.expand_row_title);
                // A child with no row title is a panel and is written as "+".
                s += t == null ? "+" : t.getText();
            }
            s += "/";
        }
        return s;
    }

    @Test
    public void settingsRowsMoveOnEnteringAndScrolling() throws Exception {
        for (int i = 0; i < 3; i++) dao.addBlack("1381111000" + i, "私有拦截", null, null);
        dao.loadBlacks();
        Main main = start();
        main.findViewById(R.id.tab_setting).performClick();
        // With three blacklist entries, 黑名单 sits in the top group, 收藏 sits between the two panels,
        // and the bottom group is empty.
        assertEquals("黑名单/+收藏+//", rows(main));
        assertEquals(3, main.blackPanel.getChildCount());

        // Three more personal entries make six; the page is left and entered again so that its
        // rows are placed anew.
        for (int i = 3; i < 6; i++) RecentRecords.add(new InterceptRecord("x" + i, "1381111000" + i, null, null, 0, null, null, "私有拦截"));
        main.blackPanel.refreshViews();
        main.findViewById(R.id.tab_call).performClick();
        main.findViewById(R.id.tab_setting).performClick();
        AppTestRunner.settle(1000);
        // On re-entering with six entries, the 收藏 row has moved into the bottom group.
        assertEquals("黑名单/++/收藏/", rows(main));
        View scroll = main.settingLayout.getChildAt(2);
        // The first upward drag brings 收藏 back into the content group, and a second one moves it
        // to the top group.
        drag(scroll, 300, 100);
        assertEquals("黑名单/+收藏+//", rows(main));
        drag(scroll, 300, 100);
        assertEquals("黑名单收藏/++//", rows(main));
        // A downward drag from 50 to 400 puts 收藏 back in the bottom group.
        drag(scroll, 50, 400);
        assertEquals("黑名单/++/收藏/", rows(main));
    }

    /** A finger drag on the view from y0 to y1 in 10 px steps, 50 ms apart, lifted after a pause. */
    private static void drag(View v, int y0, int y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The loop only ends when y equals y1, so y1 - y0 must be a multiple of 10; for example,
        // 300 to 100 makes 20 moves over 1000 ms.
        int step = y1 > y0 ? 10 : -10, y = y0;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        while (y != y1) {
            y += step;
            t += 50;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The lift is sent 500 ms after the last move, and settling afterwards lets the rows
        // finish moving before they are read.
        t += 500;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
        AppTestRunner.settle(1000);
    }
}
