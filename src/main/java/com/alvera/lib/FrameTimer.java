/*
 * Turns milliseconds since construction into a frame count of frameMillis each, and advanced()
 * reports each new count once, so a loop can poll it to step at a fixed rate.
 */
package com.alvera.lib;

public final class FrameTimer {
    public int frameMillis;
    public int frozenMillis;
    boolean paused = false;
    int lastTick = 0;
    long startTime = System.currentTimeMillis();

    public FrameTimer(int aFrameDuration) {
        if (aFrameDuration <= 0) {
            aFrameDuration = 1;
        }
        this.frameMillis = aFrameDuration;
    }

    /**
     * Ramps from min up to max and back, one step per speed ms. For example, (0, 10, 100) at 1300
     * ms gives 13, which reflects to 7. A zero speed, or max equal to min, throws
     * ArithmeticException.
     */
    public static int pingPong(int min, int max, int speed) {
        int value = ((int) ((System.currentTimeMillis() / speed) % ((max - min) * 2))) + min;
        if (value > max) {
            return (max - value) + max;
        }
        return value;
    }

    public static int cycleIndex() {
        return (int) ((System.currentTimeMillis() / 30) % 26);
    }

    public final int elapsedFrames() {
        int elapsedTime;
        if (this.paused) {
            elapsedTime = this.frozenMillis;
        } else {
            elapsedTime = (int) (System.currentTimeMillis() - this.startTime);
        }
        return elapsedTime / this.frameMillis;
    }

    public final boolean advanced() {
        int curTick = elapsedFrames();
        if (curTick <= this.lastTick) {
            return false;
        }
        this.lastTick = curTick;
        return true;
    }
}
