/*
 * One row of the task-list adapter: a type code and a value object, which the drag code reads as a
 * TaskList.
 */
package org.jalvivik.tasks;

class TaskListItem
{
   final TaskListAdapter adapter;
   Object                value;
   int                   type;

   public TaskListItem(TaskListAdapter adapter, int type, Object value)
   {
      this.adapter = adapter;
      this.type = type;
      this.value = value;
   }
}
