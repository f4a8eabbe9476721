package com.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's session. Sign-in is not rebuilt: it always succeeds at once as
 * the Graph stand-in's signed-in user, so no activity result is ever waited for.
 */
public class e {
    final String appId;
    String accessToken;

    public e(String appId) {
        this.appId = appId;
    }

    public void a(Activity activity, String[] permissions, h listener) {
        // No sign-in dialog is shown, unlike the SDK, which opens one.
        accessToken = "token-" + GraphStandIn.server().me;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "0");
        listener.a(values);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        // sign-in has already completed in a(Activity, String[], h)
    }
}
