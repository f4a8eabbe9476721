package com.alvera.gemstyle;

import android.graphics.Bitmap;

import com.alvera.lib.ImageWidget;
import com.alvera.lib.RecordStore;
import com.alvera.lib.Scene;
import com.alvera.lib.ScreenCanvas;
import com.alvera.lib.ScrollPanel;
import com.alvera.lib.SoundManager;
import com.alvera.lib.WidgetGroup;

public final class TitleScreen extends Scene {
	Bitmap background;
	Bitmap titleImage;
	Bitmap titlesImage;
	ImageWidget faceButton;
	WidgetGroup grid;
	ScrollPanel scrollPanel;
	int[] tileColors = new int[] { 0xffbfeab2, 0xffb2e3ea };
	boolean gridReady = false;
	FacebookScoreManager state;

	TitleScreen() {
		state = MainActivity.sessionManager;
		RecordStore rs = new RecordStore();
		try {
			// The read order must match the save order: sound flag, savedScore, pendingScore.
			// Missing save data resets savedScore to 0.
			if (rs.open("savedata", false)) {
				SoundManager.soundEnabled = rs.readBoolean();
				ScoreStore.savedScore = rs.readInt();
				ScoreStore.pendingScore = rs.readInt();
			} else
				ScoreStore.savedScore = 0;
		} catch (Exception e) {
		}
		rs.close();
		// Each visit to the title screen resets the current score and the drag count.
		ScoreStore.currentScore = 0;
		ScoreStore.dragCount = 0;

		SoundManager.stopAll();
		if (Utility.imageCache == null)
			Utility.imageCache = new ImageCache();

		background = ScreenCanvas.loadPngBitmap("img/bg0");
		titleImage = ScreenCanvas.loadPngBitmap("img/title");
		titlesImage = ScreenCanvas.loadPngBitmap("img/titles");

		// Button y positions are shifted by 75 scaled by the screen's vertical scale.
		widgets.add(new StartButton(this, 660 - (int) (75f / ScreenCanvas.scaleY),
				"img/start.png"));

		if (!state.sessionReady) {
			// The face button is shown only while no session is ready.
			widgets.add(faceButton = new FaceButton(this, 500
					- (int) (75f / ScreenCanvas.scaleY), "img/face.png"));
		}
	}

	private void assignColors() {
		// Rows alternate between the two tile colors by index parity.
		for (int i = 0; i < state.scores.length; i++)
			((FriendScoreRow) grid.getChild(i)).color = tileColors[i % 2];
	}

	private void createBoard() {
		for (int i = 0; i < state.scores.length; i++)
			state.scores[i].resetBounds();
		// Each score row is 80 pixels tall, so the panel height is the row count times 80.
		int height = state.scores.length * 80;
		grid = new BoardLayer(this, height);
		assignColors();
		scrollPanel = new ScrollPanel(grid);
	}

	@Override
	public final void pause() {

	}

	@Override
	public final void tick() {
		canvas.drawBitmapAnchored(background, 0, 0, 0);

		if (state.sessionReady) {
			// Once a session is ready, the face button is released and taken off the screen, so
			// it no longer takes the touches meant for the leaderboard under it.
			if (faceButton != null) {
				faceButton.release();
				widgets.remove(faceButton);
				faceButton = null;
			}
			canvas.drawBitmapAnchored(titlesImage, 240, 123.0f, 3);
			canvas.setTextColor(-1);
			canvas.setTextSize(24.0f);
			if (!state.scoresReady)
				canvas.drawEmbossedString("HISCORE: wait...", 10, 10, 0);
			else
				canvas.drawEmbossedString("HISCORE:" + ScoreStore.facebookScore, 10, 10,
						0);

			canvas.setFillColor(0x44000000);
			canvas.fillRect(40.0f, 200.0f, 400.0f, 360.0f);

			if (scrollPanel != null) {
				scrollPanel.draw(canvas);
				// The grid is laid out and recolored once, after the scores arrive.
				if (state.scoresReady && !gridReady) {
					grid.layout();
					assignColors();
					gridReady = true;
				}
			} else {
				// The board is built only after the scores have loaded.
				if (state.friendsLoaded)
					createBoard();
			}
		} else {
			canvas.drawBitmapAnchored(titleImage, 240, 240, 3);

			canvas.setTextColor(-1);
			canvas.setTextSize(24.0f);
			canvas.drawEmbossedString("Offline HISCORE:" + ScoreStore.readSavedScore(), 10, 10,
					0);
		}
	}

	@Override
	public final void release() {
		// Releases the title bitmaps. None may be drawn afterwards.
		background.recycle();
		titleImage.recycle();
		titlesImage.recycle();
	}

	@Override
	public final void handleTouch(int action, int x, int y) {
		// Touches go to scrollPanel, which is set only after createBoard has run.
		if (scrollPanel != null) scrollPanel.handleTouch(action, x, y);
	}
}
