/*
 * Holds the shared state of a day view: the times in the chosen zone, the selection as a
 * millisecond slot, the paints and drawing helpers, and Runnables for the clock tick, refreshes,
 * popup and clicks. The constructor reads sizes, the time zone and the current time, and init then
 * fills the colours, drawables and label strings. The subclass maps positions to times through
 * bottomYToTime and setSelectionFromPosition. handleOnResume registers a calendar content observer
 * whose changes post a throttled refresh, and cleanup removes the posted work and unregisters the
 * observer, so the two calls pair up.
 */
package org.jalvivik.calendar.day;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.widget.PopupWindow;

import com.android.calendar.CalendarEvent;
import com.android.calendar.CalendarPreferences;
import com.android.calendar.CalendarQueryManager;
import com.android.calendar.EventLoader;

import java.util.ArrayList;

import org.jalvivik.cppfree.R;

/**
 * The base of the day views: their resources, selection, event drawing, clock and time-zone
 * upkeep, clicks, long press and context menu. The subclass maps times to pixels. The constructor
 * leaves init to the subclass, which calls it once its own fields exist.
 */
public abstract class DayViewBase extends View implements View.OnClickListener, View.OnCreateContextMenuListener {
	/**
	 * Hour and day lengths in milliseconds, 3,600,000 and 86,400,000; a selection slot is its
	 * start plus one of them.
	 */
	static final long HOUR_MILLIS = 60 * 60 * 1000;
	static final long DAY_MILLIS = 24 * HOUR_MILLIS;

	/** The cell height of the running process, read once from the preferences. */
	static int sCachedCellHeight;
	static double sMillisPerPixel;
	static boolean mCellHeightChanged;
	/**
	 * These two are static, so every day view in the process shares the values set by the latest
	 * init.
	 */
	static int sVisibleRangeColor;
	static int sEventHitSlop;
	static float[] sLines;

	final Context mContext;
	final Resources mResources;
	final CalendarQueryManager mController;
	final EventLoader mEventLoader;
	final int mNumDays;
	final float mDensity;
	final int mDefaultCellHeight;
	final int mMinEventHeight;
	final int mMaxHourHeight;
	int mCellHeight;
	boolean mIsTimeline;

	/**
	 * The observer, clock tick, refreshes, popup dismissal and time-zone update are posted to this
	 * Handler, which is bound to the looper of the thread that created the view.
	 */
	Handler mHandler = new Handler();
	final Runnable mSetClick = new PendingCommitRunnable(this);
	final Runnable mClearClick = new PendingActionRunnable(this);
	final Runnable mDismissPopup = new DismissPopupRunnable(this);
	final Runnable mThrottledRefresh = new ThrottledRefreshRunnable(this);
	final Runnable mRefresh = new RefreshRunnable(this);
	final Runnable mUpdateCurrentTime = new TimeTickRunnable(this);
	final Runnable mTZUpdater = new TimezoneUpdateRunnable(this);
	/**
	 * Built in the constructor as an inner Runnable because it reads mBaseDate's zone and
	 * mFirstVisibleDayMillis when it runs, not when it is made.
	 */
	final Runnable mUpdateTitle;
	final TodayAlphaAnimatorListener mTodayAnimatorListener = new TodayAlphaAnimatorListener(this);
	private final ContentObserver mObserver;

	final Time mBaseDate;
	final Time mTempTime;
	final Time mCurrentTime;
	final Time mSelectionTime;
	final Time mLabelTime;
	long mNowMillis;
	long mAllDayTimeOffset;
	int mTodayJulianDay;
	/**
	 * Starts paused; restartCurrentTimeUpdates clears the flag and cleanup sets it again.
	 */
	boolean mPaused = true;

