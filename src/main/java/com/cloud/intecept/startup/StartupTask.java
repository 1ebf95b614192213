/*
 * Makes sure the attribution database in the app's private databases folder is present and
 * current, and extracts the bundled black list once. It then clears the in-memory record caches
 * and reloads them through BlockDao. When given a handler, it reports how long the whole run took.
 */
package com.cloud.intecept.startup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordHistory;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.util.AppSetup;
import com.cloud.intecept.util.PhoneInfo;

import java.io.File;

public final class StartupTask implements Runnable {

	private Context context;
	private Handler handler;

	public StartupTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public final void run() {
		long startTime = System.currentTimeMillis();
		if (!(new File("/data/data/com.cloud.intecept/databases/db")).exists()) {
			AppSetup.extractAttributionDb(context);
		}

		int dbVersion = 0;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				"/data/data/com.cloud.intecept/databases/db", null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor versionCursor = null;
		try {
			versionCursor = db.rawQuery("select _version from version", null);
			// an outdated or unreadable attribution database is extracted again
			if (versionCursor != null && versionCursor.moveToFirst()
					&& versionCursor.getInt(0) <= dbVersion) {
				// dbVersion is fixed at 0, so only a stored _version of 0 or below triggers
				// re-extraction. A stored value of 5 is kept, and so is a file whose version table
				// has no rows.
				new File("/data/data/com.cloud.intecept/databases/db").delete();
				AppSetup.extractAttributionDb(context);
			}

		} catch (Exception e) {
			// Any failure, such as a missing version table, deletes the file and extracts it
			// again.
			new File("/data/data/com.cloud.intecept/databases/db").delete();
			AppSetup.extractAttributionDb(context);
		} finally {
			if (versionCursor != null) {
				versionCursor.close();
			}

			if (db != null) {
				db.close();
			}
		}

		if (!AppSetup.isDataExtracted(context)) {
			try {
				AppSetup.extractBlackList(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// All three caches are emptied first, so the loads below start from empty collections.
		RecordHistory.clear();
		RecentRecords.clear();
		RecordIndex.clear();

		BlockDao firewallDao = new BlockDao(context);
		firewallDao.loadBlacks();
		firewallDao.loadIntercepts();
		firewallDao.loadWhites();

		PhoneInfo.syncCallLog(context);
		long stopTime = System.currentTimeMillis();
		
		if(handler !=null)
		{
			
			// Sends message 0 with the elapsed milliseconds in arg1; for example, a run from 1000
			// to 1350 reports 350.
			handler.obtainMessage(0, (int)(stopTime-startTime), 0).sendToTarget();
			
		}
	}
}
