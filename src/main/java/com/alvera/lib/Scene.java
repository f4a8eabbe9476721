package com.alvera.lib;

import java.util.ArrayList;

/**
 * Holds state shared by all scenes; the scenes list actually holds Widget objects drawn in order.
 */
public abstract class Scene {
    public static MainViewT mainView;
    public static ScreenCanvas canvas = null;
    public static ArrayList scenes = new ArrayList();
    public static int sceneCounter;

    public abstract void handleTouch(int x, int y, int action);

    public abstract void load();

    public abstract void unload();

    public abstract void update();

    // offers the touch to the topmost widget first
    public static boolean dispatchTouch(int x, int y, int action) {
        Widget wdg;
        // Walks from the end so the last-added widget, which drawAll paints on top, gets the touch
        // first; a null entry stops the walk.
        for (int i = scenes.size() - 1; i >= 0 && (wdg = (Widget) scenes.get(i)) != null; i--) {
            if (wdg.handleTouch(x, y, action)) {
                return true;
            }
        }
        return false;
    }

    public static void drawAll() {
        Widget wdg;
        int iNumScenes = scenes.size();
        // Draws in list order, so later widgets cover earlier ones; a null entry stops drawing.
        for (int i = 0; i < iNumScenes && (wdg = (Widget) scenes.get(i)) != null; i++) {
            wdg.draw(canvas);
        }
    }
}
