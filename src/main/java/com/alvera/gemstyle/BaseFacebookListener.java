package com.alvera.gemstyle;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs each file, I/O and URL error from a request under the "Facebook" tag; subclasses only
 * handle the response.
 */
public abstract class BaseFacebookListener implements com.a.a.c {

	@Override
	public final void a(FileNotFoundException e) {
		// Log.e throws on a null message, so one without a message is logged as "null".
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}

	@Override
	public final void a(IOException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}

	@Override
	public final void a(MalformedURLException e) {
		Log.e("Facebook", String.valueOf(e.getMessage()));
		e.printStackTrace();
	}
}
