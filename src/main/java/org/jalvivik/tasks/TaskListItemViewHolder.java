/*
 * Holds the views of one task-list row and sets itself as the tag of the row, its drag handle and
 * its mapText view. A drag or click on any of the three can then be traced back to this holder and
 * its item.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

class TaskListItemViewHolder
{
   final TaskListAdapter adapter;
   public TaskListItem   item;
   View                  itemView;
   View                  dragHandle;
   TextView              mapTextView;

   public TaskListItemViewHolder(TaskListAdapter adapter, View view)
   {
      this.adapter = adapter;
      itemView = view;
      dragHandle = itemView.findViewById(R.id.drag);
      mapTextView = (TextView) itemView.findViewById(R.id.mapText);

      dragHandle.setTag(this);
      mapTextView.setTag(this);
      itemView.setTag(this);
   }
}
