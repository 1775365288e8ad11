/*
 * Deferred check that reports page 1 as selected when the pager's horizontal scroll is below its
 * first edge threshold.
 */
package org.jalvivik.tasks;

class PageScrollLeftRunnable implements Runnable
{
	final PageScrollView pager;

	PageScrollLeftRunnable(PageScrollView pager)
	{
		this.pager = pager;
	}

	@Override
	public void run()
	{
		if (pager.getScrollX() < pager.edgeThresholds[0] && pager.pageListener != null)
			pager.pageListener.onPageSelected(1);
	}
}
