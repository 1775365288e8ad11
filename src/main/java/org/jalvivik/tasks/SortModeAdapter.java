/*
 * Supplies a list of sort-mode labels from the ay_sort_mode string array, one SortModeItem per
 * entry, whose mode is the entry's index. getView reuses or inflates a TextView row and keeps the
 * item and label in a SortModeViewHolder tag. It then uses sortMode to decide whether the row is
 * enabled, and selectedMode to decide whether it is activated and drawn in white. setSortMode and
 * setSelectedMode redraw only when the value really changes. isSortItemView and getSortItem map a
 * row back to its mode through the tag.
 */
package org.jalvivik.tasks;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;

public class SortModeAdapter extends ArrayAdapter<SortModeItem> implements View.OnClickListener
{
   /**
    * Static, so all instances share it; each constructor clears and refills it, which replaces the
    * items any earlier adapter shows.
    */
   private static final ArrayList<SortModeItem> items  = new ArrayList<SortModeItem>();
   private LayoutInflater                       inflater;
   private ColorStateList                       textColors;
   private int                                  sortMode;
   private int                                  selectedMode;

   public SortModeAdapter(TasksFragment fragment, LayoutInflater inflater, ColorStateList textColors)
   {
      super(fragment.getActivity(), R.layout.ay_list_item, items);
      this.inflater = inflater;
      this.textColors = textColors;

      // Clearing first keeps the shared list from collecting duplicate labels each time an adapter
      // is built.
      items.clear();

      String[] stringArray = fragment.getActivity().getResources().getStringArray(R.array.ay_sort_mode);

      for (int i = 0; i < stringArray.length; i++)
      {
         // The mode is the array index, so the first label gets mode 0, the second mode 1, and so
         // on.
         items.add(new SortModeItem(stringArray[i], i));
      }

      fragment.onAdapterItemSelected(this, 3);
   }

   private View createItemView()
   {
      View view = inflater.inflate(R.layout.ay_list_item, null);
      // The holder stored as the tag is how isSortItemView and getSortItem later recognise a sort
      // row.
      view.setTag(new SortModeViewHolder(this, view));
      view.setOnClickListener(this);
      return view;
   }

   public void setSortMode(int sortMode)
   {
      if (this.sortMode != sortMode)
      {
         this.sortMode = sortMode;
         notifyDataSetChanged();
      }
   }

   public boolean isSortItemView(View view)
   {
      Object tag = view.getTag();
      return tag instanceof SortModeViewHolder;
   }

   public int getSortItem(View view)
   {
      // Precondition: the view carries a SortModeViewHolder tag, as isSortItemView checks; with
      // any other tag the cast or the field access fails.
      SortModeViewHolder holder = (SortModeViewHolder) view.getTag();
      return holder.item.mode;
   }

   public void setSelectedMode(int selectedMode)
   {
      if (this.selectedMode != selectedMode)
      {
         this.selectedMode = selectedMode;
         notifyDataSetChanged();
      }
   }

   public View getView(int position, View convertView, ViewGroup parent)
   {
      SortModeItem item = items.get(position);

      View view;

      if (convertView == null)
      {
         view = createItemView();
      }
      else
      {
         view = convertView;
      }

      // Relies on convertView having come from createItemView, which set this tag.
      SortModeViewHolder holder = (SortModeViewHolder) view.getTag();
      // Rebinding the item on every call keeps getSortItem correct for a recycled row.
      holder.item = item;
      holder.label.setText(item.text);

      // Example: with sortMode 0, a row of mode 3 is disabled and a row of mode 4 is enabled. With
      // sortMode 1 every row is enabled. With any other value, such as 2, every row is disabled.
      // Because the field starts at 0, the restricted set applies until setSortMode changes it.
      boolean clickable;

      // In sort mode 0 only some entries are enabled, in mode 1 all of them
      if (sortMode == 0)
      {
         clickable = false;
         if (item.mode == 1 || //
               item.mode == 5 || //
               item.mode == 4 || //
               item.mode == 6 || //
               item.mode == 2)
         {
            clickable = true;
         }
      }
      else if (sortMode == 1)
      {
         clickable = true;
      }
      else
      {
         clickable = false;
      }

      view.setClickable(!clickable);
      view.setEnabled(clickable);
      // The selected row is activated even when it is disabled.
      view.setActivated(item.mode == selectedMode);

      // White text is used only for a row that is both selected and enabled; with sortMode 0 and
      // mode 3 selected, that row keeps the normal colors.
      if (item.mode == selectedMode && clickable)
      {
         ((TextView) view).setTextColor(Color.WHITE);
      }
      else
      {
         ((TextView) view).setTextColor(textColors);
      }

      return view;
   }

   @Override
   public void onClick(View v)
   {

   }
}
