package com.android.calendar.agenda;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/** The agenda's list. */
public class AgendaListView extends ListView {

    public AgendaListView(Context context) {
        super(context);
    }

    /** Keeps the shown row in place when rows are added above it. */
    void shiftSelection(int diff) {
        View first = getChildAt(0);
        setSelectionFromTop(getFirstVisiblePosition() + diff, first == null ? 0 : first.getTop());
    }
}
