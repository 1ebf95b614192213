/*
 * Carries the Main instance into a dialog click, so the confirm button deletes whichever record
 * Main has selected at that moment.
 */
package com.cloud.intecept;

import android.content.DialogInterface;

/**
 * Dialog button that calls Main.deleteSelectedRecord.
 */
final class MainDeleteRecordListener implements DialogInterface.OnClickListener {
	final Main main;
	MainDeleteRecordListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Main.deleteSelectedRecord(main);
	}
}
