/*
 * Checks Task.nextRecurrence, which takes a rule, a completion day as a Julian day and the current
 * due in UTC milliseconds and returns the next due. It also checks the rule parsing, editing and
 * expansion that ending a repeat at a set time relies on.
 */
package org.jalvivik.tasks.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.InvalidRecurrenceException;
import unnamed.RecurrenceExpander;
import unnamed.RecurrenceRule;
import unnamed.RecurrenceSpec;

/** The next due of a repeating task, and the rule edits and expansions the screens use. */
@RunWith(RobolectricTestRunner.class)
public class RecurrenceTest {
	static final long DAY = 86400000L;
	static final long TUE = 1765843200000L; // 2025-12-16 00:00 UTC
	static final int THU = 2461028; // Julian day of 2025-12-18

	@Test
	public void nextDueFromTheGivenDay() {
		assertEquals("the same day counts", TUE + 2 * DAY, Task.nextRecurrence("FREQ=DAILY", THU, TUE));
		// The due here falls on the completion day itself, so the next occurrence is the day
		// after.
		assertEquals("due today: the next day", TUE + 3 * DAY, Task.nextRecurrence("FREQ=DAILY", THU, TUE + 2 * DAY));
		assertEquals(TUE + 7 * DAY, Task.nextRecurrence("FREQ=WEEKLY", THU, TUE));
		// After the completion day, two days past TUE, the first Monday or Tuesday is the Monday
		// six days after TUE.
		assertEquals(TUE + 6 * DAY, Task.nextRecurrence("FREQ=WEEKLY;BYDAY=MO,TU", THU, TUE));
		// The expected value is TUE plus 365 days, the next yearly occurrence.
		assertEquals("found in a wider window", 1797379200000L, Task.nextRecurrence("FREQ=YEARLY", THU, TUE));
		// COUNT=2 yields only TUE and the day after, both before the completion day, so there is
		// no next occurrence.
		assertEquals("ended: due unchanged", TUE, Task.nextRecurrence("FREQ=DAILY;COUNT=2", THU, TUE));
		assertEquals("invalid: due unchanged", TUE, Task.nextRecurrence("FREQ=NEVER", THU, TUE));
	}

	@Test
	public void endRepeatingKeepsOccurrencesUpToUntil() throws Exception {
		RecurrenceRule rule = new RecurrenceRule();
		rule.parse("FREQ=DAILY;COUNT=10");
		assertEquals(10, rule.count);
		rule.count = 0;
		rule.until = "20251218T093000"; // the local time the popup writes
		assertEquals("FREQ=DAILY;UNTIL=20251218T093000", rule.toString());
		Time start = new Time(Time.TIMEZONE_UTC);
		start.set(TUE);
		long[] all = new RecurrenceExpander().expand(start, new RecurrenceSpec(rule.toString(), null, null, null), TUE, TUE + 30 * DAY);
		// Daily from TUE at midnight, up to 09:30 two days later, gives TUE, TUE + DAY and TUE + 2
		// * DAY.
		assertEquals(3, all.length);
		assertEquals(TUE + 2 * DAY, all[2]);
		// The range starts one millisecond after TUE, so TUE itself drops out and only the
		// occurrence one day later, on the until day, is left.
		long[] lagged = new RecurrenceExpander().expand(start, new RecurrenceSpec("FREQ=DAILY;UNTIL=20251217", null, null, null), TUE + 1, TUE + 9 * DAY);
		assertEquals("from the range start, to the until date", 1, lagged.length);
		try {
			// A rule without FREQ is rejected.
			rule.parse("COUNT=3");
			fail();
		} catch (InvalidRecurrenceException expected) {
		}
	}
}