	int mHoursWidth;
	int mHoursRightMargin;
	View mHeaderView;
	int mAmPmTextColor, mWeekDayTextColor, mSundayColor, mSaturdayColor, mHourTextColor;
	int mHoursBgColor, mFutureBgColor, mGridLineColor, mSelectionColor;
	float mHoursTextSize;
	Typeface mHourTypeface;
	int mHoursTextHeight;
	int mSecondLineOffset;
	String[] mDayStrs;
	String[] mHourStrs;
	String mAmString, mPmString;
	boolean mIs24HourFormat;
	CharSequence mLongPressTitle;
	CharSequence[] mLongPressItems, mAllDayLongPressItems;
	Drawable mAllDaySelectionDrawable, mSelectionDrawable, mExpandAllDayDrawable, mCollapseAllDayDrawable,
			mCurrentTimeLine;
	int mToggleMarginRight, mToggleMarginBottom, mCurrentTimeLineOffset, mSelectionScrollMargin;
	final Paint mPaint = new Paint();
	final Rect mRect = new Rect();
	private final Rect mEventRect = new Rect();
	private final Rect mSelectionRect = new Rect();
	final Paint mEventTextPaint = new Paint();
	final TextPaint mEventLayoutHelper = new TextPaint();
	/**
	 * Alpha from 0 to 255 applied to every event fill; setEventsAlpha changes it and repaints.
	 */
	int mEventsAlpha = 255;
	ObjectAnimator mEventsAlphaAnimator;
	boolean mFadeInEvents = true;
	boolean mAnimatingScroll, mScrollPending;

	int mViewWidth, mViewHeight;
	int mTopAreaHeight, mBottomAreaHeight, mEventsWidth;
	long mFirstVisibleDayMillis;

	boolean mSelectionAllday;
	long mSelectionMillis, mSelectionStartMillis, mSelectionEndMillis;
	int mSelectionMode;
	private boolean mNotifySelection = true;
	CalendarEvent mSelectedEvent, mSavedClickedEvent, mClickedEvent, mPrevSelectedEvent;
	final ArrayList<CalendarEvent> mSelectedEvents = new ArrayList<CalendarEvent>();
	boolean mComputeSelectedEvents, mUpdateToast;
	long mLongPressMillis, mNewEventStartMillis;
	int mClickedYLocation;
	long mDownTouchTime;
	final int mOnDownDelay;

	android.view.GestureDetector mGestureDetector;
	int mTouchMode;
	boolean mScrolling;
	boolean mHandleActionUp = true;
	float mStartingSpanY;
	final float mMinSpan;
	final AccessibilityManager mAccessibilityMgr;
	boolean mIsAccessibilityEnabled, mTouchExplorationEnabled;
	PopupWindow mPopup;
	boolean mRefreshImmediately;
	long mLastRefreshMillis;

	ObjectAnimator mTodayAnimator;
	boolean mAnimateToday;
	int mAnimateTodayAlpha;

