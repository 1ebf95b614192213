/*
 * Runs one time per install and copies white and black list entries from an old backup database
 * into the current tables through BlockDao. A "backup" flag in the default preferences records
 * that the import has already run, and the flag is set even when task support is off or no backup
 * file exists. In every case the task ends by scheduling the next update on the service.
 */
package com.cloud.intecept.firewall.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.AppConfig;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

final class BackupTask implements Runnable {
	final FireWallService service;
	
	BackupTask(FireWallService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		try {
			Context context = service;
			BlockDao blockHelper = service.firewallHelper;
			SharedPreferences prefs = context.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE);
			// When the flag is already true, the whole import is skipped and control goes straight
			// to scheduleUpdate.
			boolean backuped = prefs.getBoolean("backup", false);
			if(!backuped) {
				if(AppConfig.taskSupport) {
					new BackupDatabase();
					File backupFile = new File(BackupDatabase.DB_PATH);
					// With no file at BackupDatabase.DB_PATH there is nothing to import, but the
					// flag is still set below, so a file added later is never read.
					if(backupFile.exists()) {
						ArrayList whites = BackupDatabase.queryWhiteList();
						ArrayList blacks = BackupDatabase.queryBlackList();
						if((whites != null) && (whites.size() > 0)) {
							Iterator whiteIter = whites.iterator();
							while (whiteIter.hasNext()) {
								InterceptRecord item = (InterceptRecord) whiteIter.next();
								// Arguments are passed by position: the record's region, type,
								// group and company fill addWhite's second to fifth parameters in
								// that order.
								blockHelper.addWhite(item.getPhoneNum(), item.getRegion(), item.getType(), item.getGroup(), item.getCompany());
							}
						}
						if((blacks != null) && (blacks.size() > 0)) {
							Iterator blackIter = blacks.iterator();
							while (blackIter.hasNext()) {		
								InterceptRecord item = (InterceptRecord) blackIter.next();
								blockHelper.addBlack(item.getPhoneNum(), item.getRegion(), item.getType(), item.getGroup());
							}
						}
					}
				}
				// Reaching this line marks the import done for good, so later runs skip it even if
				// some rows were not added.
				prefs = context.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("backup", true);
				edit.commit();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Sits outside the try, so the next update is scheduled even after a ParseException.
		FireWallService.scheduleUpdate(service);
	}
}
