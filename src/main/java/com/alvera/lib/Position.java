/*
 * Mutable integer x/y pair, both starting at 0.
 */
package com.alvera.lib;

public class Position {
    public int posX = 0;
    public int posY = 0;
}
