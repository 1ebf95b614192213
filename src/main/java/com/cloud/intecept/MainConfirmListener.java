/*
 * Ignores which button was clicked, so whichever dialog button it is set on triggers the cancel.
 * Main stays strongly referenced for as long as the dialog holds this listener.
 */
package com.cloud.intecept;

import android.content.DialogInterface;

/**
 * Dialog button that calls Main.cancelSelectedBlack.
 */
final class MainConfirmListener implements DialogInterface.OnClickListener {
	final Main main;
	MainConfirmListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Main.cancelSelectedBlack(main);
	}
}
