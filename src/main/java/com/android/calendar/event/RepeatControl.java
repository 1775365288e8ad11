package com.android.calendar.event;

import android.app.Activity;
import android.text.format.Time;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.jalvivik.cppfree.R;

/**
 * The repeat control of a task editor: the spinner {@code R.id.repeat} in the editor's layout,
 * offering no repeat, daily, weekly (on the start's weekday), monthly and yearly. A rule it
 * cannot show is kept as given until the user picks another entry.
 */
public class RepeatControl {
    private static final String[] FREQ = { null, "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
    private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    private final Spinner spinner;
    private String rule;
    private int ruleIndex;
    private int weekDay = -1;

    public RepeatControl(ViewGroup root, Activity activity, boolean enabled) {
        spinner = (Spinner) root.findViewById(R.id.repeat);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.repeat_rules, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setEnabled(enabled);
    }

    /** No repeat; the control waits for a start day. */
    public void clear() {
        setRule(null);
        spinner.setEnabled(false);
    }

    /** Shows the rule, or no repeat for null. */
    public void setRule(String rrule) {
        rule = rrule;
        ruleIndex = 0;
        if (rrule != null) {
            for (int i = 1; i < FREQ.length; i++) {
                if (rrule.contains("FREQ=" + FREQ[i])) {
                    ruleIndex = i;
                }
            }
        }
        spinner.setSelection(ruleIndex, false);
    }

    /** Sets the start day that a weekly rule repeats on, and enables the control or not. */
    public void setStartDay(Time start, boolean enabled) {
        weekDay = start.weekDay;
        spinner.setEnabled(enabled);
    }

    /** The rule shown: the given one while its entry stays selected, else one made from the entry. */
    public String getRule() {
        int index = spinner.getSelectedItemPosition();
        if (index == ruleIndex && rule != null) {
            return rule;
        }
        if (index <= 0) {
            return null;
        }
        String made = "FREQ=" + FREQ[index];
        if (index == 2 && weekDay >= 0) {
            made += ";BYDAY=" + DAYS[weekDay];
        }
        return made;
    }
}
