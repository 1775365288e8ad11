/*
 * Sorts agenda entries by last update time, newest first.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class ModifiedTimeComparator implements Comparator
{
	final TaskAgendaAdapter owner;
	long first;
	long second;
	long maxValue;
	long minValue;

	ModifiedTimeComparator(TaskAgendaAdapter taskAgendaAdapter)
	{
		this.owner = taskAgendaAdapter;
		maxValue = (long) Integer.MAX_VALUE;
		minValue = (long) Integer.MIN_VALUE;
	}

	public int compareModifiedTime(ListEntry leftObj, ListEntry rightObj)
	{
		first = ((Task) leftObj.data).updatedTime;
		second = ((Task) rightObj.data).updatedTime;
		// The reversed subtraction makes the order descending. Large gaps are clamped with the
		// signs swapped to match. Example: 2000 against 1000 gives -1000, so the entry updated at
		// 2000 comes first.
		return first - second > maxValue ? Integer.MIN_VALUE : first - second < minValue ? Integer.MAX_VALUE : (int) (second - first);
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareModifiedTime((ListEntry) lhs, (ListEntry) rhs);
	}
}
