package org.jalvivik.tasks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.TaskEditorView;
import org.jalvivik.tasks.data.TaskList;

/**
 * The rename-list dialog: an edit field holding the list's name. Save hands the new name and the
 * list's id to the listener set through setListener().
 */
public class RenameListDialog implements DialogInterface.OnClickListener {

	EditText nameField;
	TaskList taskList;
	TaskRefreshListener listener;

	public RenameListDialog(TaskEditorView parentEditor, LayoutInflater inflater, TaskList taskList) {
		Activity activity = parentEditor.getActivity();
		this.taskList = taskList;
		// The editor is notified with code 1 before the dialog is shown.
		parentEditor.onObjectSelected(this, 1);

		View editor = inflater.inflate(R.layout.ay_dialog_new_list, null);
		nameField = (EditText) editor.findViewById(R.id.editText);
		editor.findViewById(R.id.spinner).setVisibility(View.GONE);
		nameField.setText(taskList.name);
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.ay_rename_list)
				.setView(editor)
				.setNegativeButton(R.string.discard_label, null)
				.setPositiveButton(R.string.save_label, this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setListener(TaskRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.onTitleChanged(nameField.getText().toString(), taskList.taskListId);
	}
}
