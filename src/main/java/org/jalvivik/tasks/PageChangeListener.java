/*
 * Callback interface that receives the index of a newly selected page.
 */
package org.jalvivik.tasks;

public interface PageChangeListener
{
	void onPageSelected(int page);
}
