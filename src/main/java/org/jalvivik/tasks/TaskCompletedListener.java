/*
 * Applies a completion checkbox change to the row's task and to the tasks Task.collectScheduled
 * gathers with it, saves them through the fragment's taskStore, then redraws the task list. When
 * checking the box completes more than the clicked task and sort mode is not available, a short
 * toast says how many extra tasks were completed.
 */
package org.jalvivik.tasks;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.calendar.CalendarPreferences;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;

class TaskCompletedListener implements CompoundButton.OnCheckedChangeListener
{
   final TasksFragment fragment;

   TaskCompletedListener(TasksFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
   {
      Task task = TaskAdapter.taskOf(buttonView);
      ArrayList<Task> list;
      // collectScheduled gets the new checked state and today's Julian day from the calendar
      // preferences.
      list = task.collectScheduled(isChecked, CalendarPreferences.getTodayJulianDay(fragment.activity));
      fragment.taskStore.updateTasksCompletion(list, isChecked, false);

      if (isChecked)
      {
         fragment.dismissToast();
      }

      // Tell the user how many further tasks were completed along with this one
      if (isChecked && list.size() > 1 && !fragment.isSortModeAvailable())
      {
         String string = fragment.activity.getResources().getString(R.string.ay_extra_completed);
         // The clicked task itself is not counted, so a list of 4 tasks reports 3.
         int size = list.size() - 1;
         // The count goes in by plain text replacement of "%s", not by String.format.
         string = string.replace("%s", Integer.toString(size));
         Toast toast = Toast.makeText(fragment.activity, string, Toast.LENGTH_SHORT);
         toast.show();
      }

      fragment.taskAdapter.refresh();
   }
}
