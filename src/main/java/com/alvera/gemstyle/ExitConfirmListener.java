/*
 * Yes-button listener for MainActivity's exit dialog; any click ends the whole process through
 * System.exit(1).
 */
package com.alvera.gemstyle;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	ExitConfirmListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		System.exit(1);
	}
}
