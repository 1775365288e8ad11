package org.jalvivik.tasks;

import android.view.View;

/**
 * A click on the tasks screen's toast bar dismisses it.
 */
class ToastBarListener implements View.OnClickListener
{
	final TasksFragment fragment;

	ToastBarListener(TasksFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.dismissToast();
	}
}
