/*
 * A timer readout showing two hour digits and two minute digits, each in its own
 * ZeroTopPaddingTextView. A layout may swap the hours tens view for a days text. The constructor
 * loads a monospaced digit font and two colours. onFinishInflate applies the font to whichever
 * digit views the layout contains and recomputes their padding for it. setTime then writes the
 * digits: -1 shows a gray dash, a real digit shows in white, and -2 hides the hours tens digit.
 */
package com.android.deskclock.timer;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.deskclock.ZeroTopPaddingTextView;

import org.jalvivik.cppfree.R;

/**
 * A View that contains the digits of the time: the hours and the minutes.
 */
public class TimerView extends LinearLayout {
    /**
     * Loaded once per view from the app's assets and shared by every digit view here.
     */
    private final Typeface digitTypeface;
    /**
     * Colour for entered digits; grayColor is used for the "-" placeholders.
     */
    private final int whiteColor;
    private final int grayColor;

    private ZeroTopPaddingTextView hoursTensView;
    private ZeroTopPaddingTextView minutesTensView;
    private ZeroTopPaddingTextView hoursOnesView;
    private ZeroTopPaddingTextView minutesOnesView;
    private TextView daysText;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        digitTypeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/AndroidClockMono-Thin.ttf");
        whiteColor = context.getResources().getColor(R.color.clock_white);
        grayColor = context.getResources().getColor(R.color.clock_gray);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        hoursTensView = (ZeroTopPaddingTextView) findViewById(R.id.hours_tens);
        // Layouts without an hours_tens view may show a days field (ndays) in that slot instead.
        if (hoursTensView == null) {
            daysText = (TextView) findViewById(R.id.ndays);
        }
        minutesTensView = (ZeroTopPaddingTextView) findViewById(R.id.minutes_tens);
        hoursOnesView = (ZeroTopPaddingTextView) findViewById(R.id.hours_ones);
        minutesOnesView = (ZeroTopPaddingTextView) findViewById(R.id.minutes_ones);

        // The hours ones view only gets the digit font when an hours tens view exists.
        if (hoursTensView != null) {
            hoursTensView.setTypeface(digitTypeface);
            // ZeroTopPaddingTextView chooses its padding fractions by typeface, so the padding is
            // recomputed after each font change.
            hoursTensView.updatePadding();
            if (hoursOnesView != null) {
                hoursOnesView.setTypeface(digitTypeface);
                hoursOnesView.updatePadding();
            }
        }
        // When a days field is present, it gets the font and the minute views keep their layout
        // typeface.
        if (daysText != null) {
            daysText.setTypeface(digitTypeface);
        } else {
            if (minutesTensView != null) {
                minutesTensView.setTypeface(digitTypeface);
                minutesTensView.updatePadding();
            }
            if (minutesOnesView != null) {
                minutesOnesView.setTypeface(digitTypeface);
                minutesOnesView.updatePadding();
            }
        }
    }

    /**
     * Every view is checked for null, so a layout can omit any of them. Only the hours tens digit
     * treats -2 as "hide". INVISIBLE keeps its space, so the rest of the row does not shift.
     */
    public void setTime(int hoursTensDigit, int hoursOnesDigit, int minutesTensDigit,
            int minutesOnesDigit, int ndays) {
        if (hoursTensView != null) {
            if (hoursTensDigit == -2) {
                hoursTensView.setVisibility(View.INVISIBLE);
            } else if (hoursTensDigit == -1){
                hoursTensView.setText("-");
                hoursTensView.setTextColor(grayColor);
                // Visibility is set again here because an earlier call with -2 may have hidden the
                // view.
                hoursTensView.setVisibility(View.VISIBLE);
            } else {
                hoursTensView.setText(String.format("%d", hoursTensDigit));
                hoursTensView.setTextColor(whiteColor);
                hoursTensView.setVisibility(View.VISIBLE);
            }
        }
        if (hoursOnesView != null) {
            if (hoursOnesDigit == -1) {
                hoursOnesView.setText("-");
                hoursOnesView.setTextColor(grayColor);
            } else {
                hoursOnesView.setText(String.format("%d", hoursOnesDigit));
                hoursOnesView.setTextColor(whiteColor);
            }
        }
        if (minutesTensView != null) {
            if (minutesTensDigit == -1) {
                minutesTensView.setText("-");
                minutesTensView.setTextColor(grayColor);
            } else {
                minutesTensView.setTextColor(whiteColor);
                minutesTensView.setText(String.format("%d", minutesTensDigit));
            }
        }
        if (minutesOnesView != null) {
            if (minutesOnesDigit == -1) {
                minutesOnesView.setText("-");
                minutesOnesView.setTextColor(grayColor);
            } else {
                minutesOnesView.setText(String.format("%d", minutesOnesDigit));
                minutesOnesView.setTextColor(whiteColor);
            }
        }
        if (daysText != null) {
            // The day count is zero-padded to two digits, so 3 shows as "03".
            daysText.setText(String.format("%02d", ndays));
        }
    }
}
