package org.jalvivik.tasks;

import org.jalvivik.tasks.data.DeleteCallback;
import org.jalvivik.tasks.data.Task;

/**
 * Sets the loaded oldTask's list to the original list, then deletes it with its subtree and closes.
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
      activity.saver.deleteTask(oldTask, true);
      activity.finish();
   }
}
