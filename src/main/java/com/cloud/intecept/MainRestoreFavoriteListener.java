/*
 * Confirm button for restoring a favourite; it keeps only Main, and Main's static method picks the
 * selected record when the click arrives.
 */
package com.cloud.intecept;

import android.content.DialogInterface;

/**
 * Dialog button that hands control back to Main.restoreSelectedFavorite.
 */
final class MainRestoreFavoriteListener implements DialogInterface.OnClickListener {
	final Main main;
	MainRestoreFavoriteListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Main.restoreSelectedFavorite(main);
	}
}
