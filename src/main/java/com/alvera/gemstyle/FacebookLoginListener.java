/*
 * On the Bundle callback it shows progress, asks for friend data once if no rows exist, and marks
 * the session ready; the other three callbacks do nothing.
 */
package com.alvera.gemstyle;

import android.os.Bundle;

import com.alvera.lib.MainViewT;

final class FacebookLoginListener implements com.a.a.h {
    
    final FacebookScoreManager manager;
    
    FacebookLoginListener(FacebookScoreManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void a(Bundle values) {
        // The progress bar shows while the friends list loads.
        MainViewT.showProgress(true);
        // Skipped once scores is set. By SQL precedence the AND binds first, so the current user
        // is selected whatever its is_app_user value.
        if (manager.scores == null) {
            Bundle params = new Bundle();
            params.putString("method", "fql.query");
            params.putString("query", "SELECT uid,name,pic_square " + " FROM user" + " WHERE uid=me() or uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) AND is_app_user = 1 ");
            Utility.asyncRunner.a(null, params, new FriendsListener(manager));
        }
        // Set whether or not a query was sent.
        this.manager.sessionReady = true;
    }
    
    @Override
    public final void a() {
    }
    
    @Override
    public final void a(com.a.a.d error) {
    }
    
    @Override
    public final void a(com.a.a.i dialogError) {
    }
}
