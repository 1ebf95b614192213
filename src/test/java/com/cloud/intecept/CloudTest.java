/*
 * Tests the detail card's cloud lookup, the base-package update and report uploads against a
 * CloudServerStub. startServer builds the stub from a seed file of number details plus a packages
 * directory, and publishes its url as the cloud.server system property. That property is how the
 * app's calls reach the stub, so it must be set before the code under test runs, and every test
 * stops its stub afterwards. Around the stub, the tests switch connectivity off and on, add
 * call-log rows, create FireWallService and send the update and endcall broadcasts, then check the
 * base, the version store, the stranger queue and the pending-report stores.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.db.InterceptDbHelper;
import com.cloud.intecept.firewall.service.FireWallService;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.storage.DbVersion;
import com.cloud.intecept.stubs.CloudServerStub;
import com.cloud.intecept.util.AppSetup;
import com.cloud.intecept.util.DeviceInfo;
import com.cloud.intecept.widget.SettingDbVersion;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail card, the base update and the reports against the cloud server stand-in. */
@RunWith(AppTestRunner.class)
public class CloudTest {
    /**
     * TemporaryFolder gives each test a fresh folder for the seed file and the packages tree and
     * deletes it after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the most recently started stub; when a test starts a second one, only the second is
     * stopped by stopServer.
     */
    CloudServerStub server;

    CloudServerStub startServer(String seed) throws Exception {
        Path numbers = tmp.newFile().toPath();
        // The seed is written as UTF-8 lines of the form number,name,type,description, as the
        // first test shows with one line.
        Files.write(numbers, seed.getBytes(StandardCharsets.UTF_8));
        // The packages directory need not exist yet; the update test creates numbered version
        // directories under it later.
        server = new CloudServerStub(numbers, tmp.getRoot().toPath().resolve("packages"));
        // Each start overwrites the property, so a restarted stub replaces the url of the one
        // before.
        System.setProperty("cloud.server", server.url());
        return server;
    }

    @After
    public void stopServer() {
        server.stop(); // AppTestRunner clears cloud.server once the pool is done
    }

    CharSequence card(Context context, String number) throws Exception {
        // The type is null, so the card takes its non-blacklist path and the record is never put
        // into RecentRecords.
        InterceptRecord record = new InterceptRecord("1", number, null, null, 1, null, "北京", "2026-01-02 08:00:00");
        CloudDetailActivity card = Robolectric.buildActivity(CloudDetailActivity.class,
                new Intent(context, CloudDetailActivity.class).putExtra("phoneInfo", record)).setup().get();
        AppTestRunner.settle();
        // The description is read after settling, so it holds whatever the server reply, or its
        // absence, left there.
        return card.descriptionText.getText();
    }

    @Test
    public void detailCardOfBaseNumberShowsTheServersDetailsElseDefault() throws Exception {
        Context context = AppTestRunner.setUpDevice();
        AppSetup.extractBlackList(context);
        // One seed line: the card is expected to show its name, type and description together.
        startServer("13800000004,某银行客服,诈骗,冒充客服索要验证码\n");
        String text = card(context, "13800000004").toString();
        assertTrue(text, text.contains("某银行客服") && text.contains("诈骗") && text.contains("冒充客服索要验证码"));
        // The current network info is saved so it can be put back once the no-network case has
        // been checked.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the card falls back to its default text and shows a toast instead
        // of asking the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("暂时没有对该号码的详细描述", card(context, "13800000004").toString());
        assertEquals("获取公司信息需联网", ShadowToast.getTextOfLatestToast());
        // With the network back but the stub stopped, the lookup fails and the card again shows
        // its default text.
        shadowOf(cm).setActiveNetworkInfo(network);
        server.stop();
        assertEquals("暂时没有对该号码的详细描述", card(context, "13800000004").toString());
    }

