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
}
