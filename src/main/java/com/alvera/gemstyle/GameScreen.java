/*
 * Runs one play session on a gem grid of 13 rows by 8 columns, with 60-pixel cells. Each tick
 * marks runs of three equal gems, slides and drops gems, and scores newly matched gems with a
 * chain multiplier. It then lifts the board through speedY, inserts a new bottom row for every 60
 * pixels risen, and draws the gems, cursor and score. Touches select a gem and set targetColumn,
 * and the tick moves that gem toward it one column at a time. When the board must rise but row 0
 * holds a gem, the score is saved or posted and the view switches to state 0.
 */
package com.alvera.gemstyle;

import android.graphics.Bitmap;

import com.alvera.lib.FrameTimer;
import com.alvera.lib.ImageWidget;
import com.alvera.lib.MainViewT;
import com.alvera.lib.RandomUtil;
import com.alvera.lib.RecordStore;
import com.alvera.lib.Scene;
import com.alvera.lib.ScreenCanvas;
import com.alvera.lib.SoundManager;

public final class GameScreen extends Scene {
	ImageWidget pauseButton;
	/**
	 * Holds the gem grid, selection and timing state that is shared by tick, handleTouch and the
	 * pause and sound buttons.
	 */
	GameBoard board;
	Bitmap background;

	GameScreen() {
		board = new GameBoard(canvas);
		background = ScreenCanvas.loadPngBitmap("img/bg0");
		// The pause button is kept in a field so pause() can change its image; the sound button
		// starts with the image matching the current sound flag.
		widgets.add(pauseButton = new PauseButton(this, "img/b1.png"));
		widgets.add(new SoundButton(this, (SoundManager.soundEnabled ? "img/s0.png" : "img/s1.png")));
	}

	@Override
	public final void release() {
		// The loop recycles exactly five gem images, matching the j % 5 wrap used when new gems
		// are created.
		background.recycle();
		for (int i = 0; i < 5; i++)
			board.gemImages[i].recycle();
		board.arrowImage.recycle();
	}

	@Override
	public final void pause() {
		// pause the game
		board.paused = true;
		// Shows the same image that PauseButton sets when it pauses.
		pauseButton.setImage("img/b0.png");
	}

