/*
 * Checks a number off the UI thread and reports to Main's handler. It sends 4 when checkBase is
 * positive or RecentRecords holds the number, else 5 when RecordIndex holds it, else 6 with the
 * number. A number found in both collections yields 4.
 */
package com.cloud.intecept;

import com.cloud.intecept.collection.RecentRecords;
import com.cloud.intecept.collection.RecordIndex;
import com.cloud.intecept.firewall.util.NativeHelpers;
import com.cloud.intecept.util.DeviceInfo;

final class MainCheckRunnable implements Runnable {
	final String number;
	final Main main;
	MainCheckRunnable(Main main, String number) {
		this.main = main;
		this.number = number;
	}
	
	@Override
	public final void run() {
		int r = NativeHelpers.checkBase(number, DeviceInfo.getBasePath(main));
		if (r > 0 || RecentRecords.containsKey(number))
			main.handler.obtainMessage(4).sendToTarget();
		else if (RecordIndex.containsKey(number))
			main.handler.obtainMessage(5).sendToTarget();
		else
			main.handler.obtainMessage(6, number).sendToTarget();
	}
}
