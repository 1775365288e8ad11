/*
 * A Comparator over ListEntry rows whose data is a Task, ordered by completedTime. compare only
 * casts its arguments and delegates. The difference is taken in long, so it cannot overflow, and
 * then it is clamped into int. The fields are scratch values, overwritten on every comparison.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class CompletedTimeComparator implements Comparator
{
	final TaskAgendaAdapter owner;
	long first;
	long second;
	long maxValue;
	long minValue;

	CompletedTimeComparator(TaskAgendaAdapter taskAgendaAdapter)
	{
		this.owner = taskAgendaAdapter;
		// These are the int bounds used to clamp the long difference. For example, a gap of
		// 3,000,000,000 gets a clamped value instead of a wrapped one.
		maxValue = (long) Integer.MAX_VALUE;
		minValue = (long) Integer.MIN_VALUE;
	}

	public int compareCompletedTime(ListEntry leftObj, ListEntry rightObj)
	{
		// Entries whose data is not a Task throw ClassCastException here.
		first = ((Task) leftObj.data).completedTime;
		second = ((Task) rightObj.data).completedTime;
		// Descending by completedTime with swapped clamps, so the most recently completed sorts
		// first; e.g. 50 vs 20 gives -30.
		return first - second > maxValue ? Integer.MIN_VALUE : first - second < minValue ? Integer.MAX_VALUE : (int) (second - first);
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareCompletedTime((ListEntry) lhs, (ListEntry) rhs);
	}
}
