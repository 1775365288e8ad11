/*
 * Opens the popup menu for a task from its row and records that task as adapter.pendingTask for
 * the item-click and dismiss listeners. Before showing the menu it sets the priority check from
 * the task. The end-recurring entry is shown only when the task has a recurrence rule, postpone
 * only for an uncompleted task with a due date, and the sub-task entry is hidden for completed
 * tasks.
 */
package org.jalvivik.tasks;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import org.jalvivik.cppfree.R;

class TaskPopupClickListener implements View.OnClickListener
{
   final TaskAdapter adapter;

   TaskPopupClickListener(TaskAdapter adapter)
   {
      this.adapter = adapter;
   }

   @Override
   public void onClick(View v)
   {
      // pendingTask must be set before the popup is shown, because the listeners attached below
      // read it.
      adapter.pendingTask = TaskAdapter.taskOf(v);

      PopupMenu popup = new PopupMenu(adapter.activity, v);
      popup.inflate(R.menu.task_item_popup);

      popup.setOnMenuItemClickListener(adapter.menuItemListener);
      popup.setOnDismissListener(adapter.dismissListener);

      popup.getMenu().findItem(R.id.popup_priority).setChecked(adapter.pendingTask.isHighPriority());
      MenuItem recurring = popup.getMenu().findItem(R.id.popup_end_recurring);
      recurring.setVisible(adapter.pendingTask.rrule != null).setEnabled(adapter.pendingTask.rrule != null);

      boolean postponeEnabled = adapter.pendingTask.hasDue() && !adapter.pendingTask.isCompleted();
      MenuItem postpone = popup.getMenu().findItem(R.id.popup_postpone);
      postpone.setVisible(postponeEnabled).setEnabled(postponeEnabled);

      if (adapter.pendingTask.isCompleted())
      {
         popup.getMenu().findItem(R.id.popup_sub_task).setEnabled(false).setVisible(false);
      }

      popup.show();
   }
}
