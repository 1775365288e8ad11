/*
 * Handles drags over task-list rows. A drag either reorders a list row or drops a task onto a
 * list. At ACTION_DRAG_STARTED, onDrag tries handleReorder first and then handleDrop, and stores
 * the result in reorderActive or dropActive; each later event of that drag goes only to that
 * handler. A reorder moves the adapter's dragRow within adapter.rows as the pointer nears the
 * placeholder edges. A drop stores the task's own list id in disabledId and hands the task to
 * orderListener.onTaskDropped.
 */
package org.jalvivik.tasks;

import android.view.DragEvent;
import android.view.View;

import org.jalvivik.tasks.data.Task;
import org.jalvivik.tasks.data.TaskList;

class TaskListDragListener implements View.OnDragListener
{
   final TaskListAdapter adapter;
   /**
    * Both flags are set for each drag at ACTION_DRAG_STARTED, and they are never both true.
    */
   private boolean       reorderActive;
   private boolean       dropActive;

   TaskListDragListener(TaskListAdapter adapter)
   {
      this.adapter = adapter;
   }

   public boolean handleReorder(View view, DragEvent event)
   {
      boolean handled = false;

      switch (event.getAction())
      {
      case DragEvent.ACTION_DRAG_STARTED:
      {
         // Precondition: the row's tag is a holder whose item value is a TaskList. Only a
         // TaskListItem dragged within this row's group is accepted, so rows of other groups
         // ignore the reorder.
         TaskListItemViewHolder holder = (TaskListItemViewHolder) view.getTag();
         TaskList selected = ((TaskList) holder.item.value);

         // don't touch unless we are performing a re-order
         if (event.getLocalState() instanceof TaskListItem && adapter.draggedItem.group == selected.group)
         {
            handled = true;
         }
      }
         break;

      case DragEvent.ACTION_DRAG_LOCATION:
      {
         // Throttle reordering
         if (System.currentTimeMillis() - adapter.lastDropTime < 50)
         {
            // Events within 50 ms of lastDropTime are consumed without moving rows; an event 30 ms
            // later is skipped.
            handled = true;
         }
         else
         {
            // When not moving down and the pointer is in the lowest blankView-height of this row,
            // the dragged row is reinserted right after this row. In a 100 pixel row with a 40
            // pixel placeholder, that means y above 60.
            if (!adapter.movingDown && event.getY() > view.getHeight() - adapter.blankView.getHeight())
            {
               TaskListItemViewHolder holder = (TaskListItemViewHolder) view.getTag();
               TaskListItem targetItem = holder.item;
               int index = adapter.rows.indexOf(adapter.dragRow);
               // The dragged row is removed before the target is looked up, so newIndex is
               // measured in the list without it.
               adapter.rows.remove(index);
               int newIndex = adapter.rows.indexOf(targetItem);
               adapter.rows.add(newIndex + 1, adapter.dragRow);

               // Redraws the rows in their new order.
               adapter.notifyDataSetChanged();
            }
            else if (adapter.movingDown && event.getY() < adapter.blankView.getHeight())
            {
               int index = adapter.rows.indexOf(adapter.dragRow);
               adapter.rows.remove(index);
               TaskListItemViewHolder holder = (TaskListItemViewHolder) view.getTag();
               TaskListItem targetItem = holder.item;
               int newIndex = adapter.rows.indexOf(targetItem);
               adapter.rows.add(newIndex, adapter.dragRow);
               adapter.notifyDataSetChanged();
            }

            handled = true;
         }
      }
         break;

      case DragEvent.ACTION_DROP:
         // The placeholder commits the re-order at ACTION_DRAG_ENDED
         handled = true;
         break;
      }

      return handled;
   }

   public boolean handleDrop(View view, DragEvent event)
   {
      boolean handled = false;

      switch (event.getAction())
      {
      case DragEvent.ACTION_DRAG_STARTED:
         // Only a drag carrying a Task takes the drop role, and the task's own list id becomes
         // disabledId.
         if (event.getLocalState() instanceof Task)
         {
            Task task = (Task) event.getLocalState();
            adapter.disabledId = task.tasklist.taskListId;
            adapter.notifyDataSetChanged();
            handled = true;
         }
         break;

      case DragEvent.ACTION_DRAG_ENTERED:
         // Highlight view as target
         if (!view.isActivated())
         {
            view.setActivated(true);
         }
         handled = true;
         break;

      case DragEvent.ACTION_DRAG_EXITED:
         // Undo highlight
         TaskListItemViewHolder exitHolder = (TaskListItemViewHolder) view.getTag();
         TaskList exitList = (TaskList) exitHolder.item.value;
         // Activation goes back to whether this row is the selected list, so leaving a row does
         // not clear the selection highlight.
         view.setActivated(adapter.selectedId == exitList.taskListId);
         handled = true;
         break;

      case DragEvent.ACTION_DROP:
         TaskListItemViewHolder dropHolder = (TaskListItemViewHolder) view.getTag();
         TaskList dropList = (TaskList) dropHolder.item.value;
         // The cast holds because the drop role is taken only when the drag's local state was a
         // Task.
         adapter.orderListener.onTaskDropped(dropList, (Task) event.getLocalState());
         handled = true;
         break;

      case DragEvent.ACTION_DRAG_ENDED:
         // Unsets DROP STARTED state and re-selects active
         adapter.disabledId = -1L;
         adapter.setSelectedId(adapter.selectedId);
         handled = false;
         break;
      }

      return handled;
   }

   @Override
   public boolean onDrag(View v, DragEvent event)
   {
      // Starts true so a STARTED event that either handler accepted returns true.
      boolean handled = true;

      // Resolve lifecycle of DRAG, REORDER is first.
      switch (event.getAction())
      {
      case DragEvent.ACTION_DRAG_STARTED:
         reorderActive = false;
         dropActive = false;
         if (handleReorder(v, event))
         {
            reorderActive = true;
            break;
         }
         // handleDrop is tried only after handleReorder has refused the drag.
         if (handleDrop(v, event))
         {
            dropActive = true;
            break;
         }
         // fall through
      default:
         // Handle drag event with either reorderActive or dropActive
         handled = reorderActive ? handleReorder(v, event) : (dropActive ? handleDrop(v, event) : false);
         break;
      }

      return handled;
   }
};
