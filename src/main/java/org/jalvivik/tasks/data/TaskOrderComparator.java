/*
 * Orders task lists by ascending order value; Integer.compare avoids the overflow that subtraction
 * would hit with orders spread near the int limits.
 */
package org.jalvivik.tasks.data;

import java.util.Comparator;

class TaskOrderComparator implements Comparator {
	final TaskAccount account;
	TaskOrderComparator(TaskAccount context) {
		account = context;
	}
	public int compareOrder(TaskList lhs, TaskList rhs) {
		return Integer.compare(lhs.order, rhs.order);
	}
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareOrder((TaskList) lhs, (TaskList) rhs);
	}
}
