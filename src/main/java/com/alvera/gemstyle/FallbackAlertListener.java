package com.alvera.gemstyle;

import android.content.DialogInterface;

/**
 * Used for unknown dialog ids; pressing Ok ends the process.
 */
final class FallbackAlertListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	
	FallbackAlertListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		System.exit(1);
	}
}
