package com.android.deskclock;

/**
 * Listener of the keypad dialog {@link IntervalKeypadDialog}: told the typed time when OK is pressed.
 */
public interface IntervalKeypadListener {
    /** The typed time in seconds. */
    void onIntervalSet(int seconds);
}
