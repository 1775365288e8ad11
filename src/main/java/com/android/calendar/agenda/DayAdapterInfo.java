package com.android.calendar.agenda;

import android.content.Context;
import android.database.Cursor;

/** One block of agenda days: its Julian day range, its rows and where they start in the list. */
class DayAdapterInfo {
    int start;
    int end;
    int size;
    int offset;
    Cursor cursor;
    final DayAdapter dayAdapter;

    DayAdapterInfo(Context context) {
        dayAdapter = new DayAdapter(context);
    }
}
