/*
 * Application subclass holding process-wide static state: Facebook session objects, the image
 * cache and an HTTP client, plus a helper that downloads one bitmap.
 */
package com.alvera.gemstyle;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class Utility extends Application {

	// Public resources
	public static String appVersion = null;
	public static String shareUrl = null;
	public static AndroidHttpClient httpClient = null;

	// Misc utility objects
	public static Hashtable cachedObjects = new Hashtable();
	public static com.a.a.e facebook;
	public static com.a.a.a asyncRunner;
	public static ImageCache imageCache;

	// Target image width
	private static int targetWidth = 720;

	public static Bitmap downloadBitmap(String url) {
		// Stays null when the URL, connection or decode fails; the exception is only printed.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			URL tempUrl = new URL(url);
			URLConnection connection = tempUrl.openConnection();
			connection.connect();
			in = connection.getInputStream();
			BufferedInputStream byteStream = new BufferedInputStream(in);
			bitmap = BitmapFactory.decodeStream(new FullSkipInputStream(in));
			byteStream.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every attempt, success or failure, closing the shared httpClient if one
			// is set.
			if (httpClient != null) httpClient.close();
		}
		return bitmap;
	}
}
