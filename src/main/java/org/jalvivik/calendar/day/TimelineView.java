/*
 * Draws and drives a two-band calendar timeline: a compressed top band of days holding all-day
 * entries and a detailed bottom band of hours holding timed entries, both centred on the same
 * moment. Dragging, flinging and pinch-zoom move mViewStartTime and the shared static
 * sMillisPerPixel through setTimeTop and setScale. Each move compares the visible window with the
 * loaded range of ±30 days and sets a flag that onDraw turns into loadEvents. Label arrays are
 * built into locals and published under mLabelsLock so onDraw reads one consistent set. A nail
 * picker on the hour column runs an idle, plan, waiting, done state machine that picks a start and
 * an end time or date and sends them to the controller.
 */
package org.jalvivik.calendar.day;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.StaticLayout;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.android.calendar.CalendarEvent;
import com.android.calendar.CalendarPreferences;
import com.android.calendar.EventLoader;

import java.util.ArrayList;

import org.jalvivik.common.view.NailPickerDetector;
import org.jalvivik.common.view.NailPickerHost;

/**
 * Two stacked time scales. The top area shows day labels and mAllDayEvents at mPixelsPerDay millis
 * per pixel, centred on the bottom area's middle. The bottom area starts at mViewStartTime and
 * shows hour labels and mTimedEvents at sMillisPerPixel. A nail picker on the hour column picks a
 * time or date range.
 */
