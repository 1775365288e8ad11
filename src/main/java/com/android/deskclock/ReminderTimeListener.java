package com.android.deskclock;

/**
 * Receives the choice of the time-of-day dialog {@link ReminderTimeDialog}: the hour (-1 when cleared), the minute
 * and the number of days before.
 */
public interface ReminderTimeListener {
    void onReminderTimeSet(int hour, int minute, int daysBefore);
}
