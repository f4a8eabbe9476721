package com.alvera.gemstyle;

import android.os.Bundle;

import com.alvera.lib.MainViewT;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the score rows from the friend query, starts the avatar downloads and asks for the app's
 * scores.
 */
public final class FriendsListener extends BaseFacebookListener {

    final FacebookScoreManager manager;

    public FriendsListener(FacebookScoreManager manager) {
        this.manager = manager;
    }

    /**
     * response is a JSON array with one object per user, each needing uid, name and pic_square. A
     * JSONException is dropped, so the manager keeps its old rows and no scores request starts.
     */
    @Override
    public final void a(String response) {
        try {
            JSONArray jsonUsers = new JSONArray(response);
            FriendScoreRow[] rows = new FriendScoreRow[jsonUsers.length()];
            for (int i=0; i<rows.length; i++) {
                JSONObject jsonUser = jsonUsers.getJSONObject(i);
                rows[i] = new FriendScoreRow();
                rows[i].userId = jsonUser.getLong("uid");
                rows[i].name = jsonUser.getString("name");
                // FriendScoreRow looks its avatar up by the uid as text.
                Utility.imageCache.request(Long.toString(rows[i].userId), jsonUser.getString("pic_square"));
            }
            // The query asks for uid=me() first, so the signed-in user is the first row.
            this.manager.myScore = rows[0];
            // The rows keep the query's order here. The scores request starts only after rows,
            // myScore and friendsLoaded are all set, and it is handed this same manager.
            this.manager.scores = rows;
            this.manager.friendsLoaded = true;
            // Hides the progress bar that the login showed.
            MainViewT.showProgress(false);
            // The app id that ActivityMessageHandler signs in with.
            Utility.asyncRunner.a("YOUR_FACEBOOK_APP_ID/scores", new Bundle(), new ScoresResponseListener(this.manager));
        } catch (JSONException e) { }
    }
}
