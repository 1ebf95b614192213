/*
 * Binds a number to a dialog button so the confirm step can hand it to Main's static blacklist
 * add.
 */
package com.cloud.intecept;

import android.content.DialogInterface;

/**
 * Dialog button that calls Main.addBlackNumber with the checked number.
 */
final class MainAddBlackListener implements DialogInterface.OnClickListener {
	final Main main;
	/**
	 * Fixed when the dialog is built, so the click adds the number checked then.
	 */
	final String number;
	MainAddBlackListener(Main main, String number) {
		this.main = main;
		this.number = number;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Main.addBlackNumber(main, number);
	}
}
