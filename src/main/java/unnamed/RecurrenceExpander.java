package unnamed;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.TimeZone;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

/** Expands a recurrence set from its start over a range of time. */
public class RecurrenceExpander {
	/**
	 * The occurrences from rangeStart (inclusive) to rangeEnd (exclusive), sorted. An UNTIL
	 * without a zone (or a date) is taken in the start's zone (at the end of that date).
	 */
	public long[] expand(Time dtStart, RecurrenceSpec set, long rangeStart, long rangeEnd) throws RecurrenceException {
		ArrayList<Long> found = new ArrayList<Long>();
		try {
			org.dmfs.rfc5545.recur.RecurrenceRule rule = RecurrenceRule.parseRule(set.rrule);
			TimeZone zone = TimeZone.getTimeZone(dtStart.timezone);
			DateTime until = rule.getUntil();
			if (until != null && until.isAllDay())
				rule.setUntil(new DateTime(zone, until.getYear(), until.getMonth(), until.getDayOfMonth(), 23, 59, 59));
			else if (until != null && until.isFloating())
				rule.setUntil(until.swapTimeZone(zone));
			RecurrenceRuleIterator it = rule.iterator(new DateTime(zone, dtStart.toMillis(false)));
			it.fastForward(rangeStart);
			while (it.hasNext()) {
				long time = it.nextMillis();
				if (time >= rangeEnd)
					break;
				found.add(time);
			}
		} catch (RuntimeException e) {
			throw new RecurrenceException(e);
		}
		long[] dates = new long[found.size()];
		for (int i = 0; i < dates.length; i++)
			dates[i] = found.get(i);
		return dates;
	}
}