	DayViewBase(Context context, CalendarQueryManager controller, EventLoader eventLoader, int numDays) {
		super(context);
		mContext = context;
		mResources = context.getResources();
		mController = controller;
		mEventLoader = eventLoader;
		mNumDays = numDays;
		mDensity = mResources.getDisplayMetrics().density;
		mDefaultCellHeight = mResources.getDimensionPixelSize(R.dimen.day_default_cell_height);
		mMinEventHeight = mResources.getDimensionPixelSize(R.dimen.day_min_event_height);
		mMaxHourHeight = mResources.getDimensionPixelSize(R.dimen.day_max_hour_height);
		mMinSpan = mResources.getDimension(R.dimen.day_min_span);
		mOnDownDelay = ViewConfiguration.getTapTimeout();
		mAccessibilityMgr = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// The zone comes from the preferences, with mTZUpdater passed along, and every Time field
		// below starts in that zone.
		String tz = CalendarPreferences.getTimeZone(context, mTZUpdater);
		mBaseDate = new Time(tz);
		mBaseDate.set(System.currentTimeMillis());
		// gmtoff is in seconds and taken once from the current moment, so a zone at UTC+2 gives
		// 7,200 * 1000 = 7,200,000 ms.
		mAllDayTimeOffset = mBaseDate.gmtoff * 1000;
		mTempTime = new Time(tz);
		mCurrentTime = new Time(tz);
		mSelectionTime = new Time(tz);
		mLabelTime = new Time(tz);
		mNowMillis = System.currentTimeMillis();
		mCurrentTime.set(mNowMillis);
		mUpdateTitle = new Runnable() {
			@Override
			public void run() {
				Time first = new Time(mBaseDate.timezone);
				first.set(mFirstVisibleDayMillis);
				// The first visible day goes to the controller as both start and end of the range.
				mController.sendEvent(DayViewBase.this, 1024L, first, first, -1L, 2);
			}
		};
		mObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				// A change under the observed content posts mThrottledRefresh instead of reloading
				// at once.
				mHandler.post(mThrottledRefresh);
			}
		};
		setOnCreateContextMenuListener(this);
	}

	/** Loads the resources, colours, sizes and texts; called once by the subclass. */
	public void init(Context context) {
		mIs24HourFormat = DateFormat.is24HourFormat(context);
		mHeaderView = new View(context);
		mHoursRightMargin = mResources.getDimensionPixelSize(R.dimen.day_hours_right_margin);
		mHoursTextSize = mResources.getDimension(R.dimen.day_hours_text_size);
		mHourTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
		mAmPmTextColor = mResources.getColor(R.color.day_am_pm_text);
		mWeekDayTextColor = mResources.getColor(R.color.day_weekday_text);
		mSundayColor = mResources.getColor(R.color.day_sunday);
		mSaturdayColor = mResources.getColor(R.color.day_saturday);
		mHourTextColor = mResources.getColor(R.color.day_hour_text);
		mHoursBgColor = mResources.getColor(R.color.day_hours_background);
		mFutureBgColor = mResources.getColor(R.color.day_future_background);
		mGridLineColor = mResources.getColor(R.color.day_grid_line);
		mSelectionColor = mResources.getColor(R.color.day_selection);
		sVisibleRangeColor = mResources.getColor(R.color.day_visible_range);
		sEventHitSlop = mResources.getDimensionPixelSize(R.dimen.day_event_hit_slop);
		mSelectionDrawable = mResources.getDrawable(R.drawable.day_selection);
		mAllDaySelectionDrawable = mResources.getDrawable(R.drawable.day_all_day_selection);
		mExpandAllDayDrawable = mResources.getDrawable(R.drawable.day_expand_all_day);
		mCollapseAllDayDrawable = mResources.getDrawable(R.drawable.day_collapse_all_day);
		mCurrentTimeLine = mResources.getDrawable(R.drawable.day_current_time_line);
		// Half the drawable's height, so drawCurrentTimeLine centres the line on its y.
		mCurrentTimeLineOffset = mCurrentTimeLine.getIntrinsicHeight() / 2;
		mToggleMarginRight = mResources.getDimensionPixelSize(R.dimen.day_toggle_margin);
		mToggleMarginBottom = mToggleMarginRight;
		mSelectionScrollMargin = mResources.getDimensionPixelSize(R.dimen.day_selection_scroll_margin);
		Paint hours = new Paint();
		setupHourTextPaint(hours);
		// ascent is negative above the baseline, so its absolute value is the text height above
		// it; a second line starts that far plus the descent and one pixel lower.
		mHoursTextHeight = (int) Math.abs(hours.ascent());
		mSecondLineOffset = (int) (mHoursTextHeight + hours.descent() + 1);
		mDayStrs = new String[7];
		for (int i = 0; i < 7; i++) {
			// getDayOfWeekString takes Calendar.SUNDAY = 1 to SATURDAY = 7, so mDayStrs[0] is
			// Sunday.
			mDayStrs[i] = DateUtils.getDayOfWeekString(i + 1, DateUtils.LENGTH_MEDIUM);
		}
		mAmString = DateUtils.getAMPMString(0);
		mPmString = DateUtils.getAMPMString(1);
		mHourStrs = new String[24];
		for (int i = 0; i < 24; i++) {
			// In 12-hour form hour 0 and hour 12 read 12 and hour 13 reads 1; in 24-hour form each
			// hour shows its own number, so 0 stays 0.
			mHourStrs[i] = String.valueOf(mIs24HourFormat || i % 12 != 0 ? (mIs24HourFormat ? i : i % 12) : 12);
		}
		mEventTextPaint.setAntiAlias(true);
		mEventTextPaint.setColor(mResources.getColor(R.color.day_event_text));
		mEventTextPaint.setTextSize(mResources.getDimension(R.dimen.day_event_text_size));
		// The layout paint copies the event paint, so text layouts measure with the same size and
		// colour.
		mEventLayoutHelper.set(mEventTextPaint);
		mLongPressItems = mResources.getTextArray(R.array.day_long_press_items);
		// All-day long presses use the very same item array as timed ones.
		mAllDayLongPressItems = mLongPressItems;
	}

	/**
	 * cleanup calls this last; here it does nothing.
	 */
	public void savePreferences() {
	}

	Rect getCurrentSelectionPosition() {
		// Returns a copy, so a caller can change it without moving the drawn selection.
		return new Rect(mSelectionRect);
	}

	/** The time at a y of the lower area. */
	abstract long bottomYToTime(float y);

	abstract boolean setSelectionFromPosition(int x, int y, boolean keepSelectedEvent);

	abstract void refreshTimeLabels();

	public abstract void reloadEvents();

	/** Selects the slot at millis: its day (UTC midnights, as all-day events) or its hour. */
	void setSelectionTime(long millis, boolean allDay) {
		mSelectionMillis = millis;
		mSelectionTime.set(millis);
		// With allDay the slot is the whole local day holding millis, stored as UTC midnight to
		// midnight as all-day events are, so it spans exactly 86,400,000 ms.
		if (allDay) {
			Time day = new Time(Time.TIMEZONE_UTC);
			// The local offset finds the local Julian day, and setJulianDay on a UTC Time turns
			// that date into its UTC midnight.
			day.setJulianDay(Time.getJulianDay(millis, mSelectionTime.gmtoff));
			mSelectionStartMillis = day.toMillis(true);
			mSelectionEndMillis = mSelectionStartMillis + DAY_MILLIS;
		} else {
			mTempTime.set(millis);
			// Truncates to the start of the hour in the view's zone: 14:37:12 gives a slot of
			// 14:00:00 to 15:00:00.
			mTempTime.minute = 0;
			mTempTime.second = 0;
			mSelectionStartMillis = mTempTime.toMillis(true);
			mSelectionEndMillis = mSelectionStartMillis + HOUR_MILLIS;
		}
		// setNotifySelection(false) lets a caller move the selection without telling the
		// controller.
		if (mNotifySelection) {
			mController.setTime(millis);
		}
	}

	void setNotifySelection(boolean notify) {
		mNotifySelection = notify;
	}

	void setSelectedEvent(CalendarEvent event) {
		mSelectedEvent = event;
	}

	public long getSelectedTimeInMillis() {
		// A selection time of 0 stands for none and comes back as -1.
		return mSelectionMillis == 0 ? -1 : mSelectionMillis;
	}

	long computeTimeAt(int y) {
		// Shifts y past the top area, so the subclass converts a y measured within the lower area.
		return bottomYToTime(y - mTopAreaHeight);
	}

	void eventClickCleanup() {
		// Both pending click Runnables are removed before the events are dropped, so neither runs
		// later on a cleared click.
		removeCallbacks(mSetClick);
		removeCallbacks(mClearClick);
		mClickedEvent = null;
		mSavedClickedEvent = null;
	}

	void onScrollStarted() {
		// Repaints only when a click highlight was set, clearing it as soon as scrolling starts.
		if (mSavedClickedEvent != null || mClickedEvent != null) {
			eventClickCleanup();
			invalidate();
		}
	}

	/** A long press selects the pressed slot: the context menu on an event, else the long-press dialog. */
	void handleLongPress(MotionEvent ev) {
		eventClickCleanup();
		// During a scroll the pending clicks are still cleared, but the press selects nothing.
		if (mScrolling) {
			return;
		}
		setSelectionFromPosition((int) ev.getX(), (int) ev.getY(), false);
		mSelectionMode = 2;
		// Keeps the pressed time and slot start for the menu or long-press dialog that follows.
		mLongPressMillis = mSelectionMillis;
		mNewEventStartMillis = mSelectionStartMillis;
		invalidate();
		if (mSelectedEvent != null) {
			showContextMenu();
		} else {
			performLongClick();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuItem.OnMenuItemClickListener listener = new MenuItemClickListener(this);
		String[] items = mResources.getStringArray(R.array.day_context_items);
		// ids pair with items by index, so the string array needs at least six entries; with no
		// selected event the loop starts at 3 and only ids 6, 2 and 3 are added.
		int[] ids = { 5, 7, 8, 6, 2, 3 };
		menu.setHeaderTitle(mSelectedEvent != null ? mSelectedEvent.title : null);
		for (int i = mSelectedEvent != null ? 0 : 3; i < ids.length; i++) {
			menu.add(0, ids[i], 0, items[i]).setOnMenuItemClickListener(listener);
		}
	}

	/** The details of the selected event, for accessibility. */
	void updateEventDetails() {
		setContentDescription(mSelectedEvent == null ? null : mSelectedEvent.title);
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed through the Handler, after this click returns.
		mHandler.post(mDismissPopup);
		// With no selected event the click only dismisses the popup.
		if (mSelectedEvent != null) {
			mController.sendEventRelatedEvent(this, 2L, mSelectedEvent.id, mSelectedEvent.startMillis,
					mSelectedEvent.endMillis, 0, 0, -1L);
		}
	}

	void setupHourTextPaint(Paint p) {
		p.setColor(mHourTextColor);
		p.setTextSize(mHoursTextSize);
		p.setTypeface(Typeface.DEFAULT);
		p.setTextAlign(Paint.Align.RIGHT);
		p.setAntiAlias(true);
	}

	/** Fills the event's box (left, top, right, bottom) in its colour, edged when selected or clicked. */
	Rect drawEventRect(CalendarEvent event, Canvas canvas, Paint p, Paint eventTextPaint, int visibleTop,
			int visibleBottom) {
		Rect r = mEventRect;
		r.left = (int) event.left;
		r.right = (int) event.right;
		// The box is clipped to visibleTop..visibleBottom; when nothing remains it is returned
		// undrawn, with bottom at or above top.
		r.top = Math.max((int) event.top, visibleTop);
		r.bottom = Math.min((int) event.bottom, visibleBottom);
		if (r.bottom <= r.top) {
			return r;
		}
		p.setStyle(Paint.Style.FILL);
		// Forces the event colour opaque first, then mEventsAlpha sets the fade, so 128 draws it
		// about half transparent.
		p.setColor(event.color | 0xff000000);
		p.setAlpha(mEventsAlpha);
		canvas.drawRect(r, p);
		if (event == mSelectedEvent || event == mClickedEvent) {
			p.setStyle(Paint.Style.STROKE);
			// A 2 dp stroke; the shared paint is put back to fill and width 1 afterwards, and its
			// alpha to 255 below, so the next caller starts from a plain paint.
			p.setStrokeWidth(2 * mDensity);
			p.setColor(mSelectionColor | 0xff000000);
			canvas.drawRect(r, p);
			p.setStyle(Paint.Style.FILL);
			p.setStrokeWidth(1);
		}
		p.setAlpha(255);
		return r;
	}

	void setupTextRect(Rect r) {
		// Insets 2 dp on each side, collapsing to zero height or width rather than inverting: top
		// 0, bottom 3 at density 2 gives top 4 and bottom 4.
		int pad = (int) (2 * mDensity);
		r.left += pad;
		r.right -= pad;
		r.top += pad;
		r.bottom -= pad;
		if (r.bottom < r.top) {
			r.bottom = r.top;
		}
		if (r.right < r.left) {
			r.right = r.left;
		}
	}

	/** Makes the title and location layouts of the event at index, once per width. */
	void prepareEventLayouts(StaticLayout[] titles, StaticLayout[] locations, TextPaint helper, int index,
			CalendarEvent event, Paint paint, Rect r) {
		// Width is at least 1 for StaticLayout; layouts are rebuilt only when missing or when the
		// box width changed, so repeated draws reuse them.
		int width = Math.max(r.width(), 1);
		if (titles[index] == null || titles[index].getWidth() != width) {
			helper.set(paint);
			// A null title or empty location is laid out as empty text.
			titles[index] = new StaticLayout(event.title == null ? "" : event.title, helper, width,
					Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
			String location = TextUtils.isEmpty(event.location) ? "" : event.location;
			locations[index] = new StaticLayout(location, helper, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		}
	}

	void drawCenteredEventText(StaticLayout title, StaticLayout location, TextPaint helper, Rect r, Canvas canvas,
			int top, int bottom) {
		int height = title.getHeight();
		// Centres the title but keeps it inside the box, starting at r.top when it is taller: top
		// 100, bottom 160, height 20 gives 120, while height 80 gives 100.
		int y = Math.max(r.top, Math.min((r.top + r.bottom - height) / 2, r.bottom - height));
		// Only the title is drawn here; the location is left out.
		drawLayouts(title, null, r, canvas, y, top, bottom);
	}

	void drawEventText(StaticLayout title, StaticLayout location, TextPaint helper, Rect r, Canvas canvas, int top,
			int bottom) {
		drawLayouts(title, location, r, canvas, r.top, top, bottom);
	}

	private void drawLayouts(StaticLayout title, StaticLayout location, Rect r, Canvas canvas, int y, int top,
			int bottom) {
		// save and restore bracket the clip and translations, so they do not leak into later
		// drawing.
		canvas.save();
		// Clips to both the event box and the visible band top..bottom, so text stays within each.
		canvas.clipRect(r.left, Math.max(r.top, top), r.right, Math.min(r.bottom, bottom));
		canvas.translate(r.left, y);
		title.draw(canvas);
		if (location != null) {
			// The location starts right below the title's last line.
			canvas.translate(0, title.getHeight());
			location.draw(canvas);
		}
		canvas.restore();
	}

	void setSelectionBounds(int left, int top, int right, int bottom) {
		mSelectionRect.set(left, top, right, bottom);
	}

	void drawSelection(Rect r, Canvas canvas, Paint p, Drawable drawable) {
		drawable.setBounds(r);
		drawable.draw(canvas);
	}

	void drawCurrentTimeLine(int left, int right, int y, Canvas canvas, Paint p) {
		mCurrentTimeLine.setBounds(left, y - mCurrentTimeLineOffset, right,
				y - mCurrentTimeLineOffset + mCurrentTimeLine.getIntrinsicHeight());
		mCurrentTimeLine.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
	}

	public void setEventsAlpha(int alpha) {
		mEventsAlpha = alpha;
		invalidate();
	}

	void performPendingScroll() {
		mScrollPending = false;
		invalidate();
	}

	void refresh() {
		reloadEvents();
		invalidate();
	}

	void onTimezoneChanged() {
		// switchTimezone keeps each instant and recomputes its fields in the new zone; the refresh
		// then runs through the Handler.
		mLabelTime.switchTimezone(mBaseDate.timezone);
		mSelectionTime.switchTimezone(mBaseDate.timezone);
		mHandler.post(mRefresh);
	}

	/** Pauses the clock and the reloads on storage changes, and keeps the view's preferences. */
	public void cleanup() {
		mPaused = true;
		mHandler.removeCallbacks(mUpdateCurrentTime);
		mHandler.removeCallbacks(mThrottledRefresh);
		mHandler.removeCallbacks(mRefresh);
		eventClickCleanup();
		mHandler.post(mDismissPopup);
		// Pairs with the registration in handleOnResume.
		mContext.getContentResolver().unregisterContentObserver(mObserver);
		savePreferences();
	}

	public void stopAnimations() {
		// Either animator may not exist yet, hence the null checks.
		if (mTodayAnimator != null) {
			mTodayAnimator.cancel();
		}
		if (mEventsAlphaAnimator != null) {
			mEventsAlphaAnimator.cancel();
		}
	}

	public void handleOnResume() {
		// Reads the format and accessibility settings again, since they can change while the view
		// is paused.
		mIs24HourFormat = DateFormat.is24HourFormat(mContext);
		mIsAccessibilityEnabled = mAccessibilityMgr != null && mAccessibilityMgr.isEnabled();
		mTouchExplorationEnabled = mAccessibilityMgr != null && mAccessibilityMgr.isTouchExplorationEnabled();
		// true also watches every URI below the calendar content root.
		mContext.getContentResolver().registerContentObserver(CalendarContract.CONTENT_URI, true, mObserver);
		mHandler.post(mTZUpdater);
	}

	public void restartCurrentTimeUpdates() {
		mPaused = false;
		// Removing before posting keeps at most one tick queued however often this is called.
		mHandler.removeCallbacks(mUpdateCurrentTime);
		mHandler.post(mUpdateCurrentTime);
	}
}
