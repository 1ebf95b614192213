package com.cloud.intecept;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.util.DeviceInfo;

/**
 * Checks the number off the UI thread and records the outcome in the activity's isUserMarked and
 * isIntercepted flags.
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
		// Only a positive checkBase result clears isUserMarked. Zero or a negative result sets it.
		if (r > 0) {
			activity.isIntercepted = true;
			activity.isUserMarked = false;
			if (RecordIndex.containsKey(number))
				activity.isIntercepted = false;
			activity.queryCompanyDetail();
		} else {
			activity.isUserMarked = true;
			if (RecentRecords.containsKey(number)) {
				activity.isIntercepted = true;
				activity.handler.obtainMessage(13).sendToTarget();
			} else {
				activity.isIntercepted = false;
				activity.handler.obtainMessage(13).sendToTarget();
			}
		}
	}
}
