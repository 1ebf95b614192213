/*
 * Opens the main screen once CloudLunchPageHandler posts it after the launch page's minimum
 * display time.
 */
package com.cloud.intecept;

final class CloudLunchPageDelayRunnable implements Runnable {
	final CloudLunchPageActivity activity;
	CloudLunchPageDelayRunnable(CloudLunchPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.openMain();
	}
}
