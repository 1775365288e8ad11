/*
 * Opens TasksEditActivity for a clicked task row with the task's id in the "id" extra, then asks
 * the header controller to cancel any edit in progress. Clicks on rows that are not task views are
 * ignored.
 */
package org.jalvivik.tasks;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.jalvivik.tasks.data.Task;

class TaskItemClickListener implements AdapterView.OnItemClickListener
{
   final TasksFragment fragment;

   TaskItemClickListener(TasksFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
   {
      if (TaskAdapter.isTaskView(view))
      {
         Task task = TaskAdapter.taskOf(view);
         Intent intent = new Intent(fragment.activity, TasksEditActivity.class);
         intent.putExtra("id", task.taskId);
         fragment.activity.startActivity(intent);
         fragment.headerController.cancelEdit();
      }
   }
}
