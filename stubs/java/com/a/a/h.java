package com.a.a;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's dialog listener: completed, cancelled, or failed.
 */
public interface h {
    void a(Bundle values);

    void a();

    void a(d error);

    void a(i dialogError);
}
