/*
 * Callbacks an editor uses to add, update or delete a task, or to ask to close.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

public interface TaskEditListener
{
	public void addTask(Task task);

	public void updateTask(Task task, Task original);

	public void deleteTask(Task task);

	public void onCloseRequested();
}
