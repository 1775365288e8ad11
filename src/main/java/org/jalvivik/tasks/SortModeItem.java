package org.jalvivik.tasks;

/**
 * One row of the side panel's sort modes: its label and the sort mode it selects.
 */
class SortModeItem
{
	final String text;
	final int mode;

	SortModeItem(String text, int mode)
	{
		this.text = text;
		this.mode = mode;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
