/*
 * Robolectric tests that launch the start activity, switch it to the day view and drive its
 * TimelineView with synthetic touches, calendar rows inserted through the content resolver, and
 * full-screen draws. showDay clears two static scale fields of DayViewBase and registers a
 * listener that collects every query sent into the list sent. It then sends a type 32 query for
 * the wanted time, finds the TimelineView in the window and draws until loading stops. Each test
 * then acts through tap, touch, swipeOut or pinch and checks the view's fields, the drawn pixels
 * or the queries in sent. The nail picker test alone builds its own bare host instead of calling
 * showDay.
 */
package org.jalvivik.calendar.day;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.calendar.CalendarEvent;
import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryListener;
import com.android.calendar.CalendarQueryManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.TimeZone;

import org.jalvivik.common.view.NailPickerDetector;
import org.jalvivik.common.view.NailPickerHost;
import org.jalvivik.cppfree.StartTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
	/**
	 * Filled in arrival order by the listener from showDay, so sent.get(0) is the first query a
	 * gesture caused; JUnit makes a new instance per test, so each test starts with it empty.
	 */
	final ArrayList<CalendarQuery> sent = new ArrayList<CalendarQuery>();

	/** Today at this hour, local time. */
	static long today(int hour) {
		// Takes the current date, then rebuilds the time with minute and second zero; for example,
		// hour 12 gives today's local noon, and toMillis(true) works out daylight saving itself
		// instead of trusting the isDst flag.
		Time t = new Time();
		t.set(System.currentTimeMillis());
		t.set(0, 0, hour, t.monthDay, t.month, t.year);
		return t.toMillis(true);
	}

	/** The start of the local hour holding millis. */
	static long hourStart(long millis) {
		// Time holds whole seconds only, so clearing minute and second also drops milliseconds;
		// for example, 11:42:10.500 becomes 11:00:00.
		Time t = new Time();
		t.set(millis);
		t.minute = 0;
		t.second = 0;
		return t.toMillis(true);
	}

	/** Starts the app, goes to the day view at this time and waits for its events. */
	void showDay(long millis) throws Exception {
		// These fields are static and keep their values across tests in the same class loader, and
		// the pinch test changes sMillisPerPixel, so both are zeroed before a new activity builds
		// its view.
		DayViewBase.sMillisPerPixel = 0;
		DayViewBase.sCachedCellHeight = 0;
		activity = StartTest.launch();
		CalendarQueryManager controller = CalendarQueryManager.getInstance(activity);
		controller.registerListener(new CalendarQueryListener() {
			@Override
			public long getSupportedEventTypes() {
				// The tests check that 1 is "create event", 2 is "view event", 16 is "delete" and
				// 16384 is "new task", each arriving in sent.
				return 1L | 2L | 4L | 8L | 16L | 16384L;
			}

			@Override
			public void onCalendarEvent(CalendarQuery event) {
				sent.add(event);
			}
		});
		Time time = new Time();
		time.set(millis);
		// A type 32 query with this time is what moves the activity to the day view at that time.
		controller.sendEvent(this, 32L, time, null, -1L, 2);
		// Runs the queued view switch so the TimelineView exists before the tree is searched.
		ShadowLooper.idleMainLooper();
		// If no TimelineView is found this casts null without error, and the failure shows as a
		// NullPointerException on view.mLoading in settle.
		view = (TimelineView) find(activity.getWindow().getDecorView());
		settle();
	}

	/**
	 * Depth-first, parent before children, returning the first TimelineView met, or null if the
	 * tree has none.
	 */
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
		// Stops only after three passes in a row with mLoading false, so a load that starts during
		// a draw resets the count; at most 1000 passes run.
		for (int i = 0, idle = 0; i < 1000 && idle < 3; i++) {
			ShadowLooper.idleMainLooper();
			// A fresh bitmap each pass, so the bitmap returned is the last frame, drawn once
			// loading had stayed quiet.
			bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			idle = view.mLoading ? 0 : idle + 1;
			// Gives background loads real time to progress, since idling the main looper alone
			// does not run them.
			Thread.sleep(10);
		}
		return bitmap;
	}

	/**
	 * Down time and event time are both now, which suits lone events; gestures that need a
	 * timeline use the other overload.
	 */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(now, now, action, x, y);
	}

	void touch(long down, long at, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(down, at, action, x, y, 0);
		// Dispatched through the view itself, so its own touch handling runs exactly as for a real
		// finger.
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// 50 ms between down and up is well short of the 1500 ms the long-press tests wait, so
		// this counts as a tap.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, x, y);
		// Lets delayed tap handling run before the caller checks the result.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	static long insertEvent(String title, long start, long end, boolean allDay) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, 1);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DTSTART, start);
		values.put(CalendarContract.Events.DTEND, end);
		values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
		// All-day rows get the UTC zone and timed rows the device zone, so all-day bounds must be
		// UTC midnights.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
		android.net.Uri uri = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
				.insert(CalendarContract.Events.CONTENT_URI, values);
		// The new event's id is the last segment of the URI the insert returns.
		return Long.parseLong(uri.getLastPathSegment());
	}

	/**
	 * Returns the first event with this title, or null, which lets tests assert that an event is
	 * absent.
	 */
	static CalendarEvent find(CalendarEvent[] events, String title) {
		for (CalendarEvent event : events) {
			if (title.equals(event.title)) {
				return event;
			}
		}
		return null;
	}

	/** C1: events put in the calendar storage are drawn where their times say, under the day as the title. */
	@Test
	public void eventsAppearWhereTheirTimesSay() throws Exception {
		showDay(today(12));
		long start = today(11);
		insertEvent("Meeting", start, start + 2 * HOUR, false);
		// getJulianDay with offset 0 takes the UTC day holding the 11:00 instant, and setJulianDay
		// on a UTC Time gives that day's UTC midnight, so the event spans exactly one UTC day.
		Time day = new Time(Time.TIMEZONE_UTC);
		day.setJulianDay(Time.getJulianDay(start, 0));
		insertEvent("Holiday", day.toMillis(true), day.toMillis(true) + 24 * HOUR, true);
		// Draws again so the view picks up the rows inserted after showDay.
		Bitmap bitmap = settle();
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/day.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		CalendarEvent meeting = find(view.mTimedEvents, "Meeting");
		assertNotNull(meeting);
		// Maps the event's top pixel back to a time, allowing 2 pixels of error; at 60000 ms per
		// pixel that is two minutes.
		assertEquals(start, view.bottomYToTime(meeting.top), 2 * DayViewBase.sMillisPerPixel);
		// The pixel just past the event's bottom edge must map to its end, 13:00.
		assertEquals(start + 2 * HOUR, view.bottomYToTime(meeting.bottom + 1), 2 * DayViewBase.sMillisPerPixel);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Event rectangles are relative to the lower area, so the hour column width, the upper
		// area height and the view's place in the window are added to reach bitmap coordinates.
		int x = at[0] + view.mHoursWidth + (int) ((meeting.left + meeting.right) / 2);
		int y = at[1] + view.mTopAreaHeight + (int) ((meeting.top + meeting.bottom) / 2);
		assertEquals(0xff3f7fbf, bitmap.getPixel(x, y));

		CalendarEvent holiday = find(view.mAllDayEvents, "Holiday");
		assertNotNull(holiday);
		// All-day events are laid out inside the upper area.
		assertTrue(holiday.top >= 0 && holiday.bottom < view.mTopAreaHeight);
		// The action bar title must read today as weekday and date.
		TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(org.jalvivik.cppfree.R.id.title);
		assertEquals(com.android.calendar.CalendarPreferences.formatDateRange(activity, today(0), today(0),
				android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY | android.text.format.DateUtils.FORMAT_SHOW_DATE),
				title.getText().toString());
	}

	/** C2: a tap selects a free slot; a second tap on it sends "create event" with its times. */
	@Test
	public void secondTapOnASlotCreatesAnEvent() throws Exception {
		showDay(today(12));
		// Middle of the lower area, 100 px right of the hour column: an empty slot near noon.
		float y = view.mTopAreaHeight + view.mBottomAreaHeight / 2f;
		float x = view.mHoursWidth + 100;
		tap(x, y);
		// The first tap only selects the slot and sends nothing.
		assertEquals(2, view.mSelectionMode);
		assertTrue(sent.isEmpty());
		tap(x, y);
		assertEquals(1, sent.size());
		CalendarQuery create = sent.get(0);
		assertEquals(1L, create.eventType);
		long pressed = view.bottomYToTime(y - view.mTopAreaHeight);
		// The created event starts at the start of the hour under the finger.
		assertEquals(hourStart(pressed), create.startTime.toMillis(true));
		assertEquals(0L, create.extraLong);
	}

	/** C2: the long-press dialog is titled with the pressed time and its "new task" sends 16384 for that date. */
	@Test
	public void longPressNewTaskSendsTheDate() throws Exception {
		showDay(today(12));
		float y = view.mTopAreaHeight + view.mBottomAreaHeight / 2f;
		// A down with no up, then 1500 ms of idling, lets the long press fire.
		touch(MotionEvent.ACTION_DOWN, view.mHoursWidth + 100, y);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		long pressed = view.bottomYToTime(y - view.mTopAreaHeight);
		// The long press keeps the exact time under the finger, not one rounded to the hour.
		assertEquals(view.mLongPressMillis, pressed);
		assertEquals(com.android.calendar.CalendarPreferences.formatDateRange(activity, hourStart(pressed), hourStart(pressed),
				android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
						| (android.text.format.DateFormat.is24HourFormat(activity) ? android.text.format.DateUtils.FORMAT_24HOUR : 0)),
				shadowOf(dialog).getTitle().toString());
		// Item 1 of the dialog is "new task".
		shadowOf(dialog).clickOnItem(1);
		assertEquals(1, sent.size());
		assertEquals(16384L, sent.get(0).eventType);
		assertEquals(Time.TIMEZONE_UTC, sent.get(0).startTime.timezone);
		// getOffset returns milliseconds and getJulianDay wants seconds, hence the division; for
		// example, in UTC+2 a press at 01:30 local falls on the previous UTC day, so the local day
		// is computed with an offset of 7200.
		assertEquals(Time.getJulianDay(pressed, TimeZone.getDefault().getOffset(pressed) / 1000), Time.getJulianDay(sent.get(0).startTime.toMillis(true), 0));
	}

	/** C3: two picks on the hour column make a time range, and the second sends "create event" with it. */
	@Test
	public void nailPickerRangeCreatesAnEvent() throws Exception {
		showDay(today(12));
		// Middle of the hour column, where the picker is triggered; y1 and y2 lie at one third and
		// two thirds of the lower area.
		float x = view.mHoursWidth / 2f;
		float y1 = view.mTopAreaHeight + view.mBottomAreaHeight / 3f;
		float y2 = view.mTopAreaHeight + view.mBottomAreaHeight * 2 / 3f;
		swipeOut(x, y1);
		assertTrue(sent.isEmpty());
		// A time picked in the lower area creates the add-task item but leaves it hidden.
		assertNotNull(view.mAddTaskMenuItem);
		assertFalse(view.mAddTaskMenuItem.isVisible());
		swipeOut(x, y2);
		assertEquals(1, sent.size());
		CalendarQuery create = sent.get(0);
		assertEquals(1L, create.eventType);
		long start = create.startTime.toMillis(true);
		long end = create.endTime.toMillis(true);
		// Half an hour of tolerance, because the picked times may be rounded to whole times.
		assertEquals(view.bottomYToTime(y1 - view.mTopAreaHeight), start, HOUR / 2);
		assertEquals(view.bottomYToTime(y2 - view.mTopAreaHeight), end, HOUR / 2);
	}

	/** C3: a date picked in the upper area offers "add task", which sends 16384 for that date. */
	@Test
	public void nailPickedDateAddsATask() throws Exception {
		showDay(today(12));
		// A pick in the upper area picks a date rather than a time.
		swipeOut(view.mHoursWidth / 2f, view.mTopAreaHeight / 2f);
		assertTrue(view.mAddTaskMenuItem.isVisible());
		// getMethod finds only public methods, so this calls the item's public no-argument invoke.
		view.mAddTaskMenuItem.getClass().getMethod("invoke").invoke(view.mAddTaskMenuItem);
		assertEquals(1, sent.size());
		assertEquals(16384L, sent.get(0).eventType);
		Time date = sent.get(0).startTime;
		assertEquals(Time.TIMEZONE_UTC, date.timezone);
		assertEquals(0, date.hour);
		// Subtracting the offset from a UTC midnight gives that date's local midnight; the window
		// is widened a day back because that midnight can fall before the visible start.
		long local = date.toMillis(true) - TimeZone.getDefault().getOffset(date.toMillis(true));
		assertTrue(local >= view.mVisibleStartTime - 24 * HOUR && local < view.mVisibleEndTime);
	}

	/** C3: a host's 25 texts fill every nail, and the picker still follows the pointer once shown. */
	@Test
	public void nailPickerWithEveryNailFilledFollowsThePointer() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		host.setContentView(frame);
		// 12 plus 13 texts, all "1", so every one of the 25 nails has text.
		String[][] texts = { new String[12], new String[13] };
		for (String[] row : texts) {
			java.util.Arrays.fill(row, "1");
		}
		// The proxy answers getDpdNailTexts with texts, createNailTextPaint with a new Paint and
		// any boolean method with false; every other method gets null, so a call to one returning
		// another primitive type would fail.
		NailPickerDetector picker = new NailPickerDetector(host, (NailPickerHost) Proxy.newProxyInstance(NailPickerHost.class.getClassLoader(),
				new Class<?>[] { NailPickerHost.class }, (proxy, method, args) -> method.getName().equals("getDpdNailTexts") ? texts
						: method.getName().equals("createNailTextPaint") ? new Paint() : method.getReturnType() == boolean.class ? (Object) false : null), frame);
		// Runs setup the detector posted in its constructor before it is configured.
		ShadowLooper.idleMainLooper();
		// The trigger is the left 100 px at full height; margins are empty.
		picker.setTriggerRect(new Rect(0, 0, 100, 800));
		picker.setPickerMargins(new Rect());
		long t = SystemClock.uptimeMillis();
		// The down at x 50 is inside the trigger, and both moves past x 100 must still be consumed
		// by the shown picker.
		assertTrue(picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0)));
		assertTrue(picker.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 400, 0)));
		assertTrue(picker.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 410, 0)));
	}

	/**
	 * Moves 60 px right of the start, which reaches beyond the middle of the hour column, waits
	 * 200 ms, then lifts at the moved point.
	 */
	void swipeOut(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + 60, y);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		touch(MotionEvent.ACTION_UP, x + 60, y);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** C2: a tap on an event sends "view event"; a long press on it offers its commands, and "delete" reaches the controller. */
	@Test
	public void eventTapViewsItAndItsContextMenuDeletesIt() throws Exception {
		showDay(today(12));
		long start = today(11);
		long id = insertEvent("Meeting", start, start + 2 * HOUR, false);
		settle();
		CalendarEvent meeting = find(view.mTimedEvents, "Meeting");
		// Dispatched to the view directly, so only the hour column and upper area offsets apply,
		// not the window location.
		float x = view.mHoursWidth + (meeting.left + meeting.right) / 2;
		float y = view.mTopAreaHeight + (meeting.top + meeting.bottom) / 2;
		tap(x, y);
		assertEquals(1, sent.size());
		assertEquals(2L, sent.get(0).eventType);
		assertEquals(id, sent.get(0).id);
		// "View event" carries the event's start time, not the tap position.
		assertEquals(start, sent.get(0).startTime.toMillis(true));

		touch(MotionEvent.ACTION_DOWN, x, y);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(menu);
		assertEquals("Meeting", shadowOf(menu).getTitle().toString());
		// Item 2 of the event's menu is "delete", which sends type 16 with the same id.
		shadowOf(menu).clickOnItem(2);
		assertEquals(2, sent.size());
		assertEquals(16L, sent.get(1).eventType);
		assertEquals(id, sent.get(1).id);
	}

	/** C1: an upward fling moves the window forward by the scroller's distance. */
	@Test
	public void flingMovesTheWindowByTheScrollerDistance() throws Exception {
		showDay(today(12));
		float x = view.mHoursWidth + 100;
		// Starts at 80% of the lower area so the upward moves stay on screen.
		float y = view.mTopAreaHeight + view.mBottomAreaHeight * 0.8f;
		long down = SystemClock.uptimeMillis();
		touch(down, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			// 80 px every 10 ms upward, 320 px in 40 ms: fast enough to count as a fling.
			touch(down, down + 10 * i, MotionEvent.ACTION_MOVE, x, y - 80 * i);
		}
		touch(down, down + 40, MotionEvent.ACTION_UP, x, y - 320);
		assertTrue(view.mScrolling);
		// Each loop advances the clock one 16 ms frame and runs one queued task, until the fling
		// ends or 1000 frames have passed.
		for (int i = 0; i < 1000 && view.mScrolling; i++) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		int distance = view.mScroller.getFinalY();
		assertTrue(distance > 0);
		// The window's top time must move forward by exactly the scroller's final distance
		// converted to time, within 1 ms.
		assertEquals(view.mFlingStartTop + view.pixelToDuration(distance), view.bottomYToTime(0), 1);
	}

	/** C1: a day selected past the upper area's end snaps back to its last day, still a whole day. */
	@Test
	public void selectionPastTheUpperAreaSnapsBackIntoIt() throws Exception {
		showDay(today(12));
		view.mSelectionAllday = true;
		// A selection ten days past the visible end, marked all-day, which snapBackIfNeeded must
		// pull back.
		view.setSelectionTime(view.mVisibleEndTime + 10 * 24 * HOUR, true);
		view.snapBackIfNeeded();
		assertTrue(view.mSelectionMillis >= view.mVisibleStartTime && view.mSelectionMillis < view.mVisibleEndTime);
		// After snapping, the selection still spans exactly one day.
		assertEquals(24 * HOUR, view.mSelectionEndMillis - view.mSelectionStartMillis);
	}

	/** C1: a relayout while pinching, after the events shrank to one, draws that one and reads no further. */
	@Test
	public void relayoutAfterTheEventsShrankToOneDrawsIt() throws Exception {
		showDay(today(12));
		insertEvent("A", today(10), today(11), false);
		insertEvent("B", today(11), today(13), false);
		settle();
		ArrayList<CalendarEvent> one = new ArrayList<CalendarEvent>();
		one.add(find(view.mTimedEvents, "B"));
		// Runs the load result directly, replacing the two loaded events with just B.
		new EventsLoadRunnable(view, one).run();
		// Forces a layout on the next draw, which must use only the new single event.
		view.mNeedsRelayout = true;
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(1, view.mTimedEvents.length);
	}

	/** C1: moving past the loaded range loads the events there. */
	@Test
	public void movingPastTheLoadedRangeLoadsAgain() throws Exception {
		showDay(today(12));
		// Forty days ahead lies outside the range loaded for today.
		long later = today(12) + 40 * 24 * HOUR;
		insertEvent("Later", later, later + HOUR, false);
		settle();
		// assertEquals with null, since find returns null when no event has the title.
		assertEquals(null, find(view.mTimedEvents, "Later"));
		view.scrollToTime(later, false, false, false);
		settle();
		assertNotNull(find(view.mTimedEvents, "Later"));
	}

	/** C1: spreading two fingers zooms in down to the largest hour height, keeping the time under them. */
	@Test
	public void pinchZoomKeepsTheFocusTimeAndStopsAtTheLargestHour() throws Exception {
		showDay(today(12));
		float x = 300;
		float y = view.mTopAreaHeight + view.mBottomAreaHeight / 2f;
		long focusTime = view.bottomYToTime(y - view.mTopAreaHeight);
		long t = SystemClock.uptimeMillis();
		// Fingers start 20 px above and below y, 40 px apart.
		pinch(t, t, MotionEvent.ACTION_DOWN, 1, x, y, 20);
		// The second pointer goes down as pointer index 1, encoded into the action by the index
		// shift.
		pinch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 20);
		for (int i = 1; i <= 10; i++) {
			// Each move widens the gap by 80 px, ending 840 px apart, far more than the zoom
			// allows.
			pinch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, x, y, 20 + 40 * i);
		}
		pinch(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 420);
		pinch(t, t + 310, MotionEvent.ACTION_UP, 1, x, y, 420);
		// Zoom stops at the largest hour height; for example, with mMaxHourHeight 120 the scale is
		// 3600000 / 121, about 29752 ms per pixel.
		assertEquals(HOUR / (view.mMaxHourHeight + 1), DayViewBase.sMillisPerPixel, 1);
		assertEquals(focusTime, view.bottomYToTime(y - view.mTopAreaHeight), DayViewBase.sMillisPerPixel);
		// The pinch must not be taken as a tap or long press.
		assertTrue(sent.isEmpty());
	}

	/** Two fingers at x, apart by 2 * half around y. */
	void pinch(long down, long at, int action, int count, float x, float y, float half) {
		// Pointer ids run 0 to count - 1; pointer 0 sits half above y and every other pointer half
		// below it.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x;
			coords[i].y = i == 0 ? y - half : y + half;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// No meta or button state, precision 1 on both axes, device 0 and no edge flags, source or
		// flags.
		MotionEvent ev = MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
