/*
 * Title-screen button at x 100 that switches the main view to state 3 on a type-1 action.
 */
package com.alvera.gemstyle;

import com.alvera.lib.ImageWidget;
import com.alvera.lib.MainViewT;

final class StartButton extends ImageWidget {
	final TitleScreen owner;

	StartButton(TitleScreen screen, int y, String image) {
		super(100, y, image);
		this.owner = screen;
	}

	@Override
	public final void onAction(int type) {
		if (type == 1) {
			MainViewT.setState(3);
		}
	}
}
