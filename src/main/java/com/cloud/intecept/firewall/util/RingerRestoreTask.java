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

			// Applied once when the reported ringer mode differs from the saved one; a system that
			// refuses the change (for example under do-not-disturb) is not asked again.
			if (currentRingerMode != SilentModeController.savedRingerMode) {
				// Sets the volume back to the saved level before the mode is reapplied.
				if (controller.audioManager
						.getStreamVolume(AudioManager.STREAM_RING) < SilentModeController.savedVolume) {
					controller.audioManager.setStreamVolume(
							AudioManager.STREAM_RING, SilentModeController.savedVolume,
							0);
				}
				controller.audioManager.setRingerMode(SilentModeController.savedRingerMode);
				if (SilentModeController.vibrateWasOn) {
					controller.audioManager.setVibrateSetting(
							AudioManager.VIBRATE_TYPE_RINGER,
							AudioManager.VIBRATE_SETTING_ON);
				}
			}
			SilentModeController.muted = false;
		}
	}
	
	final SilentModeController controller;
}
