package org.jalvivik.tasks;

class SearchQueryListener implements TextResultListener
{

	final TasksFragment owner;

	SearchQueryListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onTextResult(String o)
	{
		// The received text is passed to the fragment for sharing.
		owner.shareText(o);
	}
}
