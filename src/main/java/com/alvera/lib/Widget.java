package com.alvera.lib;

/**
 * The lowest level graphical element.
 */
public abstract class Widget extends HitRect {
    // The current scene
    public static Scene game;

    /**
     * The last touch action, which WidgetGroup stores here.
     */
    public int lastAction;

    public boolean
            pressed = false,
            hovered = false,
            disabled = false,
            hidden = false;

    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    // Handle complete touch interaction, where necessary
    public boolean handleTouch(int action, int x, int y) {
        // By default widgets do not capture touches.
        return false;
    }

    // Main callback, draw using the supplied graphics object
    public void draw(ScreenCanvas renderer) {
    }

    // Main callback, convert touch events into drawing / callbacks
    public abstract void onAction(int arg);

    // Deallocate expensive resources
    public void release() {
    }

    // Provide the widget with sanely reset position and size
    @Override
    public void resetBounds() {
        // Default bounds of 400 by 80 at the origin.
        left = 0;
        top = 0;
        width = 400;
        height = 80;
    }
}
