/*
 * Holds the label of a sort-mode row, which is the row view itself, and the item the row currently
 * shows.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.widget.TextView;

class SortModeViewHolder
{
   final SortModeAdapter adapter;
   TextView              label;
   SortModeItem          item;

   public SortModeViewHolder(SortModeAdapter adapter, View root)
   {
      this.adapter = adapter;
      label = (TextView) root;
   }
}
