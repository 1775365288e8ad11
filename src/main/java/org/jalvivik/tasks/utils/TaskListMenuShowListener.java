/*
 * When the list is the default one, disables the fourth menu row and points its clicks at the
 * owner's no-op view handler, so delete cannot be chosen for it.
 */
package org.jalvivik.tasks.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.jalvivik.tasks.data.TaskList;

class TaskListMenuShowListener implements DialogInterface.OnShowListener {
	final TaskListMenuDialog owner;
	private final TaskList taskList;

	TaskListMenuShowListener(TaskListMenuDialog owner, TaskList taskList) {
		this.owner = owner;
		this.taskList = taskList;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		final AlertDialog dialog = (AlertDialog) dialogInterface;
		if (this.taskList.isDefault) {
			// The rows exist once the list is laid out, which follows onShow.
			dialog.getListView().post(() -> {
				// getChildAt counts visible rows, so index 3 is the delete entry only while the
				// menu shows from its first row.
				dialog.getListView().getChildAt(3).setEnabled(false);
				dialog.getListView().getChildAt(3).setClickable(true);
				dialog.getListView().getChildAt(3).setOnClickListener(owner);
			});
		}
	}
}
