/*
 * Gem record with type id, match flag, state and shrink timer; its static board field is set by
 * GameBoard's constructor.
 */
package com.alvera.gemstyle;

import com.alvera.lib.FrameTimer;
import com.alvera.lib.Position;

public final class Gem extends Position {

	static GameBoard board;
	
	int type;
    FrameTimer shrinkTimer;
    boolean matched;
    /**
     * Gems are created unmatched and in state 0.
     */
    int state;
    
    public Gem(int id) {
        this.type = id;
        this.matched = false;
        this.state = 0;
    }
}
