/*
 * Waiting download, holding the cache key and URL until ImageLoadTask pops it.
 */
package com.alvera.gemstyle;

final class ImageRequest {
    
    final ImageCache owner;
    String key, url;

    public ImageRequest(ImageCache parent, String key, String url) {
        this.owner = parent;
        this.key = key;
        this.url = url;
    }
}
