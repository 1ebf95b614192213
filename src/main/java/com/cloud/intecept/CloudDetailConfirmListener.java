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
		// A number the user marked leaves the blacklist; any other number goes to the favourites.
		// Either way its interception ends, and showRemovedState runs.
		if (activity.isUserMarked)
			FirewallActions.removeRecord(activity, activity.blockDao, activity.phoneInfo);
		else
			activity.cancelIntercept();
		activity.showRemovedState();
	}
}
