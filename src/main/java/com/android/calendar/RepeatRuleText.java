/*
 * describe splits the rule's string form on semicolons into NAME=value parts, reads FREQ, INTERVAL
 * and BYDAY, and builds a plural phrase. For FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE it joins the
 * weekly plural for 2, the repeat_on text and the short names of Monday and Wednesday.
 */
package com.android.calendar;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Calendar;

import org.jalvivik.cppfree.R;

import unnamed.RecurrenceRule;

/**
 * The text of a repeat rule, such as "Every 2 weeks on Mon".
 */
public class RepeatRuleText {
    private static final String[] FREQ = { "DAILY", "WEEKLY", "MONTHLY", "YEARLY" };
    private static final int[] UNITS = { R.plurals.repeat_daily, R.plurals.repeat_weekly,
            R.plurals.repeat_monthly, R.plurals.repeat_yearly };
    private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };

    public static String describe(Resources res, RecurrenceRule rule) {
        String text = rule.toString();
        int unit = -1;
        int interval = 1;
        StringBuilder days = new StringBuilder();
        for (String part : text.split(";")) {
            // The limit of 2 keeps any further '=' in the value; parts without '=' are skipped.
            String[] pair = part.split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[0].equals("FREQ")) {
                for (int i = 0; i < FREQ.length; i++) {
                    if (FREQ[i].equals(pair[1])) {
                        unit = i;
                    }
                }
            } else if (pair[0].equals("INTERVAL")) {
                // A non-numeric INTERVAL throws NumberFormatException.
                interval = Integer.parseInt(pair[1]);
            } else if (pair[0].equals("BYDAY")) {
                for (String day : pair[1].split(",")) {
                    for (int i = 0; i < DAYS.length; i++) {
                        // endsWith also matches a day with an ordinal prefix, so 2MO still names
                        // Monday.
                        if (day.endsWith(DAYS[i])) {
                            // Index i maps to Calendar.SUNDAY + i, following the DAYS order; the
                            // first day gets a leading space, later ones a comma.
                            days.append(days.length() == 0 ? " " : ", ").append(DateUtils
                                    .getDayOfWeekString(Calendar.SUNDAY + i, DateUtils.LENGTH_SHORT));
                        }
                    }
                }
            }
        }
        if (unit < 0) {
            // An unknown or absent FREQ returns the rule's raw text.
            return text;
        }
        String every = res.getQuantityString(UNITS[unit], interval, interval);
        return days.length() == 0 ? every : every + res.getString(R.string.repeat_on) + days;
    }
}
