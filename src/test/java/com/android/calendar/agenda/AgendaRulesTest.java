/*
 * Robolectric tests of AgendaAdapter against a calendar provider registered in setUp. They cover
 * where tasks go among event days, the widening of ranges that return nothing, queries that fail,
 * closing of the tasks cursor, and the queueing of repeated requests. rows() turns the adapter's
 * rows into one string, so each test checks the layout in a single assertion.
 */
package com.android.calendar.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;

import com.android.calendar.CalendarPreferences;

import org.jalvivik.cppfree.AgendaTest;
import org.jalvivik.stubs.CalendarStorageStandIn;
import org.jalvivik.tasks.sync.TCPcppfree;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The merge of tasks into the days, the widening of empty ranges and the request queue. */
@RunWith(RobolectricTestRunner.class)
public class AgendaRulesTest {
	Activity activity;
	ContentResolver resolver;
	AgendaAdapter adapter;
	long now = System.currentTimeMillis();
	int today;
	long ten;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(CalendarStorageStandIn.class, CalendarStorageStandIn.AUTHORITY);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		resolver = activity.getContentResolver();
		AgendaListView list = new AgendaListView(activity);
		adapter = new AgendaAdapter(activity, list);
		list.setAdapter(adapter);
		Time time = new Time();
		time.set(now);
		// today is the Julian day in the device's offset, and ten is 10:00 local time today. Event
		// times are offsets from it, which keeps them away from midnight.
		today = Time.getJulianDay(now, time.gmtoff);
		time.set(0, 0, 10, time.monthDay, time.month, time.year);
		ten = time.toMillis(false);
	}

	/** The rows as "[day from today]" for a header and the title for an entry. */
	String rows() {
		StringBuilder out = new StringBuilder();
		// A negative cursor position marks a day header, printed as its distance in days from
		// today.
		for (int i = 0; i < adapter.rowCount; i++) {
			int position = adapter.getCursorPositionAt(i);
			Cursor cursor = adapter.getCursorAt(i);
			if (position < 0) {
				out.append('[').append(adapter.getJulianDayAt(i) - today).append(']');
			} else if (cursor.moveToPosition(position)) {
				// Column 1 of an entry row holds its title.
				out.append(cursor.getString(1)).append(' ');
			}
		}
		return out.toString();
	}

	@Test
	public void tasksJoinTheirDaysBeforeTheEventsAndAfterTheLast() {
		AgendaTest.addEvent(resolver, "E1", ten + AgendaTest.DAY);
		AgendaTest.addEvent(resolver, "E3", ten + 3 * AgendaTest.DAY);
		long task = AgendaTest.addTask(resolver, "T1", today + 1);
		AgendaTest.addTask(resolver, "T5", today + 5);
		AgendaTest.addTask(resolver, "T6", today + 6);
		adapter.refresh(now);
		AgendaTest.settle();
		// T1 comes before E1 on day 1, and days 5 and 6, past the last event, still get their task
		// rows.
		assertEquals("[1]T1 E1 [3]E3 [5]T5 [6]T6 ", rows());
		EventInfo event = adapter.buildEventInfo(adapter.getCursorAt(1), adapter.getCursorPositionAt(1), false);
		// Task rows get the id -task - 2, so they cannot collide with event ids; task 3 becomes
		// -5.
		assertEquals(-task - 2, event.id);
		assertTrue(event.allDay);
		// Column 5 of a task row holds the accent task colour.
		assertEquals(CalendarPreferences.getAccentTaskColor(activity), adapter.getCursorAt(1).getInt(5));
	}

	@Test
	public void emptyRangesWidenAndFailedQueriesCountAsEmpty() {
		AgendaTest.addEvent(resolver, "Far", ten + 50 * AgendaTest.DAY);
		adapter.refresh(now);
		AgendaTest.settle();
		// The only event is on day 50, past the range the refresh reaches, so no rows appear and
		// the footer shows the date of today + 36.
		assertEquals("", rows());
		assertTrue(adapter.queryQueue.isEmpty());
		assertTrue(adapter.footerView.getText().toString().contains(DayAdapter.formatDay(activity, adapter.timeZone, today + 36)));
		// Clicking the footer widens the range far enough to reach day 50.
		adapter.footerView.performClick();
		AgendaTest.settle();
		assertEquals("[50]Far ", rows());

		QueryRequest failing = new QueryRequest(2);
		failing.startDay = today;
		failing.endDay = today;
		failing.selection = "no_such_column = 1";
		// The unknown column makes the query fail. The failure counts as an empty result, so no
		// rows appear and the queue still drains.
		adapter.enqueueQuery(failing);
		AgendaTest.settle();
		assertEquals("", rows());
		assertTrue(adapter.queryQueue.isEmpty());
	}

	/** The tasks store, keeping the last cursor it answered with. */
	public static class KeptTasks extends TCPcppfree {
		static Cursor last;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return last = super.query(uri, projection, selection, args, order);
		}
	}

	@Test
	public void daysWithoutTasksCloseTheTasksCursor() {
		// Replaces the tasks provider with KeptTasks, so the last cursor it returned can be
		// inspected.
		Robolectric.setupContentProvider(KeptTasks.class, TCPcppfree.contentUri.getAuthority());
		AgendaTest.addEvent(resolver, "E1", ten + AgendaTest.DAY);
		adapter.refresh(now);
		AgendaTest.settle();
		assertEquals("[1]E1 ", rows());
		// No day has tasks, so the adapter must have closed the tasks cursor it was given.
		assertTrue(KeptTasks.last.isClosed());
	}

	@Test
	public void repeatedRequestsQueueOnce() {
		AgendaTest.addEvent(resolver, "E0", ten);
		adapter.refresh(now);
		AgendaTest.settle();
		adapter.headerView.performClick();
		// The two clicks enqueue equal requests, and only one of them stays in the queue.
		adapter.headerView.performClick();
		assertEquals(1, adapter.queryQueue.size());

		QueryRequest timed = new QueryRequest(2);
		timed.time = new Time();
		QueryRequest untimed = new QueryRequest(2);
		// equals takes time into account: a request with a time and one without differ, and two
		// fresh Time values compare equal.
		assertFalse(timed.equals(untimed));
		untimed.time = new Time();
		assertEquals(timed, untimed);
	}
}
