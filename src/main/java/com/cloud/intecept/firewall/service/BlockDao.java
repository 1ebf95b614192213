/*
 * Data access layer for the app's SQLite tables: intercepted calls, pending reports, and the black
 * and white lists. Every method takes the same static lock, opens the database, does one job and
 * then closes the cursors and the database in finally, so calls from any instance or thread run
 * one after another. The load methods read whole tables into the in-memory collections
 * RecordHistory, RecordIndex and RecentRecords. uploadPending sends queued reports through
 * CloudApi and deletes each row the server accepts.
 */
package com.cloud.intecept.firewall.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.response.ResponseParser;
import com.cloud.intecept.db.InterceptDbHelper;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.AppConfig;
import com.cloud.intecept.util.DeviceInfo;
import com.cloud.intecept.util.IdGenerator;
import com.cloud.intecept.util.UserPrefs;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

public final class BlockDao {
	private Context context;
	private InterceptDbHelper dbHelper;
	private BackupDatabase backupDatabase = new BackupDatabase();
	/**
	 * Static, so all BlockDao instances share one lock; every public method must unlock it on
	 * every path, including early returns.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	/**
	 * Used to parse the stored date strings, both for white-list alarms here and for sorting in
	 * DateComparator, so stored dates must follow this pattern.
	 */
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static Comparator dateComparator = new DateComparator();
	
	public BlockDao(Context context) {
		this.context = context;
		dbHelper = new InterceptDbHelper(context);
	}
	
	/**
	 * Sends every row in unupload to the server and deletes only the rows the server accepts, so
	 * rejected or failed rows stay queued for the next call.
	 */
	public final void uploadPending() {
		lock.lock();
		SQLiteDatabase db = null;
		Cursor countCursor = null;
		Cursor rowCursor = null;
        try {
        	db = dbHelper.getWritableDatabase();
            countCursor = db.rawQuery("select count(*) from unupload", null);
            // The do/while(false) block lets each guard break out to the shared finally without
            // nesting.
            do {
            	if(countCursor == null) 
            		break;
                if(!countCursor.moveToFirst()) 
                	break;
                long count = countCursor.getLong(0);
                if(count <= 0)
                	break;
                rowCursor = db.rawQuery("select * from unupload", null);
                if(rowCursor == null) 
                	break;
                while(rowCursor.moveToNext()) {
                	String phoneNum = rowCursor.getString(rowCursor.getColumnIndex("_phonenum"));
                	String type = rowCursor.getString(rowCursor.getColumnIndex("_type"));
                	// Network state is checked again for each row, so losing the connection
                	// partway stops the loop and leaves the rest of the rows queued.
                	if(!DeviceInfo.isNetworkAvailable(context))
                		break;
                	String response = CloudApi.reportNumber(context, UserPrefs.getUserId(context), phoneNum, type);
					// A null response means the request failed, so the row is kept for a later
					// retry.
					if(response == null)
						continue;
                	try {
						JSONObject jsonObj = ResponseParser.parse(response);
						int result = jsonObj.getInt("result");
						// Both 1 and -1 count as accepted; any other result leaves the row in the
						// table.
						if(Math.abs(result) != 1) 
							continue;
						db.beginTransaction();
                		// Deletes by phone number, so every queued row for that number goes, not
                		// only the current one.
                		db.execSQL("delete from unupload where _phonenum = ?", new String[] {phoneNum});
	                    db.setTransactionSuccessful();
	                    db.endTransaction();
					} catch (Exception e) {}
                }
			} while(false);
		} finally {
			if(countCursor != null) {
				countCursor.close();
			}
			if(rowCursor != null) {
				rowCursor.close();
			}
			if(db != null) {
				db.close();
			}
			lock.unlock();
		}
	}
	
	/**
	 * Counts a repeat intercept by raising _count on the existing row for the number; a new number
	 * gets a fresh row.
	 */
	public final void insertOrUpdateIntercept(InterceptRecord record) {
		lock.lock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
            db = dbHelper.getReadableDatabase();
            db.beginTransaction();
            cursor = db.rawQuery("select _count from intecept where _phonenum = ?", new String[] {record.getPhoneNum()});
            if((cursor != null) && cursor.moveToFirst()) {
            	int index = cursor.getColumnIndexOrThrow("_count");
            	int count = cursor.getInt(index);
            	// For example, a stored count of 2 is written back as "3", and _time is set from
            	// record.getCompany().
            	++count;
            	db.execSQL("update intecept set _time = ?,_count = ? where _phonenum = ?", new String[] {record.getCompany(), count + "", record.getPhoneNum()});
            } else {
            	// Values are bound by position in the column order listed, and _count starts at
            	// "1".
            	db.execSQL("insert into intecept(_id,_phonenum,_time,_count,_company,_group,_region,_description,_type) values (?,?,?,?,?,?,?,?,?)",
            		new String[] {record.getId(), 
            					  record.getPhoneNum(), 
            					  record.getCompany(), 
            					  "1", 
            					  record.getRegion(), 
            					  record.getType(),
            					  record.getGroup(),
            					  record.getDescription(),
            					  record.getTime()
            	});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        	if(db != null) {
        		db.close();
        	}
            lock.unlock();
        }
	}
	
