package org.jalvivik.tasks;

/**
 * Selects page 1 when scrolled left of edgeThresholds[0] and a listener is set.
 */
class PageScrollLeftRunnable implements Runnable
{
	final PageScrollView activity;

	PageScrollLeftRunnable(PageScrollView pager)
	{
		activity = pager;
	}

	@Override
	public void run()
	{
		if (activity.getScrollX() < activity.edgeThresholds[0] && activity.pageListener != null)
			activity.pageListener.onPageSelected(1);
	}
}
