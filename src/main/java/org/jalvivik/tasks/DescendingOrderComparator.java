/*
 * Orders tasks by tree depth, deepest first, so that children sort before their ancestors.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class DescendingOrderComparator implements Comparator
{
	final BulkDeleteListener owner;

	DescendingOrderComparator(BulkDeleteListener bulkDeleteListener)
	{
		this.owner = bulkDeleteListener;
	}

	/**
	 * Example: a task at depth 3 against one at depth 1 gives 1 - 3 = -2, so the depth-3 task
	 * comes first.
	 */
	public int compareOrder(Task left, Task right)
	{
		return right.depth - left.depth;
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareOrder((Task) lhs, (Task) rhs);
	}
}
