/*
 * Picks the scene for MainViewT: a SplashScreen first, then title, game or splash for states 0, 3
 * and 65523; other states keep the current scene.
 */
package com.alvera.gemstyle;

import android.content.Context;
import android.util.AttributeSet;

import com.alvera.lib.MainViewT;

public class MainView extends MainViewT {

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final void initScene()
	{
		this.game = new SplashScreen();
	}
	
	@Override
	public final void updateScene()
	{
		switch(currentState)
		{
		case 0:
			this.game = new TitleScreen();
			break;
			
		case 3:
			this.game = new GameScreen();
			break;
		
		case 65523:
			this.game = new SplashScreen();
			break;
		}
	}
}
