/*
 * Opens the leavemealone database at schema version 3 and keeps its tables in place. A fresh
 * install creates all five tables at once. An upgrade from version 1 or 2 builds the new blacklist
 * and whitelist tables, copies the old black and white rows into them and drops the old tables.
 * Upgrading from version 1 also sets a reminder alarm for each whitelisted number, which is why
 * the helper keeps the Context it was built with.
 */
package com.cloud.intecept.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class InterceptDbHelper extends SQLiteOpenHelper {

	/**
	 * Only onUpgrade uses this, for the alarm service and the package name.
	 */
	private Context context = null;

	public InterceptDbHelper(Context context) {
		super(context, "leavemealone", null, 3);
		this.context = context;
	}

	/*
	 * 参数说明： 通话号：_phonenum 通话时间：_time 拦截次数：_count 归属地：_region
	 * 拦截组：_group 拦截的型号或名单的类型：_type 拦截的标注描述：_description
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce varchar lengths, so the sizes only document the expected data.
		// _id is the text primary key in the three record tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS intecept "
				+ "(_id varchar(32) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_phonenum varchar(15),"
				+ "_time varchar(20),"
				+ "_count integer DEFAULT 0," + "_company varchar(32),"
				+ "_group varchar(32)," + "_region varchar(10),"
				+ "_description varchar(255)," + "_type varchar(10))");

		db.execSQL("CREATE TABLE IF NOT EXISTS new_black "
				+ "(_id varchar(32) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_phonenum varchar(15)," + "_company varchar(32),"
				+ "_group varchar(32)," + "_region varchar(10),"
				+ "_is_backup integer DEFAULT 0)");

		db.execSQL("CREATE TABLE IF NOT EXISTS new_white "
				+ "(_id varchar(32) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_phonenum varchar(15),"
				+ "_company varchar(32),"
				+ "_group varchar(32),"
				+ "_region varchar(10)," + "_date varchar(20))");

		// delete_temp and unupload are keyed by phone number, so a number appears at most once in
		// each.
		db.execSQL("CREATE TABLE IF NOT EXISTS delete_temp "
				+ "(_phonenum varchar(15) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_type varchar(4))");
                
        db.execSQL("CREATE TABLE IF NOT EXISTS unupload "
                + "(_phonenum varchar(15) NOT NULL PRIMARY KEY UNIQUE,"
                + "_type varchar(4))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // unupload is created before the version check, so any upgrade gains the table, including
	    // one that skips the migration.
	    db.execSQL("CREATE TABLE IF NOT EXISTS unupload "
                + "(_phonenum varchar(15) NOT NULL PRIMARY KEY UNIQUE,"
                + "_type varchar(4))");
		// Migration runs only when the old version is 1 or 2 and the new one is 3. For example, 2
		// to 3 continues, while 3 to 4 or 0 to 3 returns here.
		if (oldVersion > 2 || newVersion != 3 || oldVersion == 0) {
			return;
		}
		
		db.execSQL("CREATE TABLE IF NOT EXISTS new_black "
				+ "(_id varchar(32) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_phonenum varchar(15)," + "_company varchar(32),"
				+ "_group varchar(32)," + "_region varchar(10),"
				+ "_is_backup integer DEFAULT 0)");

		db.execSQL("CREATE TABLE IF NOT EXISTS new_white "
				+ "(_id varchar(32) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_phonenum varchar(15),"
				+ "_company varchar(32),"
				+ "_group varchar(32),"
				+ "_region varchar(10)," + "_date varchar(20))");
		db.execSQL("CREATE TABLE IF NOT EXISTS delete_temp "
				+ "(_phonenum varchar(15) NOT NULL PRIMARY KEY UNIQUE,"
				+ "_type varchar(4))");

		// 从原有表里面导出数据
		Cursor cursor = null;
		try {
			// 首先导出黑名单数据
			cursor = db.rawQuery("select * from black", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// 从黑名单整理出数据
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow("_id"));
					String phoneNum = cursor.getString(cursor
							.getColumnIndexOrThrow("_phonenum"));
					String company = cursor.getString(cursor
							.getColumnIndexOrThrow("_company"));
					String group = cursor.getString(cursor
							.getColumnIndexOrThrow("_group"));
					String region = cursor.getString(cursor
							.getColumnIndexOrThrow("_region"));
					// 填进新表
					db.beginTransaction();
					// Each insert is committed on its own, row by row, rather than as one batch.
					db.execSQL(
							"insert into new_black(_id,_phonenum,_company,_group,_region) values (?,?,?,?,?)",
							new String[] { id, phoneNum, company,
									group, region });
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
			// The old table is dropped only after the loop has gone through every row.
			db.execSQL("DROP TABLE IF EXISTS black");
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		// 然后，导出白名单数据
		try {
			// Version 1 white rows have no date, so every row gets the same date three days from
			// now, and an alarm for that same moment is set for each number.
			if (oldVersion == 1) {
				cursor = db.rawQuery("select * from white", null);
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, 3);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// The stored _date uses the yyyy-MM-dd HH:mm:ss pattern and holds the same moment
				// the alarms fire at.
				String finalDate = df.format(c.getTime());

				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String id = cursor.getString(cursor
								.getColumnIndexOrThrow("_id"));
						String phoneNum = cursor.getString(cursor
								.getColumnIndexOrThrow("_phonenum"));
						String company = cursor.getString(cursor
								.getColumnIndexOrThrow("_company"));
						String group = cursor.getString(cursor
								.getColumnIndexOrThrow("_group"));
						String region = cursor.getString(cursor
								.getColumnIndexOrThrow("_region"));
						Intent i = new Intent("com.cloud.intecept.task");
						i.setPackage(context.getPackageName());
						i.putExtra("taskNumber", phoneNum);
						// The number is the request code, so each row keeps its own alarm and extras.
						PendingIntent pi = PendingIntent.getBroadcast(context, phoneNum.hashCode(), i,
								0);
						// 三天后触发定时任务
						am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
						// 填进新表
						db.beginTransaction();
						db.execSQL(
								"insert into new_white(_id,_phonenum,_company,_group,_region,_date) values (?,?,?,?,?,?)",
								new String[] { id, phoneNum, company,
										group, region, finalDate });
						db.setTransactionSuccessful();
						db.endTransaction();
					}
				}
				db.execSQL("DROP TABLE IF EXISTS white");
			} else if (oldVersion == 2) {
				// 查询在任务表中有记录的白名单数据
				cursor = db
						.rawQuery(
								"select task._phonenum,task._date,white._id,white._company,white._group,white._region from task,white where task._phonenum = white._phonenum",
								null);
				// The inner join copies only white rows that have a matching task row, taking the
				// date from task. White rows without one are not copied before both tables are
				// dropped.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String id = cursor.getString(cursor
								.getColumnIndexOrThrow("white._id"));
						String phoneNum = cursor.getString(cursor
								.getColumnIndexOrThrow("task._phonenum"));
						String company = cursor.getString(cursor
								.getColumnIndexOrThrow("white._company"));
						String group = cursor.getString(cursor
								.getColumnIndexOrThrow("white._group"));
						String region = cursor.getString(cursor
								.getColumnIndexOrThrow("white._region"));
						String date = cursor.getString(cursor
								.getColumnIndexOrThrow("task._date"));

						// 填进新表前面是id
						db.beginTransaction();
						db.execSQL(
								"insert into new_white(_id,_phonenum,_company,_group,_region,_date) values (?,?,?,?,?,?)",
								new String[] { id, phoneNum, company,
										group, region, date });
						db.setTransactionSuccessful();
						db.endTransaction();
					}
				}
				// 然后把旧表删除
				db.execSQL("DROP TABLE IF EXISTS white");
				db.execSQL("DROP TABLE IF EXISTS task");
			}
		} finally {
			// The same cursor variable served both queries, so this closes whichever cursor the
			// whitelist step opened.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

	}

}
