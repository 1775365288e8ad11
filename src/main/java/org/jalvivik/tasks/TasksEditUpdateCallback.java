package org.jalvivik.tasks;

import com.android.calendar.CalendarPreferences;

import java.util.ArrayList;

import org.jalvivik.tasks.data.DeleteCallback;
import org.jalvivik.tasks.data.Task;

/**
 * Runs after the old copy is deleted. It saves the scheduled tasks, moves the task if its list
 * changed, then closes the editor.
 */
class TasksEditUpdateCallback implements DeleteCallback
{
   final TasksEditActivity activity;
   private final Task      original;
   private final Task      edited;

   TasksEditUpdateCallback(TasksEditActivity activity, Task original, Task edited)
   {
      this.activity = activity;
      this.original = original;
      this.edited = edited;
   }

   @Override
   public void onDeleted(Task sourceEvent, Task oldTask)
   {
      // The tasks are collected using the original completion state and the user's completion
      // setting.
      ArrayList<Task> tasks = oldTask.collectScheduled(original.isCompleted(), CalendarPreferences.getTodayJulianDay(activity));
      activity.saver.updateTasksCompletion(tasks, original.isCompleted(), true);

      // When the list changed, oldTask takes the edited list, and the original list is passed to
      // save as the second argument.
      if (original.tasklist.taskListId != edited.tasklist.taskListId)
      {
         oldTask.tasklist = edited.tasklist;
         activity.saver.moveTasksToList(oldTask, original.tasklist, true);
      }

      // Finishing comes last, after both saves have been issued.
      activity.finish();
   }
}
