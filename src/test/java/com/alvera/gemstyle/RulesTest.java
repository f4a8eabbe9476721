/*
 * Checks the rules below the screens directly, with no activity or frame loop: the save record's
 * checksum, the score encodings, GameBoard's isSupported and gemAt, how ScorePostListener handles
 * the reply, and FullSkipInputStream. setUp gives ScreenCanvas the application context before any
 * record is opened, and clears the saved and pending scores that the tests write.
 */
package com.alvera.gemstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvera.lib.RecordStore;
import com.alvera.lib.ScreenCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** The rules under the jobs, without the frame loop. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ScreenCanvas.setContext(context);
        ScoreStore.pendingScore = ScoreStore.savedScore = 0;
    }

    @Test
    public void aRecordWhoseChecksumNoLongerMatchesIsNotRead() throws Exception {
        // The saved score is stored as the score times 211.
        ScoreStore.savedScore = 42 * 211;
        ScoreStore.saveScores();
        RecordStore record = new RecordStore();
        assertTrue(record.open("savedata", false));
        record.readBoolean();
        assertEquals(42 * 211, record.readInt());
        record.close();
        try (RandomAccessFile file = new RandomAccessFile(new File(context.getFilesDir(), "savedata"), "rw")) {
            // Flips the lowest bit of byte 7 of the file; with the checksum no longer matching,
            // open returns false.
            file.seek(7);
            file.write(file.read() ^ 1);
        }
        assertFalse(new RecordStore().open("savedata", false));
    }

    @Test
    public void aScoreThatIsNotAMultipleOfItsFactorReadsAsZero() {
        ScoreStore.currentScore = 7 * 213;
        assertEquals(7, ScoreStore.readCurrentScore());
        // 7 × 213 + 1 is not a multiple of 213, so it reads as 0.
        ScoreStore.currentScore++;
        assertEquals(0, ScoreStore.readCurrentScore());
        ScoreStore.pendingScore = 7 * 211;
        // The pending score uses 324, so 7 × 211 is not a multiple and reads as 0.
        assertEquals(0, ScoreStore.readPendingScore());
    }

    @Test
    public void onlySettledGemsOnAFullColumnMatchAndTheEdgeRowsCannotBeSelected() {
        GameBoard board = new GameBoard(null);
        // Fills column 2 from row 9 down to the bottom row, 12.
        for (int y = 9; y < 13; y++) board.gems[y][2] = new Gem(1);
        assertTrue(board.isSupported(2, 9));
        // A gem whose posX is not 0 is still sliding, and it is not supported.
        board.gems[9][2].posX = 4; // still sliding
        assertFalse(board.isSupported(2, 9));
        // With row 11 emptied, the gem at row 10 has a gap below it.
        board.gems[11][2] = null; // a gap below
        assertFalse(board.isSupported(2, 10));
        // gemAt gives null for row 12 and row 0 even when a gem is there, while row 9 returns its
        // gem.
        assertNull(board.gemAt(2, 12));
        board.gems[0][2] = new Gem(1);
        assertNull(board.gemAt(2, 0));
        assertEquals(board.gems[9][2], board.gemAt(2, 9));
    }

    @Test
    public void aScorePostThatIsNotAcceptedKeepsThePendingScore() {
        // A null passed to the manager is enough here, because only the rows and ScoreStore are
        // used.
        FacebookScoreManager manager = new FacebookScoreManager(null);
        manager.myScore = new FriendScoreRow();
        manager.scores = new FriendScoreRow[] {new FriendScoreRow(), manager.myScore};
        manager.scores[0].score = 5;
        ScoreStore.pendingScore = 9 * 324;
        // Even on a "false" reply the rows are sorted again, so myScore, now 9, moves above the
        // row of 5; the pending score is kept for a later post.
        new ScorePostListener(manager).a("false");
        assertEquals(9 * 324, ScoreStore.pendingScore);
        assertEquals(manager.myScore, manager.scores[0]); // 9 sorts above 5
        // A "true" reply clears the pending score and writes 0 into the record's third field.
        new ScorePostListener(manager).a("true");
        assertEquals(0, ScoreStore.pendingScore);
        RecordStore record = new RecordStore();
        record.open("savedata", false);
        record.readBoolean();
        record.readInt();
        assertEquals(0, record.readInt());
    }

    @Test
    public void skipGoesOnWhereTheStreamSkipsNothing() throws Exception {
        // A stream whose own skip always returns 0.
        InputStream stalling = new ByteArrayInputStream(new byte[] {0, 1, 2, 3, 4, 5, 6}) {
            @Override
            public synchronized long skip(long n) {
                return 0;
            }
        };
        FullSkipInputStream in = new FullSkipInputStream(stalling);
        // Five bytes are still skipped, so the next read returns byte 5.
        assertEquals(5, in.skip(5));
        assertEquals(5, in.read());
        // Only byte 6 is left, so a skip of 4 returns 1.
        assertEquals(1, in.skip(4)); // the end of the stream
    }
}
