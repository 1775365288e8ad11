/*
 * Draws the drag shadow of a task row. It fills the row's height with the adapter's highlight
 * paint, then draws the row shifted left by its left padding. The touch point is the horizontal
 * centre and bottom edge of the row's check box.
 */
package org.jalvivik.tasks;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class TaskDragShadowBuilder extends View.DragShadowBuilder
{
   final TaskAdapter adapter;
   Rect              bounds = new Rect();

   public TaskDragShadowBuilder(TaskAdapter adapter, ViewGroup render)
   {
      super(render);

      this.adapter = adapter;
      bounds.left = 0;
      bounds.top = 0;
      bounds.bottom = render.getHeight();
      bounds.right = render.getRight();
   }

   @Override
   public void onDrawShadow(Canvas canvas)
   {
      canvas.drawRect(bounds, TaskAdapter.highlightPaint);
      // Shifting left by the padding removes the row's left inset; the same padding is subtracted
      // from the touch x below.
      canvas.translate(-getView().getPaddingLeft(), 0);
      super.onDrawShadow(canvas);
   }

   @Override
   public void onProvideShadowMetrics(Point size, Point touch)
   {
      View view = getView();
      TaskViewHolder holder = (TaskViewHolder) view.getTag();
      View shadowTarget = holder.checkTarget;
      // Example: a check box spanning 20 to 60 with a left padding of 8 gives x = 40 - 8 = 32.
      int x = (shadowTarget.getLeft() + shadowTarget.getRight()) / 2 - view.getPaddingLeft();
      int y = shadowTarget.getBottom();
      size.set(view.getWidth(), view.getHeight());
      touch.set(x, y);
   }
}
