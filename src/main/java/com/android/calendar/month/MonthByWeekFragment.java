package com.android.calendar.month;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

/**
 * A month grid to pick a day: the month's name between previous and next buttons, over the
 * weekdays and the days (adapter {@link MonthAdapter}). The selected day {@code selectedDay} is
 * a UTC midnight; {@code layoutId} is the layout, {@code adapter} the grid's adapter.
 */
public class MonthByWeekFragment extends DialogFragment implements View.OnClickListener {
    protected int layoutId = R.layout.month_fixsize;
    protected Time selectedDay = new Time(Time.TIMEZONE_UTC);
    protected BaseAdapter adapter;
    /** The first day of the month shown. */
    final Time shown = new Time(Time.TIMEZONE_UTC);
    boolean selectable;
    private TextView title;
    private GridView grid;

    public MonthByWeekFragment() {
        this(System.currentTimeMillis(), true);
    }

    /** Opens on the UTC day of millisUtc; with selectable, taps pick a day. */
    public MonthByWeekFragment(long millisUtc, boolean selectable) {
        this.selectable = selectable;
        setSelectedDate(millisUtc, false, true, true);
    }

    /** The controller events this view handles: none for the plain grid. */
    public long getSupportedEventTypes() {
        return 0;
    }

    /**
     * Shows the month of millisUtc; with select, its day becomes the selected one. There is no
     * animation, and the month always follows, so animate and forceScroll change nothing.
     */
    public void setSelectedDate(long millisUtc, boolean animate, boolean select, boolean forceScroll) {
        Time day = new Time(Time.TIMEZONE_UTC);
        day.set(millisUtc);
        if (select) {
            selectedDay.set(day.monthDay, day.month, day.year);
        }
        shown.set(1, day.month, day.year);
        refresh();
    }

    /** Moves the shown month by months. */
    void moveMonth(int months) {
        shown.month += months;
        shown.normalize(true);
        refresh();
    }

    void refresh() {
        if (title != null) {
            title.setText(DateUtils.formatDateTime(getActivity(), shown.toMillis(true),
                    DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
                            | DateUtils.FORMAT_SHOW_YEAR));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Binds the adapter to the grid. */
    protected void bindAdapter() {
        grid.setAdapter(adapter);
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        title = (TextView) view.findViewById(R.id.month_name);
        grid = (GridView) view.findViewById(R.id.month_grid);
        view.findViewById(R.id.month_prev).setOnClickListener(this);
        view.findViewById(R.id.month_next).setOnClickListener(this);
        adapter = new MonthAdapter(this);
        bindAdapter();
        return view;
    }

    @Override
    public void onClick(View v) {
        moveMonth(v.getId() == R.id.month_next ? 1 : -1);
    }
}
