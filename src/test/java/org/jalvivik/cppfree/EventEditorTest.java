/*
 * Drives the event editor through the start activity the way the timeline does: each test launches
 * the app, sends a calendar event with CalendarQueryManager, takes the EditEventActivity the start
 * activity started, edits it, saves from the menu and reads the Events table back. open joins the
 * sending to building the editor. events fixes the column positions the assertions use: 0 id, 1
 * title, 2 description, 3 start, 4 end, 5 all-day, 6 calendar id. Each test must set main from
 * StartTest.launch before calling either helper.
 */
package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.calendar.CalendarQueryManager;
import com.android.calendar.event.EditEventActivity;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** C5: the event editor as the start activity opens it for the controller's events. */
@RunWith(RobolectricTestRunner.class)
public class EventEditorTest {
	private Activity main;

	/** Sends an event as the timeline does; returns the editor the start activity started. */
	private EditEventActivity open(long type, long id, long start, long end, long extra) {
		CalendarQueryManager.getInstance(main).sendEventRelatedEventWithExtra(this, type, id, start, end, 0, 0, extra, -1L);
		// getNextStartedActivity takes the oldest start not yet taken, so each open consumes the
		// one its own send produced; a start left over from earlier would be taken instead and
		// fail the class check.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EditEventActivity.class.getName(), intent.getComponent().getClassName());
		// setup carries the editor through create, start and resume, so its views exist and its
		// menu items can be clicked as soon as it is returned.
		return Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	private Cursor events() {
		// There is no selection, so the tests rely on the table holding only the events they made;
		// the count of one after the first save shows the launch adds none.
		return main.getContentResolver().query(Events.CONTENT_URI,
				new String[] { Events._ID, Events.TITLE, Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.ALL_DAY,
						Events.CALENDAR_ID }, null, null, null);
	}

	@Test
	public void createsViewsEditsAndDeletesAnEvent() throws Exception {
		main = StartTest.launch();
		Time time = new Time();
		// Time.set takes seconds, minutes, hours, day, zero-based month and year, so this is 10:30
		// local time in the twelfth month.
		time.set(0, 30, 10, 16, 11, 2026);
		long start = time.toMillis(false);
		// With id -1 and end 0 the save inserts a new row; the checks below show its end becomes
		// start plus 3600000 ms, one hour, and its calendar id 1.
		EditEventActivity editor = open(1L, -1L, start, 0L, 0L);
		((EditText) editor.findViewById(R.id.event_title)).setText("Dentist");
		((EditText) editor.findViewById(R.id.event_description)).setText("Check-up");
		// The save both finishes the editor and writes the row before the query that follows, with
		// no looper idling in between.
		shadowOf(editor).clickMenuItem(R.id.action_save_event);
		assertTrue(editor.isFinishing());
		Cursor c = events();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getCount());
		long id = c.getLong(0);
		assertEquals("Dentist", c.getString(1));
		assertEquals("Check-up", c.getString(2));
		assertEquals(start, c.getLong(3));
		assertEquals(start + 3600000L, c.getLong(4));
		assertEquals(1L, c.getLong(6));
		c.close();

		// Type 2 opens the saved event by id and shows its stored title; type 8 then opens it for
		// editing, and its save updates the same row rather than adding one.
		editor = open(2L, id, start, start + 3600000L, 0L);
		assertEquals("Dentist", text(editor, R.id.event_title));
		editor = open(8L, id, start, start + 3600000L, 0L);
		((CheckBox) editor.findViewById(R.id.event_all_day)).setChecked(true);
		shadowOf(editor).clickMenuItem(R.id.action_save_event);
		c = events();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(5));
		// The all-day start must be a whole multiple of 86400000 ms, a UTC midnight: 20000 *
		// 86400000 + 37800000 would fail, 20000 * 86400000 passes, and the end is exactly one day
		// later.
		assertEquals(86400000L * (c.getLong(3) / 86400000L), c.getLong(3));
		assertEquals(c.getLong(3) + 86400000L, c.getLong(4));
		c.close();
		// An all-day event ends on the day it starts, as the editor shows it.
		editor = open(4L, id, start, start, 16L);
		assertEquals(text(editor, R.id.event_start_date), text(editor, R.id.event_end_date));
		assertFalse(((Button) editor.findViewById(R.id.event_start_time)).isShown());

