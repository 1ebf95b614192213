package com.cloud.intecept;

import android.content.DialogInterface;

import com.cloud.intecept.util.FirewallActions;

final class CloudDetailSecondaryListener implements DialogInterface.OnClickListener {
	final CloudDetailActivity activity;
	CloudDetailSecondaryListener(CloudDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// This does the reverse of the confirm button: unblock when isBlocked is set, otherwise
		// block the number. showInterceptedState always follows.
		if (activity.isBlocked)
			FirewallActions.reportBlocked(activity.blockService, activity.phoneInfo);
		else
			activity.restoreIntercept(activity.phoneInfo);
		activity.showInterceptedState();
	}
}
