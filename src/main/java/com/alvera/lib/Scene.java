package com.alvera.lib;

import java.util.ArrayList;

/**
 * A screen of the game, with the state that all screens share; widgets holds the Widget objects
 * drawn over it in order.
 */
public abstract class Scene {
    public static MainViewT mainView;
    public static ScreenCanvas canvas = null;
    public static ArrayList widgets = new ArrayList();
    public static int frameTime;

    public abstract void handleTouch(int action, int x, int y);

    public abstract void pause();

    public abstract void tick();

    public abstract void release();

    // offers the touch to the topmost widget first
    public static boolean dispatchTouch(int action, int x, int y) {
        Widget wdg;
        // Walks from the end so the last-added widget, which drawAll paints on top, gets the touch
        // first; a null entry stops the walk.
        for (int i = widgets.size() - 1; i >= 0 && (wdg = (Widget) widgets.get(i)) != null; i--) {
            if (wdg.handleTouch(action, x, y)) {
                return true;
            }
        }
        return false;
    }

    public static void drawAll() {
        Widget wdg;
        int iNumWidgets = widgets.size();
        // Draws in list order, so later widgets cover earlier ones; a null entry stops drawing.
        for (int i = 0; i < iNumWidgets && (wdg = (Widget) widgets.get(i)) != null; i++) {
            wdg.draw(canvas);
        }
    }
}
