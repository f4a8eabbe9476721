/*
 * Handles the reply to a score post: records the score, saves, marks the board ready and re-sorts.
 */
package com.alvera.gemstyle;

public final class ScorePostListener extends BaseFacebookListener {

    final FacebookScoreManager manager;
    
    public ScorePostListener(FacebookScoreManager manager) {
        this.manager = manager;
    }
    
    @Override
    public final void a(String response) {
        ScoreStore.facebookScore = ScoreStore.readPendingScore();
        // Only an exact "true" clears the pending score; otherwise it stays saved and the next
        // scores reply posts it again.
        if (response.equals("true")) {
            ScoreStore.pendingScore = 0;
        }
        ScoreStore.saveScores();
        this.manager.scoresReady = true;
        this.manager.myScore.score = ScoreStore.facebookScore;
        this.manager.sortScores();
    }
}
