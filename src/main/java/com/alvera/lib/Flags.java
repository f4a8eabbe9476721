package com.alvera.lib;

/**
 * Process-wide settings, and the scroll bits that ScrollPanel keeps in its flags.
 */
public final class Flags {
    /**
     * These are bit values, so both can be set in one flags int.
     */
    public static final int scrollHorizontal = 1;
    public static final int scrollVertical = 2;

    public static String language;
    public static boolean initialized = false;
}
