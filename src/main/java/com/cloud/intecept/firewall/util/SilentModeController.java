/*
 * Silences the ringer for a call and restores it later. muteRinger saves the ring mode, the ring
 * volume and whether ringer vibration was on into static fields, then silences and zeroes them.
 * restoreRingerLater posts RingerRestoreTask one second later on this object's Handler, and that
 * task reads the fields back. The static muted flag makes a second muteRinger before the restore
 * do nothing, so the first saved settings are not overwritten by already-silenced ones.
 */
package com.cloud.intecept.firewall.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;

public final class SilentModeController implements AudioManager.OnAudioFocusChangeListener {

	private Context context;

	public SilentModeController(Context ctx) {
		context = ctx;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The Handler binds to the constructing thread's Looper, so this object must be built on a
		// thread that has one.
		handler = new Handler();
	}

	public void muteRinger() {
		if (!muted) {
			muted = true;
			savedRingerMode = audioManager.getRingerMode();
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.cancel();

			// Sets the ring volume to zero.
			if (audioManager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
				audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			}

			if (audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
				vibrateWasOn = true;
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
						AudioManager.VIBRATE_SETTING_OFF);
			} else {
				vibrateWasOn = false;
			}
		}
	}

	public void restoreRingerLater() {
		handler.postDelayed(new RingerRestoreTask(this), 1000);
	}

	/**
	 * Static, so every controller shares these values and RingerRestoreTask can read them.
	 */
	static int savedRingerMode = AudioManager.RINGER_MODE_NORMAL;
	static int savedVolume;
	static boolean muted = false; // control overlapped calls
	static boolean vibrateWasOn = false;

	private Handler handler;

	AudioManager audioManager;

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

}
