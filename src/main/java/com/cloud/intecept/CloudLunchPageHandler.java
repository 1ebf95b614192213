/*
 * Makes sure FireWallService is running, then leaves the launch page for the main screen. msg.arg1
 * carries the milliseconds already spent on the page, and the wait is topped up to two seconds.
 * For example, an arg1 of 500 delays openMain by 1500 ms, while 2000 or more opens it at once. A
 * message that arrives after the activity has been collected does nothing.
 */
package com.cloud.intecept;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cloud.intecept.firewall.service.FireWallService;
import com.cloud.intecept.util.AppSetup;

import java.lang.ref.WeakReference;

final class CloudLunchPageHandler extends Handler {
	private final WeakReference<CloudLunchPageActivity> activityRef;

	public CloudLunchPageHandler(CloudLunchPageActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);

		CloudLunchPageActivity activity = activityRef.get();
		if (activity != null) {
			if (!AppSetup.isServiceRunning(activity)) {
				Intent serviceIntent = new Intent(activity, FireWallService.class);
				serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startService(serviceIntent);
			}
			// Keep the launch page up for at least two seconds in total
			int elapsed = msg.arg1;
			if (elapsed < 2000)
				postDelayed(new CloudLunchPageDelayRunnable(activity), 2000 - elapsed);
			else
				activity.openMain();
		}
	}
}
