/*
 * A keypad view for entering a timer length of up to four digits, shown live on a TimerView as
 * hours and minutes. The constructor inflates the layout into this view, and onFinishInflate then
 * wires the ten digit keys and the delete button to this object. Each click goes through
 * handleKey, which shifts digits in from the right or removes the newest one, and then the start
 * and delete buttons are enabled only while at least one digit is entered. getTime turns the
 * digits into seconds.
 */
package com.android.deskclock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.deskclock.timer.TimerView;

import org.jalvivik.cppfree.R;

public class TimerSetupView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener {
    protected TimerView timerView;
    /**
     * A click on this button removes the newest digit, and a long click clears every digit.
     */
    protected ImageButton deleteButton;
    protected Button leftKeyButton;
    protected Button rightKeyButton;
    protected Button startButton;
    /**
     * updateTimer and getTime read indices 0 to 3 directly, so digits must hold at least four
     * entries.
     */
    protected int digitCount = 4;
    /**
     * Indexed by the digit each key types, so keys[0] is the "0" key.
     */
    protected final Button[] keys = new Button[10];
    /**
     * digits[0] is the most recently typed digit (minutes ones) and digits[3] is the oldest (hours
     * tens).
     */
    protected int[] digits = new int[digitCount];
    /**
     * Index of the oldest entered digit in digits, or -1 when nothing has been entered.
     */
    protected int cursor = -1;

    protected final Context context;

    public TimerSetupView(Context context) {
        this(context, null);
    }

    public TimerSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getLayoutId is called here, so a subclass can supply a different layout, but it runs
        // before any subclass field is initialised.
        inflater.inflate(getLayoutId(), this);
    }

    protected void updateTimer() {
        // Passes -1 for the days field.
        timerView.setTime(digits[3], digits[2], digits[1], digits[0], -1);
    }

    protected void handleKey(View v) {
        Integer number = (Integer) v.getTag(R.id.numbers_key);
        if (number != null) {
            // A leading zero is ignored, so the first digit entered is never 0.
            if (cursor == -1 && number == 0) {
                return;
            }
            // Once four digits are entered, further digits are ignored. Example: typing 1, 3, 0
            // turns digits into [1], then [3,1], then [0,3,1,0], which shows 01:30.
            if (cursor < digitCount - 1) {
                for (int i = cursor; i >= 0; i--) {
                    digits[i+1] = digits[i];
                }
                cursor++;
                digits[0] = number.intValue();
            } else {
                return;
            }
        } else if (v == deleteButton) {
            if (cursor >= 0) {
                // Delete moves each digit down one place and zeroes the freed top slot. From
                // [0,3,1,0] with cursor 2 this gives [3,1,0,0], which shows 00:13.
                for (int i = 0; i < cursor; i++) {
                    digits[i] = digits[i+1];
                }
                digits[cursor] = 0;
                cursor--;
            } else {
                return;
            }
        } else {
            return;
        }
        updateTimer();
    }

    public void updateStartEnabled() {
        boolean enabled =  (cursor != -1);
        if (startButton != null) {
            startButton.setEnabled(enabled);
        }
    }

    public void updateDeleteEnabled() {
        boolean enabled = (cursor != -1);
        if (deleteButton != null) {
            deleteButton.setEnabled(enabled);
        }
    }

    public void reset() {
        for (int i = 0; i < digitCount; i++) {
            digits[i] = 0;
        }
        cursor = -1;
        updateTimer();
    }

    protected int getLayoutId() {
        return R.layout.time_setup_view;
    }

    public int getTime() {
        // Returns seconds: the hour digits are weighted 36000 and 3600, and the minute digits 600
        // and 60. Example: [0,3,1,0] gives 3600 + 1800 = 5400.
        return digits[3] * 3600 * 10 + digits[2] * 3600 + digits[1] * 600 + digits[0] * 60;
    }

    @Override
    public void onClick(View v) {
        // The enabled states are refreshed after every click because both depend on the cursor
        // that handleKey may have changed.
        handleKey(v);
        updateStartEnabled();
        updateDeleteEnabled();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final View line1 = findViewById(R.id.first);
        final View line2 = findViewById(R.id.second);
        final View line3 = findViewById(R.id.third);
        final View line4 = findViewById(R.id.fourth);

        timerView = (TimerView) findViewById(R.id.timer_time_text);
        deleteButton = (ImageButton) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(this);

        keys[1] = (Button) line1.findViewById(R.id.key_left);
        keys[2] = (Button) line1.findViewById(R.id.key_middle);
        keys[3] = (Button) line1.findViewById(R.id.key_right);

        keys[4] = (Button) line2.findViewById(R.id.key_left);
        keys[5] = (Button) line2.findViewById(R.id.key_middle);
        keys[6] = (Button) line2.findViewById(R.id.key_right);

        keys[7] = (Button) line3.findViewById(R.id.key_left);
        keys[8] = (Button) line3.findViewById(R.id.key_middle);
        keys[9] = (Button) line3.findViewById(R.id.key_right);

        leftKeyButton = (Button) line4.findViewById(R.id.key_left);
        keys[0] = (Button) line4.findViewById(R.id.key_middle);
        rightKeyButton = (Button) line4.findViewById(R.id.key_right);
        // The bottom row's side keys take no input here, so they stay disabled and lose their
        // accessibility descriptions.
        setLeftRightEnabled(false);

        for (int i = 0; i < 10; i ++) {
            keys[i].setOnClickListener(this);
            keys[i].setText(String.format("%d", i));
            // handleKey recognises digit keys only by this tag, which is how the untagged delete
            // button falls through to its own branch.
            keys[i].setTag(R.id.numbers_key, new Integer(i));
        }

        updateTimer();
    }

    @Override
    public boolean onLongClick(View v) {
        boolean handled = false;
        if (v == deleteButton) {
            // A long press on delete clears all digits at once, then refreshes the button states
            // the same way onClick does.
            reset();
            updateStartEnabled();
            updateDeleteEnabled();
            handled = true;
        }

        return handled;
    }

    protected void setLeftRightEnabled(boolean enabled) {
        leftKeyButton.setEnabled(enabled);
        rightKeyButton.setEnabled(enabled);

        if(!enabled) {
            leftKeyButton.setContentDescription(null);
            rightKeyButton.setContentDescription(null);
        }
    }
}
