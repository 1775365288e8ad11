/*
 * Turns one block's event cursor into list rows. changeCursor walks the cursor once and stores,
 * per row, a Julian day and either -1 for a day header or the entry's cursor position. getView
 * then formats a header from its day alone and an entry by moving the shared cursor to its stored
 * position, so the cursor must stay open while the adapter is in use. setTodayPosition has to
 * follow changeCursor, which resets the mark.
 */
package com.android.calendar.agenda;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.calendar.CalendarPreferences;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;

/** The rows of one block of days: a header for each day with entries, then the day's entries. */
class DayAdapter extends BaseAdapter {
    private final Context context;
    /** Per row: its Julian day, and its cursor position or -1 for a day header. */
    private final ArrayList<int[]> rows = new ArrayList<>();
    private Cursor cursor;
    /**
     * -1 means no header is shown as today.
     */
    private int todayPosition = -1;

    DayAdapter(Context context) {
        this.context = context;
    }

    /** Rows from the block's cursor, sorted by day; an entry begun before the block is under its first day. */
    void changeCursor(DayAdapterInfo info) {
        rows.clear();
        todayPosition = -1;
        cursor = info.cursor;
        int lastDay = -1;
        // Rewinding before the loop makes every row get read, even if the cursor was moved
        // earlier.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Column 10 is read as the entry's day. An entry from before the block is lifted to
            // info.start, e.g. day 100 with start 102 gives 102, so it sits under the first
            // header.
            int day = Math.max(cursor.getInt(10), info.start);
            // A header goes in only when the day changes, which relies on the cursor's day order.
            if (day != lastDay) {
                rows.add(new int[] { day, -1 });
                lastDay = day;
            }
            rows.add(new int[] { day, cursor.getPosition() });
        }
        // The list redraws from the new rows.
        notifyDataSetChanged();
    }

    /** Marks the row where today begins. */
    void setTodayPosition(int position) {
        todayPosition = position;
    }

    int getJulianDayAt(int position) {
        return rows.get(position)[0];
    }

    int getCursorPosition(int position) {
        return rows.get(position)[1];
    }

    /**
     * setJulianDay yields the start of that day in timeZone. Formatting that instant as both ends
     * of the range gives a single weekday and date.
     */
    static String formatDay(Context context, String timeZone, int julianDay) {
        long millis = new Time(timeZone).setJulianDay(julianDay);
        return CalendarPreferences.formatDateRange(context, millis, millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get type 0 and entries type 1, matching the two view types. A recycled
        // convertView therefore always has the layout of its own kind, so the casts in getView
        // hold.
        return rows.get(position)[1] < 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be selected or clicked.
        return rows.get(position)[1] >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = rows.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (row[1] < 0) {
            TextView header = (TextView) (convertView != null ? convertView
                    : inflater.inflate(R.layout.agenda_day, parent, false));
            header.setText(formatDay(context, CalendarPreferences.getTimeZone(context, null), row[0]));
            header.setActivated(position == todayPosition);
            return header;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.agenda_item, parent, false);
        // The shared cursor is moved to this row's entry before its columns are read.
        cursor.moveToPosition(row[1]);
        // The alpha byte is forced to full, so the stored color shows opaque.
        view.findViewById(R.id.agenda_color).setBackgroundColor(cursor.getInt(5) | 0xff000000);
        ((TextView) view.findViewById(R.id.agenda_title)).setText(cursor.getString(1));
        // A nonzero column 3 shows the all-day label instead of a time range.
        String when = cursor.getInt(3) != 0 ? context.getString(R.string.agenda_all_day)
                : CalendarPreferences.formatDateRange(context, cursor.getLong(7), cursor.getLong(8), DateUtils.FORMAT_SHOW_TIME);
        String where = cursor.getString(2);
        ((TextView) view.findViewById(R.id.agenda_when)).setText(TextUtils.isEmpty(where) ? when : when + "  " + where);
        return view;
    }
}
