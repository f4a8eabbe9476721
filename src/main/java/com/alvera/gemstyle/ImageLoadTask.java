/*
 * Downloads one bitmap in the background, stores it under its key, then starts the next queued
 * request.
 */
package com.alvera.gemstyle;

import android.graphics.Bitmap;
import android.os.AsyncTask;

final class ImageLoadTask extends AsyncTask {

	final ImageCache cache;
	String key;
	
	ImageLoadTask(ImageCache parent) {
		this.cache = parent;
	}
	
	@Override
	protected final Object doInBackground(Object... args) {
		// Kept for onPostExecute, which runs on the main thread.
		this.key = (String) args[0];
		return Utility.downloadBitmap((String)args[1]);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Bitmap image = (Bitmap) result;
		// The count drops and the queue moves on even when the download fails.
		this.cache.pendingCount -= 1;
		if(image != null) this.cache.bitmaps.put(key, image);
		if(!this.cache.queue.isEmpty()) {
			// The queue is a Stack, so the newest waiting request loads next; ImageCache.request
			// already counted it.
			ImageRequest request = (ImageRequest) this.cache.queue.pop();
			new ImageLoadTask(this.cache).execute(request.key, request.url);
		}
	}
}
