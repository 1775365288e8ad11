package org.jalvivik.tasks;

class FilterQueryListener implements TextResultListener
{

	final TasksFragment owner;

	FilterQueryListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onTextResult(String o)
	{
		// Handled the same as a search result: the text is shared.
		owner.shareText(o);
	}

}
