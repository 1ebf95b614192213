package com.cloud.intecept;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.util.DeviceInfo;

/**
 * Checks the number off the UI thread and records the outcome in the activity's isBlocked and
 * isFavoriteMode flags.
 */
final class CloudDetailCheckRunnable implements Runnable {
	final String number;
	final CloudDetailActivity activity;
	CloudDetailCheckRunnable(CloudDetailActivity activity, String number) {
		this.activity = activity;
		this.number = number;
	}
	
	@Override
	public final void run() {
		int r = NativeHelpers.checkBase(number, DeviceInfo.getBasePath(activity));
		// Only a positive checkBase result clears isBlocked. Zero or a negative result sets it.
		if (r > 0) {
			activity.isFavoriteMode = true;
			activity.isBlocked = false;
			if (RecordIndex.containsKey(number))
				activity.isFavoriteMode = false;
			activity.queryCompanyDetail();
		} else {
			activity.isBlocked = true;
			if (RecentRecords.containsKey(number)) {
				activity.isFavoriteMode = true;
				activity.handler.obtainMessage(13).sendToTarget();
			} else {
				activity.isFavoriteMode = false;
				activity.handler.obtainMessage(13).sendToTarget();
			}
		}
	}
}
