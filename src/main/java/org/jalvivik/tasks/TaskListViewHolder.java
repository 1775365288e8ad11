/*
 * Holds a task-list row whose whole view is a TextView, along with the adapter it belongs to.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.widget.TextView;

class TaskListViewHolder
{
   final TaskListAdapter adapter;
   TextView              textView;

   public TaskListViewHolder(TaskListAdapter adapter, View view)
   {
      this.adapter = adapter;
      textView = (TextView) view;
   }
}
