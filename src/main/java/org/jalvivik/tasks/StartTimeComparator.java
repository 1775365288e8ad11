/*
 * Sorts tasks in ascending order of their sortKey field, clamping the long difference to the int
 * range so gaps beyond it keep the right sign.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class StartTimeComparator implements Comparator
{
	final TaskAgendaAdapter owner;
	long first;
	long second;
	long maxValue;
	long minValue;

	StartTimeComparator(TaskAgendaAdapter taskAgendaAdapter)
	{
		this.owner = taskAgendaAdapter;
		maxValue = (long) Integer.MAX_VALUE;
		minValue = (long) Integer.MIN_VALUE;
	}

	public int compareStartTime(Task left, Task right)
	{
		// Each comparison overwrites these fields.
		first = left.sortKey;
		second = right.sortKey;
		return first - second > maxValue ? Integer.MAX_VALUE : first - second < minValue ? Integer.MIN_VALUE : (int) (first - second);
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareStartTime((Task) lhs, (Task) rhs);
	}
}
