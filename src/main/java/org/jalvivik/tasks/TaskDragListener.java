/*
 * Handles drag events over the task list to scroll it automatically and to show or hide the
 * adapter's blank placeholder view. The adapter keeps scrollDirection (-1 up, 1 down, 0 none) and
 * dragActive. scrollDirection is reset when the drag starts, ends, drops or leaves, and dragActive
 * is cleared when the drag leaves. The drop itself is reported as not consumed here.
 */
package org.jalvivik.tasks;

import android.view.DragEvent;
import android.view.View;

class TaskDragListener implements View.OnDragListener
{
   final TaskAdapter adapter;

   TaskDragListener(TaskAdapter adapter)
   {
      this.adapter = adapter;
   }

   @Override
   public boolean onDrag(View v, DragEvent event)
   {
      boolean handled = false;

      switch (event.getAction())
      {
      case DragEvent.ACTION_DRAG_STARTED:
         adapter.scrollDirection = 0;
         // Both paths return true. A task drag whose dragMode is not 1 stops here; any other drag
         // falls through to the ended case, which also resets scrolling.
         if (adapter.isTaskDrag(event) && adapter.dragMode != 1)
         {
            handled = true;
            break;
         }
         // fall through
      case DragEvent.ACTION_DRAG_ENDED:
         adapter.scrollDirection = 0;
         handled = true;
         break;

      // The edge band is scrollEdgeHeight pixels tall at the top and at the bottom.
      case DragEvent.ACTION_DRAG_LOCATION:
         // scroll the list while the drag is near its top or bottom edge
         if (event.getY() < adapter.scrollEdgeHeight)
         {
            // A scroll starts only when the direction changes, so staying inside the band does not
            // restart it on each location event; with scrollEdgeHeight 40, y 10 scrolls up by one
            // position once.
            if (adapter.scrollDirection != -1)
            {
               adapter.scrollDirection = -1;
               adapter.listView.smoothScrollByOffset(adapter.scrollDirection);
            }
            handled = true;
         }
         else if (v.getHeight() - event.getY() < adapter.scrollEdgeHeight)
         {
            if (adapter.scrollDirection != 1)
            {
               adapter.scrollDirection = 1;
               adapter.listView.smoothScrollByOffset(adapter.scrollDirection);
            }
            handled = true;
         }
         else
         {
            // Leaving the bands resets the direction, so coming back to an edge starts a new
            // scroll.
            adapter.scrollDirection = 0;
            handled = true;
         }

         break;

      case DragEvent.ACTION_DROP:
         adapter.scrollDirection = 0;
         // Returning false reports the drop as not consumed by this listener.
         handled = false;
         break;

      case DragEvent.ACTION_DRAG_ENTERED:
         adapter.dragActive = true;
         // Visibility is changed only when it differs from the wanted state.
         if (adapter.blankView != null && adapter.blankView.getVisibility() != View.VISIBLE)
         {
            adapter.blankView.setVisibility(View.VISIBLE);
         }
         handled = true;
         break;

      case DragEvent.ACTION_DRAG_EXITED:
         adapter.scrollDirection = 0;
         adapter.dragActive = false;
         if (adapter.blankView != null && adapter.blankView.getVisibility() != View.GONE)
         {
            adapter.blankView.setVisibility(View.GONE);
         }
         handled = true;
         break;
      }

      return handled;
   }
}
