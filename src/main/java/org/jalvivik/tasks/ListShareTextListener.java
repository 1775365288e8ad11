package org.jalvivik.tasks;

class ListShareTextListener implements TextResultListener
{

	final TasksFragment owner;

	ListShareTextListener(TasksFragment fragment)
	{
		this.owner = fragment;
	}

	@Override
	public void onTextResult(String o)
	{
		// Handled the same as for shared tasks: the text is shared.
		owner.shareText(o);
	}

}
