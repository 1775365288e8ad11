/*
 * Supplies the task lists an editor can choose from, plus a parent id.
 */
package org.jalvivik.tasks;

import java.util.ArrayList;

import org.jalvivik.tasks.data.TaskList;

public interface TaskListSource
{
	public long getParentId();

	public ArrayList<TaskList> getLists();
}
