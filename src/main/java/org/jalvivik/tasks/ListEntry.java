/*
 * Agenda row built by TaskAgendaAdapter that, for task rows, derives a schedule text and a parent
 * label from the task's fields.
 */
package org.jalvivik.tasks;

import android.text.format.DateUtils;

import org.jalvivik.tasks.data.Task;
import unnamed.RecurrenceRule;

public class ListEntry
{
	final TaskAgendaAdapter owner;
	public int type;
	public String text;
	public String detailText;
	public Object data;

	public ListEntry(TaskAgendaAdapter taskAgendaAdapter, int listType, Object obj)
	{
		owner = taskAgendaAdapter;
		type = listType;
		data = obj;

		// type 0 entries carry a Task
		if (type == 0) {
			Task task = (Task) data;
			// Text starts empty only when something will be appended; otherwise it stays null.
			// Starting from an empty string matters, because appending to null would produce a
			// leading "null".
			if (task.hasDue() || task.rrule != null) {
				text = new String();
			}
			if (task.rrule != null) {
				RecurrenceRule rrule = new RecurrenceRule();
				rrule.parse(task.rrule);
				// A recurring task shows the rule's description, then its abbreviated due date
				// formatted in UTC, for example a weekly rule followed by the date.
				text += com.android.calendar.RepeatRuleText.describe(owner.context.getResources(), rrule) + ", "
						+ com.android.calendar.CalendarPreferences.formatDateRange(owner.context, task.due, task.due,
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_UTC);
				// Lag text is only added for an overdue task that is still open, and only when the
				// adapter can describe it, meaning the result is not null.
				if (task.due < System.currentTimeMillis() && !task.isCompleted()) {
					String times = TaskAgendaAdapter.describeLaggedTimes(task.rrule, task.due,
							owner.context);
					if (times != null) {
						text += ", " + times;
					}
				}
			} else if (task.hasDue()) {
				text += owner.dueTimeLabel
						+ com.android.calendar.CalendarPreferences.formatDateRange(owner.context, task.due,
						task.due, DateUtils.FORMAT_UTC);
			}
			// A subtask also gets a detail line with the parent label followed by the parent's
			// title.
			if (!task.parent.isRoot()) {
				detailText = owner.parentLabel + task.parent.title;
			}
		}
	}
}
