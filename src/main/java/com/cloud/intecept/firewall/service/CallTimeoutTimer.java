/*
 * Counts down eight seconds with one-second ticks that only write to the log, then hides the
 * service's cover, so a cover is removed even if no idle call state ever arrives.
 */
package com.cloud.intecept.firewall.service;

import android.os.CountDownTimer;

import com.cloud.intecept.util.Logger;

final class CallTimeoutTimer extends CountDownTimer {
	final FireWallService service;
	
	CallTimeoutTimer(FireWallService service) {
		super(8000L, 1000L);
		this.service = service;
	}
	
	@Override
	public final void onFinish() {
		Logger.log("count down finish");
		FireWallService.hideCover(service);
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
		Logger.log("on count down");
	}
}
