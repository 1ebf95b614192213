/*
 * Checks the app's startup and storage paths under the custom runner. The tests cover a boot
 * broadcast that rearms the reminder alarm and starts FireWallService, the daily reset of the send
 * count, the copying of blacklist and whitelist changes to the backup database, and the helper's
 * creation and upgrade of the local database. Each test calls setUpDevice first, then reads state
 * back through SharedPreferences, the shadow alarm manager and raw SQLite queries.
 */
package com.cloud.intecept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.cloud.intecept.db.InterceptDbHelper;
import com.cloud.intecept.firewall.service.BackupDatabase;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.firewall.service.FireWallService;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.FirewallActions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(AppTestRunner.class)
public class BootAndDataTest {

    /**
     * This is the package's default preferences file; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("com.cloud.intecept_preferences", 0);
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent holds an intent with this action, or
     * null when none does, which lets a test assert that no alarm was set.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(Context ctx, String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void bootRearmsTheReminderAndStartsTheServiceWhichShowsIt() throws Exception {
        Context ctx = AppTestRunner.setUpDevice();
        // A reminder time one second in the past: after boot it must be cleared to 0, with no
        // alarm scheduled.
        prefs(ctx).edit().putLong("notifyTime", System.currentTimeMillis() - 1000).commit();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleMainLooper();
        assertEquals(0, prefs(ctx).getLong("notifyTime", -1));
        assertNull(alarm(ctx, "com.cloud.intecept.notify_user"));
        // One hour ahead (3600000 ms), so this time the reminder must be rearmed at exactly that
        // moment.
        long time = System.currentTimeMillis() + 3600000;
        prefs(ctx).edit().putLong("notifyTime", time).commit();
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(ctx, "com.cloud.intecept.notify_user");
        assertEquals(time, reminder.triggerAtTime);
        // Boot also started FireWallService; the test creates it from that same intent before
        // firing the alarm, because the service is what shows the reminder.
        Intent started = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(FireWallService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(FireWallService.class, started).create().startCommand(0, 1);
        // Sending the PendingIntent acts as the alarm going off; afterwards the time is cleared
        // and the notification tagged LMA with id 5 is posted.
        reminder.operation.send();
        idleMainLooper();
        assertEquals(0, prefs(ctx).getLong("notifyTime", -1));
        assertNotNull(shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("LMA", 5));
    }

    @Test
    public void sendCountResetsOnTheDailyAlarmAndOnTheFirstStartOfADay() throws Exception {
        Context ctx = AppTestRunner.setUpDevice();
        // countTime set to now means today's count has already started, so creating the service
        // must keep 7.
        prefs(ctx).edit().putInt("sendCount", 7).putLong("countTime", System.currentTimeMillis()).commit();
        Robolectric.buildService(FireWallService.class).create();
        assertEquals(7, prefs(ctx).getInt("sendCount", -1));
        // Creating the service schedules a repeating alarm for the interval action with a one-day
        // period.
        ShadowAlarmManager.ScheduledAlarm daily = alarm(ctx, "com.cloud.intecept.interval");
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        daily.operation.send();
        idleMainLooper();
        assertEquals(0, prefs(ctx).getInt("sendCount", -1));
        // A countTime one day (86400000 ms) old makes this start the first of a new day, so
        // creating the service resets the count to 0.
        prefs(ctx).edit().putInt("sendCount", 7).putLong("countTime", System.currentTimeMillis() - 86400000).commit();
        Robolectric.buildService(FireWallService.class).create();
        assertEquals(0, prefs(ctx).getInt("sendCount", -1));
    }

    private static int backupRows(String table, String number) {
        // Opens the backup file directly with flags 0 (read-write) and counts the rows for one
        // number in the named table; the cursor closes before the finally block closes the
        // database.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(BackupDatabase.DB_PATH, null, 0);
        try (Cursor c = db.rawQuery("select * from " + table + " where _phonenum = ?", new String[] {number})) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void blackAndWhiteChangesAreCopiedToTheBackup() throws Exception {
        Context ctx = AppTestRunner.setUpDevice();
        // External storage is set three directory levels above the backup file, so the backup path
        // lies inside the mounted volume.
        File external = new File(BackupDatabase.DB_PATH).getParentFile().getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 5000 total, free and available blocks for that path, so StatFs queries on it
        // report space.
        ShadowStatFs.registerStats(external, 5000, 5000, 5000);
        BlockDao dao = new BlockDao(ctx);
        InterceptRecord black = new InterceptRecord(null, "13800001111", null, null, 1, null, "北京", "2024-01-01 10:00:00");
        InterceptRecord white = new InterceptRecord(null, "13900002222", null, "上海", 1, null, null, null);
        FirewallActions.reportBlocked(dao, black);
        FirewallActions.addWhite(dao, white);
        AppTestRunner.settle();
        assertEquals(1, backupRows("back_black", "13800001111"));
        assertEquals(1, backupRows("back_white", "13900002222"));
        // Removing the black record and clearing the white one must delete each from its own
        // backup table.
        FirewallActions.removeRecord(ctx, dao, black);
        FirewallActions.clearRecord(dao, white);
        AppTestRunner.settle();
        assertEquals(0, backupRows("back_black", "13800001111"));
        assertEquals(0, backupRows("back_white", "13900002222"));
    }

    private static String tables(SQLiteDatabase db) {
        StringBuilder names = new StringBuilder();
        // Excluding android% drops android_metadata, and ordering by name makes the joined string
        // comparable.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'android%' order by name", null)) {
            while (c.moveToNext()) names.append(c.getString(0)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void helperCreatesVersion3AndMovesVersion1And2Data() throws Exception {
        Context ctx = AppTestRunner.setUpDevice();
        File path = ctx.getDatabasePath("leavemealone");
        SQLiteDatabase db = new InterceptDbHelper(ctx).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // A fresh install gets version 3 with these five tables and no black, white or task table.
        assertEquals("delete_temp intecept new_black new_white unupload", tables(db));
        db.close();
        for (int version = 1; version <= 2; version++) {
            // Each round starts by deleting the database and rebuilding it by hand with the old
            // black, white and intecept schemas.
            ctx.deleteDatabase("leavemealone");
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            db.execSQL("create table black (_id varchar(32), _phonenum varchar(15), _company varchar(32), _group varchar(32), _region varchar(10))");
            db.execSQL("create table white (_id varchar(32), _phonenum varchar(15), _company varchar(32), _group varchar(32), _region varchar(10))");
            db.execSQL("create table intecept (_id varchar(32) NOT NULL PRIMARY KEY UNIQUE, _phonenum varchar(15), _time varchar(20), "
                    + "_count integer DEFAULT 0, _company varchar(32), _group varchar(32), _region varchar(10), "
                    + "_description varchar(255), _type varchar(10))");
            db.execSQL("insert into black values (?, ?, ?, ?, ?)", new Object[]{"b1", "13800001111", "c", "g", "北京"});
            db.execSQL("insert into white values (?, ?, ?, ?, ?)", new Object[]{"w1", "13900002222", "c", "g", "上海"});
            db.execSQL("insert into white values (?, ?, ?, ?, ?)", new Object[]{"w2", "13900003333", "c", "g", "上海"});
            // Only version 2 has the task table, which gives the first white number a due date.
            if (version == 2) {
                db.execSQL("create table task (_phonenum varchar(15), _date varchar(20))");
                db.execSQL("insert into task values (?, ?)", new Object[]{"13900002222", "2030-01-01 00:00:00"});
            }
            db.setVersion(version);
            db.close();
            db = new InterceptDbHelper(ctx).getReadableDatabase();
            assertEquals(3, db.getVersion());
            assertEquals("delete_temp intecept new_black new_white unupload", tables(db));
            try (Cursor c = db.rawQuery("select _id, _phonenum, _region from new_black", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("b1 13800001111 北京", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
            }
            try (Cursor c = db.rawQuery("select _id, _phonenum, _region, _date from new_white", null)) {
                assertTrue(c.moveToFirst());
                assertEquals("w1 13900002222 上海", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
                // In version 2 the white row's date comes from the task table; in version 1 it is
                // three days from now (3 × 86400000 = 259200000 ms). Only the yyyy-MM-dd part is
                // compared, so the time of day does not matter.
                assertEquals(version == 2 ? "2030-01-01" : new SimpleDateFormat("yyyy-MM-dd").format(
                        new Date(System.currentTimeMillis() + 3 * AlarmManager.INTERVAL_DAY)), c.getString(3).substring(0, 10));
            }
            db.close();
        }
        // Version 1's rows each got a task alarm that carries its own number.
        List<String> tasks = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent task = shadowOf(a.operation).getSavedIntent();
            if (task.getAction().equals("com.cloud.intecept.task")) tasks.add(task.getStringExtra("taskNumber"));
        }
        // The alarms outlive the deleted databases of both rounds; sorting makes the check
        // independent of the order they were scheduled in.
        tasks.sort(null);
        assertEquals("[13900002222, 13900003333]", tasks.toString());
    }
}
