package com.android.deskclock;

/**
 * Listener of the keypad dialog {@link i}: told the typed time when OK is pressed.
 */
public interface l {
    /** The typed time in seconds. */
    void a(int seconds);
}
