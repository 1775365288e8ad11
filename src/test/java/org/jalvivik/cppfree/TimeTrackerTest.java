/*
 * Drives the time tracker through the tracker popup in the start activity's action bar, then
 * checks the calendar events and the tracker's own "time_tracker" table. `start` must run first in
 * each test, since it sets `main`, which every other helper reads. `menu` opens the popup and
 * fires one entry, `pick` answers the dialog that entry opened, and `startNew` adds a tracker
 * through the event editor. `rows` and `event` read back what those steps stored. Several
 * assertions assume event ids are handed out one after another.
 */
package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Events;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.calendar.CalendarPreferences;
import com.android.calendar.CalendarQueryManager;
import com.android.calendar.event.EditEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import unnamed.TimeTrackerDbHelper;

/** C6: the time tracker from the start activity's action bar, against the calendar storage stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimeTrackerTest {
	/**
	 * Set only by `start`, so a helper called before it fails on null.
	 */
	private Activity main;

	/** Starts the app in the day view, where the tracker item shows, with this note setting. */
	private void start(int noteSetting) throws Exception {
		main = StartTest.launch();
		// The tests pass 1 where a note dialog must follow a stop, and 0 where no note dialog
		// appears and a stopped one-off loses its tracker row.
		CalendarPreferences.setIntPreference(main, "preferences_ay_tracker_note", noteSetting);
		Time now = new Time();
		now.setToNow();
		CalendarQueryManager.getInstance(main).sendEvent(this, 32L, now, null, -1L, 2);
		// Idling runs the work the query manager posted, so the view has switched before the
		// tracker menu item is clicked.
		ShadowLooper.idleMainLooper();
	}

	/** Picks an entry of the tracker popup; returns whether it was handled. */
	private boolean menu(int itemId) {
		shadowOf(main).clickMenuItem(R.id.action_tracker);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Fails at once if the tracker item opened no popup, instead of failing later on a stale
		// one.
		assertNotNull(popup);
		// The listener is called directly with the found item, and its boolean is passed back;
		// idling afterwards lets the dialogs and toasts it posts appear.
		boolean handled = shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		ShadowLooper.idleMainLooper();
		return handled;
	}

	private static void pick(int index) {
		// Acts on the most recent dialog, so the caller must have just opened the one it means.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		ShadowLooper.idleMainLooper();
	}

	/** Start, then a new tracker (option 0 one-off, 1 repeating) saved in the editor; returns its event id. */
	private long startNew(int option, String title) {
		menu(R.id.menu_start);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The last two items of the start dialog are the new-tracker choices, and the items before
		// them are existing trackers; with three items, option 1 picks index 2.
		pick(dialog.getItems().length - 2 + option);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The editor is told -1 for a one-off tracker and -2 for a repeating one.
		assertEquals(option == 0 ? -1 : -2, intent.getIntExtra("tracker_id", 0));
		EditEventActivity editor = Robolectric.buildActivity(EditEventActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.event_title)).setText(title);
		shadowOf(editor).clickMenuItem(R.id.action_save_event);
		// Sorting by descending _ID returns the newest event with this title when titles repeat.
		Cursor c = main.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID }, "title = ?",
				new String[] { title }, Events._ID + " DESC");
		assertTrue(c.moveToFirst());
		long id = c.getLong(0);
		c.close();
		return id;
	}

	/** The tracker rows as "last,two,one,first,state" each. */
	private String rows() {
		// Ordered by _id, so rows come in creation order; a null column shows as "-", so a fresh
		// tracker reads "id,-,-,id,1;".
		Cursor c = new TimeTrackerDbHelper(main).getReadableDatabase().query("time_tracker",
				new String[] { "last", "two", "one", "first", "state" }, null, null, null, null, "_id");
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < 5; i++) {
				out.append(i == 0 ? "" : ",").append(c.isNull(i) ? "-" : c.getString(i));
			}
			out.append(';');
		}
		c.close();
		return out.toString();
	}

	private Cursor event(long id) {
		Cursor c = main.getContentResolver().query(ContentUris.withAppendedId(Events.CONTENT_URI, id),
				new String[] { Events.TITLE, Events.DTSTART, Events.DTEND, Events.DESCRIPTION }, null, null, null);
		assertTrue(c.moveToFirst());
		return c;
	}

	private static void assertNow(long millis) {
		long now = System.currentTimeMillis();
		// Accepts only a whole-minute time no later than now and less than 120000 ms before it.
		assertEquals(0L, millis % 60000L);
		assertTrue(millis <= now && millis > now - 120000L);
	}

	@Test
	public void startsStopsRestartsAndDeletesATracker() throws Exception {
		start(1);
		long first = startNew(1, "Writing");
		// A new tracker is both its first and its last event, with state 1 while it runs.
		assertEquals(first + ",-,-," + first + ",1;", rows());

		menu(R.id.menu_stop);
		assertEquals("Stopped: Writing", ShadowToast.getTextOfLatestToast());
		Cursor c = event(first);
		// Column 2 is DTEND: stopping ends the running event at the current minute.
		assertNow(c.getLong(2));
		c.close();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.ay_tracker_note), shadowOf(note).getTitle().toString());
		((EditText) shadowOf(note).getView()).setText("Chapter one");
		note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		c = event(first);
		assertEquals("Chapter one", c.getString(3));
		c.close();
		// After the note is saved, state drops to 0 and the event links stay as they were.
		assertEquals(first + ",-,-," + first + ",0;", rows());

		menu(R.id.menu_start);
		// The existing tracker heads the start dialog; picking it adds an event without opening
		// the editor.
		assertEquals("Writing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		pick(0);
		Cursor added = main.getContentResolver().query(Events.CONTENT_URI, new String[] { Events._ID }, null, null, Events._ID);
		assertTrue(added.moveToLast());
		long second = added.getLong(0);
		added.close();
		// The new event becomes `last`, the previous last moves to `two`, and `first` stays.
		assertEquals(second + "," + first + ",-," + first + ",1;", rows());
		c = event(second);
		assertEquals("Writing", c.getString(0));
		assertNow(c.getLong(1));
		// The restarted event runs one hour (3600000 ms) and does not carry over the earlier note.
		assertEquals(c.getLong(1) + 3600000L, c.getLong(2));
		assertEquals("", c.getString(3));
		c.close();

		assertTrue(menu(R.id.menu_delete_record));
		pick(0);
		assertEquals("", rows());
	}

	@Test
	public void newEventModeStopsAOneOffWithoutANoteAndDropsItsRecord() throws Exception {
		start(0);
		long call = startNew(0, "Call");
		menu(R.id.menu_stop);
		// With setting 0, stopping shows no note dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Cursor c = event(call);
		assertNow(c.getLong(2));
		c.close();
		assertEquals("", rows());
	}

	@Test
	public void stopAsksWhichWhenSeveralRunAndTellsWhenNone() throws Exception {
		start(0);
		menu(R.id.menu_stop);
		// With no trackers, stop and delete-record each answer with a toast instead of a dialog.
		assertEquals(main.getString(R.string.ay_tracker_no_on_going), ShadowToast.getTextOfLatestToast());
		menu(R.id.menu_delete_record);
		assertEquals(main.getString(R.string.ay_tracker_no_in_tracker), ShadowToast.getTextOfLatestToast());
		long beta = startNew(1, "Beta");
		long alpha = startNew(0, "Alpha");
		menu(R.id.menu_stop);
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The later tracker is listed first, so index 1 stops Beta and leaves Alpha running.
		assertEquals("Alpha", items[0].toString());
		assertEquals("Beta", items[1].toString());
		pick(1);
		assertEquals(beta + ",-,-," + beta + ",0;" + alpha + ",-,-," + alpha + ",1;", rows());
	}

	@Test
	public void aTrackerWhoseEventIsDeletedFallsBackToItsEarlierEvent() throws Exception {
		start(0);
		long first = startNew(1, "Writing");
		menu(R.id.menu_stop);
		menu(R.id.menu_start);
		pick(0);
		// Assumes the restart's event took the next id after the first event.
		long second = first + 1;
		assertEquals(second + "," + first + ",-," + first + ",1;", rows());
		// The delete-record dialog loads the running tracker; the deletion through the start activity stops it.
		menu(R.id.menu_delete_record);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Deletes the second event through the query manager, whose confirmation the next click
		// accepts.
		CalendarQueryManager.getInstance(main).sendEventRelatedEvent(this, 16L, second, 0L, 0L, 0, 0, -1L);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(second + "," + first + ",-," + first + ",0;", rows());
		menu(R.id.menu_start);
		assertEquals("Writing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		// Reopening the start dialog points `last` back at the earlier event, because the event it
		// named is gone.
		assertEquals(first + "," + first + ",-," + first + ",0;", rows());
	}
}
