/*
 * Ok-button listener for MainActivity's dialog 0; any click ends the whole process through
 * System.exit(1).
 */
package com.alvera.gemstyle;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	AlertOkListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		System.exit(1);
	}
}
