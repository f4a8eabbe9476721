/*
 * Image button on the title screen at x 100; a type-1 action posts message code 88, carrying the
 * owner's session state, to the shared main-view handler.
 */
package com.alvera.gemstyle;

import android.os.Message;

import com.alvera.lib.ImageWidget;
import com.alvera.lib.MainViewT;

final class FaceButton extends ImageWidget {
	final TitleScreen owner;

	FaceButton(TitleScreen screen, int y, String image) {
		super(100, y, image);
		this.owner = screen;
	}

	@Override
	public final void onAction(int type) {
		if (type == 1) {
			MainViewT.messageHandler.sendMessage(Message.obtain(MainViewT.messageHandler,
					88, owner.state));
		}
	}
}
