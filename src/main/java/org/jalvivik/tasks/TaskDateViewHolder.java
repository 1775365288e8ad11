/*
 * Holds the date and day views of a date row, makes the row clickable and sets itself as the row's
 * tag as soon as it is built.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

class TaskDateViewHolder
{
   final TaskAdapter adapter;
   TextView          dateView;
   TextView          dayView;

   public TaskDateViewHolder(TaskAdapter adapter, View view)
   {
      this.adapter = adapter;
      dateView = (TextView) view.findViewById(R.id.date);
      dayView = (TextView) view.findViewById(R.id.day);
      view.setClickable(true);
      view.setTag(this);
   }
}
