/*
 * A caller queues a request with loadEventsInBackground. The worker thread from start() waits on
 * the queue's monitor, takes the request, runs one Instances-by-day query, appends the rows to the
 * caller's list and posts onLoaded to the main looper. Each new request clears the queue, so it
 * holds at most one. stop() interrupts the thread, which ends at its next loop check or wait.
 */
package com.android.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract.Instances;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Loads the event instances of a range of days from the device's calendar storage on a worker
 * thread, sorted by start, and posts the result back to the main thread. A newer request replaces
 * one not yet started, whose cancel callback then runs; requests made while stopped wait for start.
 */
public class EventLoader {
	/**
	 * The column order fixes the indices that load reads: 0 is the event id and 6 is the end.
	 */
	private static final String[] PROJECTION = { Instances.EVENT_ID, Instances.TITLE, Instances.EVENT_LOCATION,
			Instances.ALL_DAY, Instances.DISPLAY_COLOR, Instances.BEGIN, Instances.END };

	private final ContentResolver resolver;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LinkedList<Request> queue = new LinkedList<Request>();
	private Thread worker;

	private static class Request {
		int numDays;
		ArrayList<CalendarEvent> events;
		int startDay;
		Runnable onLoaded;
		Runnable onCancelled;
	}

	public EventLoader(Context context) {
		resolver = context.getContentResolver();
	}

	public synchronized void start() {
		if (worker == null) {
			worker = new Thread(this::work, "EventLoader");
			worker.setDaemon(true);
			worker.start();
		}
	}

	public synchronized void stop() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	/** Loads numDays days from the Julian day startDay into events, then posts onLoaded. */
	public void loadEventsInBackground(int numDays, ArrayList<CalendarEvent> events, int startDay, Runnable onLoaded, Runnable onCancelled) {
		Request request = new Request();
		request.numDays = numDays;
		request.events = events;
		request.startDay = startDay;
		request.onLoaded = onLoaded;
		request.onCancelled = onCancelled;
		synchronized (queue) {
			// Queued requests never ran, so each posts its cancel callback to the main thread
			// before the new request replaces it.
			for (Request old : queue) {
				handler.post(old.onCancelled);
			}
			queue.clear();
			queue.add(request);
			queue.notifyAll();
		}
	}

	private void work() {
		Thread self = Thread.currentThread();
		while (!self.isInterrupted()) {
			Request request;
			synchronized (queue) {
				if (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
					// After a wake-up, the loop rechecks the interrupt flag and the queue before
					// taking a request.
					continue;
				}
				request = queue.removeFirst();
			}
			try {
				load(request);
				handler.post(request.onLoaded);
			} catch (RuntimeException e) {
				Log.e("EventLoader", "loading events failed", e);
				handler.post(request.onCancelled);
			}
		}
	}

	private void load(Request request) {
		Uri.Builder builder = Instances.CONTENT_BY_DAY_URI.buildUpon();
		ContentUris.appendId(builder, request.startDay);
		// The day range is inclusive: startDay 2460000 with numDays 7 ends at 2460006.
		ContentUris.appendId(builder, request.startDay + request.numDays - 1);
		// Only visible instances are read; among equal begins the longer event comes first, then
		// by title.
		Cursor cursor = resolver.query(builder.build(), PROJECTION, Instances.VISIBLE + " = ?", new String[] { "1" },
				Instances.BEGIN + " ASC, " + Instances.END + " DESC, " + Instances.TITLE + " ASC");
		// With no cursor, the list stays as it was and onLoaded is still posted.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				CalendarEvent event = new CalendarEvent();
				event.id = cursor.getLong(0);
				event.title = cursor.getString(1);
				event.location = cursor.getString(2);
				event.allDay = cursor.getInt(3) != 0;
				event.color = cursor.getInt(4);
				event.startMillis = cursor.getLong(5);
				event.endMillis = cursor.getLong(6);
				request.events.add(event);
			}
		} finally {
			cursor.close();
		}
	}
}
