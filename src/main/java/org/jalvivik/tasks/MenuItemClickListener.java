/*
 * Gives a menu item's action view a click handler that passes the fixed menu item to the header
 * controller, as if the item itself were chosen.
 */
package org.jalvivik.tasks;

import android.view.MenuItem;
import android.view.View;

class MenuItemClickListener implements View.OnClickListener
{
	final TasksFragment owner;
	private final MenuItem menuItem;

	MenuItemClickListener(TasksFragment fragment, MenuItem menuItem)
	{
		this.owner = fragment;
		this.menuItem = menuItem;
	}

	@Override
	public void onClick(View v)
	{
		owner.headerController.onMenuItemSelected(menuItem);
	}
}
