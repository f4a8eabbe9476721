/*
 * Turns numeric message codes into UI work on the thread that owns this Handler; MainActivity
 * creates it and stores it in the static handler slots other code posts to. Most cases read a
 * String or View from msg.obj, and codes with no case are dropped. Store and market cases catch a
 * failed startActivity and show a long toast instead. Dialog and view cases use the owning
 * activity, so it must have finished onCreate first.
 */
package com.alvera.gemstyle;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

final class ActivityMessageHandler extends Handler {

	final MainActivity activity;

	ActivityMessageHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Toast message
		case 0:
			// msg.obj must be a String here, or the cast throws ClassCastException; the toast is
			// short and anchored at the bottom with no offset.
			Toast toast = Toast.makeText(
					this.activity.getApplicationContext(),
					(String) msg.obj, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
			break;

		// T Store search
		case 2:
			try {
				Intent storeIntent = new Intent();
				storeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The target is named by package and class, so on a device without that component
				// startActivity throws and the catch shows the toast.
				storeIntent.setClassName(
						"com.skt.skaf.A000Z00040",
						"com.skt.skaf.A000Z00040.A000Z00040");
				storeIntent.setAction("COLLAB_ACTION");
				storeIntent.putExtra("com.skt.skaf.COL.URI",
						"SEARCH_ACTION/0/SAMPLESTUDIO".getBytes());
				storeIntent.putExtra("com.skt.skaf.COL.REQUESTER",
				"A000Z00040");
				this.activity.startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(
						this.activity.getApplicationContext(),
						"TStore용 어플이 아닙니다.",
						Toast.LENGTH_LONG).show();
			}
			break;

		// T Store product page
		case 3:
			try {
				Intent storeIntent = new Intent();
				// msg.obj is the product id added to the path, so "123" gives PRODUCT_VIEW/123.
				String uri = "PRODUCT_VIEW/"
						+ (String) msg.obj;
				storeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				storeIntent.setClassName(
						"com.skt.skaf.A000Z00040",
						"com.skt.skaf.A000Z00040.A000Z00040");
				storeIntent.setAction("COLLAB_ACTION");
				storeIntent.putExtra("com.skt.skaf.COL.URI",
						uri.getBytes());
				storeIntent.putExtra("com.skt.skaf.COL.REQUESTER",
				"A000Z00040");
				this.activity.startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(
						activity.getApplicationContext(),
						"TStore용 어플이 아닙니다.",
						Toast.LENGTH_LONG).show();
			}
			break;

		// Phone call
		case 4:
			// Example: msg.obj "5551234" gives tel:5551234. ACTION_CALL dials at once and needs
			// the CALL_PHONE permission; with no try block, a failure leaves handleMessage.
			Intent callIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + (String) msg.obj));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.activity.startActivity(callIntent);
			break;

		// Exit confirmation
		case 5:
			// Dialog 1 is the exit confirmation built in MainActivity.onCreateDialog.
			this.activity.showDialog(1);
			break;

		// Google market publisher search
		case 7:
			try {
				Intent storeIntent = new Intent(
						Intent.ACTION_VIEW);
				storeIntent
						.setData(Uri
								.parse("market://search?q=pub:SAMPLESTUDIO"));
				this.activity.startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(
						this.activity.getApplicationContext(),
						"구글마켓용 어플이 아닙니다.",
						Toast.LENGTH_LONG).show();
			}
			break;

		// Google market product page
		case 8:
			try {
				Intent storeIntent = new Intent(
						Intent.ACTION_VIEW);
				storeIntent
						.setData(Uri
								.parse("market://details?id="
										+ (String) msg.obj));
				this.activity.startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(
						this.activity.getApplicationContext(),
						"구글마켓용 어플이 아닙니다.",
						Toast.LENGTH_LONG).show();
			}
			break;

		// OZ Store product page
		case 10:
			try {
				Intent storeIntent = new Intent();
				storeIntent.setClassName("android.lgt.appstore",
						"android.lgt.appstore.Store");
				storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The product id goes into a single payload extra, prefixed with PID=.
				storeIntent.putExtra("payload", "PID=" + (String) msg.obj);
				this.activity.startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(),
						"OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;

		// OZ Store search
		case 11:
			try {
				Intent storeIntent = new Intent();
				storeIntent.setClassName("android.lgt.appstore",
						"android.lgt.appstore.SearchResultList");
				storeIntent.putExtra("Recognition", true);
				storeIntent.putExtra("SearchWord", "SAMPLESTUDIO");
				this.activity.startActivity(storeIntent);
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(),
						"OZ Store용 어플이 아닙니다.", Toast.LENGTH_LONG).show();
			}
			break;

		// Facebook login, or install the Facebook app first
		case 88:
			// Utility.facebook and Utility.asyncRunner are rebuilt on every code 88, replacing
			// earlier ones; any exception is swallowed, with no toast or log.
			if (MainView.isPackageInstalled("com.facebook.katana")) {
				FacebookScoreManager manager = MainActivity.sessionManager;
				try {
					Utility.facebook = new com.a.a.e("YOUR_FACEBOOK_APP_ID");
					Utility.asyncRunner = new com.a.a.a(Utility.facebook);
					Utility.facebook.a(manager.activity, manager.permissions, new FacebookLoginListener(manager));
				} catch (Exception e) {
				}
			} else {
				// This startActivity has no catch.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.facebook.katana"));
				this.activity.startActivity(intent);
			}
			break;

		// Show progress
		case 110:
			// Codes 110 and 111 toggle the same progressBar1 that onCreate gives to mainView; GONE
			// also frees its layout space.
			this.activity.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			break;

		// Hide progress
		case 111:
			this.activity.findViewById(R.id.progressBar1).setVisibility(View.GONE);
			break;

		// Add view
		case 112:
			((RelativeLayout) this.activity.findViewById(R.id.view)).addView((View) msg.obj);
			break;

		// Remove view
		case 113:
			((RelativeLayout) this.activity.findViewById(R.id.view)).removeView((View) msg.obj);
			break;
		}
	}
}