public class TimelineView extends DayViewBase implements
		ScaleGestureDetector.OnScaleGestureListener, View.OnClickListener,
		View.OnLongClickListener, NailPickerHost {
	/**
	 * Lower and upper bounds that setScale clamps sMillisPerPixel to; both are set once in the
	 * constructor from mMaxHourHeight and mMinEventHeight.
	 */
	private double mMinMillisPerPixel;
	private double mMaxMillisPerPixel;
	/**
	 * How many times coarser the top band is than the bottom band. The constructor divides DAY by
	 * sCellDurationMillis as longs, so the result is a whole number stored as a double.
	 */
	double mDaysPerScreen;
	private static long sCellDurationMillis;
	/**
	 * Multiplies sMillisPerPixel by mDaysPerScreen, and setScale recomputes it, so both bands zoom
	 * together. With 60,000 ms per bottom pixel and mDaysPerScreen 24 it is 1,440,000, so a day in
	 * the top band is as tall as an hour in the bottom band.
	 */
	private double mPixelsPerDay;

	/**
	 * Stored by onCreateActionMode; updateSubtitle and onPrepareActionMode dereference it, so they
	 * need that call to have happened first.
	 */
	private ActionMode mActionMode;

	/*
	 * Time units in milliseconds
	 */
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	static final long DAY = 24 * HOUR;

	/**
	 * Bottom-band range widened around its centre by mAllDayScope, recomputed by
	 * updateVisibleWindow on every setTimeTop.
	 */
	long mVisibleStartTime;
	long mVisibleEndTime;
	/**
	 * Set by loadEvents to 30 days either side of the view range; updateVisibleWindow flags a
	 * reload as soon as the visible window leaves it.
	 */
	private long mLoadedStartTime;
	private long mLoadedEndTime;

	/**
	 * Raised by updateVisibleWindow and consumed at the start of onDraw, so loading is started
	 * from the draw pass rather than from every scroll step.
	 */
	private boolean mNeedsReload = false;

	// All day scope
	private float mAllDayScope = 3.0F;
	/**
	 * Read from preferences in init and written back in savePreferences; it chooses which toggle
	 * icon is drawn and, in onSizeChanged, whether the expanded scope is applied.
	 */
	private boolean mAllDayExpanded = false;
	/**
	 * Endpoint values of mAllDayScope that toggleAllDayExpanded animates between, collapsed and
	 * expanded.
	 */
	private static int sAllDayCollapsedRows = 3;
	private static int sAllDayExpandedRows = 30;
	/**
	 * Kept in events-area coordinates; the touch checks add mHourColumnWidth to its centre before
	 * comparing with raw x.
	 */
	private Rect mAllDayToggleBounds = new Rect();
	/**
	 * Created on the first toggle and reused; while it runs, touches on the toggle are not treated
	 * as toggle taps.
	 */
	private ObjectAnimator mAllDayAnimator;

	Object mLoadLock = new Object();
	/**
	 * mLoading blocks overlapping loads in loadEvents, and mReloadPending records that another
	 * load was requested while one was running.
	 */
	boolean mLoading;
	boolean mReloadPending;

	/*
	 * These hold all the time labels. These must be accessed while holding
	 * mLabelsLock
	 */
	private String[] mTimeLabelsShort;
	/**
	 * Hour boundary for each entry of mTimeLabelsShort, followed by a Long.MAX_VALUE sentinel that
	 * ends the onDraw loops.
	 */
	private long[] mTimeLabelTimes;
	/**
	 * Null for ordinary hours, a mDayStrs weekday at midnight, and mPmString at noon in 12-hour
	 * mode; onDraw branches on these exact references.
	 */
	private String[] mAmPmLabels;
	private Object mLabelsLock = new Object();
	/**
	 * Span of the built labels, 35 days either side of mLabelsBaseTime; a zero start means nothing
	 * has been built yet.
	 */
	private long mLabelsRangeStart;
	private long mLabelsRangeEnd;
	private long mLabelsBaseTime;
	/**
	 * Per-day "month/day" text, day start times (ending in a Long.MAX_VALUE sentinel) and weekday
	 * names taken by reference from mDayStrs, all indexed alike.
	 */
	private String[] mDateLabels;
	private long[] mDayStartTimes;
	private String[] mWeekDayLabels;

	/**
	 * Consumed by the first onSizeChanged, which scrolls to and selects this time.
	 */
	private long mInitialTime;
	private boolean mInitialAllDayFlag;
	/**
	 * View start at the moment an animated scroll begins; setAnimScoll offsets every frame from
	 * it.
	 */
	long mScrollStartTop;

	/**
	 * Forces onDraw to run layoutTimedEvents instead of only updateVisibleRange; set by scaling.
	 */
	boolean mNeedsRelayout;
	private boolean mInitialized = false;

	Time mUtcTime = new Time("UTC");
	/**
	 * mTimedEvents is read in ascending startMillis; mTimedEventsSorted holds the same objects
	 * reordered by bottom edge. Layout and range code compare the two arrays slot by slot, and a
	 * slot where both hold the same event marks a point no other event straddles.
	 */
	CalendarEvent[] mTimedEvents = new CalendarEvent[0];
	CalendarEvent[] mTimedEventsSorted = new CalendarEvent[0];
	CalendarEvent[] mAllDayEvents = new CalendarEvent[0];
	CalendarEvent[] mAllDayEventsSorted = new CalendarEvent[0];
	/**
	 * Text layouts indexed like the matching event arrays and filled by prepareEventLayouts during
	 * drawing.
	 */
	StaticLayout[] mTimedTitleLayouts = null;
	StaticLayout[] mAllDayTitleLayouts = null;
	StaticLayout[] mTimedLocationLayouts = null;
	StaticLayout[] mAllDayLocationLayouts = null;
	/**
	 * Half-open index range of mTimedEvents that onDraw draws, written by updateVisibleRange.
	 */
	private int mFirstTimedIndex;
	private int mLastTimedIndex;

	/**
	 * Scratch lists shared by layoutEvents and layoutAllDayColumns; both clear them on entry, so
	 * neither may run while the other is using them.
	 */
	ArrayList<CalendarEvent> mLayoutActiveList = new ArrayList<CalendarEvent>(5);
	ArrayList<CalendarEvent> mLayoutTemp = new ArrayList<CalendarEvent>(5);
	/**
	 * Minimum spacing between two runs of layoutEvents; a call inside the window posts
	 * mLayoutRunnable instead.
	 */
	int mLayoutIntervalMillis = 100;
	Runnable mLayoutRunnable = new EnableDrawingRunnable(this);
	/**
	 * Wall-clock time of the last layout; resetScrollState zeroes it so the next layout is not
	 * throttled.
	 */
	long mLastLayoutTime;

	/**
	 * mTextPaintRight draws AM/PM text and mTextPaintAccent draws weekday lines; both are
	 * right-aligned so text ends at mHourTextX.
	 */
	Paint mTextPaintRight = new Paint();
	Paint mTextPaintAccent = new Paint();
	private int mHourBigTextSize;
	/**
	 * Replaced in init by the dimension resource; the default only applies before init runs.
	 */
	private int mHourColumnWidth = 100;
	private int mHourTextX;
	/**
	 * Units-digit column of the time picker: onNailSelected keeps the tens and replaces the units
	 * with the row, so row 4 on minute 37 gives 34.
	 */
	private static final String[] DIGIT_LABELS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9" };
	/**
	 * Tens column of the time picker: row n sets the minute to n * 10, so row 2 gives 20.
	 */
	private static final String[] MINUTE_LABELS = { "00", "10", "20", "30",
			"40", "50" };
	/**
	 * Translucent white fill for the circle drawn behind the all-day toggle.
	 */
	Paint mCirclePaint = new Paint();
	boolean mTouchInHeader;
	/**
	 * Receives every touch before any other detector in onTouchEvent; onSizeChanged limits its
	 * trigger area to the hour column.
	 */
	NailPickerDetector mNailPicker;

	/** 滚动历史数据用于判断快速滑动 */
	private float mScrollAccumulator;
	/**
	 * mScrollBaseTop is the view start when a drag began; onScrollDelta adds the pixel sum in
	 * mScrollAccumulator to it in one conversion instead of adding many rounded steps.
	 */
	private long mScrollBaseTop;
	/**
	 * View start saved when a fling begins, the point the scroller offsets start from.
	 */
	long mFlingStartTop;
	private final FlingScrollRunnable mFlingRunnable;
	final Scroller mScroller;
	/**
	 * Set by startFling and cleared on touch down; while it is set, ACTION_UP skips the snap-back.
	 */
	private boolean mFlinging;
	/**
	 * Set on ACTION_DOWN so the first onScrollDelta of a gesture resets the accumulator and the
	 * base.
	 */
	private boolean mScrollStarted;

	/**
	 * Bottom-band time range. setTimeTop is the only shown writer of the start, and it derives the
	 * end from mBottomAreaHeight and sMillisPerPixel, so the two stay consistent.
	 */
	private long mViewStartTime;
	private long mViewEndTime;
	double mPrevScale;
	/**
	 * Scale and focus captured in onScaleBegin: every onScale step is computed from the start
	 * values, and the focus time is pinned under the fingers.
	 */
	private double mScaleStartMillisPerPixel;
	ScaleGestureDetector mScaleDetector;
	private long mScaleFocusTime;
	private boolean mScaleFocusInHeader;

	AnimatorListenerAdapter mScrollAnimListener;
	/** 选择时间用 */
	private static final long MIN_SNAP_TIME = 900000;
	/**
	 * Candidate snap points as {time, weighted distance} pairs, rebuilt on each updateTimeTicks
	 * call.
	 */
	ArrayList<long[]> mSnapTicks;
	/**
	 * Picker state machine: IDLE goes to PLAN on a pick start; releasing in PLAN records
	 * mDpdStartTime and goes to WAITING; a new pick in the same band goes to DONE, one in the
	 * other band back to PLAN; releasing in DONE sends the range and returns to IDLE.
	 * cancelNailPick returns to IDLE from any state.
	 */
	private int mSelectionState;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAN = 1;
	private static final int STATE_WAITING_USER_FINISH = 2;
	private static final int STATE_DONE = 3;

	/** 第一次选择的时间(或者日期) */
	private Time mDpdStartTime;
	/** 当前选择的时间(或者日期) */
	private Time mSelectedTime;

	/** 选择的时间栏位xx:xx或者选择的是日期 */
	private boolean mDpdIsDateSelect;
	/** 滚轮可变数据 */
	private String[][] mDpdNailTexts;
	/**
	 * Hour values matching the entries of mDpdNailTexts[2], so a row index maps straight to an
	 * hour.
	 */
	private int[] mDpdHours;
	/**
	 * Day start times matching the single date column, so a row maps to a day.
	 */
	long[] mDpdTimeValues;
	/** 滚轮显示偏移 */
	private int mPickerOffset;
	/**
	 * Enabled and shown only while a first date is fixed in date mode; updateMenuItems checks it
	 * for null because it exists only after onCreateActionMode.
	 */
	MenuItem mAddTaskMenuItem;

	/**
	 * Receives the bottom band's hour height whenever setScale changes the scale.
	 */
	protected final com.android.calendar.day.EventGeometry mEventGeometry;

	public TimelineView(final Context context,
			final com.android.calendar.CalendarQueryManager queryManager, EventLoader eventLoader,
			long initialTime, boolean initialAllDayFlag) {
		super(context, queryManager, eventLoader, 1);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setColor(Color.argb(120, 255, 255, 255));
		mFlingRunnable = new FlingScrollRunnable(this);
		mScaleFocusTime = 0;
		mScaleFocusInHeader = false;
		mScrollStarted = false;
		mTouchInHeader = false;
		mScrollAnimListener = new EventAnimatorListener(this);
		mSnapTicks = new ArrayList<long[]>(3);
		mSelectionState = STATE_IDLE;
		mSelectedTime = new Time();
		mPickerOffset = 0;
		// sMillisPerPixel is static, so the zoom is shared by all instances and is only rebuilt
		// from the saved cell height when that height changed or no scale exists yet.
		if (mCellHeightChanged || sMillisPerPixel == 0) {
			if (sCachedCellHeight == 0) {
				sCachedCellHeight = CalendarPreferences.getIntPreference(mContext,
					"preferences_default_cell_height", mDefaultCellHeight);
			}
			mCellHeight = sCachedCellHeight;
			// Long division: a saved height of 59 gives 3,600,000 / 60 = 60,000 ms per pixel, one
			// pixel per minute.
			sMillisPerPixel = HOUR / (mCellHeight + 1);
			mCellHeightChanged = false;
		}
		mInitialTime = initialTime;
		mInitialAllDayFlag = initialAllDayFlag;
		mIsTimeline = true;
		mEventGeometry = new com.android.calendar.day.EventGeometry();
		mEventGeometry.setMinEventHeight(mMinEventHeight);
		mEventGeometry.setHourGap((float) 1);
		mEventGeometry.setCellMargin(1);
		mGestureDetector = new GestureDetector(context, new TimelineGestureListener(this));
		// These bound millis per pixel. At the maximum an hour is still
		// mMinEventHeight + 1 pixels tall; at the minimum it is at most mMaxHourHeight + 1 pixels
		// tall.
		mMaxMillisPerPixel = HOUR / (mMinEventHeight + 1.0f);
		mMinMillisPerPixel = HOUR / (mMaxHourHeight + 1);
		// Converts back to roughly an hour: with mMinEventHeight 29, mMaxMillisPerPixel is
		// 120,000, and 120,000 * 30 - 0.5 truncates to 3,599,999.
		sCellDurationMillis = (long) (mMaxMillisPerPixel * (mMinEventHeight + 1.0f) - 0.5);
		// With the 3,599,999 above, 86,400,000 / 3,599,999 truncates to 24.
		mDaysPerScreen = DAY / sCellDurationMillis;
		mPixelsPerDay = sMillisPerPixel * mDaysPerScreen;
		mScaleDetector = new ScaleGestureDetector(getContext(), this);
		mScroller = new Scroller(context);
		// init runs last and replaces the default hour column width with the resource value, so
		// code that needs the real width must come after it.
		init(context);
	}

	/**
	 * Converts a duration to bottom-band pixels, rounding to nearest; at 60,000 ms per pixel an
	 * HOUR is 60 px.
	 */
	private int timeToPixel(long duration) {
		return (int) ((duration) / sMillisPerPixel + 0.5);
	}

	/**
	 * Returns how many leading entries have startMillis < time: 0 when the array is empty or every
	 * startMillis >= time, and length when every startMillis < time. The binary search assumes
	 * eventArray is ascending in startMillis.
	 */
	private int findStartIndex(final CalendarEvent[] eventArray, long time) {
		int index = 0;
		int count = eventArray.length;
		int lastDay = count - 1;
		int end = count;
		int begin = 0;
		while (end != begin) {
			int pivot = (begin + end) / 2;
			CalendarEvent key = eventArray[pivot];
			// Stops when the pivot is the last entry before time: for starts [0, 10, 20] and time
			// 15, pivot 1 has 10 < 15 and its successor 20 >= 15, so the result is 2.
			if ((pivot == lastDay && key.startMillis < time)
					|| ((pivot < lastDay) && (eventArray[pivot + 1].startMillis >= time)
							&& (key.startMillis < time))) {
				index = pivot + 1;
				break;
			} else if (key.startMillis >= time) {
				end = pivot;
			} else if (key.startMillis < time) {
				begin = pivot + 1;
			}
		}
		return index;
	}

	/**
	 * Binary search for the first entry with endMillis >= time, which assumes eventArray is
	 * ascending in endMillis. If no entry qualifies, the result is the last index, or 0 for an empty array.
	 */
	private int findEndIndex(final CalendarEvent[] eventArray,
			final CalendarEvent[] eventArrayByEndTime, long time) {
		// index stays -1 when the search ends without a match; the check after the walk-back turns
		// that case into the last index.
		int index = -1;
		int index1 = 0;
		int count = eventArray.length;
		int end = count;
		int begin = 0;
		while (end != begin) {
			int pivot = (begin + end) / 2;
			CalendarEvent key = eventArray[pivot];
			if ((pivot == 0 && key.endMillis >= time)
					|| ((pivot > 0) && (eventArray[pivot - 1].endMillis < time) && (key.endMillis >= time))) {
				index = pivot;
				break;
			} else if (key.endMillis >= time) {
				end = pivot;
			} else if (key.endMillis < time) {
				begin = pivot + 1;
			}
		}
		// Walks back from the found slot while the start-ordered and end-ordered arrays differ
		// there, then steps one further, so earlier-starting events that overlap time are still
		// scanned. A found index 4, with slots 4 and 3 differing and slot 2 matching, ends at 1.
		while (index > 0) {
			if (eventArray[index] != eventArrayByEndTime[index]) {
				index--;
				continue;
			}
			if (index > 0) {
				--index;
			}
			break;
		}
		// end equals begin only when the search ran out without breaking, which separates the
		// no-match case from a found index.
		if (end == begin) {
			if (eventArray.length != 0) {
				index1 = eventArray.length - 1;
			}
		} else {
			index1 = index;
		}
		return index1;
	}

	/**
	 * time 要snap的时间(millis) delta 粒度(millis)
	 */
	private long snapTime(long time, long delta) {
		// Rounds to the nearer multiple of delta, with ties going right: time 1,000,000 and delta
		// 900,000 give ticks 900,000 and 1,800,000, distances 100,000 and 800,000, so 900,000.
		long leftTick = (time / delta) * delta;
		long rightTick = ((time + delta) / delta) * delta;
		return (((time - leftTick) < (rightTick - time)) ? leftTick : rightTick);
	}

	/**
	 * Sets the view start so that pixelTime ends up y pixels below the top of the bottom band.
	 */
	private void setTimeTopFromY(float y, long pixelTime) {
		setTimeTop(pixelTime - pixelToDuration(y));
	}

	private void updateSubtitle(int formatFlags, Time start, Time end) {
		// Orders the two instants so formatDateRange always gets start <= end, whichever way the
		// user picked.
		long startSecond = start.toMillis(false /* use isDst */);
		long endSecond = end.toMillis(false /* use isDst */);
		long startMillis;
		long endMillis;
		if (startSecond <= endSecond) {
			startMillis = startSecond;
			endMillis = endSecond;
		} else {
			startMillis = endSecond;
			endMillis = startSecond;
		}
		mActionMode.setSubtitle(CalendarPreferences.formatDateRange(mContext, startMillis,
				endMillis, formatFlags));
	}

	/**
	 * Sets mSelectedTime from the touched time pixelTime, snapping to the current time or to an
	 * hour, half-hour or quarter-hour tick that lies strictly between leftTime and rightTime.
	 */
	private void updateTimeTicks(long pixelTime, long leftTime, long rightTime) {
		mSnapTicks.clear();
		// Snap to the current time when it is close to the touched position
		boolean inRange = (pixelTime + leftTime) / 2 < mNowMillis
				&& mNowMillis < (pixelTime + rightTime) / 2;
		if (inRange) {
			mSelectedTime.set(mNowMillis);
			return;
		}
		long selectedTimestamp;
		long hourMillis = snapTime(pixelTime, HOUR);
		// Weights are 1, 2 and 4, so a finer tick wins only when it is that many times closer. For
		// touch 10:20 in a window from 10:05 to 10:35, 10:00 is excluded, 10:30 scores 10 * 2 =
		// 20, 10:15 scores 5 * 4 = 20, and the strict compare below keeps the earlier entry,
		// 10:30.
		if (hourMillis > leftTime && hourMillis < rightTime) {
			mSnapTicks.add(new long[] { hourMillis,
					Math.abs(hourMillis - pixelTime) });
		}
		long halfHourMillis = snapTime(pixelTime, HOUR / 2);
		if (halfHourMillis > leftTime && halfHourMillis < rightTime) {
			mSnapTicks.add(new long[] { halfHourMillis,
					Math.abs(halfHourMillis - pixelTime) * 2 });
		}
		long quarterHourMillis = snapTime(pixelTime, MIN_SNAP_TIME);
		if (quarterHourMillis > leftTime && quarterHourMillis < rightTime) {
			mSnapTicks.add(new long[] { quarterHourMillis,
					Math.abs(quarterHourMillis - pixelTime) * 4 });
		}
		int snap = 0;
		long minDistance = Long.MAX_VALUE;
		int minDistanceSnap = -1;
		for (long[] tick : mSnapTicks) {
			if (tick[1] < minDistance) {
				minDistance = tick[1];
				minDistanceSnap = snap;
			}
			snap++;
		}
		// No tick fell inside the window, so the raw touched time is used.
		if (minDistanceSnap == -1) {
			selectedTimestamp = pixelTime;
			mSelectedTime.set(selectedTimestamp);
			return;
		} else {
			selectedTimestamp = mSnapTicks.get(minDistanceSnap)[0];
		}
		mSelectedTime.set(selectedTimestamp);
		return;
	}

	@Override
	public boolean onLongClick(View v) {
		int flags;
		// Timed selections show the time; all-day ones are formatted in UTC, consistent with
		// all-day selections being held as UTC day values.
		if (!mSelectionAllday) {
			flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY;
		} else {
			flags = DateUtils.FORMAT_UTC | DateUtils.FORMAT_SHOW_WEEKDAY;
		}
		if (DateFormat.is24HourFormat(mContext)) {
			flags |= DateUtils.FORMAT_24HOUR;
		}
		// The title uses the selection start for both ends, so it names a single moment or day.
		mLongPressTitle = CalendarPreferences.formatDateRange(mContext, mSelectionStartMillis, mSelectionStartMillis, flags);
		CharSequence[] array = mSelectionAllday ? mAllDayLongPressItems : mLongPressItems;
		new AlertDialog.Builder(mContext).setTitle(mLongPressTitle)
				.setItems(array, new DialogClickListener(this)).show()
				.setCanceledOnTouchOutside(true);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	private void updateSubtitleForRange(Time start, Time end) {
		// Normalizing first makes monthDay valid after the picker's hour and minute edits; the
		// month is abbreviated only when the two days differ.
		start.normalize(false);
		end.normalize(false);
		int formatFlags = DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE;
		if (start.monthDay != end.monthDay) {
			formatFlags |= DateUtils.FORMAT_ABBREV_MONTH;
		}
		updateSubtitle(formatFlags, start, end);
	}

	/**
	 * Assigns horizontal slots left..right to overlapping events. It sweeps starts through sortedEvents
	 * and ends through sortedEventsByEndTime; an end is consumed only for an event already added.
	 */
	private void layoutEvents(final CalendarEvent[] sortedEvents,
			final CalendarEvent[] sortedEventsByEndTime, final int eventsFrom,
			final int eventsTo) {
		long now = System.currentTimeMillis();
		// A call within mLayoutIntervalMillis of the previous layout is skipped, and
		// mLayoutRunnable is posted after 1.5 intervals (150 ms with the default 100).
		if (now - mLastLayoutTime < mLayoutIntervalMillis) {
			postDelayed(mLayoutRunnable, mLayoutIntervalMillis * 3 / 2);
			return;
		}
		mLastLayoutTime = now;
		int columnCount = 0;
		int columnsAvailable = 0;
		mLayoutActiveList.clear();
		mLayoutTemp.clear();
		int indexByEndTime = 0;
		int index = eventsFrom;
		// Sweeps starts and ends like a bracket counter: columnsAvailable counts events open at
		// the sweep point and columnCount keeps the peak for the current cluster.
		while (true) {
			// An end is taken only for an event already opened, and only when no start remains or
			// that event ends at or above the next start's top, so touching events do not share a
			// cluster.
			if (indexByEndTime < eventsTo
					&& mLayoutActiveList.contains(sortedEventsByEndTime[indexByEndTime])
					&& ((index >= eventsTo) || (sortedEventsByEndTime[indexByEndTime].bottom <= sortedEvents[index].top))) {
				columnsAvailable--;
				indexByEndTime++;
			} else {
				if (index >= eventsTo) {
					return;
				}
				mLayoutActiveList.add(sortedEvents[index]);
				columnsAvailable++;
				if (columnCount <= columnsAvailable) {
					columnCount = columnsAvailable;
				}
				index++;
			}
			// The count returning to zero closes a cluster of chained overlaps. For A 0–10, B
			// 5–15, C 20–30, A and B form a two-column cluster (A in column 0, B in column 1) and
			// C later gets the full width.
			if (columnsAvailable != 0) {
				continue;
			}
			CalendarEvent currEvent = mLayoutActiveList.get(0);
			currEvent.left = 0;
			currEvent.right = mEventsWidth / columnCount - 1;
			mLayoutActiveList.remove(currEvent);
			// Greedy packing: each pass fills column i with a chain of events, each starting at or
			// after the previous one's bottom. The first event was already placed in column 0.
			for (int i = 0; i < columnCount; i++) {
				for (CalendarEvent col : mLayoutActiveList) {
					if ((currEvent == null) || col.top >= currEvent.bottom) {
						col.left = mEventsWidth * i / columnCount + 0.5f;
						col.right = mEventsWidth * (i + 1) / columnCount - 1 + 0.5f;

						mLayoutTemp.add(col);
						currEvent = col;
					}
				}
				for (CalendarEvent col : mLayoutTemp) {
					mLayoutActiveList.remove(col);
				}
				mLayoutTemp.clear();
				currEvent = null;
			}
			// Resets the peak so the next cluster is sized only by its own overlaps.
			columnCount = 0;
		}
	}

	/**
	 * A column counts as hit anywhere right of left - slop when right is within 3 px of the right edge.
	 */
	private boolean isEventHit(CalendarEvent event, int column, int row, int touchExtraSlop,
			int verticalSlop) {
		// Coordinates are band-relative, matching how top and bottom were stored, so callers pass
		// y measured from the top of the band the event lives in.
		return (column >= (event.left - touchExtraSlop))
				&& ((column <= (event.right + touchExtraSlop)) || ((mEventsWidth - event.right) < 3))
				&& (row >= (event.top - verticalSlop))
				&& (row <= (event.bottom + verticalSlop));
	}

	/**
	 * Bottom-band pixel of a time: with the view starting at 9:00 and 60,000 ms per pixel, 10:30
	 * is 90 px down. Earlier times give negative values.
	 */
	private int timeToTop(long timeMillis) {
		long delta = timeMillis - mViewStartTime;
		return (int) ((delta / sMillisPerPixel) + 0.5);
	}

	/**
	 * Inverse of timeToPixel: 90 px at 60,000 ms per pixel is 5,400,000 ms.
	 */
	long pixelToDuration(float deltaY) {
		return (long) ((deltaY * sMillisPerPixel) + 0.5);
	}

	void startFling(float velocityX, float velocityY) {
		// Any fling ends selection mode and clears a pending event click.
		mSelectionMode = 0;
		eventClickCleanup();
		mFlinging = true;
		// 0x20 is the value onScrollDelta stores once a drag begins, so a fling that follows no
		// drag only clears selection.
		if ((mTouchMode & 0x20) != 0) {
			mHandler.removeCallbacks(mFlingRunnable);
			mTouchMode = 0;
			mScrolling = true;
			mFlingStartTop = mViewStartTime;
			// The scroller starts at 0 with unbounded y limits, and the velocity is negated so an
			// upward swipe moves later in time.
			mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE);
			mHandler.post(mFlingRunnable);
		}
	}

	private void scrollToPixelTime(float pixelY, long pixelTime) {
		// Converts a header y to its time, then to a bottom-band pixel, and places pixelTime at
		// that pixel; onScale uses it when the pinch focus is in the top band.
		int topPixel = timeToTop(yToTime(pixelY));
		setTimeTopFromY(topPixel, pixelTime);
	}

	/**
	 * column is shifted out of the hour column. Touches above mTopAreaHeight search mAllDayEvents
	 * over the top area's time range; lower touches search mTimedEvents over the bottom range.
	 */
	private void selectEventAt(int column, int y) {
		// The hit test works in events-area x, the same frame that left and right are laid out in.
		column = column - mHourColumnWidth;
		int slop = sEventHitSlop;
		CalendarEvent[] sortedEvents;
		CalendarEvent[] sortedEventsByEndTime;
		long rangeStart;
		long rangeEnd;
		if (y < mTopAreaHeight) {
			sortedEvents = mAllDayEvents;
			sortedEventsByEndTime = mAllDayEventsSorted;
			rangeEnd = yToTime(mTopAreaHeight);
			rangeStart = yToTime(0);
		} else {
			sortedEvents = mTimedEvents;
			sortedEventsByEndTime = mTimedEventsSorted;
			y -= mTopAreaHeight;
			rangeEnd = mViewEndTime;
			rangeStart = bottomYToTime(0);
		}

		this.setSelectedEvent(null);
		// Each pass that hits two events halves the slop and tries again; once the slop reaches 2
		// or less, the loop ends with the event chosen in the last pass and the selection time
		// unchanged.
		while (slop > 2) {
			boolean hit = false;
			boolean miss = false;
			// Starts at findEndIndex for the range start, so events ending before the visible
			// range are skipped.
			int i = findEndIndex(sortedEvents, sortedEventsByEndTime, rangeStart);
			while (i < sortedEvents.length) {
				CalendarEvent event = sortedEvents[i];
				// The scan ends at the first event starting at or after rangeEnd, which relies on
				// ascending startMillis.
				if (event.startMillis >= rangeEnd) {
					break;
				}
				// The first event hit becomes the selection and scanning continues; a second hit
				// marks the result ambiguous.
				if (isEventHit(event, column, y, slop, slop)) {
					if (!hit) {
						hit = true;
						this.setSelectedEvent(event);
						i++;
						continue;
					} else if (!hit) {
						i++;
						continue;
					}
					miss = true;
					break;
				} else {
					i++;
				}
			}
			// More than one event was hit: retry with a smaller slop
			if (hit && miss) {
				slop /= 2;
				continue;
			}
			// A single hit moves the selection time to the midpoint of startMillis and endMillis.
			if (mSelectedEvent != null) {
				setSelectionTime((mSelectedEvent.startMillis + mSelectedEvent.endMillis) / 2, mSelectionAllday);
			}
			return;
		}
	}

	private void updateSelectionRange(Time start, Time end) {
		start.normalize(false);
		end.normalize(false);
		int formatFlags = DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
		// Only the done state shows a start-to-end range, with end moved one hour later on the
		// passed object; earlier states show the start alone.
		if (mSelectionState > STATE_WAITING_USER_FINISH) {
			end.hour++;
			updateSubtitle(formatFlags, start, end);
		} else {
			updateSubtitle(formatFlags, start, start);
		}
	}

	@Override
	Rect getCurrentSelectionPosition() {
		return new Rect();
	}

	void handleTouchUp(MotionEvent ev) {
		// Releases after a scroll, or after a scale that cleared mHandleActionUp, are ignored.
		if (!mHandleActionUp || mScrolling) {
			return;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (mSelectedEvent != null) {
			// Vertical anchor for the click: the middle of the selected event, or the view's
			// middle when none is selected.
			mClickedYLocation = (int) ((mSelectedEvent.top + mSelectedEvent.bottom) / 2.0f);
		} else {
			mClickedYLocation = getHeight() / 2;
		}
		// A tap within 24 dp of the toggle centre expands or collapses the all-day band, but not
		// while that animation is running.
		if ((mAllDayAnimator != null && mAllDayAnimator.isRunning()) == false) {
			int centerY = (mAllDayToggleBounds.top + mAllDayToggleBounds.bottom) / 2;
			int centerX = (mAllDayToggleBounds.left + mAllDayToggleBounds.right) / 2;
			if (Math.abs(centerY - y) < mDensity * 24
					&& Math.abs(mHourColumnWidth + centerX - x) < mDensity * 24) {
				toggleAllDayExpanded();
				return;
			}
		}
		// The previous selection is kept so a tap on an already selected slot can be told apart
		// from a new one.
		long oldStartMillis = mSelectionStartMillis;
		long oldEndMillis = mSelectionEndMillis;
		boolean oldAllday = mSelectionAllday;
		setSelectionFromPosition(x, y, false);
		boolean pressedSelected = (mSelectionMode != 0 || mTouchExplorationEnabled)
				&& mSelectionStartMillis == oldStartMillis
				&& oldEndMillis == mSelectionEndMillis
				&& oldAllday == mSelectionAllday;
		// A second tap on the same selection, with no pending event click, sends a controller
		// request at the selection start with end 0; all-day selections add extra 16.
		if (pressedSelected && mSavedClickedEvent == null) {
			long extraLong = mSelectionAllday ? 16 : 0;
			mSelectionMode = 2;
			long startMillis = mSelectionStartMillis;
			long endMillis = 0;
			mController.sendEventRelatedEventWithExtra(this, 1L, -1L, startMillis,
					endMillis, (int) ev.getRawX(), (int) ev.getRawY(),
					extraLong, -1L);
		} else if (mSelectedEvent != null) {
			// A tap on an event keeps the previous selection and schedules mClearClick so the
			// press highlight stays at least mOnDownDelay + 50 ms: with a delay of 100 and 30 ms
			// already passed it posts after 120 ms.
			if (mIsAccessibilityEnabled) {
				mAccessibilityMgr.interrupt();
			}
			mSelectionMode = 0;
			long timeSinceUp = System.currentTimeMillis() - mDownTouchTime;
			long delay = (mOnDownDelay + 50) - timeSinceUp;
			if (delay > 0) {
				postDelayed(mClearClick, delay);
			} else {
				post(mClearClick);
			}
			mSelectionStartMillis = oldStartMillis;
			mSelectionEndMillis = oldEndMillis;
			mSelectionAllday = oldAllday;
		} else {
			// A tap on an empty slot moves the controller to the selection and works out how far
			// to scroll so the selection sits at least mSelectionScrollMargin inside its band.
			long timeOffset = 0;
			mController.setTime(mSelectionStartMillis);
			if (mSelectionAllday) {
				if (mSelectionStartMillis < yToTime(0)) {
					timeOffset = yToTime((float) mSelectionScrollMargin) - mSelectionStartMillis;
				} else if (mSelectionEndMillis > yToTime((float) mTopAreaHeight)) {
					timeOffset = Math.max(yToTime((float) (mTopAreaHeight
							- mSelectionScrollMargin))
							- mSelectionEndMillis, yToTime((float) mSelectionScrollMargin)
							- mSelectionStartMillis);
				}
			} else {
				if (mSelectionStartMillis < bottomYToTime(0)) {
					timeOffset = bottomYToTime((float) mSelectionScrollMargin) - mSelectionStartMillis;
				} else if (mSelectionEndMillis > bottomYToTime((float) mBottomAreaHeight)) {
					int arrowOffset = mSelectionScrollMargin;
					timeOffset = Math.max(bottomYToTime((float) (mBottomAreaHeight
							- arrowOffset))
							- mSelectionEndMillis, bottomYToTime((float) mSelectionScrollMargin)
							- mSelectionStartMillis);
				}
			}
			mTempTime.set(bottomYToTime(0) - timeOffset);
			mSelectionMode = 2;
		}
		invalidate();
	}

	@Override
	long bottomYToTime(float touchedYPixel) {
		long pixelYTime = (long) ((touchedYPixel * sMillisPerPixel) + 0.5);
		return pixelYTime + mViewStartTime;
	}

	@Override
	public String[][] getDpdNailTexts() {
		// Two columns (units, tens) for a narrow time window, three when at least two hour marks
		// fall inside it, one for dates.
		return mDpdNailTexts;
	}

	@Override
	public boolean onNailPickRelease() {
		// Only a release in the done state sends the range and returns true; a release in the plan
		// state fixes the first pick.
		switch (mSelectionState) {
		case STATE_DONE:
			mSelectionState = STATE_IDLE;
			long start = 0;
			long end = 0;
			long extraFlag = 0;
			if (mDpdIsDateSelect) {
				// Date picks are rebuilt as UTC midnights from day, month and year, so the range
				// does not depend on the time of day picked.
				Time tempTime = new Time("UTC");
				mDpdStartTime.normalize(false);
				tempTime.set(mDpdStartTime.monthDay, mDpdStartTime.month,
						mDpdStartTime.year);
				start = tempTime.toMillis(false);
				tempTime.set(mSelectedTime.monthDay, mSelectedTime.month,
						mSelectedTime.year);
				end = tempTime.toMillis(false);
				extraFlag = 16;
			} else {
				start = mDpdStartTime.toMillis(false);
				end = mSelectedTime.toMillis(false);
			}
			// Picking the second point before the first still yields start <= end.
			if (start > end) {
				long temp = start;
				start = end;
				end = temp;
			}
			mController.sendEventRelatedEventWithExtra(this, 1L, -1L, start, end, -1, -1, extraFlag, -1L);
			return true;
		case STATE_PLAN:
			mSelectionState = STATE_WAITING_USER_FINISH;
			// Copies the current pick, because mSelectedTime keeps changing while the next pick is
			// made.
			mDpdStartTime = new Time(mSelectedTime);
			updateMenuItems();
			break;
		case STATE_IDLE:
			break;
		}
		return false;
	}

	@Override
	public void cancelNailPick() {
		// mDpdStartTime is left in place but is read again only after a later plan-state release
		// overwrites it.
		mSelectionState = STATE_IDLE;
	}

	@Override
	public Paint createNailTextPaint() {
		Paint textPaint = new Paint();

		// The typeface is loaded from assets on every call and the text is centred at 40 dp.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
				"fonts/AndroidClock.ttf");
		textPaint.setTypeface(tf);
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(mDensity * 40f);
		return textPaint;
	}

	@Override
	boolean setSelectionFromPosition(int x, int y, boolean setSelectedEvent) {
		CalendarEvent savedEvent = null;
		long savedSelectedTime = 0;
		boolean savedIsAllday = false;
		// When the flag is true the call only probes: the selected event, time and all-day flag
		// are restored after the hit test.
		if (setSelectedEvent) {
			savedEvent = mSelectedEvent;
			savedSelectedTime = mSelectionMillis;
			savedIsAllday = mSelectionAllday;
		}
		// Touches in the top band select a date-scale moment, touches below select a time in the
		// bottom band, with y shifted to band-relative pixels.
		if (y < mTopAreaHeight) {
			setNotifySelection(false);
			setSelectionTime(yToTime((float) y), true);
			mSelectionAllday = true;
		} else {
			setSelectionTime(bottomYToTime((float) (y - mTopAreaHeight)),
					false);
			mSelectionAllday = false;
		}
		selectEventAt(x, y);
		setNotifySelection(true);
		if (setSelectedEvent) {
			mSelectedEvent = savedEvent;
			mSelectionMillis = savedSelectedTime;
			mSelectionAllday = savedIsAllday;
		}
		// Always reports success; handleTouchDown relies on that to run its click handling.
		return true;
	}

	private void updateMenuItems() {
		if (mAddTaskMenuItem != null) {
			// The add-task item is only usable in date mode while a first date is fixed and a
			// second is awaited.
			mAddTaskMenuItem
					.setEnabled(
							mDpdIsDateSelect && mSelectionState == STATE_WAITING_USER_FINISH)
					.setVisible(
							mDpdIsDateSelect && mSelectionState == STATE_WAITING_USER_FINISH);
		}
	}

	@Override
	void refreshTimeLabels() {
		// A zero range start means labels were never built, so the first build runs at once on the
		// caller's thread; later builds are handed to AsyncTask.execute.
		if (mLabelsRangeStart == 0) {
			buildTimeLabels();
		} else {
			AsyncTask.execute(new ViewUpdateRunnable(this));
		}
	}

	@Override
	public void savePreferences() {
		super.savePreferences();
		// Stores the pixel height of an hour minus one, which the constructor turns back into a
		// scale as HOUR / (height + 1): 60 px is stored as 59 and read back as 60,000 ms per
		// pixel.
		CalendarPreferences.setIntPreference(mContext, "preferences_default_cell_height",
				timeToPixel(HOUR) - 1);
		CalendarPreferences.setBooleanPreference(mContext, "preferences_ay_expaned_all_day", mAllDayExpanded);
	}

	@Override
	public void init(Context context) {
		super.init(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		mHourBigTextSize = (int) mResources.getDimension(org.jalvivik.cppfree.R.dimen.pe_hours_big_text_size);
		mHoursWidth = (int) mResources.getDimension(org.jalvivik.cppfree.R.dimen.pe_min_hours_width);
		// Text is right-aligned at mHourTextX, mHoursRightMargin left of the column's right edge.
		mHourColumnWidth = mHoursWidth;
		mHourTextX = mHourColumnWidth - mHoursRightMargin;
		mHeaderView.setOnClickListener(this);
		setOnLongClickListener(this);
		mTextPaintRight.setColor(mAmPmTextColor);
		mTextPaintRight.setTextSize(mHoursTextSize);
		mTextPaintRight.setAntiAlias(true);
		mTextPaintRight.setTextAlign(Paint.Align.RIGHT);
		mTextPaintRight.setTypeface(mHourTypeface);
		mTextPaintAccent.setColor(mWeekDayTextColor);
		mTextPaintAccent.setTextSize(mHoursTextSize);
		mTextPaintAccent.setAntiAlias(true);
		mTextPaintAccent.setTextAlign(Paint.Align.RIGHT);
		mAllDayExpanded = CalendarPreferences.getBooleanPreference(mContext, "preferences_ay_expaned_all_day", false);
	}

	public void reloadEvents() {
		loadEvents();
	}

	/**
	 * While a load runs, callers only set mReloadPending; the load's end runs the pending one.
	 * Events are requested for 71 days starting 35 days before the view start's Julian
	 * day; the loaded range recorded is ±30 days.
	 */
	final void loadEvents() {
		if (mLoading) {
			mReloadPending = true;
		} else {
			mLoading = true;
			mReloadPending = false;
			// Events are requested for 71 days from 35 days before the view start's Julian day,
			// which covers the ±30-day loaded range recorded below.
			int currJulianDay = Time.getJulianDay(mViewStartTime, 0) - 35;
			mLoadedStartTime = mViewStartTime - 30 * DAY;
			mLoadedEndTime = mViewEndTime + 30 * DAY;
			// Labels are rebuilt around the same start, so the label range moves whenever events
			// reload.
			mLabelsBaseTime = mViewStartTime;
			refreshTimeLabels();
			ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
			mEventLoader.loadEventsInBackground(71, events, currJulianDay, new EventsLoadRunnable(this, events),
					new ReloadFailedRunnable(this));
		}
	}

	final void buildTimeLabels() {
		// Arrays are filled as locals and swapped in under mLabelsLock at the end, so onDraw never
		// sees a half-built set. 80 days and 1,700 hours cover the 70-day span with spare room.
		long beginTime = mLabelsBaseTime - 35 * DAY;
		long endTime = mLabelsBaseTime + 35 * DAY;
		String[] amPmLabels = new String[1700];
		String[] timeLabelsShort = new String[1700];
		long[] timeLabelTimes = new long[1701];
		String[] dateLabels = new String[80];
		String[] weekDayLabels = new String[80];
		long days[] = new long[81];
		Time time = mLabelTime;

		int i = 0;
		time.set(beginTime);
		time.monthDay--;// subtract a day because hour starts from 0
		time.hour = 0;
		time.minute = 0;
		time.second = 0;
		time.normalize(true);// force update the time
		long millis = time.toMillis(false);
		while (millis < endTime && i < 80) {// 00:00 of the beginning of every
											// day
			time.monthDay++;
			time.hour = 0;
			time.minute = 0;
			time.second = 0;
			time.normalize(true);
			// millis advances in fixed 24-hour steps while the label text comes from the
			// normalized Time.
			millis += DAY;
			days[i] = millis;
			dateLabels[i] = (time.month + 1) + "/" + time.monthDay;
			weekDayLabels[i] = mDayStrs[time.weekDay];
			i++;
		}
		// Sentinel so day loops in onDraw stop even past the last built day.
		days[i] = Long.MAX_VALUE;
		time.set(beginTime);
		// Starts one hour back so the first increment lands on beginTime's hour; normalizing is
		// needed only when the hour became -1.
		time.hour--;
		time.minute = 0;
		time.second = 0;
		if (time.hour == -1) {
			time.normalize(false);// force the time to be updated
		}

		i = 0;
		millis = time.toMillis(false);
		while (millis < endTime && i < 1700) {
			time.hour++;
			time.minute = 0;
			time.second = 0;
			if (time.hour == 24) {// force the time to be updated
				time.normalize(false);
			}
			millis += HOUR;
			timeLabelTimes[i] = millis;
			// Midnight rows carry the date and weekday; noon in 12-hour mode carries the PM
			// marker; other rows only the hour text.
			if (time.hour == 0) {
				timeLabelsShort[i] = (time.month + 1) + "/" + time.monthDay;
				amPmLabels[i] = mDayStrs[time.weekDay];
			} else if (time.hour == 12 && !mIs24HourFormat) {
				timeLabelsShort[i] = mHourStrs[time.hour];
				amPmLabels[i] = mPmString;
			} else {
				timeLabelsShort[i] = mHourStrs[time.hour];
			}
			i++;
		}
		// Sentinel that ends the hour loop in onDraw.
		timeLabelTimes[i] = Long.MAX_VALUE;

		synchronized (mLabelsLock) {
			mLabelsRangeStart = beginTime;
			mLabelsRangeEnd = endTime;
			mTimeLabelsShort = timeLabelsShort;
			mAmPmLabels = amPmLabels;
			mTimeLabelTimes = timeLabelTimes;
			mDateLabels = dateLabels;
			mWeekDayLabels = weekDayLabels;
			mDayStartTimes = days;
		}
		postInvalidate();
	}

	/**
	 * delta is millis per pixel, clamped to [mMinMillisPerPixel, mMaxMillisPerPixel]; larger values zoom
	 * out. Only a real change triggers a relayout and updates the event geometry.
	 */
	private void setScale(double delta) {
		mPrevScale = TimelineView.sMillisPerPixel;
		if (delta > mMaxMillisPerPixel) {
			TimelineView.sMillisPerPixel = mMaxMillisPerPixel;
		} else if (delta < mMinMillisPerPixel) {
			TimelineView.sMillisPerPixel = mMinMillisPerPixel;
		} else
			TimelineView.sMillisPerPixel = delta;
		// Equal values skip the relayout, so pinches held at a clamp cost no extra layout work.
		if (mPrevScale != TimelineView.sMillisPerPixel) {
			mPixelsPerDay = TimelineView.sMillisPerPixel * mDaysPerScreen;
			mNeedsRelayout = true;
			invalidate();
			mEventGeometry.setHourHeight(timeToPixel(HOUR) - 1);
		}
	}

	final void setTimeTop(long timeMillis) {
		mViewStartTime = timeMillis;
		// End follows from the band height: a 9:00 start with 600 px at 60,000 ms per pixel ends
		// at 19:00.
		mViewEndTime = (long) (mViewStartTime + (mBottomAreaHeight * sMillisPerPixel) + 0.5);
		updateVisibleWindow();
		invalidate();
	}

	private int timeToY(long timeMillis) {
		// The scope terms cancel to half of mTopAreaHeight, so the centre of the bottom range maps
		// to the middle of the top band and other times spread from there at mPixelsPerDay.
		return (int) ((timeMillis - (mViewStartTime + mViewEndTime) / 2) / mPixelsPerDay
				+ mAllDayScope / 2.0f * mTopAreaHeight / mAllDayScope + 0.5);
	}

	private long yToTime(float y) {
		// Exact inverse of timeToY: the top band's middle pixel returns the bottom range's centre
		// time.
		return (long) (mPixelsPerDay * (y - mAllDayScope / 2.0f * mTopAreaHeight / mAllDayScope)
				+ (mViewStartTime + mViewEndTime) / 2 + 0.5);
	}

	private void toggleAllDayExpanded() {
		setSelectedEvent(null);

		if (mAllDayAnimator == null) {
			// The property name makes ObjectAnimator call setAllDayScope on every frame for 200
			// ms.
			mAllDayAnimator = ObjectAnimator.ofFloat(this, "AllDayScope",
					sAllDayExpandedRows, sAllDayCollapsedRows);
			mAllDayAnimator.setDuration(200);
		}
		if (mAllDayExpanded) {
			mAllDayAnimator.setFloatValues(
					sAllDayExpandedRows, sAllDayCollapsedRows);
			mAllDayExpanded = false;
		} else {
			mAllDayExpanded = true;
			mAllDayAnimator.setFloatValues(
					sAllDayCollapsedRows, sAllDayExpandedRows);
		}
		mAllDayAnimator.start();
	}

	public void setAllDayScope(float scope) {
		// The time at the middle of the bottom band is captured first and restored after the
		// heights change, so resizing the bands does not shift the view.
		long starttime = bottomYToTime((float) (mBottomAreaHeight / 2));
		mAllDayScope = scope;
		// With a 1,000 px view and mDaysPerScreen 24, scope 3 gives 1000 / 9 = 111 px and scope 30
		// gives 1000 / 1.8 = 555 px.
		mTopAreaHeight = (int) (mViewHeight / (mDaysPerScreen / mAllDayScope + 1.0));
		mBottomAreaHeight = mViewHeight - mTopAreaHeight;
		setTimeTop(starttime - pixelToDuration((float) (mBottomAreaHeight / 2)));
		updateAllDayToggleBounds();
	}

	private void updateAllDayToggleBounds() {
		int iconWidth = mExpandAllDayDrawable.getIntrinsicWidth();
		// Places the icon at the bottom right of the top band, in events-area coordinates.
		mAllDayToggleBounds.right = mEventsWidth - mToggleMarginRight;
		mAllDayToggleBounds.left = mAllDayToggleBounds.right - iconWidth;
		mAllDayToggleBounds.bottom = mTopAreaHeight - mToggleMarginBottom / 2;
		mAllDayToggleBounds.top = mAllDayToggleBounds.bottom
				- mExpandAllDayDrawable.getIntrinsicHeight();
	}

	private void updateVisibleWindow() {
		// Widens the view range by the all-day scope and requests a reload
		// when it leaves the loaded range
		mVisibleStartTime = (long) ((mViewStartTime + mViewEndTime) / 2 - ((mViewEndTime - mViewStartTime)
				* mAllDayScope / 2.0f));
		mVisibleEndTime = (long) ((mViewStartTime + mViewEndTime) / 2 + ((mViewEndTime - mViewStartTime)
				* mAllDayScope / 2.0f));

		if ((mVisibleStartTime < mLoadedStartTime)
				|| (mVisibleEndTime > mLoadedEndTime)) {
			mNeedsReload = true;
		}
	}

	public void setAnimScoll(int pixelOffset) {
		// Animator frames pass a pixel offset from 0 upward, applied to mScrollStartTop, which
		// scrollToTime sets just before starting the animation.
		final long start = mScrollStartTop;
		long destTop = start + pixelToDuration((float) pixelOffset);
		setTimeTop(destTop);
	}

	public void setAnimateTodayAlpha(int alpha) {
		// Property setter for the today fade animator; each step only redraws.
		mAnimateTodayAlpha = alpha;
		invalidate();
	}

	/**
	 * Same sweep as layoutEvents, but for all-day entries: it compares endMillis and startMillis
	 * instead of pixel edges, and is never throttled.
	 */
	final void layoutAllDayColumns() {
		int numEvents = mAllDayEvents.length;
		CalendarEvent[] allDayEvents = mAllDayEvents;
		CalendarEvent[] allDayEventsByEndTime = mAllDayEventsSorted;
		int columnCount = 0;
		int columnsAvailable = 0;
		mLayoutActiveList.clear();
		mLayoutTemp.clear();

		int endTimeIndex = 0;
		int i = 0;
		while (true) {
			// An entry closes only once opened, and only when it ends no later than the next entry
			// starts.
			if (endTimeIndex < numEvents
					&& mLayoutActiveList
							.contains(allDayEventsByEndTime[endTimeIndex])
					&& ((i >= numEvents) || (allDayEventsByEndTime[endTimeIndex].endMillis <= allDayEvents[i].startMillis))) {
				columnsAvailable--;
				endTimeIndex++;
			} else {
				if (i >= numEvents) {
					return;
				}
				mLayoutActiveList.add(allDayEvents[i]);
				columnsAvailable++;
				if (columnCount <= columnsAvailable) {
					columnCount = columnsAvailable;
				}
				i++;
			}
			// A zero count closes the cluster, and its entries are spread over columnCount equal
			// columns.
			if (columnsAvailable != 0) {
				continue;
			}
			CalendarEvent currEvent = mLayoutActiveList.get(0);
			currEvent.left = 0;
			currEvent.right = mEventsWidth / columnCount;
			mLayoutActiveList.remove(currEvent);
			for (int i2 = 0; i2 < columnCount; i2++) {
				for (CalendarEvent col : mLayoutActiveList) {
					if ((currEvent == null) || col.startMillis >= currEvent.endMillis) {
						col.left = mEventsWidth * i2 / columnCount + 0.5f;
						col.right = mEventsWidth * (i2 + 1) / columnCount - 1 + 0.5f;

						mLayoutTemp.add(col);
						currEvent = col;
					}
				}
				for (CalendarEvent col : mLayoutTemp) {
					mLayoutActiveList.remove(col);
				}
				mLayoutTemp.clear();
				currEvent = null;
			}
			columnCount = 0;
		}
	}

	/**
	 * Relays out every timed event.
	 */
	final void resetScrollState() {
		// Lets the next layout run without throttling
		mLastLayoutTime = 0;
		layoutTimedEvents(0, mTimedEvents.length);
		mNeedsRelayout = false;
	}

	final void snapBackIfNeeded() {
		// A selection that scrolled out of its band is pulled one unit inside the edge it left, a
		// day for the top band or an hour for the bottom band, and the event selection is dropped
		// so it is recomputed.
		if (mSelectionAllday) {
			if (mSelectionMillis < yToTime(0)) {
				setSelectionTime(yToTime(0) + DAY, true);
				setSelectedEvent(null);
				mSelectedEvents.clear();
				mComputeSelectedEvents = true;
			} else if (mSelectionMillis > yToTime((float) mTopAreaHeight)) {
				setSelectionTime(yToTime((float) mTopAreaHeight)
						- DAY, true);
				setSelectedEvent(null);

				mSelectedEvents.clear();
				mComputeSelectedEvents = true;
			}
		} else {
			// With the bottom band starting at 9:00 and a selection at 8:30, the selection moves
			// to 10:00.
			if (mSelectionMillis < bottomYToTime(0)) {
				setSelectionTime(bottomYToTime(0) + HOUR, false);
				setSelectedEvent(null);
				mSelectedEvents.clear();
				mComputeSelectedEvents = true;
			} else if (mSelectionMillis > bottomYToTime((float) mBottomAreaHeight)) {
				setSelectionTime(bottomYToTime((float) mBottomAreaHeight)
						- HOUR, false);
				setSelectedEvent(null);
				mSelectedEvents.clear();
				mComputeSelectedEvents = true;
			}
		}
	}

	void onScrollDelta(float deltaX, float deltaY) {
		// The first delta of a gesture resets the sum and remembers the start, so scrolling is
		// computed from total travel since the down event.
		if (mScrollStarted) {
			mScrollAccumulator = 0;
			mScrollStarted = false;
			mScrollBaseTop = mViewStartTime;
		}
		mScrollAccumulator += deltaY;
		// Mode 1 from handleTouchDown becomes 32 once the finger moves, which is the bit
		// startFling later checks.
		if (mTouchMode == 1) {
			mTouchMode = 32;
		}
		if ((mTouchMode & 0x20) != 0) {
			// With a base of 9:00 and 30 px accumulated at 60,000 ms per pixel, the view starts at
			// 9:30.
			setTimeTop(mScrollBaseTop + pixelToDuration(mScrollAccumulator));
		}
		mScrolling = true;
		mSelectionMode = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a pick is running or settling the picker takes every event, and nothing else sees
		// it.
		if (mNailPicker.isPicking() || mNailPicker.isAnimating()) {
			mNailPicker.onTouchEvent(ev);
			return true;
		}
		// Feeding the event first and checking again keeps a pick that starts on this very event
		// from also reaching the scale and gesture detectors.
		mNailPicker.onTouchEvent(ev);
		if (mNailPicker.isPicking() || mNailPicker.isAnimating()) {
			return true;
		}
		boolean handled = true;
		final int action = ev.getAction();
		// During a pinch the gesture detector gets nothing, so a pinch never counts as a scroll or
		// tap.
		mScaleDetector.onTouchEvent(ev);
		if (mScaleDetector.isInProgress()) {
			return handled;
		}
		switch (action) {
		case MotionEvent.ACTION_UP:
			mScrollStarted = false;
			mGestureDetector.onTouchEvent(ev);
			// onScaleBegin clears mHandleActionUp; this release only re-arms it and redraws.
			if (!mHandleActionUp) {
				mHandleActionUp = true;
				invalidate();
			} else if (!mFlinging) {
				// A drag that ended without a fling snaps the selection back into its band.
				if (mScrolling) {
					mScrolling = false;
					snapBackIfNeeded();
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mScrollStarted = true;
			// Records which band the gesture started in.
			if (ev.getY() < mTopAreaHeight) {
				mTouchInHeader = true;
			} else {
				mTouchInHeader = false;
			}
			mHandleActionUp = true;
			mGestureDetector.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			mGestureDetector.onTouchEvent(ev);
			mScrolling = false;
			snapBackIfNeeded();
			break;
		case MotionEvent.ACTION_MOVE:
			mGestureDetector.onTouchEvent(ev);
			break;
		default:
			handled = mGestureDetector.onTouchEvent(ev);
			if (!handled) {
				handled = super.onTouchEvent(ev);
			}
			break;
		}
		return handled;
	}

	void handleTouchDown(MotionEvent ev) {
		// Mode 1 marks a press that has not moved yet; any running fling stops.
		mTouchMode = 1;
		mFlinging = false;
		mHandler.removeCallbacks(mFlingRunnable);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// A press on the toggle area is left to handleTouchUp and does not touch the selection.
		if ((mAllDayAnimator == null ? false : mAllDayAnimator.isRunning()) == false) {
			int centerY = (mAllDayToggleBounds.top + mAllDayToggleBounds.bottom) / 2;
			int centerX = (mAllDayToggleBounds.left + mAllDayToggleBounds.right) / 2;
			if (Math.abs(centerY - y) < mDensity * 24
					&& Math.abs(mHourColumnWidth + centerX - x) < mDensity * 24) {
				return;
			}
		}
		// The selection is saved, probed at the touch point and restored below, so a press only
		// starts the delayed click highlight and does not move the visible selection.
		CalendarEvent lastSelectedEvent = mSelectedEvent;
		long lastSelectedStartMillis = mSelectionStartMillis;
		long lastSelectedEndMillis = mSelectionEndMillis;
		boolean lastSelctedIsAllDay = mSelectionAllday;
		if (setSelectionFromPosition(x, y, false)) {
			boolean hasSelectedEvent = mSelectionMode != 0
					&& mSelectionStartMillis == lastSelectedStartMillis
					&& mSelectionEndMillis == lastSelectedEndMillis;
			if (hasSelectedEvent) {
				lastSelctedIsAllDay = mSelectionAllday;
				hasSelectedEvent = lastSelctedIsAllDay;
			}
			// An event under the finger is kept in mSavedClickedEvent, and mSetClick fires after
			// mOnDownDelay unless the touch turns into something else.
			if (!hasSelectedEvent && mSelectedEvent != null) {
				mSavedClickedEvent = mSelectedEvent;
				mDownTouchTime = System.currentTimeMillis();
				postDelayed(mSetClick, mOnDownDelay);
			} else {
				eventClickCleanup();
			}
		}
		mSelectedEvent = lastSelectedEvent;
		mSelectionStartMillis = lastSelectedStartMillis;
		mSelectionEndMillis = lastSelectedEndMillis;
		mSelectionAllday = lastSelctedIsAllDay;
		invalidate();
	}

	public void drawHourText(int y, String hour, Paint p, Canvas canvas) {
		// y is the top of the label; the baseline sits mHoursTextHeight below it and x is the
		// right edge of the hour column text.
		int yText = mHoursTextHeight + y;
		canvas.drawText(hour, mHourTextX, yText, p);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The reload flagged by scrolling starts here, once per frame at most.
		if (mNeedsReload) {
			mNeedsReload = false;
			loadEvents();
		}
		Rect r = mRect;
		Paint p = mPaint;
		// Hours side bar background
		r.top = 0;
		r.bottom = mViewHeight;
		r.left = 0;
		r.right = mHourColumnWidth;
		if (r.top <= r.bottom) {
			p.setColor(mHoursBgColor);
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(false);
			canvas.drawRect(r, p);
		}

		// Separator between the hours side bar and the events
		sLines[0] = mHourColumnWidth;
		sLines[1] = 0;
		sLines[2] = mHourColumnWidth;
		sLines[3] = mViewHeight;

		// Background of the top area from the current time on
		r.top = timeToY(mNowMillis);
		if (r.top < 0) {
			r.top = 0;
		}
		r.bottom = mTopAreaHeight - 1;
		r.left = mHourColumnWidth + 1;
		r.right = mViewWidth;
		if (r.top <= r.bottom) {
			p.setColor(mFutureBgColor);
			canvas.drawRect(r, p);
		}

		// Background of the bottom area from the current time on
		r.top = timeToTop(mNowMillis) + mTopAreaHeight;
		if (r.top < mTopAreaHeight) {
			r.top = mTopAreaHeight;
		}
		r.bottom = mViewHeight;
		r.left = mHourColumnWidth + 1;
		r.right = mViewWidth;
		p.setColor(mFutureBgColor);
		canvas.drawRect(r, p);

		r.top = 0;
		r.bottom = mTopAreaHeight - 1;
		r.left = 0;
		r.right = mViewWidth;
		canvas.save();
		canvas.clipRect(r);
		setupHourTextPaint(p);

		int linesIndex;
		// The range reaches scope / 2 bottom-band durations beyond each end of the bottom range,
		// which covers the whole top band around its centre.
		long currTimeMillis = (long) (mViewStartTime - mAllDayScope / 2.0f * pixelToDuration((float) mBottomAreaHeight));
		long endTimeMillis = (long) (mViewEndTime + mAllDayScope / 2.0f * pixelToDuration((float) mBottomAreaHeight));

		boolean first = false;
		synchronized (mLabelsLock) {
			// Labelled day lines are drawn only when the built labels cover the range; otherwise
			// plain lines at whole-day multiples are drawn without text.
			if ((currTimeMillis > mLabelsRangeStart)
					&& (endTimeMillis < mLabelsRangeEnd)) {
				// Starts three days before the estimated index so days whose labels overlap the
				// band top are included.
				int i = (int) ((currTimeMillis - mLabelsRangeStart) / DAY) - 3;
				linesIndex = 4;
				for (i = i <= 0 ? 0 : i; mDayStartTimes[i] < endTimeMillis; i++) {
					// The first day whose end, less an hour, is after the view start becomes the
					// title day, and the title update is posted only when it changes.
					if (!first && mDayStartTimes[i + 1] - HOUR > mViewStartTime) {
						first = true;
						if (mDayStartTimes[i] != mFirstVisibleDayMillis) {
							mFirstVisibleDayMillis = mDayStartTimes[i];
							post(mUpdateTitle);
						}
					}
					int timeY = timeToY(mDayStartTimes[i]);
					// A label is drawn while either of its two text lines can still show.
					if (mHoursTextHeight * 2 + timeY + 1 > 0 && timeY < mTopAreaHeight) {
						// Compares references: mWeekDayLabels holds the same string objects as
						// mDayStrs, so entries 0 and 6 get the Sunday and Saturday colours.
						if (mWeekDayLabels[i] == mDayStrs[0]) {
							mTextPaintAccent.setColor(mSundayColor);
							p.setColor(mSundayColor);
						} else if (mWeekDayLabels[i] == mDayStrs[6]) {
							mTextPaintAccent.setColor(mSaturdayColor);
							p.setColor(mSaturdayColor);
						}
						drawHourText(timeY, mDateLabels[i], p, canvas);
						drawHourText(mSecondLineOffset + timeY,
								mWeekDayLabels[i], mTextPaintAccent, canvas);
						mTextPaintAccent.setColor(mWeekDayTextColor);
						p.setColor(mHourTextColor);
					}
					if ((timeY > 0) && (timeY < mTopAreaHeight)) {
						sLines[linesIndex++] = 0;
						sLines[linesIndex++] = timeY;
						sLines[linesIndex++] = mViewWidth;
						sLines[linesIndex++] = timeY;
					}
				}
			} else {
				long time = currTimeMillis / DAY * DAY;
				int y1 = timeToY(time);
				linesIndex = 4;
				// The loop stops after the first line at or below the band bottom.
				while (y1 < mTopAreaHeight) {
					y1 = timeToY(time);
					if ((y1 > 0) && (y1 < mTopAreaHeight)) {
						sLines[linesIndex++] = 0;
						sLines[linesIndex++] = y1;
						sLines[linesIndex++] = mViewWidth;
						sLines[linesIndex++] = y1;
					}
					time += DAY;
				}
			}
		}
		// A line marks the current time in the top band when it falls inside it.
		int nowY = timeToY(mNowMillis);
		if ((nowY >= 0) && (nowY < mTopAreaHeight)) {
			sLines[linesIndex++] = mHourColumnWidth;
			sLines[linesIndex++] = nowY;
			sLines[linesIndex++] = mViewWidth;
			sLines[linesIndex++] = nowY;
		}
		canvas.restore();
		canvas.save();
		// From here the canvas is shifted to the bottom band, so label positions come from
		// timeToTop, while the stored line coordinates add mTopAreaHeight back because sLines is
		// drawn untransformed.
		canvas.clipRect(0, mTopAreaHeight, mViewWidth, mViewHeight);
		canvas.translate(0, mTopAreaHeight);
		long viewStartTime = mViewStartTime;
		long viewEndTime = mViewEndTime;
		synchronized (mLabelsLock) {
			if ((viewStartTime > mLabelsRangeStart)
					&& (viewEndTime < mLabelsRangeEnd)) {
				// start drawing from a couple of hours earlier
				int i0 = (int) ((viewStartTime - mLabelsRangeStart) / HOUR) - 3;
				boolean drawedAmPm = false;
				for (i0 = i0 <= 0 ? 0 : i0; mTimeLabelTimes[i0] < viewEndTime; i0++) {
					int timeY = timeToTop(mTimeLabelTimes[i0]);
					if (mHoursTextHeight * 2 + timeY + 1 > 0 && timeY < mBottomAreaHeight) {
						// Midnight rows hold a weekday from mDayStrs, so weekends get their
						// colours; the paints are reset after each label.
						if (mAmPmLabels[i0] == mDayStrs[0]) {
							mTextPaintAccent.setColor(mSundayColor);
							p.setColor(mSundayColor);
						} else if (mAmPmLabels[i0] == mDayStrs[6]) {
							mTextPaintAccent.setColor(mSaturdayColor);
							p.setColor(mSaturdayColor);
						}
						if (mAmPmLabels[i0] != null) {
							// Midnight rows draw date and weekday with the hour typeface; the noon
							// PM row draws its marker with the right-aligned AM/PM paint.
							if (mAmPmLabels[i0] != mPmString) {
								p.setTypeface(mHourTypeface);
								drawHourText(timeY, mTimeLabelsShort[i0], p,
										canvas);
								drawHourText(mSecondLineOffset + timeY,
										mAmPmLabels[i0], mTextPaintAccent,
										canvas);
								p.setTypeface(Typeface.DEFAULT);
							} else {
								drawHourText(timeY, mTimeLabelsShort[i0], p,
										canvas);
								drawHourText(mSecondLineOffset + timeY,
										mAmPmLabels[i0], mTextPaintRight,
										canvas);
							}
						} else {
							drawHourText(timeY, mTimeLabelsShort[i0], p, canvas);
						}
						mTextPaintAccent.setColor(mWeekDayTextColor);
						p.setColor(mHourTextColor);
					}
					if ((timeY > 0) && (timeY < mBottomAreaHeight)) {
						sLines[linesIndex++] = 0;
						sLines[linesIndex++] = mTopAreaHeight + timeY;
						sLines[linesIndex++] = mViewWidth;
						sLines[linesIndex++] = mTopAreaHeight + timeY;
						// Only the topmost visible hour line can get an AM or PM marker, and only
						// when it has no label of its own and 12-hour time is used.
						if (!drawedAmPm) {
							if (mAmPmLabels[i0] == null && !mIs24HourFormat) {
								mTempTime.set(mTimeLabelTimes[i0]);
								if (mTempTime.hour > 0 && mTempTime.hour < 12) {
									drawHourText(mSecondLineOffset + timeY,
											mAmString, mTextPaintRight,
											canvas);
								} else if (mTempTime.hour >= 12) {
									drawHourText(mSecondLineOffset + timeY,
											mPmString, mTextPaintRight,
											canvas);
								}
							}
							drawedAmPm = true;
						}
					}
				}
			} else {
				long millis0 = HOUR * (viewStartTime / HOUR);
				int y2 = timeToTop(millis0);
				while (y2 < mBottomAreaHeight) {
					y2 = timeToTop(millis0);
					if ((y2 > 0) && (y2 < mBottomAreaHeight)) {
						sLines[linesIndex++] = 0;
						sLines[linesIndex++] = mTopAreaHeight + y2;
						sLines[linesIndex++] = mViewWidth;
						sLines[linesIndex++] = mTopAreaHeight + y2;
					}
					millis0 += HOUR;
				}
			}
		}
		canvas.restore();
		p.setColor(mGridLineColor);
		p.setStrokeWidth(1);
		p.setAntiAlias(false);
		// Draws every collected grid line with linesIndex floats, four per line.
		canvas.drawLines(sLines, 0, linesIndex, p);
		// A 3 px divider between the two bands.
		p.setStrokeWidth(3);
		sLines[0] = 0;
		sLines[1] = mTopAreaHeight;
		sLines[2] = mViewWidth;
		sLines[3] = mTopAreaHeight;
		canvas.drawLines(sLines, 0, 4, p);

		// Marks the range shown in the bottom area on the top area's scale
		sLines[0] = 0;
		sLines[1] = timeToY(mViewStartTime);
		sLines[2] = mHourColumnWidth / 6;
		sLines[3] = timeToY(mViewStartTime);
		sLines[4] = 0;
		sLines[5] = timeToY(mViewEndTime);
		sLines[6] = mHourColumnWidth / 6;
		sLines[7] = timeToY(mViewEndTime);
		p.setColor(sVisibleRangeColor);
		p.setStrokeWidth(3);
		p.setAntiAlias(false);
		canvas.drawLines(sLines, 0, 8, p);
		p.setStrokeWidth(1);
		// From here x is measured from the events area, as event left and right are.
		canvas.translate(mHourColumnWidth, 0);
		p.setStyle(Paint.Style.FILL);
		p.setAntiAlias(false);
		r.top = 0;
		r.bottom = mTopAreaHeight - 1;
		r.left = -mHourColumnWidth;
		r.right = mEventsWidth;
		canvas.save();
		canvas.clipRect(r);
		// The time range is widened by mAllDayTimeOffset, which entries with allDay set are shifted by.
		long startTimeY = (long) (mViewStartTime - Math.abs(mAllDayTimeOffset) - mAllDayScope / 2.0f * pixelToDuration((float) mBottomAreaHeight));
		long endTimeY = (long) (mViewEndTime + Math.abs(mAllDayTimeOffset) + mAllDayScope / 2.0f * pixelToDuration((float) mBottomAreaHeight));
		mEventTextPaint.setAlpha(mEventsAlpha);
		// Stops at the first entry starting after the range, relying on ascending startMillis.
		for (int i = 0; i < mAllDayEvents.length; i++) {
			CalendarEvent event = mAllDayEvents[i];
			if (event.startMillis > endTimeY) {
				break;
			}
			if (event.endMillis >= startTimeY) {
				// allDay entries are shifted by mAllDayTimeOffset before mapping; heights use the
				// top band scale.
				if (event.allDay) {
					event.top = timeToY(event.startMillis - mAllDayTimeOffset);
					mTempTime.set(event.startMillis);
				} else {
					event.top = timeToY(event.startMillis);
				}
				event.bottom = event.top + durationToPixels(event.endMillis - event.startMillis) - 1.0f;
				Rect eventRect = drawEventRect(event, canvas, p, mEventTextPaint, 0, mTopAreaHeight);
				setupTextRect(eventRect);
				prepareEventLayouts(mAllDayTitleLayouts, mAllDayLocationLayouts, mEventLayoutHelper, i, event, mEventTextPaint,
						eventRect);
				drawCenteredEventText(mAllDayTitleLayouts[i], mAllDayLocationLayouts[i],
						mEventLayoutHelper, eventRect, canvas, 0, mTopAreaHeight);
			}
		}
		// Draws a fill across the top band at the selection and then the selection drawable within
		// the same bounds.
		if (mSelectionAllday && mSelectionMode != 0) {
			int c1 = timeToY(mSelectionStartMillis);
			int c2 = timeToY(mSelectionEndMillis);
			p.setColor(mSelectionColor);
			canvas.drawRect(mHourColumnWidth, c1, mViewWidth, c2, p);
		}
		if (mSelectionMode != 0 && mSelectionAllday) {
			r.top = timeToY(mSelectionStartMillis);
			r.bottom = timeToY(mSelectionEndMillis);
			r.left = 0;
			r.right = mEventsWidth;
			setSelectionBounds(r.left, r.top, r.right, r.bottom);
			drawSelection(r, canvas, p, mAllDaySelectionDrawable);
		}
		// Draw the toggle button for showing/hiding all-day events
		canvas.drawCircle(mEventsWidth, mTopAreaHeight, mAllDayToggleBounds.width() * 2.0f, mCirclePaint);

		// The expand icon shows only when collapsed and idle; during the animation the collapse
		// icon shows in either direction.
		if (!mAllDayExpanded
				&& (mAllDayAnimator == null || !mAllDayAnimator.isRunning())) {
			mExpandAllDayDrawable.setBounds(mAllDayToggleBounds);
			mExpandAllDayDrawable.draw(canvas);
		} else {
			mCollapseAllDayDrawable.setBounds(mAllDayToggleBounds);
			mCollapseAllDayDrawable.draw(canvas);
		}
		canvas.restore();
		// From here y is measured from the top of the bottom band.
		canvas.translate(0, mTopAreaHeight);
		r.top = 0;
		r.bottom = mViewHeight - mTopAreaHeight;
		r.left = 0;
		r.right = mEventsWidth;
		canvas.save();
		canvas.clipRect(r);

		// Finds the index range that overlaps the view, then either relays it out or only widens
		// it to slots where both orderings agree.
		int firstVisibleIndex = findEndIndex(mTimedEvents, mTimedEventsSorted,
				mViewStartTime);
		int lastVisibleIndex = findStartIndex(mTimedEvents, mViewEndTime);
		if (mNeedsRelayout) {
			layoutTimedEvents(firstVisibleIndex, lastVisibleIndex);
			mNeedsRelayout = false;
		} else {
			updateVisibleRange(firstVisibleIndex, lastVisibleIndex);
		}

		firstVisibleIndex = mFirstTimedIndex;
		lastVisibleIndex = mLastTimedIndex;
		// Timed events are at least mMinEventHeight tall, and text is laid out only for rects that
		// intersect the band.
		for (int i = firstVisibleIndex; i < lastVisibleIndex; i++) {
			CalendarEvent event = mTimedEvents[i];
			if (event.endMillis >= startTimeY && event.startMillis <= endTimeY) {
				event.top = timeToTop(event.startMillis);
				event.bottom = event.top
						+ Math.max(timeToPixel(event.endMillis - event.startMillis), mMinEventHeight) - 1.0f;
				Rect eventRect = drawEventRect(event, canvas, p, mEventTextPaint,
						0, mBottomAreaHeight);
				setupTextRect(eventRect);
				if (eventRect.top <= mBottomAreaHeight && eventRect.bottom >= 0) {
					prepareEventLayouts(mTimedTitleLayouts, mTimedLocationLayouts, mEventLayoutHelper,
							i, event, mEventTextPaint, eventRect);
					drawEventText(mTimedTitleLayouts[i], mTimedLocationLayouts[i], mEventLayoutHelper, eventRect,
							canvas, eventRect.top, eventRect.bottom);
				}
			}
		}
		int todayY = timeToTop(mNowMillis);
		// The now line stays drawn while any part of its drawable can show.
		if (todayY > -mCurrentTimeLineOffset && todayY < mBottomAreaHeight + mCurrentTimeLine.getIntrinsicHeight()) {
			drawCurrentTimeLine(0, mEventsWidth, todayY, canvas, p);
		}

		if (mSelectionMode != 0 && !mSelectionAllday) {
			// 任务效果绘制区域
			r.top = timeToTop(mSelectionStartMillis);
			r.bottom = timeToTop(mSelectionEndMillis);
			r.left = 0;
			r.right = mEventsWidth;
			setSelectionBounds(r.left, r.top, r.right, r.bottom);
			drawSelection(r, canvas, p, mSelectionDrawable);
		}
		// Event details are refreshed once per change request.
		if (mComputeSelectedEvents && mUpdateToast) {
			updateEventDetails();
			mUpdateToast = false;
		}

		canvas.restore();
	}

	private int durationToPixels(long duration) {
		// Top-band pixels for a duration: a day is 60 px when mPixelsPerDay is 1,440,000.
		return (int) (duration / mPixelsPerDay + 0.5);
	}

	/**
	 * Returns false for zero or one events, and one event spans the full width. Every event gets top
	 * and bottom, at least mMinEventHeight apart. mTimedEventsSorted is then insertion-sorted by
	 * bottom before the column layout.
	 */
	private boolean layoutTimedEvents(int firstIndex, int lastIndex) {
		if (mTimedEvents.length <= 0) {
			updateVisibleRange(firstIndex, lastIndex);
			return false;
		}
		// Every event is first given top and bottom; mTimedEventsSorted is insertion-sorted from
		// its previous order, so a small change moves few entries.
		CalendarEvent currEvent = mTimedEventsSorted[0];
		currEvent.top = timeToTop(currEvent.startMillis);
		currEvent.bottom = Math.max(
				timeToTop(currEvent.endMillis), currEvent.top
						+ mMinEventHeight);
		if (mTimedEvents.length == 1) {
			mTimedEvents[0].left = (float) 0;
			mTimedEvents[0].right = (float) (mEventsWidth - 1);
			updateVisibleRange(firstIndex, lastIndex);
			return false;
		}
		for (int i = 1; i < mTimedEventsSorted.length; i++) {
			currEvent = mTimedEventsSorted[i];
			currEvent.top = timeToTop(currEvent.startMillis);
			currEvent.bottom = Math.max(
					timeToTop(currEvent.endMillis), currEvent.top
							+ mMinEventHeight);
			int j = i;
			// Insertion sort by bottom edge
			while (j > 0 && mTimedEventsSorted[j - 1].bottom > currEvent.bottom) {
				mTimedEventsSorted[j] = mTimedEventsSorted[j - 1];
				j--;
			}
			mTimedEventsSorted[j] = currEvent;
		}
		boolean result = updateVisibleRange(firstIndex, lastIndex);

		// layoutEvents may skip this call under its throttle and lay out again later through
		// mLayoutRunnable.
		layoutEvents(mTimedEvents, mTimedEventsSorted, firstIndex, lastIndex);
		return result;
	}

	/**
	 * Widens [firstIndex, lastIndex) to positions where the start and end orderings agree. Returns
	 * true when the range touches either end of mTimedEvents.
	 */
	private boolean updateVisibleRange(int firstIndex, int lastIndex) {
		int firstVisibleIndex = firstIndex;
		int lastVisibleIndex;
		boolean result = false;
		int i = 0;
		if (firstVisibleIndex < mTimedEvents.length) {
			// Finds the first unobscured event
			for (i = firstVisibleIndex; i > 0; i--) {
				if (mTimedEvents[i] == mTimedEventsSorted[i]) {
					if (i > 0) {
						--i;
					}
					break;
				}
			}
			firstVisibleIndex = i;
		}
		if (firstVisibleIndex == 0) {
			result = true;
		}

		if (lastIndex == 0) {
			i = 0;
		} else {
			i = lastIndex - 1;
		}
		// Walks up from the last requested slot to the first agreeing one and includes it: from
		// lastIndex 5 with slot 4 differing and slot 5 agreeing, the end becomes 6.
		for (; i < mTimedEvents.length; i++) {
			if (mTimedEvents[i] == mTimedEventsSorted[i]) {
				i++;
				break;
			}
		}
		lastVisibleIndex = i;

		if ((result != true) && (lastVisibleIndex == mTimedEvents.length)) {
			result = true;
		}

		mFirstTimedIndex = firstVisibleIndex;
		mLastTimedIndex = lastVisibleIndex;
		return result;
	}

	public void scrollToTime(long startMillis, boolean animate,
			boolean initialRun, boolean selectTimeStart) {
		long newStartTime;
		// With a half band of 5 hours, noon - 12 h, noon - 5 h and noon - 6 h give max(0:00, 7:00)
		// = 7:00, then min(7:00, 6:00) = 6:00; the view starts no later than 6:00 and no earlier
		// than midnight.
		if (selectTimeStart) {
			mTempTime.set(startMillis);
			mTempTime.hour = 12;
			long noonMillis = mTempTime.toMillis(false/* use isDst */);
			newStartTime = Math.min(Math.max(noonMillis - 12 * HOUR, noonMillis
					- pixelToDuration((float) (mBottomAreaHeight / 2))), noonMillis - 6 * HOUR);
		} else {
			newStartTime = startMillis - pixelToDuration((float) (mBottomAreaHeight / 2));
		}

		if (initialRun) {
			// Cancels any earlier fade and prepares a 150 ms fade of today's highlight to full
			// alpha; it is started below, after the scroll when animated.
			synchronized (mTodayAnimatorListener) {
				if (mTodayAnimator != null) {
					mTodayAnimator.removeAllListeners();
					mTodayAnimator.cancel();
				}
				mTodayAnimator = ObjectAnimator.ofInt(this,
						"animateTodayAlpha", mAnimateTodayAlpha, 255);
				mAnimateToday = true;
				mTodayAnimatorListener.setRestartRequested(true);
				mTodayAnimatorListener.setAnimator(mTodayAnimator);
				mTodayAnimator.addListener(mTodayAnimatorListener);
				mTodayAnimator.setDuration(150);
			}
		}
		if (animate) {
			// The animation runs pixel offsets from 0 to the target's current top, applied to the
			// view start captured here.
			mScrollStartTop = mViewStartTime;
			if (mFlingRunnable != null) {
				if (mHandler == null) {
					mHandler = getHandler();
				}
				if (mHandler != null && mFlingRunnable != null) {
					mHandler.removeCallbacks(mFlingRunnable);
				}
			}
			// Events are reloaded before the scroll starts, based on the current view start.
			loadEvents();
			ValueAnimator scrollAnim = ObjectAnimator.ofInt(this, "AnimScoll", 0,
					timeToTop(newStartTime));
			scrollAnim.setDuration(200);
			scrollAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			scrollAnim.addListener(mScrollAnimListener);
			scrollAnim.start();

			if (initialRun) {
				mTodayAnimator.setStartDelay(200);
				mTodayAnimator.start();
			}
		} else {
			setTimeTop(newStartTime);
			if (initialRun) mTodayAnimator.start();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Same band split as setAllDayScope, computed from the current scope.
		mTopAreaHeight = (int) (mViewHeight / (mDaysPerScreen / mAllDayScope + 1.0));
		mBottomAreaHeight = mViewHeight - mTopAreaHeight;
		mEventsWidth = mViewWidth - mHourColumnWidth;
		// The line buffer holds four floats per line, enough for hour lines at the densest zoom
		// plus a few extra: a 1,000 px view with mMinEventHeight 29 gives 40 lines, 160 floats.
		int height = (int) (2.0f + mViewHeight / mMinEventHeight + 4.0f);
		if (sLines == null || sLines.length < height * 4) {
			sLines = new float[height * 4];
		}
		// The first size change positions the view at the initial time and selects it; later ones
		// keep the start and only recompute the end.
		if (!mInitialized) {
			scrollToTime(mInitialTime, false, false, mInitialAllDayFlag);
			mInitialized = true;
			setSelectionTime(mInitialTime, false);
			setSelectedEvent(null);
			mSelectedEvents.clear();
			mPrevSelectedEvent = null;
			mComputeSelectedEvents = true;
		} else {
			// The window's end follows the new height.
			setTimeTop(mViewStartTime);
		}
		updateAllDayToggleBounds();
		// Picks start only in the hour column, and the picker is laid out to the right of it.
		mNailPicker.setTriggerRect(new Rect(0, 0, mHourColumnWidth, mViewHeight));
		mNailPicker.setPickerMargins(new Rect(mHourColumnWidth, 0, 0, 0));
		// mAllDayScope starts collapsed, so an expanded state from preferences is applied once the
		// sizes are known.
		if (mAllDayExpanded) {
			this.setAllDayScope(sAllDayExpandedRows);
		}
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Clearing this makes the release that ends the pinch count as neither a tap nor a scroll
		// end.
		mHandleActionUp = false;
		mScaleStartMillisPerPixel = sMillisPerPixel;
		if (detector.getFocusY() < mTopAreaHeight) {
			mScaleFocusInHeader = true;
			mScaleFocusTime = yToTime(detector.getFocusY());
		} else {
			mScaleFocusInHeader = false;
			mScaleFocusTime = bottomYToTime(detector.getFocusY() - mTopAreaHeight);
		}
		// Spans are clamped to mMinSpan so very close fingers cannot give huge scale jumps.
		mStartingSpanY = Math.max(mMinSpan, Math.abs(detector.getCurrentSpanY()));
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float currSpan = Math.max(mMinSpan, Math.abs(detector.getCurrentSpanY()));
		// Pinching apart lowers millis per pixel and zooms in: 60,000 * 200 / 400 gives 30,000.
		double scaleFactor = mScaleStartMillisPerPixel * mStartingSpanY / currSpan;
		setScale(scaleFactor);
		// After the scale change the view is shifted so the focus time stays under the fingers.
		if (mScaleFocusInHeader) {
			scrollToPixelTime(detector.getFocusY(), mScaleFocusTime);
		} else {
			setTimeTopFromY(detector.getFocusY()
					- mTopAreaHeight, mScaleFocusTime);
		}
		mNeedsRelayout = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// A full relayout without throttling, since scaling only laid out the visible range.
		resetScrollState();
		mScrollAccumulator = 0f;
		mStartingSpanY = 0;
	}

	@Override
	public void onNailSelected(int column, int row) {
		if (!mDpdIsDateSelect) {
			// The hour column exists only in the three-column layout; choosing an hour resets the
			// minute to 0.
			if (mDpdNailTexts.length == 3 && column == 2) {
				mSelectedTime.hour = mDpdHours[row];
				mSelectedTime.minute = 0;
			}
			if (column == 0) {
				mSelectedTime.minute = mSelectedTime.minute / 10 * 10 + row;
			} else if (column == 1) {
				mSelectedTime.minute = row * 10;
			}
			// Past the waiting state the subtitle shows the range from the fixed first pick;
			// before that, only the current pick.
			if (mSelectionState > STATE_WAITING_USER_FINISH) {
				updateSubtitleForRange(mDpdStartTime, mSelectedTime);
			} else {
				updateSubtitleForRange(mSelectedTime, mSelectedTime);
			}
		} else {
			// Date rows map through mDpdTimeValues to day start times.
			mSelectedTime.set(mDpdTimeValues[row]);
			if (mSelectionState > STATE_WAITING_USER_FINISH) {
				updateSelectionRange(mDpdStartTime, mSelectedTime);
			} else {
				updateSelectionRange(mSelectedTime, mSelectedTime);
			}
		}
	}

	@Override
	public void onNailPickStart(float x, float y) {
		if (mSelectionState == STATE_IDLE) {
			mSelectionState = STATE_PLAN;
		} else if (mSelectionState == STATE_WAITING_USER_FINISH) {
			if ((y <= mTopAreaHeight && mDpdIsDateSelect)
					|| (y > mTopAreaHeight && !mDpdIsDateSelect)) {
				// selection within same part
				mSelectionState = STATE_DONE;
			} else {
				mSelectionState = STATE_PLAN;
			}
			updateMenuItems();
		} else {
			// Any other state is unexpected here: fail fast
			mSelectionState /= 0;
		}
		// mPickerOffset shifts the reference point by that many dp before it is mapped to a time.
		y += mPickerOffset * mDensity;
		if (y > mTopAreaHeight) {
			mNailPicker.setPickerMargins(new Rect(mHourColumnWidth, 0, 0, 0));
			mDpdIsDateSelect = false;
			long centerTime = bottomYToTime(y - mTopAreaHeight);
			long min = bottomYToTime(y - mTopAreaHeight - mDensity * 12);
			long max = bottomYToTime(y - mTopAreaHeight + mDensity * 12);
			// Hour marks inside a ±12 dp window: min 9:40 and max 12:10 give 12 - 9 = 3 entries,
			// for 10:00, 11:00 and 12:00.
			int hours = (int) (max / HOUR - min / HOUR);
			if (hours >= 2) {
				mDpdNailTexts = new String[3][];
				mDpdNailTexts[2] = new String[hours];
				mDpdHours = new int[hours];
				int hourIndex = 0;
				// Starts at the first whole hour after min, rounding min down and adding an hour.
				for (long h = (HOUR + min) / HOUR * HOUR; h < max; h += HOUR) {
					mTempTime.set(h);
					mDpdHours[hourIndex] = mTempTime.hour;
					mDpdNailTexts[2][hourIndex] = mHourStrs[mTempTime.hour];
					hourIndex++;
				}
				mDpdNailTexts[0] = DIGIT_LABELS;
				mDpdNailTexts[1] = MINUTE_LABELS;
			} else {
				mDpdNailTexts = new String[2][];
				mDpdNailTexts[0] = DIGIT_LABELS;
				mDpdNailTexts[1] = MINUTE_LABELS;
			}

			// The snapped time of the touch becomes the initial pick.
			updateTimeTicks(centerTime, min, max);
		} else {
			Rect border = new Rect();
			// The date picker takes at least a third of the view height, with its width in
			// proportion to the view's aspect ratio.
			int menuHeight = Math.min(Math.max(mTopAreaHeight, mViewHeight / 3), mViewHeight);
			int menuWidth = Math.min(mViewWidth * menuHeight / mViewHeight, mViewWidth);
			border.left = mHourColumnWidth;
			border.right = mViewWidth - menuWidth - mHourColumnWidth;
			border.bottom = mViewHeight - menuHeight;
			mNailPicker.setPickerMargins(border);
			mDpdIsDateSelect = true;
			long selectedTime = yToTime(y);
			long minTime = yToTime(y - mDensity * 48);
			long maxTime = yToTime(y + mDensity * 48);
			int minIndex = 0;
			int maxIndex = 0;
			// Collects day starts in the ±48 dp window; the picked day is the first within half a
			// day of the touch.
			while (minIndex < mDayStartTimes.length
					&& mDayStartTimes[minIndex] < minTime) {
				minIndex++;
			}
			while (maxIndex < mDayStartTimes.length
					&& mDayStartTimes[maxIndex] < maxTime) {
				maxIndex++;
			}
			mDpdNailTexts = new String[1][maxIndex - 1 - minIndex + 1];
			mDpdTimeValues = new long[maxIndex - 1 - minIndex + 1];
			boolean foundCenter = false;
			for (int i = minIndex, j = 0; i <= maxIndex - 1; i++, j++) {
				mDpdTimeValues[j] = mDayStartTimes[i];
				if (!foundCenter
						&& Math.abs(mDayStartTimes[i] - selectedTime) <= DAY / 2) {
					mSelectedTime.set(mDayStartTimes[i]);
					foundCenter = true;
				}
				// Date labels keep only the text after the slash, the day of month.
				mDpdNailTexts[0][j] = mDateLabels[i].substring(mDateLabels[i]
						.indexOf('/') + 1);
			}
		}
		// When the pick completes a range, the subtitle shows it at once.
		if (mSelectionState > STATE_WAITING_USER_FINISH) {
			updateDpdSelection();
		}
	}

	private void updateDpdSelection() {
		if (mDpdIsDateSelect) {
			if (mSelectionState > STATE_WAITING_USER_FINISH) {
				updateSelectionRange(mDpdStartTime, mSelectedTime);
			} else {
				updateSelectionRange(mSelectedTime, mSelectedTime);
			}
		} else {
			if (mSelectionState > STATE_WAITING_USER_FINISH) {
				updateSubtitleForRange(mDpdStartTime, mSelectedTime);
			} else {
				updateSubtitleForRange(mSelectedTime, mSelectedTime);
			}
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if (mDpdIsDateSelect) {
			// The action mode title follows the band of the current pick.
			mActionMode.setTitle(mContext.getString(org.jalvivik.cppfree.R.string.dpd_select_date_due));
		} else {
			mActionMode.setTitle(mContext.getString(org.jalvivik.cppfree.R.string.dpd_select_time));
		}
		updateMenuItems();
		updateDpdSelection();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(org.jalvivik.cppfree.R.menu.pe_dpd_context, menu);
		// Keeps the mode and the add-task item, which onPrepareActionMode and updateMenuItems use
		// later.
		mAddTaskMenuItem = menu.findItem(org.jalvivik.cppfree.R.id.pe_menu_add_task);
		mActionMode = mode;
		return true;
	}

	@Override
	public boolean onActionItemClicked(int actionItemId) {
		// Acts only in date mode while a first date waits for its partner, and creates the event
		// at the UTC midnight of that first date.
		if (mSelectionState == STATE_WAITING_USER_FINISH && mDpdIsDateSelect
				&& actionItemId == org.jalvivik.cppfree.R.id.pe_menu_add_task) {
			Time tempTime = new Time("UTC");
			mDpdStartTime.normalize(false);
			tempTime.set(mDpdStartTime.monthDay, mDpdStartTime.month,
					mDpdStartTime.year);
			createEventAt(tempTime);
		}
		return true;
	}

	void createEventAt(Time time) {
		com.android.calendar.CalendarQuery queryParams = new com.android.calendar.CalendarQuery();
		// Start and end are the same Time, so the request covers a single day; the request carries
		// event type 16384.
		queryParams.endTime = time;
		queryParams.startTime = time;
		queryParams.eventType = 16384L;
		mController.sendEvent(this, queryParams);
	}

}
