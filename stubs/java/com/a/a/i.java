package com.a.a;

/**
 * Stand-in for the Facebook SDK's error from the sign-in dialog.
 */
public class i extends Throwable {
    public i(String message) {
        super(message);
    }
}
