/*
 * Keeps a backup copy of black-list and white-list phone numbers in an SQLite file on external
 * storage, with static methods that add, remove and list entries. Every public method first checks
 * that the SD card is mounted. It then takes the shared static lock, opens the file and runs its
 * statements. A finally block closes the database and releases the lock. Writers call
 * ensureDatabase to create the file and both tables when it is missing, while the two query
 * methods return null instead. White entries carry an expiry string, and listing them purges the
 * expired ones.
 */
package com.cloud.intecept.firewall.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.StatFs;

import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public final class BackupDatabase {

	/**
	 * Absolute path of the database file. ensureDatabase builds the same location from the
	 * /cloud/backup directory and the cloudbackup name, so the two must stay in step.
	 */
	public static final String DB_PATH = new File(
			Environment.getExternalStorageDirectory(), "/cloud/backup/cloudbackup")
			.getAbsolutePath();
	/**
	 * One lock for the whole class serializes every open, query and write on the file across
	 * threads. Each method takes it only after the SD-card check, so a return before that point
	 * needs no unlock.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	private static boolean tableReady = false;

	/**
	 * Creating an instance only runs ensureDatabase and stores its result; every other member is
	 * static and is used without an instance.
	 */
	public BackupDatabase() {

		tableReady = ensureDatabase();
	}

	/**
	 * Returns null when the card is not mounted, the file is missing or the cursor is null;
	 * otherwise it returns a list, possibly empty, of unexpired white entries. Each row's _date is
	 * parsed as yyyy-MM-dd HH:mm:ss and compared with the current time. A later expiry yields an
	 * InterceptRecord built from the number, date, company, group and region. An expiry at or
	 * before now deletes that number's row instead. An unparseable date throws ParseException,
	 * after the finally block has closed everything and unlocked.
	 */
	public static ArrayList queryWhiteList() throws ParseException {
		if (!DeviceInfo.isSdCardMounted()) {
			return null;
		}

		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			// The lock is taken before the try block, so this early exit must release it itself.
			lock.unlock();
			return null;
		}

		final ArrayList< InterceptRecord> intercepts = new ArrayList<InterceptRecord>();

		SQLiteDatabase whiteDB = null;
		Cursor whiteCursor = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			whiteDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			whiteCursor = whiteDB.rawQuery("select * from back_white", null);
			if (whiteCursor == null) {
				return null;
			}
			while (whiteCursor.moveToNext()) {
				InterceptRecord record = null;
				String phonenumber = whiteCursor
						.getString(whiteCursor.getColumnIndexOrThrow("_phonenum"));
				String date = whiteCursor.getString(whiteCursor
						.getColumnIndexOrThrow("_date"));
				String group = whiteCursor.getString(whiteCursor
						.getColumnIndexOrThrow("_group"));
				String region = whiteCursor.getString(whiteCursor
						.getColumnIndexOrThrow("_region"));
				String business = whiteCursor.getString(whiteCursor
						.getColumnIndexOrThrow("_company"));
				Date expiryDate = sdf.parse(date);
				long currentTime = System.currentTimeMillis();
				if (expiryDate.getTime() > currentTime) {
					record = new InterceptRecord(null, phonenumber, date,
							business, 0, group, region, null);
					intercepts.add(record);
				} else {
					// expired white entries are removed from the backup
					whiteDB.beginTransaction();
					// _phonenum is the table's primary key, so this delete removes exactly the row
					// just read.
					whiteDB.execSQL("delete from back_white where _phonenum = ?",
							new String[] { phonenumber });

					whiteDB.setTransactionSuccessful();
					whiteDB.endTransaction();
				}
			}

		} finally {
			if (whiteCursor != null) {
				whiteCursor.close();
			}
			if (whiteDB != null) {
				whiteDB.close();
			}

			lock.unlock();

		}
		return intercepts;
	}

	/**
	 * Deletes the white entry for one number, creating an empty database first when the file is
	 * missing; a number with no row changes nothing.
	 */
	public static void removeWhite(String phoneNum) {
		if (!DeviceInfo.isSdCardMounted()) {
			return;
		}

		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			if (!ensureDatabase()) {
				lock.unlock();
				return;
			}
		}

		SQLiteDatabase wDB = null;
		try {
			wDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			wDB.beginTransaction();
			wDB.execSQL("delete from back_white where _phonenum = ?",
					new String[] { phoneNum });
			wDB.setTransactionSuccessful();
			wDB.endTransaction();

		} finally {
			if (wDB != null) {
				wDB.close();
			}

			lock.unlock();
		}
	}

	/**
	 * Inserts a black entry only when no row with this number exists yet. An existing row is left
	 * as it is, so its company, group and region are not updated. A missing file is created first,
	 * and if that fails the method returns without writing.
	 */
	public static void addBlack(String phoneNum, String business,
			String group, String region) {
		if (!DeviceInfo.isSdCardMounted()) {
			return;
		}

		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			if (!ensureDatabase()) {
				lock.unlock();
				return;
			}
		}

		SQLiteDatabase blackDB = null;
		Cursor blackCursor = null;
		try {
			blackDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			blackCursor = blackDB.rawQuery(
					"select * from back_black where _phonenum = ?",
					new String[] { phoneNum });
			// A null cursor and an empty result both count as the number being absent.
			if (blackCursor == null || !blackCursor.moveToFirst()) {

				blackDB.beginTransaction();

				blackDB.execSQL(
						"insert into back_black(_phonenum,_company,_group,_region) values (?,?,?,?)",
						new String[] { phoneNum, business, group, region });

				blackDB.setTransactionSuccessful();
				blackDB.endTransaction();
			}
		} finally {
			if (blackCursor != null) {
				blackCursor.close();
			}
			if (blackDB != null) {
				blackDB.close();
			}

			lock.unlock();
		}
	}

	/**
	 * Follows the same pattern as addBlack for the white table. date is stored as given and must
	 * be in the yyyy-MM-dd HH:mm:ss form that queryWhiteList parses, or listing will throw.
	 */
	public static void addWhite(String phoneNum, String business,
			String group, String region, String date) {
		if (!DeviceInfo.isSdCardMounted()) {
			return;
		}

		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			if (!ensureDatabase()) {
				lock.unlock();
				return;
			}
		}

		SQLiteDatabase whiteDB = null;
		Cursor whiteCursor = null;
		try {
			whiteDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			whiteCursor = whiteDB.rawQuery(
					"select * from back_white where _phonenum = ?",
					new String[] { phoneNum });
			if (whiteCursor == null || !whiteCursor.moveToFirst()) {

				whiteDB.beginTransaction();
				whiteDB.execSQL(
						"insert into back_white(_phonenum,_company,_group,_region,_date) values (?,?,?,?,?)",
						new String[] { phoneNum, business, group, region, date });
				whiteDB.setTransactionSuccessful();
				whiteDB.endTransaction();
			}

		} finally {
			if (whiteCursor != null) {
				whiteCursor.close();
			}
			if (whiteDB != null) {
				whiteDB.close();
			}

			lock.unlock();
		}
	}

	/**
	 * Returns null when the card is unmounted, the file is missing or the cursor is null.
	 * Otherwise it returns every black row as an InterceptRecord with no date; unlike the white
	 * list, nothing is filtered or deleted.
	 */
	public static ArrayList queryBlackList() {
		if (!DeviceInfo.isSdCardMounted()) {
			return null;
		}

		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			lock.unlock();
			return null;
		}

		final ArrayList< InterceptRecord> intercepts = new ArrayList<InterceptRecord>();

		SQLiteDatabase blackDB = null;
		Cursor blackCursor = null;
		try {

			blackDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			blackCursor = blackDB.rawQuery("select * from back_black", null);
			if (blackCursor == null) {
				return null;
			}
			while (blackCursor.moveToNext()) {
				InterceptRecord record = null;
				String phonenumber = blackCursor
						.getString(blackCursor.getColumnIndexOrThrow("_phonenum"));
				String group = blackCursor.getString(blackCursor
						.getColumnIndexOrThrow("_group"));
				String region = blackCursor.getString(blackCursor
						.getColumnIndexOrThrow("_region"));
				String business = blackCursor.getString(blackCursor
						.getColumnIndexOrThrow("_company"));
				record = new InterceptRecord(null, phonenumber, null,
						business, 0, group, region, null);
				intercepts.add(record);
			}

		} finally {
			if (blackCursor != null) {
				blackCursor.close();
			}
			if (blackDB != null) {
				blackDB.close();
			}
			lock.unlock();
		}

		return intercepts;
	}

	/**
	 * Deletes every white entry whose _group equals the argument, which may be many rows in one
	 * statement.
	 */
	public static void removeWhiteByGroup(String group) {
		if (!DeviceInfo.isSdCardMounted()) {
			return;
		}

		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			if (!ensureDatabase()) {
				lock.unlock();
				return;
			}
		}

		SQLiteDatabase wDB = null;
		try {
			wDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			wDB.beginTransaction();
			wDB.execSQL("delete from back_white where _group = ?",
					new String[] { group });
			wDB.setTransactionSuccessful();
			wDB.endTransaction();

		} finally {
			if (wDB != null) {
				wDB.close();
			}

			lock.unlock();
		}
	}

	/**
	 * Deletes one number's black entry, creating the file first when it is missing, just as
	 * removeWhite does for the white table.
	 */
	public static void removeBlack(String phoneNum) {
		if (!DeviceInfo.isSdCardMounted()) {
			return;
		}
		lock.lock();

		final File f = new File(DB_PATH);
		if (!f.exists()) {
			if (!ensureDatabase()) {
				lock.unlock();
				return;
			}
		}

		SQLiteDatabase blackDB = null;
		try {
			blackDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			blackDB.beginTransaction();
			blackDB.execSQL("delete from back_black where _phonenum = ?",
					new String[] { phoneNum });
			blackDB.setTransactionSuccessful();
			blackDB.endTransaction();

		} finally {
			if (blackDB != null) {
				blackDB.close();
			}

			lock.unlock();

		}
	}

	// Creates the backup database file and its tables; true only when it was newly created.
	private static boolean ensureDatabase() {
		// Callers only reach this after finding the file missing, so a false result there means
		// the file could not be made.
		boolean makeTableOk = false;

		if (!DeviceInfo.isSdCardMounted()) {
			return false;
		}
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availableBlocks = sf.getAvailableBlocks();
		long availableSize = blockSize * availableBlocks;
		// Free space is block size times available blocks and must exceed 10 MiB. For example,
		// 4096-byte blocks with 2560 free give exactly 10,485,760 bytes, which is rejected.
		if (availableSize <= 10 * 1024 * 1024) {
			return false;
		}

		File backupPath = new File(Environment.getExternalStorageDirectory(),
				"/cloud/backup");
		if (!backupPath.exists()) {
			backupPath.mkdirs();
		}

		File backupDb = new File(backupPath, "/cloudbackup");
		// Tables are created only together with a new file; an existing file is returned as is
		// without its tables being checked.
		if (!backupDb.exists()) {

			SQLiteDatabase db = null;
			try {
				backupDb.createNewFile();
				db = SQLiteDatabase.openOrCreateDatabase(backupDb, null);
				db.execSQL("CREATE TABLE IF NOT EXISTS back_black (_phonenum varchar(15) NOT NULL PRIMARY KEY UNIQUE,_company varchar(32),_group varchar(32),_region varchar(10))");
				db.execSQL("CREATE TABLE IF NOT EXISTS back_white (_phonenum varchar(15) NOT NULL PRIMARY KEY UNIQUE,_company varchar(32),_group varchar(32),_region varchar(10),_date varchar(20))");
				makeTableOk = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}

		return makeTableOk;
	}
}
