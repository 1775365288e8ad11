package com.android.calendar.month;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The cells of a {@link MonthByWeekFragment}: seven weekday names, then six weeks from the
 * Sunday on or before the month's first day. A tap on a day selects it.
 */
public class MonthAdapter extends BaseAdapter implements View.OnClickListener {
    private final MonthByWeekFragment fragment;
    private boolean otherMonthDays = true;
    private DialogInterface.OnClickListener reporter;

    MonthAdapter(MonthByWeekFragment fragment) {
        this.fragment = fragment;
    }

    /** Whether days of the adjacent months are shown; owner is the fragment whose day taps set. */
    public void setOtherMonthDays(boolean otherMonthDays, MonthByWeekFragment owner) {
        this.otherMonthDays = otherMonthDays;
        notifyDataSetChanged();
    }

    /** A tap on a day also reports it at once, as a positive click. */
    public void setReporter(DialogInterface.OnClickListener reporter) {
        this.reporter = reporter;
    }

    @Override
    public int getCount() {
        return 7 * 7;
    }

    @Override
    public Object getItem(int position) {
        return dayAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The day of the cell, or null for a weekday name. */
    Time dayAt(int position) {
        if (position < 7) {
            return null;
        }
        Time day = new Time(fragment.shown);
        day.normalize(true);
        day.monthDay += position - 7 - day.weekDay;
        day.normalize(true);
        return day;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        cell.setBackgroundColor(Color.TRANSPARENT);
        cell.setTextColor(Color.DKGRAY);
        cell.setOnClickListener(null);
        Time day = dayAt(position);
        if (day == null) {
            cell.setText(DateUtils.getDayOfWeekString(position + 1, DateUtils.LENGTH_SHORTEST));
            return cell;
        }
        boolean inMonth = day.month == fragment.shown.month;
        cell.setText(inMonth || otherMonthDays ? Integer.toString(day.monthDay) : "");
        if (!inMonth) {
            cell.setTextColor(Color.LTGRAY);
        }
        Time selected = fragment.selectedDay;
        if (day.year == selected.year && day.month == selected.month && day.monthDay == selected.monthDay) {
            cell.setBackgroundColor(0xFF33B5E5);
            cell.setTextColor(Color.WHITE);
        }
        if (fragment.selectable && (inMonth || otherMonthDays)) {
            cell.setTag(day);
            cell.setOnClickListener(this);
        }
        return cell;
    }

    @Override
    public void onClick(View v) {
        Time day = (Time) v.getTag();
        fragment.setSelectedDate(day.toMillis(true), false, true, false);
        if (reporter != null) {
            reporter.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }
}
