package org.jalvivik.tasks;

/**
 * Selects page 0 when scrolled right of edgeThresholds[0] and a listener is set.
 */
class PageScrollRightRunnable implements Runnable
{
	final PageScrollView activity;

	PageScrollRightRunnable(PageScrollView pager)
	{
		activity = pager;
	}

	@Override
	public void run()
	{
		if (activity.getScrollX() > activity.edgeThresholds[0] && activity.pageListener != null)
			activity.pageListener.onPageSelected(0);
	}
}
