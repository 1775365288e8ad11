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
		AlertDialog dialog = (AlertDialog) dialogInterface;
		if (this.taskList.isDefault) {
			dialog.getListView().getChildAt(3).setEnabled(false);
			dialog.getListView().getChildAt(3).setClickable(true);
			dialog.getListView().getChildAt(3).setOnClickListener(owner);
		}
	}
}
