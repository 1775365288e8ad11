/*
 * A dialog preference that stores a whole number from 1 to 30 and shows it in a text view inside
 * the preference row. onCreateDialogView inflates the dialog, and onBindDialogView fills the
 * picker from the stored value. The positive button saves the picker's value and refreshes the
 * text. The text view is looked up in onBindView, so updateSummary only works once the row has
 * been bound.
 */
package org.jalvivik.common.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

/**
 * Numeric picker preference.
 */
public class NumberPickerPreference extends DialogPreference {
    /** The value text view. */
    private TextView valueText;
    /** The value picker. */
    private NumberPicker picker;
    
    public NumberPickerPreference(Context context, AttributeSet attrs) {
	super(context, attrs);
    }
    
    public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }
    
    /**
     * Shows the persisted value in the value text view.
     */
    private void updateSummary() {
	// The default of 5 matches the picker's starting value in onBindDialogView, so the row and the
	// dialog agree before anything is saved.
	valueText.setText(Integer.toString(getPersistedInt(5)));
    }
    
    protected void onBindDialogView(View view) {
	super.onBindDialogView(view);
	
	picker = (NumberPicker) view.findViewById(R.id.numberPicker);
	picker.setMinValue(1);
	picker.setMaxValue(30);
	// Starts the picker on the saved value, or on 5 if nothing has been stored yet.
	picker.setValue(getPersistedInt(5));
    }
    
    protected void onBindView(View view) {
	super.onBindView(view);
	
	valueText = (TextView) view.findViewById(R.id.mapText);
	updateSummary();
    }
    
    public void onClick(DialogInterface dialog, int buttonId) {
	super.onClick(dialog, buttonId);
	
	// Any other button leaves the stored value unchanged. The picker exists here because the
	// dialog has already been bound.
	if (buttonId == DialogInterface.BUTTON_POSITIVE) {
	    persistInt(picker.getValue());
	    updateSummary();
	}
    }
    
    protected View onCreateDialogView() {
	return LayoutInflater.from(getContext()).inflate(
		R.layout.number_picker_dialog, null);
    }
}
