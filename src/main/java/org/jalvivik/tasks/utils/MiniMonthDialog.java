/*
 * Wraps the month-by-week calendar fragment as a date picker that runs either as a dialog or
 * embedded in a layout. The chosen day reaches the OnDateSetListener only through onClick. That
 * happens on Save, and, when showButtons is false, also from onCancel and onStop, so leaving a
 * buttonless picker still reports the date. The dismissed flag blocks every report and makes
 * onCreateDialog dismiss at once. Only the no-argument constructor sets that flag.
 */
package org.jalvivik.tasks.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.calendar.month.MonthByWeekFragment;

import org.jalvivik.cppfree.R;

/**
 *  a dialog showing the mini month view for date selection
 *  
 */
public class MiniMonthDialog extends MonthByWeekFragment
                            implements DialogInterface.OnClickListener
{

    /**
     * When false, the dialog has only Save and cannot be cancelled, so stop and cancel deliver the
     * date instead.
     */
    private boolean showButtons;
    /**
     * True blocks date reporting. The no-argument constructor, which Android uses when it
     * recreates a fragment, starts it true.
     */
    private boolean dismissed;
    /**
     * Read only in embedded mode, to swap the month background for the shadowed drawable.
     */
    private boolean showShadow;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    
    public MiniMonthDialog(){
        super();
        showButtons = true;
        dismissed = true;
    }
    
    public MiniMonthDialog(long millisUtc, boolean showButtons) {
        this(millisUtc, showButtons, true);
    }

    /**
     * With showDialog false, the fragment embeds its view instead of opening a window; see
     * onCreateView.
     */
    public MiniMonthDialog(long millisUtc, boolean showButtons, boolean showDialog) {
        super(millisUtc, true);
        setShowsDialog(showDialog);
        this.showButtons = showButtons;
    }
    
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener){
        dateSetListener = listener;
    }
    
    @Override
    public long getSupportedEventTypes()
    {
        return 0;
    }
    
    /**
     * Only day, month and year are copied into a UTC Time, so the result is that date's midnight
     * UTC; 23:30 on 5 March in UTC+2 gives 5 March 00:00 UTC.
     */
    public static long toUtcMillis(Time time) {
        Time utcTime = new Time(Time.TIMEZONE_UTC);
        utcTime.set(time.monthDay, time.month, time.year);
        return utcTime.toMillis(false);
    }
    
    /**
     * After the base binding, setOtherMonthDays(false, this) is applied, and only embedded use
     * registers this fragment as the adapter's reporter.
     */
    @Override
    protected void bindAdapter(){
        super.bindAdapter();
        ((com.android.calendar.month.MonthAdapter) adapter).setOtherMonthDays(false, this);
        if (!getShowsDialog())
            ((com.android.calendar.month.MonthAdapter) adapter).setReporter(this);
    }
    
    public void enableShadow(boolean enable){
        showShadow = enable;
    }
    

    /**
     * A dismissed instance returns before the base handler runs. Without buttons, a cancel still
     * delivers the selected date first.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dismissed){
            return;
        }
        if (!showButtons) {
            onClick(null, 0);
        }
        super.onCancel(dialog);
    }

    /**
     * Passes selectedDay as year, zero-based month and day of month, with null as the picker view.
     * Nothing is sent while the fragment is being removed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!dismissed) {
            if (!isRemoving())
                dateSetListener.onDateSet(null, 
                		selectedDay.year, selectedDay.month, selectedDay.monthDay);
        }
    }

    /**
     * The view comes from the base onCreateView called directly, because this class's override
     * returns null in dialog mode; layoutId is assigned before that call.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstnaceState){
        if (dismissed){
            dismiss();
        }
        layoutId = R.layout.month_fixsize;
        String saveLabel = getActivity().getString(R.string.save_label);
        String cancelLabel = getActivity().getString(R.string.discard_label);
        View v = super.onCreateView(LayoutInflater.from(getActivity()), null, savedInstnaceState);
        Dialog dialog = null;
        // With buttons, the dialog can be cancelled, including by a touch outside it. Without
        // them, Save is the only way to close it.
        if (showButtons) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setView(v)
                    .setPositiveButton(saveLabel, this)
                    .setNegativeButton(cancelLabel, null)
                    .setCancelable(true)
                    .create();
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog = new AlertDialog.Builder(getActivity())
                   .setView(v)
                   .setPositiveButton(saveLabel, this)
                   .setCancelable(false)
                   .create();
        }
        return dialog;
    }

    /**
     * Dialog mode returns null because onCreateDialog supplies the content. Embedded use inflates
     * through the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaneceState){
        View view = null;
        if (getShowsDialog()){
            
        } else { // embedded, not shown as a dialog
            view = super.onCreateView(inflater, container, savedInstaneceState);
            if (showShadow) {
            	View month = view.findViewById(R.id.month);
        	month.setBackgroundResource(R.drawable.minical_bg_shadow_holo_light_all_side);
            }
        }
        return view;            
    }

    /**
     * Stopping an undismissed buttonless picker counts as a selection, so the host gets the date
     * before the base onStop runs.
     */
    @Override
    public void onStop() {
        if (dismissed) { // dialog has been dismissed
            super.onStop();
            return;
        }

        if (!showButtons) {
            onClick(null, 0);
        }
        super.onStop();
    }
     
    
}
