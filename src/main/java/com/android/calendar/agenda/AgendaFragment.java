package com.android.calendar.agenda;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryListener;

/** The agenda screen (view type 1): its list from the shown day on, moved by go-to and change events. */
public class AgendaFragment extends Fragment implements CalendarQueryListener {
    private long time = System.currentTimeMillis();
    private AgendaAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AgendaListView list = new AgendaListView(getActivity());
        adapter = new AgendaAdapter(getActivity(), list);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.refresh(time);
    }

    @Override
    public void onDestroyView() {
        adapter.close();
        super.onDestroyView();
    }

    @Override
    public long getSupportedEventTypes() {
        return 32L | 128L;
    }

    /** A go-to (32) shows its day, a change (128) reloads; before the list exists the day is kept. */
    @Override
    public void onCalendarEvent(CalendarQuery event) {
        if (event.eventType == 32L && event.selectedTime != null) {
            time = event.selectedTime.toMillis(false);
        }
        if (isResumed()) {
            adapter.refresh(time);
        }
    }
}
