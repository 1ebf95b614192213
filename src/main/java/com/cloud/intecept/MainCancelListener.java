package com.cloud.intecept;

import android.content.DialogInterface;

/**
 * Dialog button that calls Main.cancelAction.
 */
final class MainCancelListener implements DialogInterface.OnClickListener {
	final Main main;
	MainCancelListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Main.cancelAction(main);
	}
}
