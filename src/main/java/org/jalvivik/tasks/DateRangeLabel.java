/*
 * Header for a date group in the agenda, holding the group's timestamp, a title and a relative day
 * text, both formatted by the owning adapter.
 */
package org.jalvivik.tasks;

import android.text.format.DateUtils;

public class DateRangeLabel
{
	public long timestamp;
	public String title;
	public String timeText;
	final TaskAgendaAdapter owner;



	public DateRangeLabel(TaskAgendaAdapter taskAgendaAdapter, long timeMill)
	{
		owner = taskAgendaAdapter;
		timestamp = timeMill;
		// Long.MAX_VALUE marks the group of tasks with no due date: it gets the no-due label and
		// an empty time text.
		if (timestamp == Long.MAX_VALUE) {
			title = owner.noDueLabel;
			timeText = new String();
		} else {
			owner.textBuffer.setLength(0);
			timeText = owner.formatDayLabel(timestamp, owner.todayJulian, owner.context);
			owner.textBuffer.setLength(0);
			title = DateUtils.formatDateRange(owner.context, timestamp, timestamp, owner.titleDateFlags);
		}
	}

}
