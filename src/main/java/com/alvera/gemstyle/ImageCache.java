package com.alvera.gemstyle;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Stores bitmaps by key, with a stack of pending requests that is served last in, first out.
 */
public final class ImageCache {

	int pendingCount = 0;
    Hashtable bitmaps = new Hashtable();
    Hashtable bitmapsByUrl = new Hashtable();
    Stack queue = new Stack();

    final void request(String key, String url) {
        // One download at a time: the first starts now, the rest wait for ImageLoadTask to pop them.
        if (pendingCount++ == 0) new ImageLoadTask(this).execute(key, url);
        else queue.push(new ImageRequest(this, key, url));
    }
}
