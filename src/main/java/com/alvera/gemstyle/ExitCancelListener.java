/*
 * No-button listener for the exit dialog; cancel() dismisses it and the app keeps running.
 */
package com.alvera.gemstyle;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	ExitCancelListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
