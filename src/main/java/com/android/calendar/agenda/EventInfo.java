package com.android.calendar.agenda;

/** The event of an agenda row: its id and times. */
class EventInfo {
    long id;
    long begin;
    long end;
    boolean allDay;
}