	@Override
	public final void tick() {
		int i;

		canvas.drawImage(background);

		// While the stack is near the top, a red wash is drawn with its alpha taken from
		// FrameTimer.pingPong(10, 125, 3).
		if (board.nearTop)
			canvas.fillScreen(0xff0000 + (FrameTimer.pingPong(10, 125, 3) << 24));

		canvas.setFillColor(0xff);

		// Game logic and gem drawing run only while unpaused; paused frames draw the PAUSE text
		// instead.
		if (!board.paused) {
			// mark runs of three equal gems in a column
			for (int y = 11; y >= 2; y--)
				for (int x = 0; x < 8; x++)
					if (board.isSupported(x, y) && board.isSupported(x, y - 1)
							&& board.gems[y][x].type == board.gems[y - 1][x].type
							&& board.isSupported(x, y - 2)
							&& board.gems[y][x].type == board.gems[y - 2][x].type) {
						// Both scans start at row 11, so the newly inserted row 12 never takes
						// part in a run; marks stay set once made, and a run of four is marked by
						// two overlapping passes.
						board.gems[y - 2][x].matched = true;
						board.gems[y - 1][x].matched = true;
						board.gems[y][x].matched = true;
					}
			// mark runs of three equal gems in a row
			for (int y = 11; y >= 0; y--)
				for (int x = 0; x < 6; x++)
					if (board.isSupported(x, y) && board.isSupported(x + 1, y)
							&& board.gems[y][x].type == board.gems[y][x + 1].type
							&& board.isSupported(x + 2, y)
							&& board.gems[y][x].type == board.gems[y][x + 2].type) {
						// x stops at 5 so that x + 2 stays within the 8 columns.
						board.gems[y][x].matched = true;
						board.gems[y][x + 1].matched = true;
						board.gems[y][x + 2].matched = true;
					}

			if (!board.paused) {

				// start swap animation
				if (board.selectedGem != null && board.selectedGem.posX == 0
						&& board.selectedColumn != board.targetColumn) {
					// A slide starts only when the selected gem is at rest (posX 0) and the target
					// column differs; moving left gives posX -1 to the gem and to every contiguous
					// gem on its left, so the block slides together.
					if (board.selectedColumn > board.targetColumn) {
						board.selectedGem.posX = -1;
						for (i = board.selectedColumn - 1; i >= 0; i--)
							if (board.gems[board.selectedRow][i] != null)
								board.gems[board.selectedRow][i].posX = -1;
							else
								break;
					} else {
						// Moving right likewise marks the contiguous gems to the right with posX
						// 1.
						board.selectedGem.posX = 1;
						for (i = board.selectedColumn + 1; i < 8; i++)
							if (board.gems[board.selectedRow][i] != null)
								board.gems[board.selectedRow][i].posX = 1;
							else
								break;
						// i > 7 means the block ran to column 7 with no gap.
						if (i > 7) {
							board.raiseHalfRow();
						}
					}
				}

				// Counts the gems newly marked this frame; the count drives the sound, the chain
				// and the score below.
				int combos = 0;
				// animate and swap
				for (int y = 12; y >= 0; y--)
					for (int x = 0; x < 8; x++) {

						if (board.gems[y][x] == null)
							continue;

						// A negative posY is a gem still falling into its cell after its column
						// shifted down; it closes at 0.5 per frameTime unit, is clamped at 0 and
						// has posX reset to 0.
						if (board.gems[y][x].posY < 0) {
							board.gems[y][x].posY += 0.5f * Scene.frameTime;
							board.gems[y][x].posX = 0;
							if (board.gems[y][x].posY > 0)
								board.gems[y][x].posY = 0;
						}

						// if posX is negative
						if (board.gems[y][x].posX < 0) {

							// shift the row over and reposition selectedGem
							if (board.gems[y][x].posX <= -60) {
								// At -60 the slide has covered a cell. The cells from the first
								// gap left of x up to x shift one cell left with posX reset; for
								// example, with x 3 and a gap at 1, cell 1 gets cell 2 and cell 2
								// gets cell 3.
								if (x != 0) {
									for (i = x - 1; i > 0; i--)
										if (board.gems[y][i] == null)
											break;
									for (; i < x; i++) {
										board.gems[y][i] = board.gems[y][i + 1];
										board.gems[y][i].posX = 0;
									}
									// gems[y][x] still holds the moving gem here, because the copy
									// above writes only cells left of x.
									if (board.gems[y][x] == board.selectedGem) {
										// Keeps the cursor column on the moved gem. A tap move
										// drops the selection once the gem reaches its column.
										board.selectedColumn--;
										if (board.tapMove
												&& board.selectedColumn == board.targetColumn) {
											board.selectedGem = null;
											board.tapMove = false;
										}
									}
								} else {
									// At column 0 there is no cell to move into, so raiseHalfRow
									// is called, and the next line still clears the gem.
									board.raiseHalfRow();
								}
								board.gems[y][x] = null;
								// Skips matching and dropping for the cell that was just emptied.
								continue;
							}
							board.gems[y][x].posX -= 0.45f * Scene.frameTime;

						}
						// if posX is positive
						else if (board.gems[y][x].posX > 0) {
							// Mirror of the left case: the cells from x to the first gap on the
							// right (or column 7) shift one cell right, and at column 7 the gem is
							// only cleared.
							if (board.gems[y][x].posX >= 60) {
								if (x != 7) {
									for (i = x + 1; i < 7; i++)
										if (board.gems[y][i] == null)
											break;
									for (; i > x; i--) {
										board.gems[y][i] = board.gems[y][i - 1];
										board.gems[y][i].posX = 0;
									}
									if (board.gems[y][x] == board.selectedGem) {
										board.selectedColumn++;
										if (board.tapMove
												&& board.selectedColumn == board.targetColumn) {
											board.selectedGem = null;
											board.tapMove = false;
										}
									}
								}
								board.gems[y][x] = null;
								continue;
							}
							board.gems[y][x].posX += 0.45f * Scene.frameTime;
						}

						// A matched gem enters state 1 once and gets a FrameTimer(20); the state
						// check keeps it from being counted in combos again on later frames.
						if (board.gems[y][x].matched) {
							if (board.gems[y][x].state != 1) {
								board.gems[y][x].state = 1;
								board.gems[y][x].shrinkTimer = new FrameTimer(20);
								combos++;
							}
						}

						// If the cell below is empty, the column from y up to row 0 moves down one
						// row; each moved gem gets posY -60 so it starts at its old height and
						// falls, and row 0 is emptied.
						if (y < 12 && board.gems[y + 1][x] == null) {
							for (i = y; i >= 0; i--) {
								if (board.gems[i][x] != null) {
									board.gems[i][x].posY -= 60;
								}
								if (board.selectedGem == board.gems[i][x]) {
									// selectedRow follows the selected gem's row as the column drops.
									board.selectedRow++;
								}
								board.gems[i + 1][x] = board.gems[i][x];
							}
							board.gems[0][x] = null;
						}
					}
				// A new match plays the sound and raises the chain; handleTouch resets chain to 0
				// while dragging.
				if (combos > 0) {
					SoundManager.playSound();
					board.chain++;
				}
				while (combos > 0) {
					// Each pass scores fibonacci(combos + 2) times chain times 213, with
					// combos counting down to 1. For 3 gems that is terms 5, 4 and 3.
					ScoreStore.currentScore += RandomUtil.fibonacci(combos + 2) * board.chain * 213;
					combos--;
				}

				// rising speed of the board
				float vspeed = board.playTimer.elapsedFrames() * 2e-05f + 0.003f;
				// vspeed above is 0.003 plus 2e-05 per elapsed play frame, for example 0.023 after
				// 1000 frames; nearTop is recomputed from scratch every frame.
				board.nearTop = false;
				// rise faster while row 7 is empty
				boolean emptyRow = true;
				for (i = 0; i < 8; i++) {
					if (board.gems[7][i] != null)
						emptyRow = false;
					// a gem in row 1 means the stack is close to the top
					if (board.gems[1][i] != null)
						board.nearTop = true;
				}
				// An empty row 7 replaces the timed rate with 0.1, the rate the timed formula
				// would only reach after 4850 frames.
				if (emptyRow) {
					vspeed = 0.1f;
				}
				// Lowering speedY moves every gem up the screen, since gems are drawn at speedY +
				// 60 * row.
				board.speedY = board.speedY - vspeed * Scene.frameTime;
			}

			GameBoard.renderer.fillPaint.setStrokeWidth(4);
			// draw gems
			for (int y = 12; y >= 0; y--)
				for (int x = 0; x < 8; x++) {
					if (board.gems[y][x] != null) {
						// State 0 draws the gem at its cell plus its slide offsets; state 1 draws
						// it scaled about the cell centre (+30) until it vanishes.
						switch (board.gems[y][x].state) {
						case 0:
							GameBoard.renderer.drawBitmapAnchored(
									board.gemImages[board.gems[y][x].type],
									board.speedX + 60 * x + board.gems[y][x].posX,
									board.speedY + 60 * y + board.gems[y][x].posY,
									0);
							if (board.selectedGem == board.gems[y][x]) {
								// The outline colour starts at yellow; red and green are lowered
								// while blue is raised by the same pingPong value, so it pulses
								// between yellow and blue.
								GameBoard.renderer
										.setFillColor(0xffffff00
												- (FrameTimer.pingPong(0, 0xff, 2) << 16)
												- (FrameTimer.pingPong(0, 0xff, 2) << 8) + FrameTimer
												.pingPong(0, 0xff, 2));
								GameBoard.renderer.drawRectOutline((int) (board.speedX
										+ 60 * x + board.gems[y][x].posX) + 2,
										(int) (board.speedY + 60 * y
												+ board.gems[y][x].posY) + 3);
							}
							break;
						case 1:
							// The scale drops by 0.1 per elapsed frame, so the cell is cleared
							// once 10 frames have passed.
							float scaleFactor = 1f - board.gems[y][x].shrinkTimer.elapsedFrames()
									* 0.1f;
							if (scaleFactor <= 0.0f) {
								board.gems[y][x] = null;
								break;
							}
							GameBoard.renderer.drawBitmapScaled(
									board.gemImages[board.gems[y][x].type], board.speedX
											+ 60 * x + board.gems[y][x].posX + 30,
									board.speedY + 60 * y + board.gems[y][x].posY
											+ 30, scaleFactor, scaleFactor, 3);
						}
					}
				}

			// draw cursor
			if (ScoreStore.dragCount < 3) {
				// Arrows show only until dragCount reaches 3; they sit 40 px either side of the
				// selected gem's centre, pushed outward by FrameTimer.cycleIndex().
				if (board.selectedGem != null) {
					GameBoard.renderer.drawBitmapAnchored(board.arrowImage, board.speedX
							+ 60 * board.selectedColumn + board.selectedGem.posX + 30 + 40
							+ FrameTimer.cycleIndex(),
							board.speedY + 60 * board.selectedRow
									+ board.selectedGem.posY + 30, 3);
					GameBoard.renderer.drawBitmapInverted(board.arrowImage, board.speedX
							+ 60 * board.selectedColumn + board.selectedGem.posX + 30 - 40
							- FrameTimer.cycleIndex(),
							board.speedY + 60 * board.selectedRow
									+ board.selectedGem.posY + 30);
				}
			}

			// a gem in the top row while the board has to rise ends the game
			boolean topReached = false;
			// speedY below 0 means the board has risen past a full cell, so the rows must shift up
			// one index.
			if (board.speedY < 0.0f) {
				for (int x = 0; x < 8; x++) {
					if (board.gems[0][x] != null)
						topReached = true;
				}
				if (!topReached) {
					// selectedRow follows its gem up one index, and the +60 added to speedY below
					// keeps every gem drawn where it was.
					board.selectedRow--;
					// shift everything up
					for (i = 0; i < 12; i++)
						board.gems[i] = board.gems[i + 1];
					// Old row 12 is now row 11, and row 12 gets a new array filled with fresh
					// gems.
					board.gems[12] = new Gem[8];
					for (i = 0; i < 8; i++) {
						// bannedTypes[0] bans the type of two equal gems above the new cell. Slots
						// 1 and 2 hold the last two types placed in the new row.
						board.bannedTypes[0] = -1;
						if (i == 0)
							board.bannedTypes[1] = board.bannedTypes[2] = -1;
						if (GameBoard.isSettled(board.gems[11][i])
								&& GameBoard.isSettled(board.gems[10][i])) {
							if (board.gems[10][i].type == board.gems[11][i].type)
								board.bannedTypes[0] = board.gems[10][i].type;
						}
						// The candidate type steps by (j + 1) % 5 until it is allowed; at most two
						// values are banned, so it takes at most two steps. For example, with two
						// type-2 gems above and bannedTypes {2, 2, 2}, a draw of 2 becomes 3, so
						// no ready-made run of three appears.
						int j = RandomUtil.randomBelowFive();
						while (board.bannedTypes[0] == j
								|| (board.bannedTypes[1] == board.bannedTypes[2] && board.bannedTypes[1] == j))
							j = (++j) % 5;
						board.gems[12][i] = new Gem(j);
						board.bannedTypes[1] = board.bannedTypes[2];
						board.bannedTypes[2] = j;
					}
					board.speedY += 60;
				}
			}

			// background music
			if (board.nearTop)
				SoundManager.playMusic(1);
			else
				SoundManager.playMusic(0);

			// game over bail out
			if (topReached) {
				// With a ready session, a score above both the online best and the pending score
				// is stored multiplied by 324, saved and posted.
				if (MainActivity.sessionManager.sessionReady) {
					if (ScoreStore.readCurrentScore() > ScoreStore.facebookScore // high score?
							&& ScoreStore.readCurrentScore() > ScoreStore.readPendingScore()) {
						ScoreStore.pendingScore = ScoreStore.readCurrentScore() * 324;
						ScoreStore.saveScores();
						MainActivity.sessionManager.postScore();
					}
				} else {
					// Offline, a new best is stored multiplied by 211 and written to the savedata
					// record.
					if (ScoreStore.readCurrentScore() > ScoreStore.readSavedScore()) {
						ScoreStore.savedScore = ScoreStore.readCurrentScore() * 211;
						RecordStore rs = new RecordStore();
						try {
							// Write order must match the read order in TitleScreen: sound flag,
							// savedScore, pendingScore.
							rs.open("savedata", true);
							rs.writeBoolean(SoundManager.soundEnabled);
							rs.writeInt(ScoreStore.savedScore);
							rs.writeInt(ScoreStore.pendingScore);
							rs.close();
						} catch (Exception e) {
							// A failed write still closes the record, and the game over goes
							// ahead.
							rs.close();
						}
					}
				}
				// Runs whether or not a score was kept.
				MainViewT.setState(0);
			}
		} else {
			// paused
			canvas.setTextColor(-1);
			canvas.setTextSize(50.0f);
			canvas.drawEmbossedString("PAUSE", 240, 400, 3);
		}

		// score display
		canvas.setTextColor(-1);
		canvas.setTextSize(24.0f);
		// Shows the larger of the current score and the best: the online best once scores have
		// loaded, the offline saved score when there is no session, and wait... while scores are
		// still loading.
		if (MainActivity.sessionManager.sessionReady) {
			if (MainActivity.sessionManager.scoresReady) {
				if (ScoreStore.facebookScore > ScoreStore.readCurrentScore()) {
					canvas.drawEmbossedString("HISCORE:" + ScoreStore.facebookScore, 10, 10,
							0);
				} else {
					canvas.drawEmbossedString("HISCORE:" + ScoreStore.readCurrentScore(), 10, 10,
							0);
				}
			} else {
				canvas.drawEmbossedString("HISCORE: wait...", 10, 10, 0);
			}
		} else {
			if (ScoreStore.readSavedScore() > ScoreStore.readCurrentScore()) {
				canvas.drawEmbossedString("HISCORE:" + ScoreStore.readSavedScore(), 10, 10,
						0);
			} else {
				canvas.drawEmbossedString("HISCORE:" + ScoreStore.readCurrentScore(), 10, 10,
						0);
			}
		}
		canvas.setTextSize(34.0f);
		canvas.drawEmbossedString("SCORE:" + ScoreStore.readCurrentScore(), 10, 40,
				0);

		// footer banner
		canvas.setFillColor(0xffff9119);
		// A 60 px footer strip at y 740 is drawn last, over everything else.
		canvas.fillRect(0, 740, 480, 60);
	}

