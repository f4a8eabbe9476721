/*
 * Button at x 340 that flips the global sound flag on a type-1 action. Turning sound on restarts
 * music 0 unless the board is paused, and turning it off stops all sound; saveScores runs after
 * every toggle.
 */
package com.alvera.gemstyle;

import com.alvera.lib.ImageWidget;
import com.alvera.lib.SoundManager;

final class SoundButton extends ImageWidget {
	final GameScreen owner;

	SoundButton(GameScreen screen, String image) {
		super(340, 0, image);
		this.owner = screen;
	}

	@Override
	public final void onAction(int type) {
		if (type == 1) {
			SoundManager.soundEnabled = !SoundManager.soundEnabled;
			if (SoundManager.soundEnabled) {
				setImage("img/s0.png");
				if (!owner.board.paused)
					SoundManager.playMusic(0);
			} else {
				setImage("img/s1.png");
				SoundManager.stopAll();
			}
			ScoreStore.saveScores();
		}
	}
}
