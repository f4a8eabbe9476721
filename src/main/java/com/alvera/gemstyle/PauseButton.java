/*
 * Button at x 410 that toggles the board's paused flag on a type-1 action, swapping its image and
 * pausing all sound when it pauses.
 */
package com.alvera.gemstyle;

import com.alvera.lib.ImageWidget;
import com.alvera.lib.SoundManager;

final class PauseButton extends ImageWidget {
	final GameScreen owner;

	PauseButton(GameScreen screen, String image) {
		super(410, 0, image);
		this.owner = screen;
	}

	@Override
	public final void onAction(int type) {
		if (type == 1) {
			owner.board.paused = !owner.board.paused;
			if (owner.board.paused) {
				setImage("img/b0.png");
				SoundManager.pauseAll();
			} else {
				setImage("img/b1.png");
			}
		}
	}
}
