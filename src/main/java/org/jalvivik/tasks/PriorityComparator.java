/*
 * Orders tasks by their highest priority, highest first; getMaxPriority comes from Task.
 */
package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class PriorityComparator implements Comparator
{

	final TaskAgendaAdapter owner;

	PriorityComparator(TaskAgendaAdapter taskAgendaAdapter)
	{
		this.owner = taskAgendaAdapter;
	}

	public int comparePriority(Task left, Task right)
	{
		// Example: maximum priorities of 3 on the right and 1 on the left give 3 - 1 = 2, so the
		// right task comes first.
		return right.getMaxPriority() - left.getMaxPriority();
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return comparePriority((Task) lhs, (Task) rhs);
	}
}
