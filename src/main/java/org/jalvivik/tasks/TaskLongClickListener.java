/*
 * On a long click on a task-list item row, calls the tasks content provider's "getListCounts"
 * method with the list id under "_ID", then opens a TaskListMenuDialog with the returned counts. A
 * long click on any other row returns false, so it is not consumed.
 */
package org.jalvivik.tasks;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.jalvivik.tasks.data.TaskList;
import org.jalvivik.tasks.sync.TasksContract;
import org.jalvivik.tasks.utils.TaskListMenuDialog;

class TaskLongClickListener implements AdapterView.OnItemLongClickListener
{
   final TasksFragment fragment;

   TaskLongClickListener(TasksFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public boolean onItemLongClick(AdapterView< ? > parent, View view, int position, long id)
   {
      boolean handled = false;
      if (fragment.listAdapter.isItemView(view))
      {
         TaskList list = fragment.listAdapter.itemOf(view);

         Bundle params = new Bundle();
         params.putLong("_ID", list.taskListId);
         Bundle result = fragment.activity.getContentResolver().call(TasksContract.TASKS_URI, "getListCounts", null, params);

         // Relies on the provider's result Bundle holding a "counts" long array.
         long[] counts = result.getLongArray("counts");
         new TaskListMenuDialog(fragment, fragment.inflater, list, counts);
         handled = true;
      }
      return handled;
   }
}
