/*
 * Undoes the user's last choice on the number shown in CloudDetailActivity, using the activity's
 * isUserMarked flag, blockDao and phoneInfo as they stand at click time.
 */
package com.cloud.intecept;

import android.content.DialogInterface;

import com.cloud.intecept.util.FirewallActions;

final class CloudDetailRestoreListener implements DialogInterface.OnClickListener {
	/**
	 * The activity is read at each click, not copied, so the branch follows whatever isUserMarked
	 * holds then.
	 */
	final CloudDetailActivity activity;
	CloudDetailRestoreListener(CloudDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This does the reverse of the confirm button: a number the user marked goes back on the
		// blacklist, any other number leaves the favourites. showInterceptedState always follows.
		if (activity.isUserMarked)
			FirewallActions.reportBlocked(activity.blockDao, activity.phoneInfo);
		else
			activity.restoreIntercept(activity.phoneInfo);
		activity.showInterceptedState();
	}
}
