package com.android.deskclock;

/**
 * Receives the choice of the time-of-day dialog {@link a}: the hour (-1 when cleared), the minute
 * and the number of days before.
 */
public interface d {
    void a(int hour, int minute, int daysBefore);
}
