/*
 * Draws a list row's drag shadow as the row over a background filled with
 * TaskListAdapter.highlightColor. The shadow is sized to the row and its touch point is the
 * adapter's downX and downY.
 */
package org.jalvivik.tasks;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

class TaskListDragShadowBuilder extends View.DragShadowBuilder
{
   final TaskListAdapter adapter;
   private View          view;

   public TaskListDragShadowBuilder(TaskListAdapter adapter, View view)
   {
      super(view);
      this.adapter = adapter;
      this.view = view;
   }

   @Override
   public void onDrawShadow(Canvas canvas)
   {
      canvas.drawColor(TaskListAdapter.highlightColor);
      super.onDrawShadow(canvas);
   }

   @Override
   public void onProvideShadowMetrics(Point size, Point touch)
   {
      size.x = view.getWidth();
      size.y = view.getHeight();
      touch.x = adapter.downX;
      touch.y = adapter.downY;
   }
}
