package android.net.http;

/**
 * Stand-in: the SDK 35 jar no longer has this class. Utility only ever closes it, and closing a
 * client that holds no connections has nothing to release.
 */
public final class AndroidHttpClient {

    /**
     * Does nothing here, unlike Android, which shuts down its connection manager.
     */
    public void close() {
    }
}
