/*
 * Turns a click in the side panel into a new list selection: a list row selects that list, a sort
 * row changes the sort mode, and any other row reapplies the current values.
 */
package org.jalvivik.tasks;

import android.view.View;
import android.widget.AdapterView;

import org.jalvivik.tasks.data.TaskList;

class ItemClickHandler implements AdapterView.OnItemClickListener
{
	final TasksFragment owner;

	ItemClickHandler(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TaskList newList = owner.currentList;
		int newSortMode = owner.sortMode;
		int allListState = owner.allListState;
		if (owner.listAdapter.isItemView(view)) {
			// In selection mode, a tap on a list row acts like a long press, toggling that row's
			// selection instead of switching lists.
			if (owner.inSelectionMode) {
				owner.itemLongClickListener.onItemLongClick(parent, view, position, id);
				return;
			} else {
				newList = owner.listAdapter.itemOf(view);
				// Choosing a single list sets the list state to 1.
				allListState = 1;
			}
		} else if (owner.sortAdapter.isSortItemView(view)) {
			newSortMode = owner.sortAdapter.getSortItem(view);
		}

		// It is reached for sort rows and for rows of neither kind too, and always passes the
		// list, list state and sort mode held at this point.
		owner.selectList(newList, allListState, newSortMode);
	}
}
