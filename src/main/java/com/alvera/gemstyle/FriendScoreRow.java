/*
 * Leaderboard row that paints a colored background, the friend's avatar, name and score.
 */
package com.alvera.gemstyle;

import android.graphics.Bitmap;

import com.alvera.lib.ScreenCanvas;
import com.alvera.lib.Widget;

public final class FriendScoreRow extends Widget {

	int color;
	long userId;
	/**
	 * -1 draws "wait...." until a score arrives; 0 draws "Didn't play yet.".
	 */
	int score = -1;
	
	String name;
	Bitmap avatar;
	
	@Override
	public final void onAction(int type) {
	}

	@Override
	public final void draw(ScreenCanvas renderer) {
		renderer.setFillColor(color);
        renderer.fillRect(left, top, width, height);
        
        if (this.avatar != null) {
        	// Scaled so the avatar's width fits height-2 pixels, one pixel in from the corner.
        	renderer.drawBitmapScaled(avatar, left + 1, top + 1, (float)(height-2) / avatar.getWidth(), (float)(height-2) / avatar.getWidth(), 0);
        } else {
            // Returns null until the download is in the image cache; a hit is drawn from the next
            // frame on.
            avatar = (Bitmap) Utility.imageCache.bitmaps.get(Long.toString(userId));
        }
        
        // Text follows row height: height 100 gives name size 38 and score size 47, with the score
        // at top+46.
        renderer.setTextSize((height / 2) - 12);
        renderer.setTextColor(0xff6d9a5f);
        renderer.drawString(name, left + height + 8, top);
        
        renderer.setTextColor(0xff3e589b);
        renderer.setTextSize((height / 2) - 3);
        if(score < 0) {
        	renderer.drawString("wait....", left + height + 3, top + (height / 2) - 4);
        } else if(score == 0) {
        	renderer.drawString("Didn't play yet.", left + height + 3, top + (height / 2) - 4);
        } else {
        	renderer.drawString(Integer.toString(score), left + height + 3, top + (height / 2) - 4);
        }
	}
}
