package com.cloud.intecept.firewall.util;

import android.media.AudioManager;

/**
 * Undoes muteRinger only while muted is set. It clears the flag at the end so the next call saves
 * fresh settings.
 */
final class RingerRestoreTask implements Runnable {

    RingerRestoreTask(SilentModeController silentModeController) {
        this.controller = silentModeController;
    }
    
    @Override
	public void run() {
		if (SilentModeController.muted) {
			int currentRingerMode = controller.audioManager.getRingerMode();

			// Repeats until the reported ringer mode matches the saved one.
			while (currentRingerMode != SilentModeController.savedRingerMode) {
				// Raises the volume back to the saved level before the mode is reapplied.
				while (controller.audioManager
						.getStreamVolume(AudioManager.STREAM_RING) < SilentModeController.savedVolume) {
					controller.audioManager.adjustStreamVolume(
							AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE,
							0);
				}
				controller.audioManager.setRingerMode(SilentModeController.savedRingerMode);
				if (SilentModeController.vibrateWasOn) {
					controller.audioManager.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_ON);
				}
				currentRingerMode = controller.audioManager.getRingerMode();
			}
			SilentModeController.muted = false;
		}
	}
	
	final SilentModeController controller;
}