    @Test
    public void updateBroadcastMergesEveryNewerPackageAndSyncsStrangersAgain() throws Exception {
        Context context = AppTestRunner.setUpDevice();
        AppSetup.extractBlackList(context);
        startServer("");
        // Each row gives a version directory, a file name and its content: version 31 adds
        // 13911112222 as 诈骗 through add.txt, and version 32 removes 13800000001 through del.txt.
        for (String[] p : new String[][] {{"31", "add.txt", "13911112222,诈骗\n"}, {"32", "del.txt", "13800000001\n"}}) {
            Path dir = Files.createDirectories(tmp.getRoot().toPath().resolve("packages/" + p[0]));
            Files.write(dir.resolve(p[1]), p[2].getBytes(StandardCharsets.UTF_8));
        }
        // A type 1 call-log row for 13800000001, which version 32 takes out of the base, so after
        // the update it must appear among the strangers.
        ContentValues call = new ContentValues();
        call.put("number", "13800000001");
        call.put("date", System.currentTimeMillis());
        call.put("type", 1);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // FireWallService is created before the broadcast because the assertions below rely on its
        // update handling.
        Robolectric.buildService(FireWallService.class).create();
        AppTestRunner.settle();
        SettingDbVersion row = new SettingDbVersion(context);
        context.sendBroadcast(new Intent("com.cloud.intecept.update"));
        AppTestRunner.settle();
        String base = DeviceInfo.getBasePath(context);
        // checkBase gives 1 for a number in the base and 0 for one not in it.
        assertEquals(1, NativeHelpers.checkBase("13911112222", base));
        assertEquals(0, NativeHelpers.checkBase("13800000001", base));
        // Both packages are merged, so the stored version becomes the highest one present, 32.
        assertEquals(32, DbVersion.getDbVersion(context));
        assertEquals("32", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getText().toString());
        assertTrue(RecordQueue.getRecords().stream().anyMatch(r -> r.getPhoneNum().equals("13800000001")));
        // A version that can't be had is not counted as done: it waits for the next alarm.
        Files.write(Files.createDirectories(tmp.getRoot().toPath().resolve("packages/34")).resolve("del.txt"),
                "13800000002\n".getBytes(StandardCharsets.UTF_8));
        // Only 34 exists past 32 while 33 is absent, so nothing is applied and the version stays
        // 32.
        context.sendBroadcast(new Intent("com.cloud.intecept.update"));
        AppTestRunner.settle();
        assertEquals(32, DbVersion.getDbVersion(context));
        Files.write(Files.createDirectories(tmp.getRoot().toPath().resolve("packages/33")).resolve("del.txt"),
                "13800000005\n".getBytes(StandardCharsets.UTF_8));
        // Once 33 exists, 33 and then 34 are both applied in one update and the version reaches
        // 34.
        context.sendBroadcast(new Intent("com.cloud.intecept.update"));
        AppTestRunner.settle();
        assertEquals(34, DbVersion.getDbVersion(context));
        // Both checkBase calls return 0 or 1, so a sum of 0 asserts that both deleted numbers left
        // the base.
        assertEquals(0, NativeHelpers.checkBase("13800000005", base) + NativeHelpers.checkBase("13800000002", base));
    }

    static void blacklist(Main main, String number) {
        // Opens Main's add-to-blacklist confirmation for the number and presses its OK, as a user
        // would.
        Main.showConfirmDialog(main, number);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void endCall(Context context, String number) {
        // The broadcast is limited to the app's own package and carries mode 私有拦截 with endFlag
        // true, the shape of an ended blocked call.
        context.sendBroadcast(new Intent("com.cloud.intecept.endcall").setPackage(context.getPackageName())
                .putExtra("incomeNumber", number).putExtra("mode", "私有拦截").putExtra("endFlag", true));
    }

    static List<String> unuploaded(Context context) {
        List<String> numbers = new ArrayList<String>();
        // The unupload table keeps the numbers whose add report has not yet reached the server.
        Cursor cursor = new InterceptDbHelper(context).getReadableDatabase().rawQuery("select _phonenum from unupload", null);
        while (cursor.moveToNext()) numbers.add(cursor.getString(0));
        cursor.close();
        return numbers;
    }

    @Test
    public void reportsWaitWhileTheServerIsDownAndGoOutWithTheNext() throws Exception {
        Context context = AppTestRunner.setUpDevice();
        // The stub is stopped as soon as it starts, so cloud.server points at a server that
        // answers nothing and every report fails.
        startServer("").stop();
        Robolectric.buildService(FireWallService.class).create();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        AppTestRunner.settle();
        blacklist(main, "13912340001");
        endCall(context, "13912340002");
        AppTestRunner.settle();
        // A failed add report waits in the unupload table, while a failed block report waits in
        // the com.cloud.intecept_action preferences, keyed by number.
        assertEquals("[13912340001]", unuploaded(context).toString());
        assertTrue(context.getSharedPreferences("com.cloud.intecept_action", 0).contains("13912340002"));
        // A new stub gives a new url, and the next reports go to it.
        startServer("");
        blacklist(main, "13912340003");
        endCall(context, "13912340004");
        AppTestRunner.settle();
        // Both stores are empty: the waiting reports went out along with the new ones.
        assertEquals("[]", unuploaded(context).toString());
        assertTrue(context.getSharedPreferences("com.cloud.intecept_action", 0).getAll().isEmpty());
        List<String> reported = new ArrayList<String>();
        // Dropping the first 19 characters of each method leaves the suffixes in the expected
        // list, such as "add" and "analyse.blocknumber.report".
        for (java.util.Map<String, String> r : server.reports) reported.add(r.get("method").substring(19) + " " + r.get("number"));
        // Sorting makes the check independent of the order in which the reports arrived.
        reported.sort(null);
        assertEquals("[add 13912340001, add 13912340003, analyse.blocknumber.report 13912340002, "
                + "analyse.blocknumber.report 13912340004]", reported.toString());
    }
}
