package com.a.a;

import android.os.Bundle;

import java.io.FileNotFoundException;

/**
 * Stand-in for the Facebook SDK's async runner: each request is answered by the Graph stand-in on
 * a thread of its own, as the SDK did.
 */
public class a {
    final e session;

    public a(e session) {
        this.session = session;
    }

    public void a(String path, Bundle params, c listener) {
        a(path, params, "GET", listener);
    }

    public void a(final String path, final Bundle params, final String httpMethod, final c listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Only not-found errors reach the listener, unlike the SDK runner, which also
                    // reports I/O errors.
                    listener.a(GraphStandIn.server().answer(session, path, params, httpMethod));
                } catch (FileNotFoundException notFound) {
                    listener.a(notFound);
                }
            }
        }.start();
    }
}
