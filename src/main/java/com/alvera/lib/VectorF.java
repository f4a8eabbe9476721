package com.alvera.lib;

/**
 * Per-axis float pair: a speed, or an offset such as the game board's origin.
 */
public class VectorF {
    public float speedX = 0.0f;
    public float speedY = 0.0f;
}
