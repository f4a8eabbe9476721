package com.a.a;

/**
 * Stand-in for the Facebook SDK's error answered by the server.
 */
public class d extends Throwable {
    public d(String message) {
        super(message);
    }
}
