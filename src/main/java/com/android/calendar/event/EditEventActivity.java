/*
 * The editor keeps start and end as Time fields whose wall-clock values the buttons show and the
 * pickers change; picking names the one an open dialog edits. onCreate fills them from a loaded
 * event or from the intent, then setZone aligns both to the all-day choice, and toggling all day
 * reruns it. save turns them back into millis, undoing the last-day display of an all-day end,
 * writes through EventStore and may start a tracker for a new event.
 */
package com.android.calendar.event;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.calendar.CalendarPreferences;
import com.android.calendar.EventModel;

import java.util.Formatter;
import java.util.Locale;

import org.jalvivik.cppfree.R;

import unnamed.TimeTrackerController;

/**
 * The event editor: with an event URI as data it shows and edits that event, else it creates one
 * from the extras beginTime, endTime and allDay. The extra tracker_id -1 (one-off) or -2
 * (repeating) makes the new event a tracker's. An all-day event's times are UTC midnights; its end
 * shows as the last day, which is the day of the endTime given with allDay, as the timeline picks.
 */
public class EditEventActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
	private EventModel model;
	/**
	 * Set only when an existing event is edited; null marks a new event in save.
	 */
	private EventModel originalModel;
	/**
	 * 0 when the extra is absent; only -1 and -2 have an effect.
	 */
	private int trackerId;
	private Time start;
	private Time end;
	/**
	 * Assigned in onClick before a dialog opens, so the date and time callbacks know which Time to
	 * change.
	 */
	private Time picking;
	private EditText titleText;
	private EditText descriptionText;
	private CheckBox allDayBox;
	private Button startDate;
	private Button startTime;
	private Button endDate;
	private Button endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_event);
		titleText = (EditText) findViewById(R.id.event_title);
		descriptionText = (EditText) findViewById(R.id.event_description);
		allDayBox = (CheckBox) findViewById(R.id.event_all_day);
		startDate = (Button) findViewById(R.id.event_start_date);
		startTime = (Button) findViewById(R.id.event_start_time);
		endDate = (Button) findViewById(R.id.event_end_date);
		endTime = (Button) findViewById(R.id.event_end_time);
		Intent intent = getIntent();
		trackerId = intent.getIntExtra("tracker_id", 0);
		model = new EventModel(this);
		start = new Time(model.timezone);
		end = new Time(model.timezone);
		if (intent.getData() != null) {
			originalModel = new EventModel(this);
			// A failed load closes the editor at once; the return keeps the rest from running on
			// an unloaded model.
			if (!CalendarPreferences.loadEvent(this, ContentUris.parseId(intent.getData()), model, originalModel)) {
				finish();
				return;
			}
			// Setting the zone before set(millis) makes an all-day event's UTC midnight read as
			// its own date in every local zone.
			start.timezone = end.timezone = model.allDay ? Time.TIMEZONE_UTC : model.timezone;
			start.set(model.startMillis);
			end.set(model.endMillis);
			if (model.allDay) {
				// The stored end is the midnight after the last day. E.g. an event for the 5th
				// ends on the 6th at 00:00 UTC and shows the 5th. The setZone calls below
				// normalize the field.
				end.monthDay--;
			}
		} else {
			model.allDay = intent.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
			start.timezone = end.timezone = model.allDay ? Time.TIMEZONE_UTC : model.timezone;
			start.set(intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, System.currentTimeMillis()));
			long endMillis = intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0L);
			// A missing end, or one not after the start, is replaced. A timed event gets the start
			// plus the default length, e.g. 9:00 with the one-hour default gives 10:00. An all-day
			// event gets the start itself.
			end.set(endMillis > start.toMillis(false) ? endMillis : start.toMillis(false)
					+ (model.allDay ? 0L : CalendarPreferences.getIntPreference(this, "preferences_default_event_length2", 3600000)));
		}
		setZone(start, model.allDay);
		setZone(end, model.allDay);
		titleText.setText(model.title);
		descriptionText.setText(model.description);
		allDayBox.setChecked(model.allDay);
		// The listener is added after setChecked, so the initial state does not trigger
		// onCheckedChanged.
		allDayBox.setOnCheckedChangeListener(this);
		startDate.setOnClickListener(this);
		startTime.setOnClickListener(this);
		endDate.setOnClickListener(this);
		endTime.setOnClickListener(this);
		showTimes();
	}

	/** Keeps the date and time on the clock and sets the zone: UTC at midnight for all day. */
	private void setZone(Time time, boolean allDay) {
		// Changing only the zone field leaves the other fields as they are, and normalize(true)
		// then recomputes the instant. E.g. 14:30 local on the 5th switched to all day becomes the
		// 5th at 00:00 UTC.
		time.timezone = allDay ? Time.TIMEZONE_UTC : model.timezone;
		if (allDay) {
			time.hour = time.minute = time.second = 0;
		}
		time.allDay = allDay;
		time.normalize(true);
	}

	private String format(Time time, int flags) {
		long millis = time.toMillis(true);
		// Formatting in the Time's own zone keeps an all-day date from showing as the previous day
		// in zones west of UTC.
		return DateUtils.formatDateRange(this, new Formatter(new StringBuilder(), Locale.getDefault()), millis, millis,
				flags, time.timezone).toString();
	}

	private void showTimes() {
		int dateFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR;
		startDate.setText(format(start, dateFlags));
		endDate.setText(format(end, dateFlags));
		startTime.setText(format(start, DateUtils.FORMAT_SHOW_TIME));
		endTime.setText(format(end, DateUtils.FORMAT_SHOW_TIME));
		int timeVisibility = allDayBox.isChecked() ? View.GONE : View.VISIBLE;
		startTime.setVisibility(timeVisibility);
		endTime.setVisibility(timeVisibility);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		setZone(start, checked);
		setZone(end, checked);
		showTimes();
	}

	@Override
	public void onClick(View view) {
		// The date and time buttons of the same end share one Time.
		picking = view == startDate || view == startTime ? start : end;
		if (view == startDate || view == endDate) {
			new DatePickerDialog(this, this, picking.year, picking.month, picking.monthDay).show();
		} else {
			new TimePickerDialog(this, this, picking.hour, picking.minute, android.text.format.DateFormat.is24HourFormat(this)).show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int monthDay) {
		// DatePicker and Time both count months from zero, so the month passes through unchanged.
		picking.year = year;
		picking.month = month;
		picking.monthDay = monthDay;
		picking.normalize(true);
		showTimes();
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		picking.hour = hour;
		picking.minute = minute;
		picking.normalize(true);
		showTimes();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_event, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save_event) {
			save();
			return true;
		} else if (item.getItemId() == R.id.action_cancel_event) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void save() {
		model.title = titleText.getText().toString();
		model.description = descriptionText.getText().toString();
		model.allDay = allDayBox.isChecked();
		model.startMillis = start.toMillis(true);
		Time last = new Time(end);
		if (model.allDay) {
			// Reverses the last-day display from onCreate, moving the end back to the following
			// midnight.
			last.monthDay++;
		}
		// An end before the start is lifted to the start, e.g. start 10:00 and end 9:00 saves a
		// zero-length event.
		model.endMillis = Math.max(last.normalize(true), model.startMillis);
		if (!new EventStore(this, model, false, 0L).save(model, originalModel, 0)) {
			// On failure the editor stays open with the user's input.
			Toast.makeText(this, R.string.event_not_saved, Toast.LENGTH_LONG).show();
			return;
		}
		// Only a newly created event starts a tracker; -2 starts it as repeating.
		if (originalModel == null && (trackerId == -1 || trackerId == -2)) {
			TimeTrackerController.startTracker(this, model.id, trackerId == -2);
		}
		setResult(RESULT_OK);
		finish();
	}
}
