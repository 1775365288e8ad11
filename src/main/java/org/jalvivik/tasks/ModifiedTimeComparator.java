package org.jalvivik.tasks;

import org.jalvivik.tasks.data.Task;

import java.util.Comparator;

class ModifiedTimeComparator implements Comparator
{

	final TaskAgendaAdapter owner;

	ModifiedTimeComparator(TaskAgendaAdapter taskAgendaAdapter)
	{
		this.owner = taskAgendaAdapter;
	}

	public int compareModified(Task left, Task right)
	{
		// Higher getMaxPriority() sorts first, e.g. 3 before 1.
		return right.getMaxPriority() - left.getMaxPriority();
	}

	@Override
	public int compare(Object lhs, Object rhs)
	{
		return compareModified((Task) lhs, (Task) rhs);
	}
}
