/*
 * Scene that ignores touches and draws nothing; it switches the main view to state 0 once its
 * FrameTimer(2000) reports advanced().
 */
package com.alvera.gemstyle;

import com.alvera.lib.FrameTimer;
import com.alvera.lib.MainViewT;
import com.alvera.lib.Scene;

public final class SplashScreen extends Scene {
	FrameTimer timer = new FrameTimer(2000);

	@Override
	public final void pause() {

	}

	@Override
	public final void tick() {
		if (timer.advanced()) {
			MainViewT.setState(0);
		}
	}

	@Override
	public final void release() {

	}

	@Override
	public final void handleTouch(int action, int x, int y) {

	}
}
