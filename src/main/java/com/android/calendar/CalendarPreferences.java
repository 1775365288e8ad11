package com.android.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import org.jalvivik.cppfree.MainActivity;
import org.jalvivik.cppfree.R;

/** The app's static helpers: its preferences, its time zone and a few screen helpers. */
public class CalendarPreferences {

	static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getIntPreference(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	/** Reads a boolean preference. */
	public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	/** Reads a long preference. */
	public static long getLongPreference(Context context, String key, long defaultValue) {
		return prefs(context).getLong(key, defaultValue);
	}

	/** Writes a boolean preference. */
	public static void setBooleanPreference(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** Writes a long preference. */
	public static void setLongPreference(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	/** Writes an int preference. */
	public static void setIntPreference(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	/** The app's time zone id: the device's. The callback is kept for a change of zone. */
	public static String getTimeZone(Context context, Runnable onChanged) {
		return TimeZone.getDefault().getID();
	}

	/** The fallback time zone id. */
	public static String getFallbackTimeZone(Context context) {
		return Time.getCurrentTimezone();
	}

	/** Formats a date range (DateUtils flags) in the app's time zone. */
	public static String formatDateRange(Context context, long startMillis, long endMillis, int flags) {
		Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
		return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags,
				getTimeZone(context, null)).toString();
	}

	/** Today's Julian day in the app's time zone. */
	public static int getTodayJulianDay(Context context) {
		long now = System.currentTimeMillis();
		return Time.getJulianDay(now, TimeZone.getTimeZone(getTimeZone(context, null)).getOffset(now) / 1000L);
	}

	public static void returnToHome(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/** Tells that the feature is in the full version. */
	public static void showUpgradePrompt(Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.upgrade_prompt)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static boolean getBoolean(Context context, int boolResId) {
		return context.getResources().getBoolean(boolResId);
	}

	/** The theme's accent colour. */
	public static int getAccentColor(Activity activity) {
		TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.colorAccent });
		int color = a.getColor(0, 0xff33b5e5);
		a.recycle();
		return color;
	}

	/** Loads the event into both models; false when it is not in the storage. */
	public static boolean loadEvent(Activity activity, long eventId, EventModel model, EventModel originalModel) {
		android.database.Cursor cursor = activity.getContentResolver().query(
				android.content.ContentUris.withAppendedId(android.provider.CalendarContract.Events.CONTENT_URI, eventId),
				com.android.calendar.event.EventStore.PROJECTION, null, null, null);
		boolean found = false;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				com.android.calendar.event.EventStore.readModel(model, cursor);
				com.android.calendar.event.EventStore.readModel(originalModel, cursor);
				found = true;
			}
			cursor.close();
		}
		return found;
	}

	/**
	 * Called by the task provider on each change of the tasks table, on any thread. The views and
	 * reminders of this app watch the provider's Uris and TaskWriter's broadcasts, so no one else is
	 * told.
	 */
	public static void onTasksChanged(Context context) {
	}

	/** True when the two values differ; two nulls are alike. */
	public static boolean differ(String a, String b) {
		return a == null ? b != null : !a.equals(b);
	}

	/** Whether the agenda's task rows take the theme's accent colour (the platform has one). */
	public static boolean useAccentTaskColor() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** The colour of the agenda's task rows: the theme's accent, in an activity. */
	public static int getAccentTaskColor(Context context) {
		return context instanceof Activity ? getAccentColor((Activity) context) : getTaskColor(context);
	}

	/** The colour of the agenda's task rows without a theme accent. */
	public static int getTaskColor(Context context) {
		return context.getResources().getColor(R.color.agenda_task);
	}

	/** Whether the sync adapter syncs this account: not when all its cached lists are unsynced (_synced 0). */
	public static boolean shouldSync(String accountName, android.content.ContentProviderClient provider)
			throws android.os.RemoteException {
		android.database.Cursor c = provider.query(org.jalvivik.tasks.sync.TaskListsContract.TASKLISTS_URI,
				new String[] { "_synced" }, "account = ? ", new String[] { accountName }, null);
		boolean sync = c.getCount() == 0;
		while (!sync && c.moveToNext()) {
			sync = c.getInt(0) == 1;
		}
		c.close();
		return sync;
	}

	/** Paints a screen's root view with the theme's window background, so nothing shows through it. */
	public static void setWindowBackground(Activity activity, android.view.View root) {
		TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		root.setBackground(a.getDrawable(0));
		a.recycle();
	}
}
