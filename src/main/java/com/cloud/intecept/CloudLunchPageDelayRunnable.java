package com.cloud.intecept;

/**
 * Posted by CloudLunchPageHandler to open the main screen after the rest of the minimum delay.
 */
final class CloudLunchPageDelayRunnable implements Runnable {
	final CloudLunchPageHandler outer;
	final CloudLunchPageActivity activity;
	CloudLunchPageDelayRunnable(CloudLunchPageHandler handler, CloudLunchPageActivity activity) {
		outer = handler;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.openMain();
	}
}
