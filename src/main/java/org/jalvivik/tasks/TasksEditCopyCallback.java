/*
 * After a delete finishes, gives the loaded old task its original list back, moves it to the
 * edited task's list through the activity's saver, and closes the activity.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.DeleteCallback;
import org.jalvivik.tasks.data.Task;

class TasksEditCopyCallback implements DeleteCallback
{
   final TasksEditActivity activity;
   private final Task      original;
   private final Task      edited;

   TasksEditCopyCallback(TasksEditActivity activity, Task original, Task edited)
   {
      this.activity = activity;
      this.original = original;
      this.edited = edited;
   }

   @Override
   public void onDeleted(Task sourceEvent, Task oldTask)
   {
      // The list is reset first so moveTasksToList works from the original list, not whatever the
      // loaded task carries.
      oldTask.tasklist = original.tasklist;
      activity.saver.moveTasksToList(oldTask, edited.tasklist, true);
      activity.finish();
   }
}
