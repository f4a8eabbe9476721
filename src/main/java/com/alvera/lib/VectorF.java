package com.alvera.lib;

/**
 * Per-axis float speed.
 */
public class VectorF {
    public float speedX = 0.0f;
    public float speedY = 0.0f;
}
