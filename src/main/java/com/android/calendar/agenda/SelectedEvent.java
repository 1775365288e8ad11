package com.android.calendar.agenda;

/** The agenda's selected event. */
class SelectedEvent {
    boolean allDay;
}
