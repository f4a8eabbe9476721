/*
 * Holds the 13-by-8 grid of gems, their images and two frame timers, and answers questions about
 * cells. The constructor publishes itself and the canvas through static fields, so Gem and drawing
 * code see the most recently built board.
 */
package com.alvera.gemstyle;

import android.graphics.Bitmap;

import com.alvera.lib.FrameTimer;
import com.alvera.lib.ScreenCanvas;
import com.alvera.lib.VectorF;

/**
 * The play field is 13 rows by 8 columns, indexed gems[row][column].
 * speedX and speedY, from VectorF, hold the board's origin on screen.
 */
public final class GameBoard extends VectorF {

	// Shared canvas used for drawing
	static ScreenCanvas renderer;

    int chain;
    Bitmap[] gemImages = new Bitmap[5];
    Gem[][] gems;
    FrameTimer playTimer;
    FrameTimer fadeAnimation;
    int touchX, selectedColumn, selectedRow, targetColumn;
    boolean nearTop = false;
    int[] bannedTypes = new int[3];
    Gem selectedGem;
    Bitmap arrowImage;
    boolean paused = false;
    boolean tapMove = false;

    GameBoard(ScreenCanvas canvas) {
    	renderer = canvas;
    	Gem.board = this;
    	this.gems = new Gem[13][8];
    	for (int i=0; i<5; i++) {
            // Five images, img/j_00 to img/j_04, at indices 0 to 4.
            this.gemImages[i] = ScreenCanvas.loadPngBitmap("img/j_0" + i);
        }
        this.arrowImage = ScreenCanvas.loadPngBitmap("img/arrow");
        this.fadeAnimation = new FrameTimer(100);
        this.playTimer = new FrameTimer(1000);
        this.speedX = 0;
        // The origin starts 60 pixels down; each raiseHalfRow lifts it 30, so two calls bring it
        // to 0.
        this.speedY = 60;
    }

    static boolean isSettled(Gem gem) {
        return gem != null && Math.abs(gem.posX) < 4 && Math.abs(gem.posY) < 4;
    }

    final void raiseHalfRow() {
        this.speedY -= 30;
    }

    final boolean isSupported(int x, int y) {
    	if (y < 0 || y >= 13 || x < 0 || x >= 8 ||
    			this.gems[y][x] == null || Math.abs(this.gems[y][x].posX) >= 4 || Math.abs(this.gems[y][x].posY) >= 4) return false;
    	// Every cell below in the column must be non-null but need not be settled; row 12 passes
    	// with an empty loop.
    	for (int i=y+1; i<13; i++) {
    		if (this.gems[i][x] == null) return false;    		
    	}
    	return true;
    }

    final Gem gemAt(int i, int j) {
        // i is the column and j the row; rows 0 and 12 and any out-of-range index give null.
        return i >= 0 && i < 8 && j > 0 && j < 12 ? this.gems[j][i] : null;
    }
}
