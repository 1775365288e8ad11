/*
 * Activity that hosts MiniMonthTaskEditor for an existing task, identified by the "id" extra.
 * onCreate builds the editor and starts loading the task lists. onTasksLoaded stores the lists and
 * either rebinds or loads the selected task, which arrives in onAccountsLoaded. updateTask picks a
 * path by what changed. A completion toggle or a list move goes through TaskDeleteTask with a
 * callback; otherwise the writer saves and the activity closes. The back and home actions save
 * before leaving.
 */
package org.jalvivik.tasks;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import com.android.calendar.CalendarPreferences;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskDataListener;
import org.jalvivik.tasks.data.TaskDataLoader;
import org.jalvivik.tasks.data.TaskDeleteTask;
import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.data.TaskWriter;

public class TasksEditActivity extends Activity
    implements TaskEditListener, TaskListSource, TaskDataListener
{
	/**
	 * Set in onTasksLoaded and returned to the editor through getLists.
	 */
	protected ArrayList<TaskList> lists;
	protected MiniMonthTaskEditor editor;
	TaskWriter saver;
	private TaskDataLoader loader;
	/**
	 * Stays 0 when the intent has no "id"; getSelectedId reports it.
	 */
	private long taskId;
	private String savedMessage;

	@Override
	public void onAccountsLoaded(ArrayList<TaskAccount> newTasks)
	{
		// Only the first entry of the loaded accounts is edited. The loader is released once that
		// task is set, before binding. A task that is gone leaves nothing to edit.
		Task task = TaskAccount.firstEntry(newTasks);
		loader.release();
		loader = null;
		if (task == null) {
			finish();
			return;
		}
		editor.setTask(task);
		editor.bindTask();
	}

	@Override
	public void addTask(Task obsoleteEntry)
	{
	}

	@Override
	public void updateTask(Task task, Task original)
	{
		// Completion is checked first, so when both completion and list change, only the update
		// callback runs.
		if (task.isCompleted() != original.isCompleted())
		{
			new TaskDeleteTask(getContentResolver(), new TasksEditUpdateCallback(this, task, original))
			.execute(task.taskId);
		}
		else if (task.tasklist.taskListId != original.tasklist.taskListId)
		{
			new TaskDeleteTask(getContentResolver(), new TasksEditCopyCallback(this, original, task))
			.execute(task.taskId);
		}
		else
		{
			// Same list and same completion: write directly and close.
			saver.updateTask(task, original, true);
			finish();
		}
	}

	@Override public void onTasksLoaded(ArrayList<TaskAccount> newTasks)
	{
		lists = TaskAccount.allTasks(newTasks);
		// A task already in the editor is rebound with the new lists; otherwise loading the
		// selected task ends in onAccountsLoaded.
		if (editor.isTaskLoaded())
			editor.bindTask();
		else
			loader.startLoader(TaskDataLoader.LOADER_SELECTED_TASK);
	}

	@Override
	public void deleteTask(Task newEntry)
	{
		// Deletion runs asynchronously; the activity stays open until the callback.
		new TaskDeleteTask(this.getContentResolver(), new TasksEditSaveCallback(this, newEntry))
		.execute(newEntry.taskId);
	}

	@Override
	public void onCloseRequested()
	{
		finish();
	}

	@Override
	public ArrayList<Long> getTaskIds()
	{
		return new ArrayList<Long>();
	}

	@Override
	public long getParentId() { return 0L; }
	@Override
	public long getSelectedId() { return taskId; }

	@Override
	public ArrayList<TaskList> getLists()
	{
		return lists;
	}

	@Override
	public void onBackPressed()
	{
		// The toast appears only when saveTask reports true.
		if (editor.saveTask())
			Toast.makeText(this, savedMessage, Toast.LENGTH_SHORT).show();
		super.onBackPressed();
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		if (i != null && i.hasExtra("id"))
			taskId = i.getLongExtra("id", 1L);

		editor = new MiniMonthTaskEditor(this, LayoutInflater.from(this));
		editor.setCallback(this);
		editor.restoreState(savedInstanceState);
		editor.initNormalViews(LayoutInflater.from(this));
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setTitle(R.string.ay_tasks_edit_title);
		setContentView(editor.getRootView());
		saver = new TaskWriter(this);
		loader = new TaskDataLoader(this, this);
		// Results come back through onTasksLoaded.
		loader.startLoader(TaskDataLoader.LOADER_TASKLIST_LOADED);
		savedMessage = getResources().getString(R.string.ay_task_saved);
		CalendarPreferences.setWindowBackground(this, editor.getRootView());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.tasks_edit_title_bar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// After saving and finishing, the home case falls into default and returns false; delete,
		// cancel and done break and return true.
		switch (item.getItemId())
		{
		case android.R.id.home:
			if (editor.saveTask())
				Toast.makeText(this, savedMessage, Toast.LENGTH_SHORT).show();
			CalendarPreferences.returnToHome(this);
			finish();
		default:
			return false; // pass on action

			case R.id.ay_action_editor_delete:
				editor.deleteTask();
				break;

			case R.id.ay_action_editor_cancel:
				editor.cancelEdit();
				break;

			case R.id.ay_action_editor_done:
				// The result is ignored here, so no toast appears.
				editor.saveTask();
				break;
		}
		return true;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// The editor writes its state before the framework saves the rest.
    	editor.saveState(outState);
        super.onSaveInstanceState(outState);
    }
}
