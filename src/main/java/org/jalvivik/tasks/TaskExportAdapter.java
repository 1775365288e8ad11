/*
 * Reuses the agenda row building without any views, to produce a plain-text listing.
 * setTasksForNew wraps the given tasks in a fresh list, rebuilds and delivers the text at once.
 * setTaskListForEdit registers the list with a loader and delivers the text later, in
 * onAccountsLoaded. buildExportText walks the rows, writing header lines and indented task lines,
 * plus notes, due text and priority when sortedFlag is set.
 */
package org.jalvivik.tasks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.TaskAccount;
import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskDataListener;
import org.jalvivik.tasks.data.TaskDataLoader;
import org.jalvivik.tasks.data.TaskList;

/**
 * Builds a plain-text listing of tasks.
 */

public class TaskExportAdapter extends TaskAgendaAdapter implements TaskDataListener
{
    /**
     * Accounts handed to the base adapter; cleared at the start of each set call.
     */
    ArrayList<TaskAccount> taskList;
    StringBuilder exportText;
    /**
     * Id of the list on the edit path; getTaskIds reports it to the loader.
     */
    private long taskId;
    private TextResultListener callback;
    private TaskDataLoader loader;
    private String notesHint;
    private String priorityHint;
	/**
	 * When true, each task also gets notes, due and priority lines.
	 */
	private boolean sortedFlag;
	/**
	 * True only on the edit path, where the list name heads the text.
	 */
	private boolean hasParent;

    public TaskExportAdapter(Activity activity)
    {
        super(activity);
        taskList = new ArrayList<TaskAccount>();
        exportText = new StringBuilder();
        loader = new TaskDataLoader(activity, this);
        notesHint = activity.getString(R.string.ay_hint_notes);
        priorityHint = activity.getString(R.string.ay_hint_priority);
    }

    private void appendIndented(int depth, StringBuilder out, String text)
    {
    	// Four spaces per depth level, and only when TaskStatus.isActiveStatus(sortMode) holds;
    	// depth 2 gives 8 spaces.
    	if (TaskStatus.isActiveStatus(sortMode))
   	    for (int i = 0; i < depth; ++i) out.append("    ");
    	out.append(text);
    }

    public void setTasksForNew(int sortMode, boolean sorted, ArrayList<Task> tasks, TextResultListener callback)
    {
    	taskList.clear();
    	sortedFlag = sorted;
    	this.sortMode = sortMode;
    	hasParent = false;
    	TaskList newListForLoader = new TaskList();
    	newListForLoader.rootTask = Task.createRoot();
    	for (Task t : tasks) {
    		// A fresh root holds the given tasks so the base adapter can walk them like a loaded
    		// list.
    		newListForLoader.rootTask.addChild(new Task(t));
    	}


    	// Grouped under an account named "no name"; the text is produced synchronously.
    	TaskAccount.getOrCreateByName(taskList, "no name").addTask(newListForLoader);
        super.setTasks(taskList, sortMode);
        callback.onTextResult(buildExportText());
    }

    public void setTaskListForEdit(int sortMode, boolean sorted, TaskList newList, TextResultListener callback)
    {
    	taskList.clear();
    	sortedFlag = sorted;
    	this.sortMode = sortMode;
    	hasParent = true;
    	taskId = newList.taskListId;
    	// The list is filed under its group's name.
    	TaskAccount.getOrCreateByName(taskList, newList.group.name).addTask(new TaskList(newList));
        loader.setAccounts(taskList);
        loader.startLoader(TaskDataLoader.LOADER_TASKS_ACCOUNTS_LOADED);
        // Read by onAccountsLoaded to deliver the text.
        this.callback = callback;
    }

    // setTaskListForEdit path
	@Override
	public void onAccountsLoaded(ArrayList<TaskAccount> newTasks)
	{
        // newTasks is ignored; the rows are rebuilt from the taskList assembled earlier.
        super.setTasks(taskList, sortMode);
        callback.onTextResult(buildExportText());
	}

	@Override public void onTasksLoaded(ArrayList<TaskAccount> newTasks)
	{
	}

	@Override
	public ArrayList<Long> getTaskIds()
	{
		ArrayList<Long> result = new ArrayList<Long>();
		result.add(taskId);
		return result;
	}

	@Override
	public long getSelectedId() { return 0; }


	public String buildExportText()
    {
		exportText.setLength(0);

		// The list name is followed by three newlines.
		if (hasParent)
			exportText.append(taskList.get(0).tasks.get(0).name).append("\n\n\n");

        for (ListEntry row : rows)
        {
            if (row.type == 1)
            {
            	DateRangeLabel label = (DateRangeLabel) row.data;
            	exportText.append("\n").append(label.title).append("\n\n");
            }
            else if (row.type == 0)
            {
            	Task task = (Task) row.data;
                appendIndented(task.depth, exportText, task.title);
                exportText.append("\n");

                if (sortedFlag)
                {
                	if (!task.notes.isEmpty())
                	{
                    	appendIndented(task.depth, exportText, notesHint + ": " + task.notes);
                		exportText.append("\n");
                	}

                	if (task.hasDue())
                	{
                    	appendIndented(task.depth, exportText, row.text);
                		exportText.append("\n");
                	}

                    if (task.isHighPriority())
                    {
                    	appendIndented(task.depth, exportText, priorityHint + ": !!!");
                    	exportText.append("\n");
                    }
                }

                // A blank line follows every task.
                exportText.append("\n");
            }
        }

        return exportText.toString();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
