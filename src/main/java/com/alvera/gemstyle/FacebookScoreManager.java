/*
 * Holds the Facebook leaderboard state shared by the login, score and post listeners: friend rows,
 * the player's own row, readiness flags and requested permissions. postScore clears scoresReady
 * until ScorePostListener sets it again.
 */
package com.alvera.gemstyle;

import android.app.Activity;
import android.os.Bundle;

public final class FacebookScoreManager {

    Activity activity;
    FriendScoreRow[] scores;
    FriendScoreRow myScore;
    Boolean sessionReady = false;
    Boolean friendsLoaded = false;
    Boolean scoresReady = false;
    String[] permissions = new String[] { "offline_access", "publish_stream", "publish_actions", "user_photos", "publish_checkins" };
    
    FacebookScoreManager(Activity activity) {
        this.activity = activity;
        this.friendsLoaded = false;
    }
    
    public final void sortScores() {
        // Exchange sort, highest first; scores must be non-null. Example: 3,7,5 becomes 7,3,5
        // after i=0, then 7,5,3.
        for (int i=0; i<this.scores.length; i++) {
            for (int j=i+1; j<this.scores.length; j++) {
                if(this.scores[i].score < this.scores[j].score) {
                    FriendScoreRow temp = this.scores[j];
                    this.scores[j] = this.scores[i];
                    this.scores[i] = temp;
                }
            }
        }
    }
    
    final void postScore() {
        Bundle params = new Bundle();
        // Sends the decoded value, so a pendingScore of 648 is sent as "2".
        params.putString("score", "" + ScoreStore.readPendingScore());
        Utility.asyncRunner.a("me/scores", params, "POST", new ScorePostListener(this));
        this.scoresReady = false;
    }
}
