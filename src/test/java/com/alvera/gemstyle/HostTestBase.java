package com.alvera.gemstyle;

import static org.junit.Assert.assertEquals;

import com.alvera.lib.MainViewT;
import com.alvera.lib.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

/** Boots the game on the host for each test and stops its loop afterwards. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    GameHost host;

    @Before
    public void boot() {
        host = new GameHost();
        // The per-command report is thrown away in tests.
        host.out = new PrintStream(OutputStream.nullOutputStream());
        host.boot();
    }

    @After
    public void close() throws InterruptedException {
        host.close();
    }

    void run(String... commands) throws Exception {
        for (String command : commands) host.command(command);
    }

    /** Frames are drawn under the holder's lock, so the board can be set between two frames. */
    Object frameLock() {
        return host.activity.mainView.holder;
    }

    int pixel(int x, int y) {
        synchronized (frameLock()) {
            return host.screen.getPixel(x, y);
        }
    }

    /** Lets the game run until that screen shows, its change done, and one frame more. */
    void waitFor(Class<?> screen) throws Exception {
        // This waits up to 8 s. stage 0 means no screen change is under way.
        for (int i = 0; i < 80 && (MainViewT.stage != 0 || !screen.isInstance(host.activity.mainView.game)); i++) {
            run("wait 100");
        }
        run("wait 100");
        assertEquals(screen, host.activity.mainView.game.getClass());
    }

    GameBoard startGame() throws Exception {
        waitFor(TitleScreen.class);
        // This taps START.
        run("tap 240 620");
        waitFor(GameScreen.class);
        // The first rows get a second to rise.
        run("wait 1000");
        return ((GameScreen) host.activity.mainView.game).board;
    }

    /** A gem in the top row while the board has to rise ends the game. */
    void endGameWith(int score) throws Exception {
        GameBoard board = startGame();
        synchronized (frameLock()) {
            lay(board);
            // Rows 0 to 6 of column 0 alternate 3 and 4, never three alike, so the column reaches
            // the top row.
            for (int y = 0; y < 7; y++) board.gems[y][0] = new Gem(3 + y % 2);
            // A small speedY leaves the board about to rise with its top row filled.
            board.speedY = 1;
            // Current scores are held times 213.
            ScoreStore.currentScore = score * 213;
        }
        waitFor(TitleScreen.class);
    }

    /**
     * Rows 7 to 12, no three alike in a line; -1 is an empty cell. A full row 7 keeps the board
     * rising slowly, and speedY 50 keeps it from shifting a row for many seconds.
     */
    static void lay(GameBoard board, int[]... rows) {
        // All 13 rows are emptied first, so rows 0 to 6 hold nothing.
        for (int y = 0; y < 13; y++) board.gems[y] = new Gem[8];
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                // Default rows use (x + 2y) % 5 with y as the board row. Row 7 gives 4 0 1 2 3 4 0
                // 1, and down a column the type steps by 2, so no three are alike either way.
                int type = y < rows.length ? rows[y][x] : (x + 2 * (y + 7)) % 5;
                board.gems[y + 7][x] = type < 0 ? null : new Gem(type);
            }
        }
        board.speedY = 50;
        board.selectedGem = null;
    }

    /** A tap on the centre of a board cell, wherever the rising board has got to. */
    void tapCell(GameBoard board, int row, int column) throws Exception {
        run("tap " + (60 * column + 30) + " " + (int) (board.speedY + 60 * row + 30));
    }

    static RecordStore savedata() {
        RecordStore record = new RecordStore();
        // This gives null when the record won't open, as with a checksum that no longer matches.
        return record.open("savedata", false) ? record : null;
    }
}
