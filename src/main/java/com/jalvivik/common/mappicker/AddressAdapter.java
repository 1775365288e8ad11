/*
 * Feeds a list of geocoder Address results into a ListView, one TextView row per address. The row
 * text comes from the owning MapPickerActivity's formatAddress, so list rows and the saved
 * location name use the same format.
 */
package com.jalvivik.common.mappicker;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

public class AddressAdapter extends ArrayAdapter<Address> implements ListAdapter {
	private LayoutInflater inflater;
	final MapPickerActivity pickerActivity;
	
	public AddressAdapter(MapPickerActivity activity, Context context) {
		super(context, R.layout.map_picker_item);
		pickerActivity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and the cast requires the row layout's root to be a
		// TextView.
		TextView textView = (TextView) convertView;
		
		if (textView == null) {
			textView = (TextView) inflater.inflate(R.layout.map_picker_item, null);
		}
		
		Address address = getItem(position);
		textView.setText(pickerActivity.formatAddress(address));
		
		return textView;
	}

}
