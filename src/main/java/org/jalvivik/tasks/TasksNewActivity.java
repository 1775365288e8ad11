/*
 * Specializes the edit activity to create a task rather than change one. onCreate reads the due
 * time, list, shared text and parent from the intent. When the lists load, a fresh task built from
 * those values is bound. Saving always inserts, and the delete menu item is removed.
 * onAccountsLoaded does nothing here.
 */
package org.jalvivik.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import com.android.calendar.CalendarPreferences;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskDataListener;
import org.jalvivik.tasks.data.TaskList;

public class TasksNewActivity extends TasksEditActivity
    implements TaskEditListener, TaskListSource, TaskDataListener
{
	/**
	 * Long.MAX_VALUE means no due time; the reminder uses the same sentinel.
	 */
	private long dueTime;
	private String sharedText;
	private long taskListId;
	private long parentId;

	public TasksNewActivity()
	{
    	dueTime = Long.MAX_VALUE;
    	sharedText = "";
    	// -1 means no list or parent was chosen.
    	taskListId = -1L;
    	parentId = -1L;
	}

	@Override
	public void onAccountsLoaded(ArrayList<TaskAccount> newTasks)
	{
	}

	@Override
	public void updateTask(Task task, Task original)
	{
		// Every save inserts; original is ignored.
		saver.insertTask(task, true, null);
		finish();
	}

	@Override public void onTasksLoaded(ArrayList<TaskAccount> newTasks)
	{
		lists = TaskAccount.allTasks(newTasks);
		// With no lists to file a task in, the activity closes.
		if (lists.size() == 0)
			finish();
		else if (editor.isTaskLoaded())
			editor.bindTask();
		else {
			Task t = Task.create();
			t.due = dueTime;
			t.notes = sharedText;
			// A default reminder is set only when a due time was given. The fallback of 21600000
			// ms is 6 h; the preference's Long.MIN_VALUE means none.
			if (t.due != Long.MAX_VALUE)
				t.reminder = CalendarPreferences.getLongPreference(this, "preferences_default_task_reminder",
						/* 6 h */ 21600000L);
			else
				t.reminder = Long.MAX_VALUE;
			if (t.reminder == Long.MIN_VALUE)
				t.reminder = Long.MAX_VALUE;

			// Falls back to the first list when no id was given or the id is not found, so a
			// taskListId of 42 absent from lists still gives lists.get(0).
			if (taskListId == -1)
				t.tasklist = lists.get(0);
			else
				t.tasklist = TaskList.findById(lists, taskListId);

			if (t.tasklist == null)
				t.tasklist = lists.get(0);

			// Creation time serves as the sort key.
			t.sortKey = System.currentTimeMillis();

			// The parent is a placeholder task that carries only parentId, which is -1 when none
			// was given.
			t.parent = Task.create();
			t.parent.taskId = parentId;

			editor.setTask(t);
			editor.bindTask();
		}
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate builds the editor and starts loading the lists.
		super.onCreate(savedInstanceState);
		String intentType;
		Intent i = getIntent();
		getActionBar().setTitle(R.string.ay_tasks_new_title);

		Bundle args = i.getExtras();

		// The else-if chain lets at most one of due, list or shared text apply, with due first;
		// parent is read independently below.
		if (args != null && args.containsKey("due"))
			dueTime = args.getLong("due");
		else if (args != null && args.containsKey("taskList"))
			taskListId = args.getLong("taskList");
		else if (Intent.ACTION_SEND.equals(i.getAction()) && (intentType = i.getType()) != null)
		{
			if ("text/plain".equals(intentType))
			{
				sharedText = i.getStringExtra(Intent.EXTRA_TEXT);
			}

		}
		if (args != null && args.containsKey("parent"))
			parentId = args.getLong("parent");

		// The editor is put in editing mode.
		editor.setEditing(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// We cannot really delete a task that does not exist yet
		menu.removeItem(R.id.ay_action_editor_delete);
		return true;
	}
}
