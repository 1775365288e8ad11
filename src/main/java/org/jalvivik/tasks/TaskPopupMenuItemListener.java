/*
 * Carries out the chosen task popup entry on adapter.pendingTask: adding a sub-task, postponing by
 * one day, toggling priority, ending a recurrence, copying or deleting. Changes go through
 * adapter.fragment. Only the sub-task entry starts an activity, and it shows an upgrade prompt
 * instead when the package name ends with "free". Each listed entry returns true; any other id
 * returns false.
 */
package org.jalvivik.tasks;

import android.content.Intent;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.cppfree.R;
import org.jalvivik.tasks.data.Task;

import unnamed.RecurrenceRule;

class TaskPopupMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
   final TaskAdapter adapter;

   TaskPopupMenuItemListener(TaskAdapter adapter)
   {
      this.adapter = adapter;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item)
   {
      boolean handled = false;

      switch (item.getItemId())
      {
      case R.id.popup_sub_task:
      {
         if (adapter.activity.getPackageName().endsWith("free"))
         {
            CalendarPreferences.showUpgradePrompt(adapter.activity);
         }
         else
         {
            Intent intent = new Intent(adapter.activity, TasksNewActivity.class);
            // The new task gets the list id and, as "parent", the id of the task the popup was
            // opened for.
            intent.putExtra("taskList", adapter.pendingTask.tasklist.taskListId);
            intent.putExtra("parent", adapter.pendingTask.taskId);
            adapter.activity.startActivity(intent);
         }

         handled = true;
      }
         break;

      case R.id.popup_postpone:
      {
         if (adapter.pendingTask.hasDue())
         {
            // The copy is taken before due is changed, so updateTask receives both the old and the
            // new state.
            Task original = new Task(adapter.pendingTask);
            // one day in milliseconds
            adapter.pendingTask.due += DateUtils.DAY_IN_MILLIS;
            // Example: a due value plus DAY_IN_MILLIS, 86,400,000 ms, lands exactly 24 hours
            // later.
            adapter.fragment.updateTask(adapter.pendingTask, original);
         }

         handled = true;
      }
         break;

      case R.id.popup_priority:
      {
         // The check was set from isHighPriority when the popup opened, so a checked item sets
         // priority 0 and an unchecked one sets 3.
         adapter.fragment.setTaskPriority(adapter.pendingTask, item.isChecked() ? 0 : 3);

         handled = true;
      }
         break;

      case R.id.popup_end_recurring:
      {
         if (adapter.pendingTask.rrule != null)
         {
            RecurrenceRule rrule = new RecurrenceRule();
            rrule.parse(adapter.pendingTask.rrule);
            // The count is set to 0 and until to the current time, formatted by format2445 in the
            // time zone from the calendar preferences.
            rrule.count = 0;
            Time time = new Time(CalendarPreferences.getTimeZone(adapter.activity, null));
            time.setToNow();
            rrule.until = time.format2445();
            adapter.pendingTask.rrule = rrule.toString();
            // The edited task is passed as both the new and the old state.
            adapter.fragment.updateTask(adapter.pendingTask, adapter.pendingTask);
         }

         handled = true;
      }
         break;

      case R.id.popup_copy:
         adapter.fragment.onTaskChanged(adapter.pendingTask);
         handled = true;
         break;

      case R.id.popup_delete:
         adapter.fragment.deleteTask(adapter.pendingTask);
         handled = true;
         break;
      }

      return handled;
   }
}
