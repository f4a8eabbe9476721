/*
 * Rectangle hit test that includes the left and top edges but excludes left+width and top+height,
 * so a zero width matches nothing.
 */
package com.alvera.lib;

public class HitRect {
    public int height;
    public int left;
    public int top;
    public int width;

    public final boolean contains(int x, int y) {
        if (x >= this.left && x < this.left + this.width && y >= this.top && y < this.top + this.height) {
            return true;
        }
        return false;
    }

    void resetBounds() {
        this.left = 0;
        this.top = 0;
        this.width = 400;
        this.height = 80;
    }
}
