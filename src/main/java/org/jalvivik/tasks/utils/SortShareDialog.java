/*
 * Shows a single-choice list of sort modes with Verbose, Simple and Cancel buttons. Three small
 * listeners share this object's package fields. SortChoiceListener updates selectedIndex. The two
 * share listeners pass that index, with taskList or items, to the callback given to setCallback.
 */
package org.jalvivik.tasks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.TaskEditorView;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;

public class SortShareDialog {

	/**
	 * Starts at 0, matching the row preselected in the dialog, so sharing without a tap uses the
	 * first sort mode.
	 */
	int selectedIndex;
	private Activity activity;
	/**
	 * Field initializers run before either constructor body, so the listeners exist when
	 * showDialog builds the dialog.
	 */
	private DialogInterface.OnClickListener sortChoiceListener = new SortChoiceListener(this);
	private DialogInterface.OnClickListener verboseListener = new VerboseShareListener(this);
	private DialogInterface.OnClickListener simpleListener = new SimpleShareListener(this);
	ShareCallback listener;

	ArrayList<Task> items;
	TaskList taskList;

	/**
	 * Here taskList stays null. items is stored after showing, which works because the listeners
	 * read it only on click.
	 */
	public SortShareDialog(TaskEditorView parentEditor, LayoutInflater inflater, ArrayList<Task> items) {
		showDialog(parentEditor, inflater);
		this.items = items;
	}
	
	public SortShareDialog(TaskEditorView parentEditor, LayoutInflater inflater, TaskList taskList) {
		showDialog(parentEditor, inflater);
		this.taskList = taskList;
	}

	private void showDialog(TaskEditorView parentEditor, LayoutInflater inflater) {
		activity = parentEditor.getActivity();
		Resources res = activity.getResources();
		String[] sortModes = res.getStringArray(R.array.ay_sort_mode);
		String simpleTxt = res.getString(R.string.ay_share_simple);
		String cancelTxt = res.getString(R.string.discard_label);
		String verboseTxt = res.getString(R.string.ay_share_verbose);
		String dialogTitle = res.getString(R.string.ay_share);
		new AlertDialog.Builder(activity)
				.setTitle(dialogTitle)
				.setSingleChoiceItems(sortModes, 0, sortChoiceListener)
				.setPositiveButton(verboseTxt, verboseListener)
				.setNegativeButton(cancelTxt, null)
				.setNeutralButton(simpleTxt, simpleListener)
				.setCancelable(true)
				.show()
				.setCanceledOnTouchOutside(true);
		// Registers with the editor under code 6 once the dialog is shown.
		parentEditor.onObjectSelected(this, 6);
	}
	
	public void setCallback(ShareCallback callback) {
		listener = callback;
	}
}
