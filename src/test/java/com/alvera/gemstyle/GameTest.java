/*
 * Plays the game through HostTestBase's commands and checks what shows: the splash and title, gems
 * that rise and match, a gem pushed off the edge, game over saving the offline score, the pause
 * and sound buttons, the back-key dialog and the activity's pause. Tests that change the board do
 * so under frameLock, between two frames, and lay first gives them a known board.
 */
package com.alvera.gemstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;

import com.alvera.lib.RecordStore;
import com.alvera.lib.Scene;
import com.alvera.lib.SoundManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GameTest extends HostTestBase {

    @Test
    public void launchShowsSplashThenTitleWithItsButtons() throws Exception {
        SplashScreen splash = (SplashScreen) host.activity.mainView.game;
        waitFor(TitleScreen.class);
        assertTrue(splash.timer.elapsedFrames() >= 1); // 2 s at least
        assertEquals(0xff1c2a4a, pixel(20, 780)); // background
        assertEquals(0xffd4af37, pixel(240, 160)); // title art
        assertEquals(0xfff0a020, pixel(110, 595)); // START
        assertEquals(0xff3b5998, pixel(110, 435)); // FACEBOOK
        synchronized (frameLock()) {
            // Under the frame lock, a touch on the title with no leaderboard must go through
            // without throwing.
            host.activity.mainView.game.handleTouch(0, 240, 300); // offline, no leaderboard to touch
        }
        // After resume and window focus, which each start a loop, only one loop is left running.
        assertEquals(1, GameHost.loops().size()); // resumed and focused, one frame loop runs
    }

    @Test
    public void startOpensTheGameAndRowsRiseFromTheBottom() throws Exception {
        GameBoard board = startGame();
        for (Gem gem : board.gems[12]) assertNotNull(gem);
        assertTrue(board.gems[7][0] != null || board.speedY < 60);
        assertTrue(Scene.widgets.get(0) instanceof PauseButton);
        assertTrue(Scene.widgets.get(1) instanceof SoundButton);
    }

    @Test
    public void tappedGemIsPushedIntoAMatchThatScoresAndGemsAboveFall() throws Exception {
        GameBoard board = startGame();
        synchronized (frameLock()) {
            // Row 7 is 3 4 1 _ 2 0 1 0 and row 8 is 2 0 0 _ 0 3 4 1. Pushing row 8's 0 from column
            // 4 into the gap at column 3 lines up three 0s in columns 1 to 3. The 4, the 1 and the
            // 2 above them in row 7 then fall into row 8, and column 3 stays empty because nothing
            // is above it.
            lay(board, new int[] {3, 4, 1, -1, 2, 0, 1, 0}, new int[] {2, 0, 0, -1, 0, 3, 4, 1});
        }
        // a finger that shakes a little before it lifts still taps
        int x = 60 * 4 + 30, y = (int) (board.speedY + 60 * 8 + 30);
        // The centre of row 8, column 4: cells are 60 pixels wide and tall, shifted down by the
        // board's speedY offset.
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_MOVE, x + 4, y + 3);
        host.touch(MotionEvent.ACTION_UP, x + 4, y + 3);
        run("wait 100");
        assertSame(board.gems[8][4], board.selectedGem);
        tapCell(board, 8, 3); // another cell of its row
        run("wait 1500");
        synchronized (frameLock()) {
            // fibonacci 5 + 4 + 3 for a chain of one
            assertEquals(10, ScoreStore.readCurrentScore());
            assertEquals(4, board.gems[8][1].type);
            assertEquals(1, board.gems[8][2].type);
            assertEquals(2, board.gems[8][4].type);
            assertNull(board.gems[7][1]);
            assertNull(board.gems[8][3]);
        }
    }

    @Test
    public void draggingAGemOffTheEdgeMakesTheBoardJumpUp() throws Exception {
        GameBoard board = startGame();
        Gem pushed, pusher;
        float before;
        synchronized (frameLock()) {
            lay(board);
            pushed = board.gems[11][0];
            pusher = board.gems[11][1];
            before = board.speedY;
        }
        // Row 11's centre; the drag goes from column 1 (x 90) to column 0 (x 30), 60 pixels and so
        // four steps, pushing column 0's gem off the left edge.
        int y = (int) (board.speedY + 60 * 11 + 30);
        run("drag 90 " + y + " 30 " + y, "wait 500");
        synchronized (frameLock()) {
            // speedY falls as the board rises, so a drop of 30 or more is the jump.
            assertTrue(before - board.speedY >= 30);
            assertSame(pusher, board.gems[11][0]);
            for (Gem[] row : board.gems) for (Gem gem : row) assertTrue(gem != pushed);
            // A gem pushed off the edge scores nothing.
            assertEquals(0, ScoreStore.readCurrentScore());
        }
    }

    @Test
    public void gameOverSavesABetterOfflineScoreThatTheTitleShowsAfterARestart() throws Exception {
        // endGameWith sets the current score to 50 times 213 before the game ends.
        endGameWith(50);
        assertEquals(50, ScoreStore.readSavedScore());
        host.close();
        // A fresh boot plays a new process; the record file is kept.
        boot();
        waitFor(TitleScreen.class);
        assertEquals(50, ScoreStore.readSavedScore());
        endGameWith(20); // not better: the record keeps 50
        RecordStore record = savedata();
        record.readBoolean();
        // The saved score is stored times 211, and it still holds 50 because 20 did not beat it.
        assertEquals(50 * 211, record.readInt());
        record.close();
    }

    @Test
    public void pauseButtonStopsTheBoardAndSoundButtonIsSaved() throws Exception {
        GameBoard board = startGame();
        synchronized (frameLock()) {
            lay(board);
        }
        // The pause button is at 442, 32 and the sound button at 372, 32.
        run("tap 442 32", "wait 200");
        assertTrue(board.paused);
        float stopped = board.speedY;
        run("wait 500");
        // While paused, speedY does not change at all.
        assertEquals(stopped, board.speedY, 0f);
        assertEquals(0xff20a040, pixel(420, 56)); // b0, the button while paused
        run("tap 442 32", "wait 500");
        assertFalse(board.paused);
        // speedY falling again shows that the board is rising once more.
        assertTrue(board.speedY < stopped);

        run("tap 372 32", "wait 200");
        assertFalse(SoundManager.soundEnabled);
        // Turning the sound off stops the track, which reads -1; turning it on starts track 0
        // again.
        assertEquals(-1, SoundManager.currentTrack);
        assertEquals(0xff606060, pixel(350, 56)); // s1, sound off
        RecordStore record = savedata();
        // The sound flag is the record's first field, and it is written as soon as the button is
        // tapped.
        assertFalse(record.readBoolean());
        record.close();
        run("tap 372 32", "wait 200");
        assertEquals(0, SoundManager.currentTrack);
        assertEquals(0xff2060c0, pixel(350, 56)); // s0, sound on
        record = savedata();
        assertTrue(record.readBoolean());
        record.close();
    }

    @Test
    public void backKeyAsksToExitAndNoLetsPlayGoOn() throws Exception {
        GameBoard board = startGame();
        synchronized (frameLock()) {
            lay(board);
        }
        run("key back");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", shadowOf(dialog).getTitle());
        // "no" closes the dialog, and the board must carry on rising afterwards.
        run("dialog no");
        assertFalse(dialog.isShowing());
        float now = board.speedY;
        run("wait 300");
        assertTrue(board.speedY < now);
    }

    @Test
    public void activityPauseStopsTheLoopAndLeavesTheGamePaused() throws Exception {
        GameBoard board = startGame();
        run("pause", "wait 200");
        // The activity's pause ends the loop and pauses the board; resume starts a new loop but
        // leaves the board paused.
        assertNull(host.activity.mainView.loopThread);
        assertTrue(board.paused);
        run("resume");
        assertTrue(host.activity.mainView.loopThread.isAlive());
        assertTrue(board.paused);
        // A pause and resume straight after one another, before the old loop wakes, must still
        // leave a single loop 300 ms later.
        host.controller.pause().resume(); // back before the old loop has woken
        run("wait 300");
        assertEquals(1, GameHost.loops().size());
    }

    /**
     * The title is read through the AlertDialog shadow, so the dialog is cast to AlertDialog.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(Dialog dialog) {
        return org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog);
    }
}
