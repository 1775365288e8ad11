/*
 * Robolectric tests for CalendarQueryManager's dispatch by type mask, the round trip of
 * CalendarPreferences values, the day computed in the default time zone, and
 * ColorPalette.buildInSelection. Every test uses the Robolectric application as its context.
 */
package com.android.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.jalvivik.tasks.utils.ColorPalette;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the core classes: dispatch by mask, preferences, time zone and day, selections. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns mask as its supported types, so the manager can filter by it, and records each event
	 * it receives.
	 */
	static class Recorder implements CalendarQueryListener {
		final long mask;
		final ArrayList<CalendarQuery> got = new ArrayList<CalendarQuery>();

		Recorder(long mask) {
			this.mask = mask;
		}

		@Override
		public long getSupportedEventTypes() {
			return mask;
		}

		@Override
		public void onCalendarEvent(CalendarQuery event) {
			got.add(event);
		}
	}

	@Test
	public void dispatchesEachEventToTheListenersWhoseMaskHoldsItsType() {
		CalendarQueryManager bus = CalendarQueryManager.getInstance(app);
		assertSame(bus, CalendarQueryManager.getInstance(app));
		// day takes types 32 and 128, and host takes types 1 and 64. Each send reaches only the
		// listeners whose mask has that type's bit.
		Recorder day = new Recorder(32L | 128L);
		Recorder host = new Recorder(1L | 64L);
		bus.registerListener(day);
		bus.registerListener(host);
		Time start = new Time();
		start.set(1000000L);
		bus.sendEvent(this, 32L, start, null, -1L, 2);
		// Type 1 reaches only host. The test expects the selected time to be the start (5000) and
		// extraLong to stay 16.
		bus.sendEventRelatedEventWithExtra(this, 1L, 7L, 5000L, 9000L, 0, 0, 16L, -1L);
		// After this, type 128 reaches no one: day is unregistered and host's mask lacks that bit,
		// so each recorder holds exactly one event.
		bus.unregisterListener(day);
		bus.sendEvent(this, 128L, null, null, 0L, 0);
		assertEquals(1, day.got.size());
		assertEquals(2, day.got.get(0).viewType);
		assertSame(start, day.got.get(0).selectedTime);
		assertEquals(1, host.got.size());
		CalendarQuery create = host.got.get(0);
		assertEquals(7L, create.id);
		assertEquals(5000L, create.startTime.toMillis(false));
		assertEquals(9000L, create.endTime.toMillis(false));
		assertEquals(5000L, create.selectedTime.toMillis(false));
		assertEquals(16L, create.extraLong);
		// buildExtraLong(0, true) gives 16, the same value passed in explicitly above.
		assertEquals(16L, CalendarQuery.buildExtraLong(0, true));
	}

	@Test
	public void preferencesRoundTripInTheTypeTheirWritersUse() {
		CalendarPreferences.setIntPreference(app, "preference_ay_sort_mode", 3);
		CalendarPreferences.setLongPreference(app, "preference_ay_showing_task_list", 42L);
		CalendarPreferences.setBooleanPreference(app, "preferences_ay_expaned_all_day", true);
		assertEquals(3, CalendarPreferences.getIntPreference(app, "preference_ay_sort_mode", 0));
		assertEquals(42L, CalendarPreferences.getLongPreference(app, "preference_ay_showing_task_list", 1L));
		assertTrue(CalendarPreferences.getBooleanPreference(app, "preferences_ay_expaned_all_day", false));
		// A key that was never written returns the given default, 5.
		assertEquals(5, CalendarPreferences.getIntPreference(app, "preference_ay_sort_mode_all_list", 5));
	}

	@Test
	public void todaysJulianDayIsTakenInTheAppTimeZone() {
		// A zone far east of UTC makes the local day differ from the UTC day for much of each day,
		// so the test can tell which zone the calculation uses.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		assertEquals("Pacific/Kiritimati", CalendarPreferences.getTimeZone(app, null));
		long now = System.currentTimeMillis();
		int utcDay = Time.getJulianDay(now, 0L);
		int day = CalendarPreferences.getTodayJulianDay(app);
		assertEquals(Time.getJulianDay(now, TimeZone.getDefault().getOffset(now) / 1000L), day);
		// A positive offset of less than a day puts the local day on the UTC day or the day after
		// it.
		assertTrue(day == utcDay || day == utcDay + 1);
	}

	@Test
	public void buildsTheInSelectionOfTheIds() {
		assertEquals("_id IN (3,12,7)", ColorPalette.buildInSelection(new ArrayList<Long>(Arrays.asList(3L, 12L, 7L)), "_id"));
		// An empty list yields a selection with nothing between the parentheses, so it has no
		// comma.
		assertFalse(ColorPalette.buildInSelection(new ArrayList<Long>(), "tasklist_id").contains(","));
	}
}
