/*
 * Hosts the game view and the message handler, and passes lifecycle and key events to MainView.
 * onCreate publishes the handler in static slots, wires the progress bar and creates the shared
 * FacebookScoreManager. Dialog id 1 is the exit confirmation; any other id shows alertMessage.
 * Destroying the activity ends the process.
 */
package com.alvera.gemstyle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alvera.google.VendorActivity;
import com.alvera.lib.MainViewT;

public class MainActivity extends VendorActivity {

	// Static members
	public static Handler mainHandler;
	public static boolean active = true;

	// Static facebook objects
	static FacebookScoreManager sessionManager;

	/**
	 * Built with the activity, so the Handler binds to the constructing thread, normally the main
	 * thread.
	 */
	public Handler messageHandler = new ActivityMessageHandler(this);

	protected MainView mainView;

	private String alertMessage;
	private String pendingUrl = null;
	private String scoreText = "0";
	private String pendingPayload = null;
	private String pendingSearch = null;
	private boolean exitEnabled = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to Utility.facebook after the superclass.
		Utility.facebook.a(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mainHandler = messageHandler;
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mainView = findViewById(R.id.mainview);
		MainViewT.messageHandler = messageHandler;
		mainView.progressBar = findViewById(R.id.progressBar1);
		// The progress bar stays hidden until a scene change or a Facebook login shows it.
		MainViewT.showProgress(false);
		// Replaced on each onCreate, dropping any loaded friend rows.
		sessionManager = new FacebookScoreManager(this);
	}

	@Override
	protected Dialog onCreateDialog(int dialog_id) {
		switch (dialog_id) {
		case 0:
			return new AlertDialog.Builder(this)
					.setTitle("Alert")
					.setMessage(alertMessage)
					.setPositiveButton("Ok", new AlertOkListener(this))
					.setCancelable(false)
					.create();

		case 1:
			return new AlertDialog.Builder(this)
					.setTitle("Exit")
					.setMessage("Are You Sure?")
					.setCancelable(false)
					.setPositiveButton("Yes", new ExitConfirmListener(this))
					.setNegativeButton("No", new ExitCancelListener(this))
					.create();
			
		default:
			return new AlertDialog.Builder(this)
					.setTitle("Alert")
					.setMessage(alertMessage)
					.setPositiveButton("Ok", new FallbackAlertListener(this))
					.setCancelable(false)
					.create();
		}
	}

	@Override
	protected void onDestroy() {
		System.exit(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is never called, so back and other keys get only MainView's handling.
		return this.mainView.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mainView.pause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mainView.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Combined with onResume, resume can run twice on return.
		if (hasFocus) this.mainView.resume();
		super.onWindowFocusChanged(hasFocus);
	}
}
