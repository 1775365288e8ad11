/*
 * Drives the settings screen as a user does: openSettings launches the app, clicks the panel's
 * fourth entry and builds the SettingsActivity from the intent that click started, and click finds
 * a preference row by key, clicks it and returns the latest dialog. The tests then work each
 * dialog's widgets and check three views of the result: the raw value in the default shared
 * preferences, what CalendarPreferences reads, and the summary shown. The last test covers backup
 * and restore of the databases, checked through a task list's title.
 */
package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.android.calendar.CalendarPreferences;

import java.io.File;

import org.jalvivik.tasks.sync.TaskListsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job P1: the settings screen, opened from the start activity's panel, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens the panel's "Settings" entry and starts the activity it asks for. */
	static SettingsActivity openSettings() throws Exception {
		Activity main = StartTest.launch();
		ListView panelList = (ListView) main.findViewById(R.id.panel_list);
		// Position 3 is the last of the panel's four entries; idling the looper lets the click's
		// posted work start the activity before the intent is read.
		panelList.performItemClick(null, 3, 3);
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/** Clicks the row of the preference with this key and returns the last dialog shown. */
	static Dialog click(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The instanceof check skips adapter items that are not preferences, and a key that
			// matches no row falls through to the AssertionError.
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				// getView builds a fresh row to pass as the clicked view; position and id are both
				// the index.
				list.performItemClick(adapter.getView(i, null, list), i, i);
				ShadowLooper.idleMainLooper();
				// This is the last dialog shown anywhere, so a preference that opens none yields
				// an earlier dialog or null; the backup and restore calls ignore the result.
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no preference " + key);
	}

	static void tap(View root, int row, int key) {
		// The key is looked up inside its row because the same key ids repeat across rows, as
		// key_middle does in the second and fourth.
		root.findViewById(row).findViewById(key).performClick();
	}

	@Test
	public void defaultEventLengthIsTypedOnTheKeypad() throws Exception {
		SettingsActivity settings = openSettings();
		Preference pref = settings.findPreference("preferences_default_event_length2");
		assertEquals("1:00", pref.getSummary());
		AlertDialog dialog = (AlertDialog) click(settings, pref.getKey());
		View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		View delete = dialog.findViewById(R.id.delete);
		// With nothing typed, OK and delete both start disabled.
		assertFalse(ok.isEnabled());
		assertFalse(delete.isEnabled());
		// 0 first is ignored; a long press on delete clears; 1, 3, 7 then delete, 0 gives 1:30
		tap(dialog.getWindow().getDecorView(), R.id.fourth, R.id.key_middle);
		assertFalse(ok.isEnabled());
		tap(dialog.getWindow().getDecorView(), R.id.second, R.id.key_middle);
		assertTrue(ok.isEnabled());
		// A long press clears everything typed, so OK is disabled again.
		delete.performLongClick();
		assertFalse(ok.isEnabled());
		tap(dialog.getWindow().getDecorView(), R.id.first, R.id.key_left);
		tap(dialog.getWindow().getDecorView(), R.id.first, R.id.key_right);
		tap(dialog.getWindow().getDecorView(), R.id.third, R.id.key_left);
		delete.performClick();
		tap(dialog.getWindow().getDecorView(), R.id.fourth, R.id.key_middle);
		assertTrue(ok.isEnabled());
		ok.performClick();
		ShadowLooper.idleMainLooper();
		// 1:30 is 90 minutes, 90 * 60000 = 5400000 ms, stored as an int; the 1:00 shown before
		// matches the 3600000 fallback passed to CalendarPreferences.
		assertEquals(5400000, PreferenceManager.getDefaultSharedPreferences(settings)
				.getInt("preferences_default_event_length2", 0));
		assertEquals(5400000, CalendarPreferences.getIntPreference(settings, "preferences_default_event_length2", 3600000));
		assertEquals("1:30", pref.getSummary());
	}

	/** The text with the narrow spaces of time formats as plain ones. */
	static String plain(CharSequence text) {
		// \p{Zs} matches every space separator, so narrow and no-break spaces in formatted times
		// compare equal to plain ones.
		return text.toString().replaceAll("\\p{Zs}", " ");
	}

	/**
	 * Searches depth first in child order: the first TimePicker found wins, or null when the tree
	 * has none.
	 */
	static TimePicker findTimePicker(View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TimePicker found = findTimePicker(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void defaultTaskReminderIsPickedAndCleared() throws Exception {
		SettingsActivity settings = openSettings();
		String key = "preferences_default_task_reminder";
		assertEquals("6:00 AM", plain(settings.findPreference(key).getSummary()));
		// a finger puts the windows in touch mode, where the clock's header takes no key focus
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AlertDialog dialog = (AlertDialog) click(settings, key);
		TimePicker time = findTimePicker(dialog.getWindow().getDecorView());
		assertEquals(6, time.getHour());
		time.setHour(8);
		time.setMinute(30);
		((NumberPicker) ((ViewGroup) time.getParent()).getChildAt(1)).setValue(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// -(24 - 8) * 3600000 + 30 * 60000 = -57600000 + 1800000 = -55800000 ms, 8:30 on the day
		// before a midnight; the fallback 21600000 is 6 h, the 6:00 AM shown at first.
		long dayBefore830 = -(24 - 8) * 3600000L + 30 * 60000L;
		assertEquals(dayBefore830, PreferenceManager.getDefaultSharedPreferences(settings).getLong(key, 0));
		assertEquals(dayBefore830, CalendarPreferences.getLongPreference(settings, key, 21600000L));
		// a screen opened afresh shows the saved value, not the default
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(again, key);
		assertEquals("1 day before, 8:30 AM", plain(again.findPreference(key).getSummary()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The neutral button clears the reminder, which is then read as Long.MIN_VALUE and shown
		// as None.
		ShadowLooper.idleMainLooper();
		assertEquals(Long.MIN_VALUE, CalendarPreferences.getLongPreference(again, key, 21600000L));
		assertEquals("None", again.findPreference(key).getSummary());
	}

	@Test
	public void trackerNoteModeIsStoredAsAnInt() throws Exception {
		SettingsActivity settings = openSettings();
		AlertDialog dialog = (AlertDialog) click(settings, "preferences_ay_tracker_note");
		// Before any choice the reading already yields 1, not the -1 fallback; picking position 1
		// then stores 0.
		assertEquals(1, CalendarPreferences.getIntPreference(settings, "preferences_ay_tracker_note", -1));
		ListView choices = dialog.getListView();
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(settings).getInt("preferences_ay_tracker_note", -1));
		assertEquals(0, CalendarPreferences.getIntPreference(settings, "preferences_ay_tracker_note", 1));
		assertEquals("Make a new event", settings.findPreference("preferences_ay_tracker_note").getSummary());
	}

	static String listTitle(ContentResolver resolver, Uri list) {
		// The row id is the inserted Uri's last path segment; if no row matches, moveToFirst is
		// false and getString throws.
		try (Cursor c = resolver.query(TaskListsContract.TASKLISTS_URI, new String[] { "title" }, "_id = ?",
				new String[] { list.getLastPathSegment() }, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void backupThenRestoreBringsBackTheDatabases() throws Exception {
		SettingsActivity settings = openSettings();
		ContentResolver resolver = settings.getContentResolver();
		ContentValues list = new ContentValues();
		list.put("title", "Home");
		list.put("account", "name@example.com");
		list.put("_updated_time", 1L);
		Uri home = resolver.insert(TaskListsContract.TASKLISTS_URI, list);
		// without the storage permission, backup asks for it first and copies once granted
		click(settings, "backup");
		String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// The backup click only asked for WRITE_EXTERNAL_STORAGE; granting it and passing the
		// recorded request code back lets the copy go ahead.
		assertEquals(permission, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(settings.getApplication()).grantPermissions(permission);
		settings.onRequestPermissionsResult(shadowOf(settings).getLastRequestedPermission().requestCode,
				new String[] { permission }, new int[] { PackageManager.PERMISSION_GRANTED });
		list.put("title", "Work");
		// The title changes after the backup, so restore has something to undo.
		resolver.update(TaskListsContract.TASKLISTS_URI, list, "_id = ?", new String[] { home.getLastPathSegment() });
		assertEquals("Work", listTitle(resolver, home));
		click(settings, "restore");
		assertEquals("Home", listTitle(resolver, home));
		// with a backup copy missing, restore replaces nothing and says so
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Calendar++ Backup/time_tracker.db").delete());
		list.put("title", "Work");
		resolver.update(TaskListsContract.TASKLISTS_URI, list, "_id = ?", new String[] { home.getLastPathSegment() });
		click(settings, "restore");
		assertEquals("Work", listTitle(resolver, home));
		assertEquals(settings.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
	}
}
