/*
 * Opens a NewListDialog built from the fragment, its inflater and its task lists each time the
 * attached view is clicked.
 */
package org.jalvivik.tasks;

import android.view.View;

import org.jalvivik.tasks.utils.NewListDialog;

class ListOptionsClickListener implements View.OnClickListener
{
   final TasksFragment fragment;

   ListOptionsClickListener(TasksFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v)
   {
      new NewListDialog(fragment, fragment.inflater, fragment.taskLists);
   }
}
