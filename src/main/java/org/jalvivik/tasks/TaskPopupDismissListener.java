/*
 * Clears the adapter's pendingTask when the task popup closes.
 */
package org.jalvivik.tasks;

import android.widget.PopupMenu;

class TaskPopupDismissListener implements PopupMenu.OnDismissListener
{
   final TaskAdapter adapter;

   TaskPopupDismissListener(TaskAdapter adapter)
   {
      this.adapter = adapter;
   }

   @Override
   public void onDismiss(PopupMenu menu)
   {
      adapter.pendingTask = null;
   }
}
