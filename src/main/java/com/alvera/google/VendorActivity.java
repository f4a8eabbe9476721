/*
 * An empty Activity subclass that adds nothing to the platform Activity.
 */
package com.alvera.google;

import android.app.Activity;

public class VendorActivity extends Activity {
}
