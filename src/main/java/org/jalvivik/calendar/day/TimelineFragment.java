/*
 * Hosts a TimelineView in a FrameLayout together with a NailPickerDetector that is bound to both,
 * and relays controller queries to it. The start time comes from the constructor or from saved
 * state and is handed to the view when onCreateView builds it. After that, type-32 queries scroll
 * the view directly. onResume reloads and starts the loader and the time updates, and onPause
 * stops them.
 */
package org.jalvivik.calendar.day;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryListener;
import com.android.calendar.CalendarQueryManager;
import com.android.calendar.EventLoader;

import org.jalvivik.common.view.NailPickerDetector;

/**
 * Lint flags fragments that have a non-default constructor, because the system recreates them
 * through the no-argument one. In that case detailed stays false, and the time comes only from
 * saved state or the clock at construction.
 */
@SuppressLint("ValidFragment")
public class TimelineFragment extends Fragment implements CalendarQueryListener {

	private CalendarQueryManager calendarData;
	private TimelineView timelineView;
	EventLoader eventLoader;

	private boolean restoreEnabled = true;
	long restoreTime = System.currentTimeMillis();

	private NailPickerDetector nailPickerDetector;
	private boolean detailed;

	public TimelineFragment() {
	}

	public TimelineFragment(long workWeekStart, boolean detailed) {
		this();
		this.restoreTime = workWeekStart;
		this.detailed = detailed;
	}

	public void refreshTimeline() {
		timelineView.reloadEvents();
		timelineView.invalidate();
	}

	@Override
	public void onCalendarEvent(CalendarQuery calendarEvent) {
		// Before onCreateView there is no view, so the time is only kept for it. Afterwards, bits
		// 8 and 1 of extraLong become the third and fourth scrollToTime arguments.
		if (calendarEvent.eventType == 32L) {
			if (timelineView == null) {
				restoreTime = calendarEvent.selectedTime.toMillis(false);
			} else {
				timelineView.scrollToTime(//
						calendarEvent.selectedTime.toMillis(false), //
						true, //
						(calendarEvent.extraLong & 8L) != 0L, //
						(calendarEvent.extraLong & 1L) != 0L);
			}
		} else if (calendarEvent.eventType == 128L) {
			refreshTimeline();
		}
	}

	@Override
	public long getSupportedEventTypes() {
		// 160 is 32 | 128, the two types that onCalendarEvent handles.
		return 160L;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restoreEnabled) {
			// A saved time overrides the one passed to the constructor.
			if (savedInstanceState != null && savedInstanceState.containsKey("key_restore_time")) {
				restoreTime = savedInstanceState.getLong("key_restore_time");
			}
		}
		Activity activity = getActivity();
		// onCreateView passes this loader to the view, and the framework calls onCreate before
		// onCreateView, so the loader exists by then.
		eventLoader = new EventLoader(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		calendarData = CalendarQueryManager.getInstance(getActivity());
		timelineView = new TimelineView(getActivity(), //
			calendarData, eventLoader, restoreTime, detailed);

		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.addView(timelineView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		nailPickerDetector = new NailPickerDetector(getActivity(), //
			timelineView, frameLayout);
		timelineView.mNailPicker = nailPickerDetector;

		return frameLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		timelineView.cleanup();
		eventLoader.stop();
		timelineView.stopAnimations();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshTimeline();
		eventLoader.start();
		timelineView.handleOnResume();
		timelineView.restartCurrentTimeUpdates();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		long selectedTimeInMillis = timelineView.getSelectedTimeInMillis();
		if (selectedTimeInMillis != -1 && outState != null) {
			outState.putLong("key_restore_time", selectedTimeInMillis);
		}
	}
}
