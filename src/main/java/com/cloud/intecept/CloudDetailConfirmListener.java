package com.cloud.intecept;

import android.content.DialogInterface;

import com.cloud.intecept.util.FirewallActions;

final class CloudDetailConfirmListener implements DialogInterface.OnClickListener {
	final CloudDetailActivity activity;
	CloudDetailConfirmListener(CloudDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// When isBlocked is set the block is confirmed, otherwise the interception is cancelled.
		// showRemovedState runs in both cases.
		if (activity.isBlocked)
			FirewallActions.removeRecord(activity, activity.blockService, activity.phoneInfo);
		else
			activity.cancelIntercept();
		activity.showRemovedState();
	}
}
