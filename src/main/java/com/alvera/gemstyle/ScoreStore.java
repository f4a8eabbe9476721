/*
 * Keeps scores as static multiples of fixed factors, decodes them with divisibility checks, and
 * saves the sound flag and two raw scores.
 */
package com.alvera.gemstyle;

import com.alvera.lib.RecordStore;
import com.alvera.lib.SoundManager;

public final class ScoreStore {

    // Encoded values hold a multiple of a fixed factor; any other value reads as 0
    static int pendingScore;
    static int facebookScore;
    static int currentScore;
    static int savedScore;
    static int dragCount;
    
    static int readPendingScore() {
        // Example: 648 reads as 2, while 650, not a multiple of 324, reads as 0.
        return pendingScore % 324 == 0 ? pendingScore / 324 : 0;
    }
    
    static int readCurrentScore() {
        return currentScore % 213 == 0 ? currentScore / 213 : 0;
    }
    
    static int readSavedScore() {
        return savedScore % 211 == 0 ? savedScore / 211 : 0;
    }
    
    static void saveScores() {
        RecordStore db = new RecordStore();
        try {
            db.open("savedata", true);
            // Written raw, still encoded, in this order: flag, savedScore, pendingScore.
            db.writeBoolean(SoundManager.soundEnabled);
            db.writeInt(savedScore);
            db.writeInt(ScoreStore.pendingScore);
            db.close();
        } catch(Exception e) { db.close(); }
    }
}
