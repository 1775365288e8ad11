/*
 * Gathers the views of one task row and sets itself as the tag of the row, its fields group, its
 * check box and its sub-menu button. A handler attached to any of them can therefore reach the
 * same holder. It also loads the completed and uncompleted drawables from the adapter's resources,
 * so each holder has its own pair.
 */
package org.jalvivik.tasks;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.jalvivik.cppfree.R;

class TaskViewHolder
{
   final TaskAdapter adapter;
   ViewGroup         container;
   ViewGroup         fieldsGroup;
   TextView          titleView;
   TextView[]        dateViews;
   CheckBox          checkBox;
   View              checkTarget;
   View              subMenuButton;
   Drawable          completedIcon;
   Drawable          uncompletedIcon;
   ListEntry         format;
   View              priorityView;

   public TaskViewHolder(TaskAdapter adapter, View view)
   {
      this.adapter = adapter;
      // Slot 0 holds the notes view and slot 1 the due view.
      dateViews = new TextView[2];

      container = (ViewGroup) view;
      container.setTag(this);

      fieldsGroup = (ViewGroup) view.findViewById(R.id.fields);
      fieldsGroup.setTag(this);

      titleView = (TextView) view.findViewById(R.id.title);
      dateViews[0] = (TextView) view.findViewById(R.id.notes);
      dateViews[1] = (TextView) view.findViewById(R.id.due);

      // The check box also serves as the anchor of the drag shadow
      checkBox = (CheckBox) view.findViewById(R.id.checkBox);
      checkBox.setTag(this);
      // checkTarget is the view whose centre and bottom TaskDragShadowBuilder uses as the shadow's
      // touch point.
      checkTarget = checkBox;

      subMenuButton = view.findViewById(R.id.subMenuButton);
      subMenuButton.setTag(this);

      Resources res = adapter.resources;
      completedIcon = res.getDrawable(R.drawable.ay_task_item_completed);
      uncompletedIcon = res.getDrawable(R.drawable.ay_task_item_uncompleted);

      priorityView = view.findViewById(R.id.priority);
   }
}
