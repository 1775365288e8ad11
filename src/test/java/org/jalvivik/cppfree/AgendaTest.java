/*
 * Robolectric test of the agenda list: it launches the start activity, inserts events and a task
 * through the content resolver, opens the agenda from the panel list and reads every row through
 * the adapter. It checks rows grouped under day headers with today marked, that the older and
 * newer rows load more days, that a click on an event sends a "view event" query, and that a type
 * 32 query moves the list to a new date. settle, addEvent, addTask, rows and day are public static
 * helpers that other tests can reuse.
 */
package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;

import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryListener;
import com.android.calendar.CalendarQueryManager;

import java.util.ArrayList;

import org.jalvivik.tasks.sync.TaskListsContract;
import org.jalvivik.tasks.sync.TasksContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job C4: the agenda as the start activity shows it. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
	public static final long DAY = 86400000L;

	/** Runs the query worker and the main thread until both are idle. */
	public static void settle() {
		// Six rounds, because each worker result posted to the main thread may start a further
		// query that needs another round.
		for (int i = 0; i < 6; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					shadowOf(looper).idle();
				}
			}
			ShadowLooper.idleMainLooper();
		}
	}

	public static long addEvent(ContentResolver resolver, String title, long start) {
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, 1);
		values.put(Events.TITLE, title);
		values.put(Events.DTSTART, start);
		// Each event lasts one hour in the device zone, in calendar 1.
		values.put(Events.DTEND, start + 3600000L);
		values.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
		return ContentUris.parseId(resolver.insert(Events.CONTENT_URI, values));
	}

	/** A task due on this day (a UTC midnight, as the tasks store due dates). */
	public static long addTask(ContentResolver resolver, String title, int julianDay) {
		ContentValues values = new ContentValues();
		// The same values first create a task list; title is then replaced for the task, and
		// _updated_time 1 stays in for the task row too.
		values.put("title", "List");
		values.put("_updated_time", 1);
		values.put("tasklist_id", ContentUris.parseId(resolver.insert(TaskListsContract.TASKLISTS_URI, values)));
		values.put("title", title);
		// setJulianDay returns the UTC midnight of that day in milliseconds, which is stored as
		// the due date.
		values.put("due", new Time(Time.TIMEZONE_UTC).setJulianDay(julianDay));
		return ContentUris.parseId(resolver.insert(TasksContract.TASKS_URI, values));
	}

	/** The texts of the list's rows; a marked (activated) row starts with '*'. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convert view makes the adapter build each row afresh.
			View row = list.getAdapter().getView(i, null, list);
			out.append(row.isActivated() ? "*" : "");
			StartTest.printTexts(row, out);
		}
		return out.toString();
	}

	public static String day(Activity activity, long millis) {
		return DateUtils.formatDateTime(activity, millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
	}

	@Test
	public void showsEventsAndTasksByDayAndLoadsOlderAndNewerDays() throws Exception {
		Activity activity = StartTest.launch();
		ContentResolver resolver = activity.getContentResolver();
		Time time = new Time();
		time.set(System.currentTimeMillis());
		time.set(0, 0, 10, time.monthDay, time.month, time.year);
		// 10:00 local today; toMillis(false) keeps the daylight saving flag that set(millis)
		// worked out.
		long ten = time.toMillis(false);
		long standup = addEvent(resolver, "Standup", ten);
		addEvent(resolver, "Dentist", ten - 3 * DAY);
		addEvent(resolver, "Review", ten + 9 * DAY);
		addEvent(resolver, "Trip", ten + 20 * DAY);
		addEvent(resolver, "Old", ten - 20 * DAY);
		// Passing gmtoff makes getJulianDay give the local day, so the task is due two local days
		// after today.
		addTask(resolver, "Pay rent", Time.getJulianDay(ten, time.gmtoff) + 2);
		((ListView) activity.getWindow().getDecorView().findViewById(R.id.panel_list)).performItemClick(null, 2, 2);
		settle();

		// The agenda fragment's view is itself the list.
		ListView list = (ListView) activity.getFragmentManager().findFragmentById(R.id.main_frame).getView();
		String shown = rows(list);
		// The intro task, due today in UTC, may stand above Standup.
		String intro = activity.getString(R.string.intro_title) + "\nAll day\n";
		assertTrue(shown, shown.replace(intro, "").contains("*" + day(activity, ten) + "\nStandup\n"));
		assertTrue(shown, shown.contains(day(activity, ten + 2 * DAY) + "\nPay rent\nAll day\n"));
		// Dentist, 3 days back, and Review, 9 days ahead, lie outside the first loaded range.
		assertFalse(shown, shown.contains("Dentist") || shown.contains("Review"));
		assertEquals(day(activity, ten), ((MainActivity) activity).titleView.getText().toString());

		// Row 0 is the "older" row; clicking it loads earlier days.
		list.getAdapter().getView(0, null, list).performClick();
		settle();
		shown = rows(list);
		assertTrue(shown, shown.contains(day(activity, ten - 3 * DAY) + "\nDentist\n"));
		// The week before that is empty: the next 60 days back are loaded, in front.
		list.getAdapter().getView(0, null, list).performClick();
		settle();
		shown = rows(list);
		assertTrue(shown, shown.startsWith(activity.getString(R.string.agenda_older, day(activity, ten - 74 * DAY)) + "\n"
				+ day(activity, ten - 20 * DAY) + "\nOld\n"));
		assertTrue(shown, shown.endsWith(activity.getString(R.string.agenda_newer, day(activity, ten + 6 * DAY)) + "\n"));
		// The last row is the "newer" row, which loads later days.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		settle();
		shown = rows(list);
		assertTrue(shown, shown.contains(day(activity, ten + 9 * DAY) + "\nReview\n"));
		// Rows stay in time order after loading on both ends.
		assertTrue(shown, shown.indexOf("Dentist") < shown.indexOf("Standup") && shown.lastIndexOf("Standup") < shown.indexOf("Review"));
		// Trip, 20 days ahead, lies beyond even the extended range.
		assertFalse(shown, shown.contains("Trip"));

		final ArrayList<CalendarQuery> sent = new ArrayList<CalendarQuery>();
		CalendarQueryManager.getInstance(activity).registerListener(new CalendarQueryListener() {
			public long getSupportedEventTypes() {
				// Only type 2, "view event", reaches this listener.
				return 2L;
			}

			public void onCalendarEvent(CalendarQuery event) {
				sent.add(event);
			}
		});
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder texts = new StringBuilder();
			StartTest.printTexts(list.getAdapter().getView(i, null, list), texts);
			if (texts.toString().startsWith("Standup\n")) {
				list.performItemClick(null, i, i);
			}
		}
		assertEquals(1, sent.size());
		assertEquals(standup, sent.get(0).id);
		// The query carries the event's own start, 10:00 today.
		assertEquals(ten, sent.get(0).startTime.toMillis(false));

		time.set(ten + 20 * DAY);
		// A type 32 query for the Trip date moves the list there, replacing the rows that held
		// today.
		CalendarQueryManager.getInstance(activity).sendEvent(this, 32L, time, null, -1L, 1);
		settle();
		shown = rows(list);
		assertTrue(shown, shown.contains(day(activity, ten + 20 * DAY) + "\nTrip\n") && !shown.contains("Standup"));
	}
}