		// Type 16 with this id raises a confirmation dialog; nothing is deleted until one of its
		// buttons is pressed.
		CalendarQueryManager.getInstance(main).sendEventRelatedEvent(this, 16L, id, start, start, 0, 0, -1L);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs whatever the click posted, so a deletion, if any, is done
		// before the table is counted.
		ShadowLooper.idleMainLooper();
		c = events();
		assertEquals(1, c.getCount());
		c.close();
		CalendarQueryManager.getInstance(main).sendEventRelatedEvent(this, 16L, id, start, start, 0, 0, -1L);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		c = events();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void keepsTheEditorOpenWhenTheStorageHasNoCalendar() throws Exception {
		main = StartTest.launch();
		main.getContentResolver().delete(Calendars.CONTENT_URI, null, null);
		EditEventActivity editor = open(1L, -1L, System.currentTimeMillis(), 0L, 0L);
		shadowOf(editor).clickMenuItem(R.id.action_save_event);
		// The failed save keeps the editor open, shows event_not_saved as a toast and writes no
		// row.
		assertFalse(editor.isFinishing());
		assertEquals(main.getString(R.string.event_not_saved), ShadowToast.getTextOfLatestToast());
		Cursor c = events();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void keepsARepeatingEventsRuleAndLength() throws Exception {
		main = StartTest.launch();
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, 1L);
		values.put(Events.TITLE, "Standup");
		values.put(Events.DTSTART, 1765879200000L);
		values.put(Events.DURATION, "PT1H30M");
		values.put(Events.RRULE, "FREQ=DAILY");
		values.put(Events.EVENT_TIMEZONE, "UTC");
		long id = ContentUris.parseId(main.getContentResolver().insert(Events.CONTENT_URI, values));
		// The end passed is 1765884600000 - 1765879200000 = 5400000 ms after the start, the same
		// length as the stored PT1H30M.
		EditEventActivity editor = open(8L, id, 1765879200000L, 1765884600000L, 0L);
		((EditText) editor.findViewById(R.id.event_title)).setText("Daily standup");
		shadowOf(editor).clickMenuItem(R.id.action_save_event);
		Cursor c = main.getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, id),
				new String[] { Events.TITLE, Events.RRULE, Events.DURATION, Events.DTEND }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Daily standup", c.getString(0));
		assertEquals("FREQ=DAILY", c.getString(1));
		// The rule is kept and the length is rewritten in seconds, 5400 s for 1 h 30 min, while
		// DTEND stays null as the calendar provider expects for a repeating event.
		assertEquals("P5400S", c.getString(2));
		assertTrue(c.isNull(3));
		c.close();
	}

	@Test
	public void createsAnAllDayEventOverThePickedDays() throws Exception {
		main = StartTest.launch();
		TimeZone zone = TimeZone.getDefault();
		// A zone behind UTC makes any use of the local day show up as a shifted start; finally
		// restores the default so later tests keep their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		try {
			// The timeline gives the UTC midnights of the first and last day (2026-12-16 and 18).
			EditEventActivity editor = open(1L, -1L, 1797379200000L, 1797379200000L + 2 * 86400000L, 16L);
			shadowOf(editor).clickMenuItem(R.id.action_save_event);
		} finally {
			TimeZone.setDefault(zone);
		}
		Cursor c = events();
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(5));
		// The start is the given UTC midnight unchanged, and the end is the midnight after the
		// last day: 1797379200000 + 3 * 86400000 = 1797638400000.
		assertEquals(1797379200000L, c.getLong(3));
		assertEquals(1797379200000L + 3 * 86400000L, c.getLong(4));
		c.close();
	}
}
