/*
 * Resets the stored send count whenever the interval broadcast arrives; any other action does
 * nothing.
 */
package com.cloud.intecept.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.UserPrefs;

import java.util.Date;

public class SendIntervalListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.cloud.intecept.interval")) {
			Logger.log("interval broadcase   " + new Date().toGMTString());
			UserPrefs.resetSendCount(context);
		}
	}
}
