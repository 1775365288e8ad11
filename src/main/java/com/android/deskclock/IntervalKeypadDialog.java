package com.android.deskclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import org.jalvivik.cppfree.R;

/**
 * Keypad dialog for a time interval. Its content is a {@link TimerSetupView}; OK, enabled once a
 * digit is typed, reports the time in seconds to the listener.
 */
public class IntervalKeypadDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final IntervalKeypadListener listener;
    private final TimerSetupView setupView;

    public IntervalKeypadDialog(Context context, IntervalKeypadListener listener) {
        super(context);
        this.listener = listener;
        setupView = (TimerSetupView) LayoutInflater.from(context).inflate(R.layout.time_setup_dialog, null);
        setView(setupView);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView.startButton = getButton(BUTTON_POSITIVE);
        setupView.updateStartEnabled();
        setupView.updateDeleteEnabled();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onIntervalSet(setupView.getTime());
    }
}
