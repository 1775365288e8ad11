/*
 * Shows a menu of actions for one task list and opens the matching dialog for the row picked. The
 * counts message is formatted once, up front, for the info row. For the default list, the show
 * listener disables row 3, which is delete, and routes its clicks to the empty view handler here.
 */
package org.jalvivik.tasks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import org.jalvivik.cppfree.R;
import org.jalvivik.common.view.ConfirmDialog;
import org.jalvivik.tasks.TasksFragment;
import org.jalvivik.tasks.data.TaskList;

public class TaskListMenuDialog implements DialogInterface.OnClickListener, View.OnClickListener {

	private TasksFragment fragment;
	private LayoutInflater inflater;
	private Activity activity;
	private Resources resources;
	private TaskList taskList;
	private String countsMessage;

	public TaskListMenuDialog(TasksFragment parentFragment, LayoutInflater inflater,
			TaskList taskList, long[] counts) {
		fragment = parentFragment;
		this.inflater = inflater;
		this.taskList = taskList;
		activity = fragment.getActivity();
		resources = activity.getResources();

		String[] opMenu = resources.getStringArray(R.array.ay_task_list_op_menu);
		// Each #n placeholder takes counts[n], so counts needs at least five entries; counts
		// {5,2,3,0,1} turns #0 into 5 and #4 into 1.
		countsMessage = resources.getString(R.string.list_counts)
				.replace("#0", Long.toString(counts[0]))
				.replace("#1", Long.toString(counts[1]))
				.replace("#2", Long.toString(counts[2]))
				.replace("#4", Long.toString(counts[4]))
				.replace("#3", Long.toString(counts[3]));

		AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
				.setTitle(taskList.name).setItems(opMenu, this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnShowListener(new TaskListMenuShowListener(this, taskList));
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Cases follow the positions of the ay_task_list_op_menu array, so the two must stay in
		// step.
		switch (which) {
		case 0:
			new AlertDialog.Builder(activity)
					.setTitle(taskList.name)
					.setMessage(countsMessage).show();
			break;
		case 1:
			new SortShareDialog(fragment, inflater, taskList);
			break;
		case 2:
			new RenameListDialog(fragment, inflater, taskList);
			break;
		case 3:
			new DeleteListDialog(fragment, taskList);
			break;
		case 4:
			// The uncheck confirmation goes to the fragment with code 7 rather than being built as
			// a separate dialog class.
			fragment.onObjectSelected(new ConfirmDialog(fragment.getActivity(),
					taskList.taskListId, R.string.ay_message_uncheck_list),
					7);
			break;
		default:// do nothing
			break;
		}
	}

	/**
	 * Receives clicks on the disabled delete row of a default list and consumes them, so no menu
	 * action runs.
	 */
	@Override
	public void onClick(View view) {}
}
