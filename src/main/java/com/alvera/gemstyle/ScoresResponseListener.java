/*
 * Fills friend rows from the scores reply, then posts a pending local score or sorts and marks the
 * board ready.
 */
package com.alvera.gemstyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ScoresResponseListener extends BaseFacebookListener {
    
    final FacebookScoreManager manager;
    
    public ScoresResponseListener(FacebookScoreManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void a(String response) {
        try {
            // A JSONException stops silently, leaving rows partly updated and scoresReady
            // unchanged.
            JSONObject jsonWrapper = new JSONObject(response);
            JSONArray jsonData = jsonWrapper.getJSONArray("data");
            // Rows reset to 0 first, so friends missing from the reply draw as not played.
            for (int i=0; i<this.manager.scores.length; i++) {
                this.manager.scores[i].score = 0;
            }
            for (int i=0; i<jsonData.length(); i++) {
                JSONObject jsonScore = jsonData.getJSONObject(i);
                long jsonUserId = jsonScore.getJSONObject("user").getLong("id");
                // Matched by user id, first match wins; ids with no row are skipped.
                for (int j=0; j<this.manager.scores.length; j++) {
                    if (this.manager.scores[j].userId == jsonUserId) {
                        this.manager.scores[j].score = jsonScore.getInt("score");
                        break;
                    }
                }
            }
            // A pending score replaces the server's and is posted; scoresReady stays false until
            // ScorePostListener sets it.
            if(ScoreStore.readPendingScore() > 0) {
                this.manager.myScore.score = ScoreStore.readPendingScore();
                ScoreStore.facebookScore = this.manager.myScore.score;
                this.manager.postScore();
                return;
            }
            ScoreStore.facebookScore = this.manager.myScore.score;
            this.manager.sortScores();
            this.manager.scoresReady = true;
        } catch (JSONException e) { }
    }
}