	public final void deleteIntercept(String id) {
		lock.lock();
		SQLiteDatabase db = null;
        try {
        	db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from intecept where _id = ?", new String[] {id});
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if(db != null) {
                db.close();
            }
            lock.unlock();
        }
	}
	
	/**
	 * The lock is taken before the null check, so both the try path and the else branch must
	 * release it.
	 */
	public final void addUnupload(String num, String description) {
		lock.lock();
		SQLiteDatabase db = null;
        Cursor cursor = null;
        if(num != null) {
            try {
                db = dbHelper.getWritableDatabase();
                cursor = db.rawQuery("select * from unupload where _phonenum = ?", new String[] {num});
                // A number already in the queue is not added again; the early return still goes
                // through finally and unlocks.
                if((cursor != null) && cursor.moveToFirst()) {
                    return;
                }
                db.beginTransaction();
                db.execSQL("insert into unupload(_phonenum,_type) values (?,?)", new String[] {
                		num, 
        				description
                });
                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
            	if(cursor != null) {
            		cursor.close();
            	}
            	if(db != null) {
            		db.close();
            	}
            	lock.unlock();
            }
        } else {
        	lock.unlock();
        }
	}
	
	/**
	 * Adds the number only if new_black has no row for it; new rows get a generated id and
	 * _is_backup "0".
	 */
	public final void addBlack(String phoneNum, String company, String group, String region) {
		lock.lock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select _id from new_black where _phonenum = ?", new String[] {phoneNum});
            if((cursor == null) || !cursor.moveToNext()) {
            	db.beginTransaction();
            	db.execSQL("insert into new_black(_id,_phonenum,_company,_group,_region,_is_backup) values (?,?,?,?,?,?)", new String[]{
    				IdGenerator.generateId(), 
    	            phoneNum,
    	            company,
    	            group,
    	            region,
    	            "0"
            	});
            	db.setTransactionSuccessful();
            	db.endTransaction();
            }
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        	if(db != null) {
        		db.close();
        	}
			lock.unlock();
        }
	}
	
	/**
	 * Adds the number only if new_white has no row for it; with task support on, recDate must
	 * follow dateTimeFormat.
	 */
	public final void addWhite(String phoneNum, String company, String group, String region, String recDate) {
		Cursor cursor = null;
		lock.lock();
		SQLiteDatabase db = null;
		try {
            db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select _id from new_white where _phonenum = ?", new String[] {phoneNum});
            if((cursor == null) || !cursor.moveToNext()) {
            	try {
            		if(AppConfig.taskSupport) {
            			// only entries whose date is still ahead are stored, with an alarm at that date
            			if(System.currentTimeMillis() < dateTimeFormat.parse(recDate).getTime()) {
            				AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    		PendingIntent pendingIntent;
            				Intent intent = new Intent("com.cloud.intecept.task");
            				intent.putExtra("taskNumber", phoneNum);
            				// Using the number's hash as request code gives each number its own
            				// PendingIntent, so adding the same number again replaces its alarm
            				// instead of adding a second one.
            				pendingIntent = PendingIntent.getBroadcast(context, phoneNum.hashCode(), intent, 0);
            	        	// RTC_WAKEUP fires at the wall-clock time in recDate even if the
            	        	// device is asleep, and delivers the "com.cloud.intecept.task"
            	        	// broadcast.
            	        	manager.set(AlarmManager.RTC_WAKEUP, dateTimeFormat.parse(recDate).getTime(), pendingIntent);
            				db.beginTransaction();
            				db.execSQL("insert into new_white(_id,_phonenum,_company,_group,_region,_date) values (?,?,?,?,?,?)", new String[]{
        	            	    	IdGenerator.generateId(), 
        	            	        phoneNum,
        	            	        company,
        	            	        group,
        	            	        region,
        	            	        recDate
        	                });
        	                db.setTransactionSuccessful();
        	                db.endTransaction();
            			}
            		} else {
            			// With task support off, the date is stored as given and never parsed, so
            			// no format check is made.
            			db.beginTransaction();
            			db.execSQL("insert into new_white(_id,_phonenum,_company,_group,_region,_date) values (?,?,?,?,?,?)", new String[]{
                    	    	IdGenerator.generateId(), 
                    	        phoneNum,
                    	        company,
                    	        group,
                    	        region,
                    	        recDate
                        });
                        db.setTransactionSuccessful();
                        db.endTransaction();
            		}
            	} catch (SQLException e) {
            		e.printStackTrace();
            	} catch (ParseException e) {
            		e.printStackTrace();
            	}
            }
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        	if(db != null) {
        		db.close();
        	}
        	lock.unlock();
        }
	}
	
	/**
	 * Rebuilds the intercept history from the table: each row is merged into RecordHistory, and
	 * the list is sorted once after all rows are in.
	 */
	public final void loadIntercepts() {
		lock.lock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from intecept", null);
            if(cursor != null) {
	            while(cursor.moveToNext()) {
	                int idIdx = cursor.getColumnIndexOrThrow("_id");
	                int numIdx = cursor.getColumnIndexOrThrow("_phonenum");
	                int timeIdx = cursor.getColumnIndexOrThrow("_time");
	                int countIdx = cursor.getColumnIndexOrThrow("_count");
	                int groupIdx = cursor.getColumnIndexOrThrow("_group");
	                int regionIdx = cursor.getColumnIndexOrThrow("_region");
	                int companyIdx = cursor.getColumnIndexOrThrow("_company");
	                int typeIdx = cursor.getColumnIndexOrThrow("_type");
	
	                String id = cursor.getString(idIdx);
	                String num = cursor.getString(numIdx);
	                String time = cursor.getString(timeIdx);
	                int count = cursor.getInt(countIdx);
	                String company = cursor.getString(companyIdx);
	                String region = cursor.getString(regionIdx);
	                String group = cursor.getString(groupIdx);
	                String type = cursor.getString(typeIdx);
	                // Constructor order is id, number, time, company, count, group, region, type.
	                InterceptRecord item = new InterceptRecord(id, num, time, company, count, group, region, type);
	                RecordHistory.merge(item);
	            }
	            RecordHistory.sort();
            }
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
           if(db != null) {
               db.close();
           }
           lock.unlock();
        }
	}
	
	/**
	 * Deletes every white-list entry in the given group.
	 */
	public final void deleteWhiteByGroup(String group) {
		lock.lock();
		SQLiteDatabase db = null;
        try {
        	db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from new_white where _group = ?", new String[] {group});
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if(db != null) {
                db.close();
            }
            lock.unlock();
        }
	}
	
	/**
	 * Fills RecordIndex from new_white; the records carry no time or company slot, a count of 0,
	 * and the company column in the last argument.
	 */
	public final void loadWhites() {
		lock.lock();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from new_white", null);
            if(cursor != null) {
	            while(cursor.moveToNext()) {
	                int idIdx = cursor.getColumnIndexOrThrow("_id");
	                int numIdx = cursor.getColumnIndexOrThrow("_phonenum");
	                int companyIdx = cursor.getColumnIndexOrThrow("_company");
	                int groupIdx = cursor.getColumnIndexOrThrow("_group");
	                int regionIdx = cursor.getColumnIndexOrThrow("_region");
	
	                String id = cursor.getString(idIdx);
	                String num = cursor.getString(numIdx);
	                String company = cursor.getString(companyIdx);
	                String group = cursor.getString(groupIdx);
	                String region = cursor.getString(regionIdx);
	                
	                InterceptRecord item = new InterceptRecord(id, num, null, null, 0, group, region, company);
	                RecordIndex.add(item);
	            }
            }
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        	if(db != null) {
        		db.close();
        	}
			lock.unlock();
        }
	}
	
	public final void deleteWhite(String num) {
		lock.lock();
		SQLiteDatabase db = null;
        try {
        	db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from new_white where _phonenum = ?", new String[] {num});
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if(db != null) {
                db.close();
            }
            lock.unlock();
        }
	}

	/**
	 * Does the same for new_black, adding each row to RecentRecords.
	 */
	public final void loadBlacks() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		lock.lock();
		try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("select * from new_black", null);
            if(cursor != null) {
	            while(cursor.moveToNext()) {
	                int idIdx = cursor.getColumnIndexOrThrow("_id");
	                int numIdx = cursor.getColumnIndexOrThrow("_phonenum");
	                int companyIdx = cursor.getColumnIndexOrThrow("_company");
	                int groupIdx = cursor.getColumnIndexOrThrow("_group");
	                int regionIdx = cursor.getColumnIndexOrThrow("_region");
	
	                String id = cursor.getString(idIdx);
	                String num = cursor.getString(numIdx);
	                String company = cursor.getString(companyIdx);
	                String group = cursor.getString(groupIdx);
	                String region = cursor.getString(regionIdx);
	
	                InterceptRecord item = new InterceptRecord(id, num, null, null, 0, group, region, company);
	                RecentRecords.add(item);
	            }
            }
        } finally {
        	if(cursor != null) {
        		cursor.close();
        	}
        	if(db != null) {
        		db.close();
        	}
           lock.unlock();
        }
    }
	
	/**
	 * Deletes every black-list row with this number.
	 */
	public final void deleteBlack(String num) {
		lock.lock();
		SQLiteDatabase db = null;
        try {
        	db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.execSQL("delete from new_black where _phonenum = ?", new String[] {num});
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
        	if(db != null) {
        		db.close();
        	}
           lock.unlock();
        }
    }
}
