/* Stand-in for the device's calendar storage (authority com.android.calendar): see the class comment. */
package org.jalvivik.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.format.Time;

import java.util.TimeZone;

import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

/**
 * Stand-in for the device's calendar storage (authority com.android.calendar), which a device
 * provides and this host lacks. A small SQLite provider of the CalendarContract tables this app
 * uses: calendars, events, reminders and attendees (insert, update, delete, query; the events
 * carry their calendar's columns), and instances by time range (instances/when/begin/end) or by
 * Julian day range (instances/whenbyday/startDay/endDay), computed from the events at each query;
 * repeating events are expanded with lib-recur. It starts empty.
 */
public class CalendarStorageStandIn extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private static final String[] TABLES = { "Calendars", "Events", "Reminders", "Attendees" };
	private static final String CALENDAR_COLUMNS = "account_name TEXT, account_type TEXT, name TEXT,"
			+ " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER DEFAULT 700,"
			+ " visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1, ownerAccount TEXT, calendar_timezone TEXT,"
			+ " canOrganizerRespond INTEGER DEFAULT 1, maxReminders INTEGER DEFAULT 5, allowedReminders TEXT DEFAULT '0,1',"
			+ " allowedAvailability TEXT DEFAULT '0,1', allowedAttendeeTypes TEXT DEFAULT '0,1,2', isPrimary INTEGER DEFAULT 0";
	private static final String EVENT_COLUMNS = "calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT,"
			+ " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT,"
			+ " allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, hasAlarm INTEGER DEFAULT 0,"
			+ " eventColor INTEGER, eventStatus INTEGER, selfAttendeeStatus INTEGER DEFAULT 0, organizer TEXT,"
			+ " guestsCanModify INTEGER DEFAULT 0, guestsCanInviteOthers INTEGER DEFAULT 1, guestsCanSeeGuests INTEGER DEFAULT 1,"
			+ " availability INTEGER DEFAULT 0, accessLevel INTEGER DEFAULT 0, hasAttendeeData INTEGER DEFAULT 0,"
			+ " hasExtendedProperties INTEGER DEFAULT 0, lastDate INTEGER, original_id INTEGER, original_sync_id TEXT,"
			+ " originalInstanceTime INTEGER, originalAllDay INTEGER, _sync_id TEXT, dirty INTEGER DEFAULT 1,"
			+ " deleted INTEGER DEFAULT 0, customAppPackage TEXT, customAppUri TEXT, uid2445 TEXT";
	private static final String CALENDAR_VIEW_COLUMNS = " Calendars.account_name, Calendars.account_type,"
			+ " calendar_displayName, calendar_color, calendar_access_level, visible, sync_events, ownerAccount,"
			+ " calendar_timezone, canOrganizerRespond, maxReminders, allowedReminders, allowedAvailability,"
			+ " allowedAttendeeTypes, isPrimary, COALESCE(eventColor, calendar_color) AS displayColor"
			+ " FROM Events LEFT JOIN Calendars ON Events.calendar_id = Calendars._id";

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			String path = TABLES[i].toLowerCase();
			MATCHER.addURI(AUTHORITY, path, 2 * i);
			MATCHER.addURI(AUTHORITY, path + "/#", 2 * i + 1);
		}
		MATCHER.addURI(AUTHORITY, "instances/when/#/#", 10);
		MATCHER.addURI(AUTHORITY, "instances/whenbyday/#/#", 11);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "calendar-stand-in.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CALENDAR_COLUMNS + ")");
				db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + EVENT_COLUMNS + ")");
				db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
						+ " minutes INTEGER DEFAULT -1, method INTEGER DEFAULT 0)");
				db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
						+ " attendeeName TEXT, attendeeEmail TEXT, attendeeStatus INTEGER DEFAULT 0,"
						+ " attendeeRelationship INTEGER DEFAULT 0, attendeeType INTEGER DEFAULT 0,"
						+ " attendeeIdentity TEXT, attendeeIdNamespace TEXT)");
				db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
						+ " begin INTEGER, end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");
				StringBuilder eventColumns = new StringBuilder();
				for (String column : EVENT_COLUMNS.split(",")) {
					eventColumns.append("Events.").append(column.trim().split(" ")[0]).append(", ");
				}
				db.execSQL("CREATE VIEW view_events AS SELECT Events._id AS _id, " + eventColumns + CALENDAR_VIEW_COLUMNS);
				db.execSQL("CREATE VIEW view_instances AS SELECT Instances._id AS _id, event_id, begin, end, startDay, endDay,"
						+ " startMinute, endMinute, " + eventColumns + CALENDAR_VIEW_COLUMNS
						+ " JOIN Instances ON Instances.event_id = Events._id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code < 0) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return code;
	}

	/** The code of a table uri that can be written. */
	private int matchTable(Uri uri) {
		int code = match(uri);
		if (code >= 8) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return code;
	}

	/** The selection of an item uri (table/#): the caller's joined to the row id. */
	private static String where(int code, String selection) {
		if (code % 2 == 0) {
			return selection;
		}
		return selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	/** The selection arguments of an item uri: the caller's and the row id as the last one. */
	private static String[] whereArgs(Uri uri, int code, String[] args) {
		if (code % 2 == 0) {
			return args;
		}
		int n = args == null ? 0 : args.length;
		String[] all = new String[n + 1];
		if (n > 0) {
			System.arraycopy(args, 0, all, 0, n);
		}
		all[n] = String.valueOf(ContentUris.parseId(uri));
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (code >= 10) {
			long first = Long.parseLong(uri.getPathSegments().get(2));
			long last = Long.parseLong(uri.getPathSegments().get(3));
			if (code == 11) {
				first = dayStart((int) first);
				last = dayStart((int) last + 1);
			}
			// One range at a time: the table holds the instances of the last range asked for.
			synchronized (this) {
				expandInstances(db, first, last);
				Cursor cursor = db.query("view_instances", projection, selection, selectionArgs, null, null, sortOrder);
				cursor.getCount();
				cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY));
				return cursor;
			}
		}
		selection = where(code, selection);
		selectionArgs = whereArgs(uri, code, selectionArgs);
		String table = code / 2 == 1 ? "view_events" : TABLES[code / 2];
		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + AUTHORITY));
		return cursor;
	}

	private static long dayStart(int julianDay) {
		Time time = new Time();
		return time.setJulianDay(julianDay);
	}

	/** Fills the Instances table with the instances of every event that meet [begin, end). */
	private void expandInstances(SQLiteDatabase db, long begin, long end) {
		db.beginTransaction();
		try {
			db.delete("Instances", null, null);
			Cursor c = db.query("Events", new String[] { "_id", "dtstart", "dtend", "duration", "allDay", "rrule",
					"eventTimezone" }, "deleted = 0 AND dtstart IS NOT NULL", null, null, null, null);
			ContentValues row = new ContentValues();
			while (c.moveToNext()) {
				long start = c.getLong(1);
				boolean allDay = c.getInt(4) != 0;
				long length = c.isNull(2) ? parseDuration(c.getString(3)) : c.getLong(2) - start;
				TimeZone tz = TimeZone.getTimeZone(allDay ? "UTC" : c.isNull(6) ? TimeZone.getDefault().getID() : c.getString(6));
				row.put("event_id", c.getLong(0));
				if (c.isNull(5)) {
					addInstance(db, row, start, start + length, begin, end, allDay);
					continue;
				}
				try {
					RecurrenceRuleIterator it = new RecurrenceRule(c.getString(5)).iterator(start, tz);
					for (int n = 0; it.hasNext() && n < 10000; n++) {
						long next = it.nextMillis();
						if (next >= end) {
							break;
						}
						addInstance(db, row, next, next + length, begin, end, allDay);
					}
				} catch (Exception e) {
					addInstance(db, row, start, start + length, begin, end, allDay);
				}
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static void addInstance(SQLiteDatabase db, ContentValues row, long start, long stop, long begin, long end,
			boolean allDay) {
		if (start >= end || stop < begin || (stop == begin && stop > start)) {
			return;
		}
		Time time = new Time(allDay ? Time.TIMEZONE_UTC : TimeZone.getDefault().getID());
		row.put("begin", start);
		row.put("end", stop);
		time.set(start);
		row.put("startDay", Time.getJulianDay(start, time.gmtoff));
		row.put("startMinute", time.hour * 60 + time.minute);
		time.set(stop);
		int endDay = Time.getJulianDay(stop, time.gmtoff);
		int endMinute = time.hour * 60 + time.minute;
		if (allDay && stop > start) {
			endDay--;
			endMinute = 1440;
		}
		row.put("endDay", endDay);
		row.put("endMinute", endMinute);
		db.insert("Instances", null, row);
	}

	/** Milliseconds of an RFC 5545 duration such as P1D, PT1H or P3600S. */
	static long parseDuration(String duration) {
		long total = 0, number = 0;
		if (duration == null) {
			return 0;
		}
		for (char ch : duration.toCharArray()) {
			if (Character.isDigit(ch)) {
				number = number * 10 + ch - '0';
				continue;
			}
			long unit = ch == 'W' ? 604800000L : ch == 'D' ? 86400000L : ch == 'H' ? 3600000L : ch == 'M' ? 60000L
					: ch == 'S' ? 1000L : 0L;
			total += number * unit;
			number = 0;
		}
		return duration.startsWith("-") ? -total : total;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = matchTable(uri);
		// Rows go in exactly as given, with no check of required event columns such as dtstart,
		// eventTimezone and dtend or duration. The platform provider rejects an app's event insert
		// that lacks them with an IllegalArgumentException.
		long id = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = matchTable(uri);
		int count = helper.getWritableDatabase().update(TABLES[code / 2], values, where(code, selection),
				whereArgs(uri, code, selectionArgs));
		notifyChange();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = matchTable(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sel = where(code, selection);
		selectionArgs = whereArgs(uri, code, selectionArgs);
		if (code / 2 == 1) {
			Cursor c = db.query("Events", new String[] { "_id" }, sel, selectionArgs, null, null, null);
			while (c.moveToNext()) {
				String[] id = { c.getString(0) };
				db.delete("Reminders", "event_id = ?", id);
				db.delete("Attendees", "event_id = ?", id);
			}
			c.close();
		}
		// Here rows are always removed outright. For an app's delete of a synced event, the
		// platform provider instead marks the row deleted and dirty for the sync adapter.
		int count = db.delete(TABLES[code / 2], sel, selectionArgs);
		notifyChange();
		return count;
	}

	private void notifyChange() {
		Context context = getContext();
		context.getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY), null);
	}
}
