/*
 * Sorts agenda entries by due time minus priority in ascending order, so among tasks due at the
 * same moment the higher priority comes first.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class DueDateComparator implements Comparator
{
	final TaskAgendaAdapter owner;
	/**
	 * Scratch values, overwritten on every comparison.
	 */
	long first;
	long second;
	long maxValue;
	long minValue;

	DueDateComparator(TaskAgendaAdapter taskAgendaAdapter)
	{
		this.owner = taskAgendaAdapter;
		maxValue = (long) Integer.MAX_VALUE;
		minValue = (long) Integer.MIN_VALUE;
	}

	public int compareDueDate(ListEntry leftLE, ListEntry rightLE)
	{
		Task left = (Task) leftLE.data;
		Task right = (Task) rightLE.data;
		// Example: due 1000 and priority 2 gives a key of 998, which sorts ahead of due 1000 and
		// priority 0.
		first = left.due - left.priority;
		second = right.due - right.priority;
		// The difference of two millisecond times can exceed the int range, which is about 24.8
		// days, so it is clamped instead of cast and can't wrap to the wrong sign.
		return first - second > maxValue ? Integer.MAX_VALUE : first - second < minValue ? Integer.MIN_VALUE : (int) (first - second);
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareDueDate((ListEntry) lhs, (ListEntry) rhs);
	}
}
