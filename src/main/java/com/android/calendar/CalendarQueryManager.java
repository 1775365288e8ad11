package com.android.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.jalvivik.tasks.sync.SyncAdapter;
import org.jalvivik.tasks.sync.TokenCallback;

/**
 * The app's event bus, one per context: the views send events through it, and it hands each one
 * to the registered listeners whose mask holds its type.
 */
public class CalendarQueryManager {
	private static final WeakHashMap<Context, CalendarQueryManager> instances = new WeakHashMap<Context, CalendarQueryManager>();

	private final Context context;
	private final ArrayList<CalendarQueryListener> listeners = new ArrayList<CalendarQueryListener>();
	private long time;
	/** The accounts of the current sync request still waiting for their token. */
	private final ArrayList<Account> syncQueue = new ArrayList<Account>();

	private CalendarQueryManager(Context context) {
		this.context = context;
	}

	public static synchronized CalendarQueryManager getInstance(Context context) {
		CalendarQueryManager manager = instances.get(context);
		if (manager == null) {
			manager = new CalendarQueryManager(context);
			instances.put(context, manager);
		}
		return manager;
	}

	public void registerListener(CalendarQueryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(CalendarQueryListener listener) {
		listeners.remove(listener);
	}

	public void setTime(long millis) {
		time = millis;
	}

	public void sendEvent(Object sender, CalendarQuery event) {
		for (CalendarQueryListener listener : new ArrayList<CalendarQueryListener>(listeners)) {
			if ((listener.getSupportedEventTypes() & event.eventType) != 0L) {
				listener.onCalendarEvent(event);
			}
		}
	}

	public void sendEventRelatedEvent(Object sender, long eventType, long eventId, long startMillis, long endMillis,
			int x, int y, long selectedMillis) {
		sendEventRelatedEventWithExtra(sender, eventType, eventId, startMillis, endMillis, x, y, 0L, selectedMillis);
	}

	public void sendEventRelatedEventWithExtra(Object sender, long eventType, long eventId, long startMillis,
			long endMillis, int x, int y, long extraLong, long selectedMillis) {
		String tz = CalendarPreferences.getTimeZone(context, null);
		CalendarQuery event = new CalendarQuery();
		event.eventType = eventType;
		event.id = eventId;
		event.startTime = new Time(tz);
		event.startTime.set(startMillis);
		event.endTime = new Time(tz);
		event.endTime.set(endMillis);
		event.selectedTime = new Time(tz);
		event.selectedTime.set(selectedMillis > 0L ? selectedMillis : startMillis);
		event.extraLong = extraLong;
		sendEvent(sender, event);
	}

	public void sendEvent(Object sender, long eventType, Time start, Time end, long id, int viewType) {
		sendEvent(sender, eventType, start, end, start, id, viewType, 0L, null, null);
	}

	public void sendEvent(Object sender, long eventType, Time start, Time end, long id, int viewType, long extraLong,
			String query, ComponentName component) {
		sendEvent(sender, eventType, start, end, start, id, viewType, extraLong, query, component);
	}

	public void sendEvent(Object sender, long eventType, Time start, Time end, Time selected, long id, int viewType,
			long extraLong, String query, ComponentName component) {
		CalendarQuery event = new CalendarQuery();
		event.eventType = eventType;
		event.startTime = start;
		event.endTime = end;
		event.selectedTime = selected;
		event.id = id;
		event.viewType = viewType;
		event.extraLong = extraLong;
		sendEvent(sender, event);
	}

	/**
	 * Requests a sync of the tasks of this Google account, or of every one when null: asks for each
	 * account's token in turn (the start activity shows a consent screen when needed and hands the
	 * token to requestSync).
	 */
	public void requestAccountSync(String accountName) {
		syncQueue.clear();
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (accountName == null || accountName.equals(account.name)) {
				syncQueue.add(account);
			}
		}
		requestNextToken();
	}

	private void requestNextToken() {
		if (!syncQueue.isEmpty()) {
			SyncAdapter.requestAuthToken((Activity) context, syncQueue.get(0), (TokenCallback) context);
		}
	}

	/** Requests a manual sync of the account whose token this is (none when refused), then asks for the next token. */
	public void requestSync(String token) {
		if (syncQueue.isEmpty()) {
			return;
		}
		Account account = syncQueue.remove(0);
		if (token != null) {
			Bundle extras = new Bundle();
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			extras.putString("token", token);
			ContentResolver.requestSync(account, "org.jalvivik.cppfree", extras);
		}
		requestNextToken();
	}
}
