/*
 * Deferred check that reports page 0 as selected when the pager's horizontal scroll is beyond its
 * first edge threshold.
 */
package org.jalvivik.tasks;

class PageScrollRightRunnable implements Runnable
{
	final PageScrollView pager;

	PageScrollRightRunnable(PageScrollView pager)
	{
		this.pager = pager;
	}

	@Override
	public void run()
	{
		if (pager.getScrollX() > pager.edgeThresholds[0] && pager.pageListener != null)
			pager.pageListener.onPageSelected(0);
	}
}
