/*
 * Callbacks for when a task is dropped onto a task list and when a list item's position changes.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;

public interface TaskListCallback
{
   public void onTaskDropped(TaskList list, Task task);

   public void onItemChanged(long taskListId, int position, boolean grouped);
}
