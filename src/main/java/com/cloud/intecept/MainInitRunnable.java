/*
 * Syncs the call log on a worker thread, then sends message 2 so MainHandler refreshes all of
 * Main's views.
 */
package com.cloud.intecept;

import com.cloud.intecept.util.PhoneInfo;

final class MainInitRunnable implements Runnable {
	final Main main;
	MainInitRunnable(Main main) {
		this.main = main;
	}
	
	@Override
	public final void run() {
		PhoneInfo.syncCallLog(main);
		main.handler.obtainMessage(2).sendToTarget();
	}

}
