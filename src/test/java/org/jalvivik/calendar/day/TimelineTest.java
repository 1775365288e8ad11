package org.jalvivik.calendar.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.android.calendar.CalendarEvent;
import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryListener;
import com.android.calendar.CalendarQueryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.TimeZone;

import org.jalvivik.cppfree.StartTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs C1-C3: the day timeline as the start activity shows it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TimelineTest {
	static final long HOUR = 3600000L;
	Activity activity;
	TimelineView view;
	final ArrayList<CalendarQuery> sent = new ArrayList<CalendarQuery>();

	/** Today at this hour, local time. */
	static long today(int hour) {
		Time t = new Time();
		t.set(System.currentTimeMillis());
		t.set(0, 0, hour, t.monthDay, t.month, t.year);
		return t.toMillis(true);
	}

	/** Starts the app, goes to the day view at this time and waits for its events. */
	void showDay(long millis) throws Exception {
		activity = StartTest.launch();
		CalendarQueryManager controller = CalendarQueryManager.getInstance(activity);
		controller.registerListener(new CalendarQueryListener() {
			@Override
			public long getSupportedEventTypes() {
				return 1L | 2L | 16384L;
			}

			@Override
			public void onCalendarEvent(CalendarQuery event) {
				sent.add(event);
			}
		});
		Time time = new Time();
		time.set(millis);
		controller.sendEvent(this, 32L, time, null, -1L, 2);
		ShadowLooper.idleMainLooper();
		view = (TimelineView) find(activity.getWindow().getDecorView());
		settle();
	}

	static View find(View v) {
		if (v instanceof TimelineView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lays out and draws the screen until the loads have finished. */
	Bitmap settle() throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = null;
		for (int i = 0, idle = 0; i < 300 && idle < 3; i++) {
			ShadowLooper.idleMainLooper();
			bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			idle = view.mLoading ? 0 : idle + 1;
			Thread.sleep(10);
		}
		return bitmap;
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	static long insertEvent(String title, long start, long end, boolean allDay) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, 1);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
		android.net.Uri uri = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.insert(CalendarContract.Events.CONTENT_URI, values);
		return Long.parseLong(uri.getLastPathSegment());
	}

	static CalendarEvent find(CalendarEvent[] events, String title) {
		for (CalendarEvent event : events) {
			if (title.equals(event.title)) {
				return event;
			}
		}
		return null;
	}

	/** C1: events put in the calendar storage are drawn where their times say. */
	@Test
	public void eventsAppearWhereTheirTimesSay() throws Exception {
		showDay(today(12));
		long start = today(11);
		insertEvent("Meeting", start, start + 2 * HOUR, false);
		Time day = new Time(Time.TIMEZONE_UTC);
		day.setJulianDay(Time.getJulianDay(start, 0));
		insertEvent("Holiday", day.toMillis(true), day.toMillis(true) + 24 * HOUR, true);
		Bitmap bitmap = settle();
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/day.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		CalendarEvent meeting = find(view.mAllDayEvents, "Meeting");
		assertNotNull(meeting);
		assertEquals(start, view.xToTimeFallback(meeting.u), 2 * DayViewBase.sMillisPerPixel);
		assertEquals(start + 2 * HOUR, view.xToTimeFallback(meeting.v + 1), 2 * DayViewBase.sMillisPerPixel);
		int x = view.getLeft() + view.mHoursWidth + (int) ((meeting.s + meeting.t) / 2);
		int y = view.getTop() + view.mTopAreaHeight + (int) ((meeting.u + meeting.v) / 2);
		assertEquals(0xff3f7fbf, bitmap.getPixel(x, y));

		CalendarEvent holiday = find(view.mTimedEvents, "Holiday");
		assertNotNull(holiday);
		assertTrue(holiday.u >= 0 && holiday.v < view.mTopAreaHeight);
	}

	/** C2: a tap selects a free slot; a second tap on it sends "create event" with its times. */
	@Test
	public void secondTapOnASlotCreatesAnEvent() throws Exception {
		showDay(today(12));
		float y = view.mTopAreaHeight + view.mBottomAreaHeight / 2f;
		float x = view.mHoursWidth + 100;
		tap(x, y);
		assertEquals(2, view.mSelectionMode);
		assertTrue(sent.isEmpty());
		tap(x, y);
		assertEquals(1, sent.size());
		CalendarQuery create = sent.get(0);
		assertEquals(1L, create.eventType);
		long pressed = view.xToTimeFallback(y - view.mTopAreaHeight);
		assertEquals(pressed / HOUR * HOUR, create.e.toMillis(true));
		assertEquals(0L, create.extraLong);
	}

	/** C2: the long-press dialog is titled with the pressed time and its "new task" sends 16384 for that date. */
	@Test
	public void longPressNewTaskSendsTheDate() throws Exception {
		showDay(today(12));
		float y = view.mTopAreaHeight + view.mBottomAreaHeight / 2f;
		touch(MotionEvent.ACTION_DOWN, view.mHoursWidth + 100, y);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		long pressed = view.xToTimeFallback(y - view.mTopAreaHeight);
		assertEquals(view.mLongPressMillis, pressed);
		assertEquals(com.android.calendar.CalendarPreferences.a(activity, pressed / HOUR * HOUR, pressed / HOUR * HOUR,
				android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
						| (android.text.format.DateFormat.is24HourFormat(activity) ? android.text.format.DateUtils.FORMAT_24HOUR : 0)),
				shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals(1, sent.size());
		assertEquals(16384L, sent.get(0).eventType);
		assertEquals(Time.TIMEZONE_UTC, sent.get(0).e.timezone);
		assertEquals(Time.getJulianDay(pressed, new Time().gmtoff), Time.getJulianDay(sent.get(0).e.toMillis(true), 0));
	}

	/** C3: two picks on the hour column make a time range, and the second sends "create event" with it. */
	@Test
	public void nailPickerRangeCreatesAnEvent() throws Exception {
		showDay(today(12));
		float x = view.mHoursWidth / 2f;
		float y1 = view.mTopAreaHeight + view.mBottomAreaHeight / 3f;
		float y2 = view.mTopAreaHeight + view.mBottomAreaHeight * 2 / 3f;
		swipeOut(x, y1);
		assertTrue(sent.isEmpty());
		swipeOut(x, y2);
		assertEquals(1, sent.size());
		CalendarQuery create = sent.get(0);
		assertEquals(1L, create.eventType);
		long start = create.e.toMillis(true);
		long end = create.f.toMillis(true);
		assertEquals(view.xToTimeFallback(y1 - view.mTopAreaHeight), start, HOUR / 2);
		assertEquals(view.xToTimeFallback(y2 - view.mTopAreaHeight), end, HOUR / 2);
	}

	void swipeOut(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 60, y);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, x + 60, y);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}
}
