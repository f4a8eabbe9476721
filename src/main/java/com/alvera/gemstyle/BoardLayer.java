/*
 * Leaderboard container for the title screen: its children are the owner's state.scores, laid out
 * when built, and actions are ignored.
 */
package com.alvera.gemstyle;

import com.alvera.lib.WidgetGroup;

final class BoardLayer extends WidgetGroup {
	final TitleScreen owner;

	BoardLayer(TitleScreen screen, int height) {
		super(height);
		owner = screen;
		buildChildren();
	}

	@Override
	public final void buildChildren() {
		setChildren(owner.state.scores);
		layout();
	}

	@Override
	public final void onAction(int type) {

	}
}
