/*
 * Handles the add-number dialog's button. The EditText is read only at click time, so the text as
 * it stands then is what gets checked; which button was pressed is not looked at.
 */
package com.cloud.intecept;

import android.content.DialogInterface;
import android.widget.EditText;

import com.cloud.intecept.util.PhoneInfo;

final class MainInputListener implements DialogInterface.OnClickListener {
	final Main main;
	final EditText input;
	MainInputListener(Main main, EditText input) {
		this.main = main;
		this.input = input;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The typed text goes through PhoneInfo.digitsOnly before Main.checkNumber receives it.
		String number = PhoneInfo.digitsOnly(input.getEditableText().toString());
		Main.checkNumber(main, number);
	}
}
