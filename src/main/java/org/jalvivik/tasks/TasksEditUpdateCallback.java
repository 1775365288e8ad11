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
   private final Task      edited;
   private final Task      original;

   TasksEditUpdateCallback(TasksEditActivity activity, Task edited, Task original)
   {
      this.activity = activity;
      this.edited = edited;
      this.original = original;
   }

   @Override
   public void onDeleted(Task sourceEvent, Task oldTask)
   {
      // The tasks are collected using the edited completion state and the user's completion
      // setting.
      ArrayList<Task> tasks = oldTask.collectScheduled(edited.isCompleted(), CalendarPreferences.getTodayJulianDay(activity));
      activity.saver.updateTasksCompletion(tasks, edited.isCompleted(), true);

      // When the list changed, oldTask takes the original list, and the edited list is passed to
      // save as the second argument.
      if (edited.tasklist.taskListId != original.tasklist.taskListId)
      {
         oldTask.tasklist = original.tasklist;
         activity.saver.moveTasksToList(oldTask, edited.tasklist, true);
      }

      // Finishing comes last, after both saves have been issued.
      activity.finish();
   }
}
