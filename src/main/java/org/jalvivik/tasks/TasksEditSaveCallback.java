package org.jalvivik.tasks;

import org.jalvivik.tasks.data.DeleteCallback;
import org.jalvivik.tasks.data.Task;

/**
 * Sets oldTask's list to the original list, then saves the original task and closes.
 */
class TasksEditSaveCallback implements DeleteCallback
{
   final TasksEditActivity activity;
   private final Task      original;

   TasksEditSaveCallback(TasksEditActivity activity, Task original)
   {
      this.activity = activity;
      this.original = original;
   }

   @Override
   public void onDeleted(Task sourceEvent, Task oldTask)
   {
      oldTask.tasklist = original.tasklist;
      activity.saver.deleteTask(original, true);
      activity.finish();
   }
}
