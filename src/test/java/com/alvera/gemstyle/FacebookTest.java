/*
 * Runs the Facebook leaderboard on the host from sign-in to posted scores. signIn installs the
 * Facebook package, taps the FACEBOOK button and polls until the grid and all six avatars are in.
 * Each test then checks the rows, how the panel scrolls, the avatar cache, or how a pending or
 * better score is posted. The tests read shared statics such as ScoreStore and Utility.imageCache,
 * which GameHost.boot resets before each test.
 */
package com.alvera.gemstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alvera.lib.RecordStore;

import org.junit.Test;

public class FacebookTest extends HostTestBase {
    FacebookScoreManager manager;

    /** FACEBOOK on the title, with the Facebook app on the device, until the leaderboard shows. */
    TitleScreen signIn() throws Exception {
        // Without this package, message 88 opens the market page instead, as MessageTest shows.
        run("install com.facebook.katana");
        waitFor(TitleScreen.class);
        run("tap 240 465");
        manager = MainActivity.sessionManager;
        TitleScreen title = (TitleScreen) host.activity.mainView.game;
        // Polls in 100 ms steps for at most 50 rounds, about five seconds, and stops once the grid
        // is ready and six bitmaps are cached; the asserts below fail if it ran out.
        for (int i = 0; i < 50 && !(title.gridReady && Utility.imageCache.bitmaps.size() == 6); i++) run("wait 100");
        assertTrue(manager.sessionReady);
        assertTrue(title.gridReady);
        return title;
    }

    @Test
    public void signInShowsTheFriendsLeaderboardWithAvatars() throws Exception {
        TitleScreen title = signIn();
        assertNull(title.faceButton);
        assertFalse(host.progressShown());
        assertEquals(6, manager.scores.length); // the signed-in user and five friends who play
        for (int i = 0; i < 6; i++) {
            FriendScoreRow row = manager.scores[i];
            if (i > 0) assertTrue(manager.scores[i - 1].score >= row.score);
            // The tiles take the two tileColors in turn, so row 3 should have tileColors[1].
            assertEquals(title.tileColors[i % 2], ((FriendScoreRow) title.grid.getChild(i)).color);
            Bitmap avatar = (Bitmap) Utility.imageCache.bitmaps.get(Long.toString(row.userId));
            assertEquals(50, avatar.getWidth());
        }
        assertEquals("Sam Carter", manager.myScore.name);
        assertEquals(manager.myScore.score, ScoreStore.facebookScore);
        assertEquals(0, Utility.imageCache.pendingCount);
    }

    /** How far the panel has scrolled its rows: they begin at the panel's top, 200, less that. */
    int top(TitleScreen title) {
        // top is read under the frame lock so that a frame cannot move the rows during the read.
        synchronized (frameLock()) {
            return 200 - title.grid.top;
        }
    }

    @Test
    public void draggingThePanelScrollsItAndItEasesBackInside() throws Exception {
        TitleScreen title = signIn();
        run("drag 240 500 240 250");
        // Six rows of 80 make 480 in a 360-high panel, so the rows rest at most 120 from the top;
        // the 250-pixel drag pulls them past that.
        assertTrue(top(title) > 120); // six rows of 80 in a panel 360 high
        run("wait 3000");
        // After three seconds the rows have eased back to the 120 limit, with a few pixels of
        // slack.
        assertTrue("top " + top(title), top(title) >= 115 && top(title) <= 120);
        run("tap 240 250"); // the third row shows there
        assertEquals(2, title.grid.selected);
        run("drag 240 250 240 500");
        // Dragging down pulls the first row below the panel's top, so the offset goes negative
        // before it eases back to 0.
        assertTrue(top(title) < 0);
        run("wait 3000");
        assertTrue("top " + top(title), top(title) >= 0 && top(title) <= 5);
    }

    @Test
    public void aFailedAvatarDownloadStillStartsTheQueuedOnes() throws Exception {
        ImageCache cache = new ImageCache();
        cache.request("1", "file:/no/such/avatar.png");
        cache.request("2", getClass().getResource("/facebook/mia.png").toString());
        cache.request("3", getClass().getResource("/facebook/ivo.png").toString());
        for (int i = 0; i < 30 && cache.pendingCount > 0; i++) run("wait 100");
        assertEquals(0, cache.pendingCount);
        assertEquals(2, cache.bitmaps.size());
    }

    @Test
    public void aPendingScoreSavedEarlierIsPostedWhenTheScoresArrive() throws Exception {
        // A pending score is kept as the score times 324, so this saves 777 waiting to be posted.
        ScoreStore.pendingScore = 777 * 324;
        ScoreStore.saveScores();
        signIn();
        assertEquals(777, manager.myScore.score);
        assertEquals(777, ScoreStore.facebookScore);
        assertEquals(0, ScoreStore.pendingScore);
        // The record holds the sound flag, the saved score and the pending score in that order, so
        // the third read is the pending score, cleared once the post succeeds.
        RecordStore record = savedata();
        record.readBoolean();
        record.readInt();
        assertEquals(0, record.readInt());
        record.close();
    }

    @Test
    public void aBetterScoreAtGameOverIsPostedAndShown() throws Exception {
        signIn();
        int better = manager.scores[0].score + 100;
        endGameWith(better);
        // Waits up to three seconds for the new scores to arrive after the post.
        for (int i = 0; i < 30 && !manager.scoresReady; i++) run("wait 100");
        assertEquals(better, ScoreStore.facebookScore);
        assertEquals(better, manager.myScore.score);
        assertEquals(manager.myScore, manager.scores[0]);
        assertEquals(0, ScoreStore.pendingScore);
        assertEquals(0, ScoreStore.readSavedScore()); // the offline record is left alone
    }
}
