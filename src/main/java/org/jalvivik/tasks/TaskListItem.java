package org.jalvivik.tasks;

/**
 * One row in the task-list adapter. The drag listener reads value as a TaskList.
 */
class TaskListItem
{
   final TaskListAdapter adapter;
   Object                value;
   int                   position;

   public TaskListItem(TaskListAdapter adapter, int position, Object value)
   {
      this.adapter = adapter;
      this.position = position;
      this.value = value;
   }
}
