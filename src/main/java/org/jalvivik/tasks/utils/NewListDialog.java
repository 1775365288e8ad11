/*
 * Shows a dialog for naming a new task list and choosing its account, and raises the soft keyboard
 * once the dialog appears. The constructor builds and shows everything, so the dialog is on screen
 * before setCallback can run. Save reads callback only when clicked, so a callback set after
 * construction still takes effect.
 */
package org.jalvivik.tasks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.TaskEditorView;
import org.jalvivik.tasks.data.TaskAccount;

public class NewListDialog implements DialogInterface.OnShowListener {

	/**
	 * Package access lets NewListClickListener read the name field, activity and callback.
	 */
	EditText nameField;
	Activity activity;
	NewListCallback callback;

	/**
	 * Spinner rows use TaskAccount.toString(), which is also the account name passed to the callback.
	 */
	public NewListDialog(TaskEditorView parentEditor, LayoutInflater inflater, ArrayList<TaskAccount> accounts) {
		activity = parentEditor.getActivity();
		Resources res = activity.getResources();
		String dialogTitle = res.getString(R.string.ay_panel_new_list_dialog);
		String cancel = res.getString(R.string.discard_label);
		String save = res.getString(R.string.save_label);
		String message = res.getString(R.string.ay_toast_empty_list);

		// Registers with the editor under code 0.
		parentEditor.onObjectSelected(this, 0);

		View editor = inflater.inflate(R.layout.ay_dialog_new_list, null);
		nameField = (EditText) editor.findViewById(R.id.editText);
		Spinner spinner = (Spinner) editor.findViewById(R.id.spinner);

		// Spinner rows render each TaskAccount with the stock simple_spinner_item layout.
		ArrayAdapter<TaskAccount> spinnerAdapter = new ArrayAdapter<TaskAccount>(activity,
				android.R.layout.simple_spinner_item, accounts);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);

		// The listener keeps the spinner, so it reads the account selected at the moment of the
		// click.
		DialogInterface.OnClickListener clickListener = new NewListClickListener(this, message,
				spinner);
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(dialogTitle)
				.setView(editor)
				.setNegativeButton(cancel, null)
				.setPositiveButton(save, clickListener).create();
		// The keyboard request waits for onShow, when the name field is part of a visible window.
		dialog.setOnShowListener(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public void setCallback(NewListCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onShow(DialogInterface dialogInterface) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameField, 0);
	}
}