	/**
	 * Columns and rows come from (pos - speed) / 60; for example, x - speedX = 130 gives column 2.
	 */
	@Override
	public final void handleTouch(int action, int x, int y) {
		switch (action) {
		case 0:
			if (board.selectedGem != null) {
				// Integer division truncates toward zero, so touches up to 59 px left of or above
				// the board also map to 0.
				int xOffset = (int) (x - board.speedX) / 60;
				int yOffset = (int) (y - board.speedY) / 60;
				// A touch on another row with a gem there reselects. Otherwise tapMove is set so
				// a click moves the current gem to the tapped column.
				if (board.selectedRow != yOffset && board.gemAt(xOffset, yOffset) != null) {
					board.tapMove = false;
					board.selectedColumn = (int) (x - board.speedX) / 60;
					board.selectedRow = (int) (y - board.speedY) / 60;
					board.selectedGem = board.gemAt(board.selectedColumn, board.selectedRow);
					board.targetColumn = board.selectedColumn;
					board.touchX = x;
				} else
					board.tapMove = true;
			} else {
				board.tapMove = false;
				board.selectedColumn = (int) (x - board.speedX) / 60;
				board.selectedRow = (int) (y - board.speedY) / 60;
				board.selectedGem = board.gemAt(board.selectedColumn, board.selectedRow);
				board.targetColumn = board.selectedColumn;
				board.touchX = x;
			}
			break;
		case 2:
			// Dragging a selected gem resets the chain to 0, so the next match makes it 1.
			if (board.selectedGem != null)
				board.chain = 0;
			// Within 20 px of either edge the target becomes -1 or 60, outside 0..7, so
			// selectedColumn never equals it and slides keep starting while the touch stays there.
			if (x < 20)
				board.targetColumn = -1;
			else if (x > 460)
				board.targetColumn = 60;
			else
				board.targetColumn = (int) (x - board.speedX) / 60;
			if (board.selectedColumn != board.targetColumn) {
				// Counts every move event that differs from the current column, not distinct
				// drags.
				ScoreStore.dragCount++;
			}
			break;
		case 3:
			// Action 3 retargets only after action 0 set tapMove, which happens for a touch on the
			// selected row or on an empty cell.
			if (board.tapMove) {
				if (board.selectedGem != null)
					board.chain = 0;
				if (x < 20)
					board.targetColumn = -1;
				else if (x > 460)
					board.targetColumn = 60;
				else
					board.targetColumn = (int) (x - board.speedX) / 60;
				if (board.selectedColumn != board.targetColumn) {
					ScoreStore.dragCount++;
				}
			}
			break;
		case 1:
			// Drops the selection; a gem already moving keeps its posX and finishes that step.
			board.selectedGem = null;
			break;
		}
	}
}
