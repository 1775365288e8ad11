/*
 * Builds a time-of-day dialog in code: a vertical layout holds a TimePicker and, only when
 * showDays is set, a NumberPicker of 0 to 30 days before. OK reports the picked hour, minute and
 * day count to the listener, the optional clear button reports hour -1, minute 0 and 0 days, and
 * cancel reports nothing.
 */
package com.android.deskclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import org.jalvivik.cppfree.R;

/**
 * A time-of-day dialog with a "days before" picker. With {@code clearable} it offers a clear
 * button that reports hour -1; with {@code showDays} it shows the days-before picker.
 */
public class ReminderTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final ReminderTimeListener listener;
    private final TimePicker timePicker;
    private final NumberPicker dayPicker;

    public ReminderTimeDialog(Context context, ReminderTimeListener listener, int hour, int minute, boolean clearable,
            boolean showDays, int dayOffset) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        layout.addView(timePicker);
        dayPicker = new NumberPicker(context);
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(30);
        // Clamps dayOffset into the picker's 0..30 range before setting it, so 45 becomes 30 and
        // -2 becomes 0.
        dayPicker.setValue(Math.max(0, Math.min(30, dayOffset)));
        // Each value is shown through the plural string with its number filled in, so 1 and 5 can
        // take different wording.
        dayPicker.setFormatter(value -> String.format(context.getResources()
                .getQuantityString(R.plurals.n_days_before, value), value));
        if (showDays) {
            layout.addView(dayPicker);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        // Cancel is routed to onClick too, but onClick acts only on the positive and neutral
        // buttons, so cancel reports nothing.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
        if (clearable) {
            setButton(BUTTON_NEUTRAL, context.getString(R.string.clear_reminder), this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE) {
            // Clearing focus first lets a value still being edited in the picker's text field be
            // taken in before the hour and minute are read.
            timePicker.clearFocus();
            // The day value is sent even when showDays hid the picker; it is then the clamped
            // dayOffset from the constructor.
            listener.onReminderTimeSet(timePicker.getHour(), timePicker.getMinute(), dayPicker.getValue());
        } else if (which == BUTTON_NEUTRAL) {
            listener.onReminderTimeSet(-1, 0, 0);
        }
    }
}
