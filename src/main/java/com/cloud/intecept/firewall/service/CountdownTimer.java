/*
 * Runs a 90-second countdown that broadcasts the milliseconds left once a second. When it ends it
 * sets the service's static countdownIdle flag and broadcasts a finish action, so other parts can
 * show progress and know when a new countdown may start.
 */
package com.cloud.intecept.firewall.service;

import android.content.Intent;
import android.os.CountDownTimer;

final class CountdownTimer extends CountDownTimer {
	final FireWallService service;
	
	CountdownTimer(FireWallService service) {
		super(90000L, 1000L);
		this.service = service;
	}
	
	@Override
	public final void onFinish() {
		FireWallService.countdownIdle = true;
		Intent intent = new Intent("com.cloud.intecept.countdown_finish");
		service.sendBroadcast(intent);
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
		Intent intent = new Intent("com.cloud.intecept.countdown");
		// The value is a long in milliseconds, for example about 89000 on the first tick, so
		// receivers must read it as a long.
		intent.putExtra("secToFinish", millisUntilFinished);
		service.sendBroadcast(intent);
	}
}
