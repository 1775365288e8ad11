/*
 * Shows one fragment at a time in the main frame and acts on the query manager's events. Event 32
 * swaps the fragment by view type. Other types open the event editor, the new-task screen or
 * settings, ask before a delete, or fill the custom title bar. Panel clicks do not switch views
 * themselves; they send event 32 to the manager, and the switch happens when it comes back through
 * onCalendarEvent. The activity is a listener from onCreate to onDestroy, and the shown fragment
 * is registered beside it while it is current.
 */
package org.jalvivik.cppfree;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.calendar.CalendarPreferences;
import com.android.calendar.CalendarQuery;
import com.android.calendar.CalendarQueryListener;
import com.android.calendar.CalendarQueryManager;
import com.android.calendar.agenda.AgendaFragment;
import com.android.calendar.event.EditEventActivity;

import org.jalvivik.calendar.day.TimelineFragment;
import org.jalvivik.common.view.SlidingPanel;
import org.jalvivik.tasks.TasksNewActivity;
import org.jalvivik.tasks.TasksFragment;
import org.jalvivik.tasks.data.TasksRepeatUpdater;
import org.jalvivik.tasks.sync.SyncAdapter;
import org.jalvivik.tasks.sync.TokenCallback;

import unnamed.TimeTrackerController;

/**
 * The launcher: one container for the current view, the shared options menu, and the sliding
 * panel that switches between the views. It is the host of the controller's events.
 */
public class MainActivity extends Activity implements CalendarQueryListener, AdapterView.OnItemClickListener,
		TokenCallback {
	/** The view types of the panel's entries: tasks, day, agenda; settings sends 64. */
	private static final int[] PANEL_VIEWS = { 11, 2, 1 };

	/**
	 * The shared instance from getInstance; both this activity and the current fragment register
	 * on it.
	 */
	private CalendarQueryManager controller;
	private SlidingPanel panel;
	private Fragment current;
	/**
	 * Set together with current in showView; onCreateOptionsMenu reads it to pick the menu groups.
	 */
	private int viewType;
	TextView titleView;
	TextView subtitleView;
	private TimeTrackerController tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		controller = CalendarQueryManager.getInstance(this);
		controller.registerListener(this);
		ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		// The title and subtitle live in this custom view, because the built-in title is turned
		// off above.
		bar.setCustomView(R.layout.title_bar);
		titleView = (TextView) bar.getCustomView().findViewById(R.id.title);
		subtitleView = (TextView) bar.getCustomView().findViewById(R.id.subtitle);
		panel = new SlidingPanel(this, R.layout.sliding_panel);
		((ListView) panel.getPanel().findViewById(R.id.panel_list)).setOnItemClickListener(this);
		tracker = new TimeTrackerController(this);
		// The first view is the tasks view (type 11), shown directly without going through an
		// event.
		showView(11);
		// Because setClass names the receiver, only TasksRepeatUpdater gets this broadcast.
		sendBroadcast(new Intent("org.jalvivik.tasks.data.NDCM_QM").setClass(this, TasksRepeatUpdater.class));
	}

	@Override
	protected void onDestroy() {
		controller.unregisterListener(this);
		// showView registered the current fragment, so it has to be unregistered here as well.
		if (current instanceof CalendarQueryListener) {
			controller.unregisterListener((CalendarQueryListener) current);
		}
		super.onDestroy();
	}

	/** Shows the view of this type, once its part exists, and registers it with the controller. */
	void showView(int type) {
		Fragment fragment = createView(type);
		// Any type other than 1, 2 or 11 leaves the shown view, titles and menu as they were.
		if (fragment == null) {
			return;
		}
		// The outgoing fragment is unregistered first, so it stops getting events once it is
		// replaced.
		if (current instanceof CalendarQueryListener) {
			controller.unregisterListener((CalendarQueryListener) current);
		}
		current = fragment;
		viewType = type;
		// The titles are the shown view's: it sends them (1024) once it has them.
		titleView.setText(null);
		subtitleView.setText(null);
		// commit is asynchronous, so the fragment may not be attached yet when it is registered
		// below.
		getFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
		if (fragment instanceof CalendarQueryListener) {
			controller.registerListener((CalendarQueryListener) fragment);
		}
		// Rebuilds the menu so onCreateOptionsMenu chooses groups for the new viewType.
		invalidateOptionsMenu();
	}

	private Fragment createView(int type) {
		switch (type) {
		case 1:
			return new AgendaFragment();
		case 2:
			return new TimelineFragment();
		case 11:
			return new TasksFragment();
		default:
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Types 1 and 2 share the calendar group, and 11 gets the tasks group; the task-edit group
		// stays hidden in every view.
		boolean calendar = viewType == 1 || viewType == 2;
		menu.setGroupVisible(R.id.group_calendar, calendar);
		menu.setGroupVisible(R.id.group_tasks, viewType == 11);
		menu.setGroupVisible(R.id.group_tasks_edit, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home is shown as up in onCreate; here it opens the panel instead of navigating.
		if (item.getItemId() == android.R.id.home) {
			panel.open();
			return true;
		} else if (item.getItemId() == R.id.action_tracker) {
			return tracker.showTrackerMenu(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		panel.close();
		// Positions 0 to 2 go through PANEL_VIEWS with the current time in the configured zone;
		// for example, position 1 sends view type 2. Any later position sends 64.
		if (position < PANEL_VIEWS.length) {
			Time now = new Time(CalendarPreferences.getTimeZone(this, null));
			now.set(System.currentTimeMillis());
			controller.sendEvent(this, 32L, now, null, -1L, PANEL_VIEWS[position]);
		} else {
			controller.sendEvent(this, 64L, null, null, 0L, 0);
		}
	}

	/** A token for the sync the controller asked for (null when refused). */
	@Override
	public void onTokenReceived(String token) {
		controller.requestSync(token);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SyncAdapter.REQUEST_CODE) {
			// A missing result intent counts as a refused token and sends null on.
			onTokenReceived(data == null ? null : SyncAdapter.getAuthTokenFromResult(requestCode, data));
		}
	}

	@Override
	public long getSupportedEventTypes() {
		// Each bit listed here has its own branch in onCalendarEvent.
		return 1L | 2L | 4L | 8L | 16L | 32L | 64L | 1024L | 4096L | 16384L;
	}

	@Override
	public void onCalendarEvent(CalendarQuery event) {
		if (event.eventType == 32L) {
			// A 32 for the type already shown changes nothing here.
			if (event.viewType != viewType) {
				// The old fragment is kept so the code can tell whether showView replaced it,
				// since an unknown type returns without a change.
				Fragment shown = current;
				showView(event.viewType);
				// The new view was registered after this event went out: hand it on.
				if (current != shown && current instanceof CalendarQueryListener
						&& (((CalendarQueryListener) current).getSupportedEventTypes() & 32L) != 0L) {
					((CalendarQueryListener) current).onCalendarEvent(event);
				}
			}
		} else if (event.eventType == 4096L) {
			// Event 4096 switches straight to the tasks view without a 32.
			showView(11);
		} else if (event.eventType == 1L) {
			// A new event opens the editor. The end time is 0 when the event has none, and bit 16
			// of extraLong marks it all-day.
			startActivity(new Intent(Intent.ACTION_VIEW).setClass(this, EditEventActivity.class)
					.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTime.toMillis(false))
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTime == null ? 0L : event.endTime.toMillis(false))
					.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, (event.extraLong & 16L) != 0L));
		} else if (event.eventType == 2L || event.eventType == 4L || event.eventType == 8L) {
			// Type 8 opens the editor to edit; 2 and 4 open it to view. Each uses the event's
			// content URI.
			startActivity(new Intent(event.eventType == 8L ? Intent.ACTION_EDIT : Intent.ACTION_VIEW,
					ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id), this, EditEventActivity.class));
		} else if (event.eventType == 16L) {
			confirmDelete(event);
		} else if (event.eventType == 16384L) {
			startActivity(new Intent(this, TasksNewActivity.class).putExtra("due", event.startTime.toMillis(false)));
		} else if (event.eventType == 1024L && event.viewType == 11 && current instanceof TasksFragment) {
			((TasksFragment) current).bindTitles(titleView, subtitleView);
		} else if (event.eventType == 1024L && (event.viewType == 2 && current instanceof TimelineFragment
				|| event.viewType == 0 && current instanceof AgendaFragment)) {
			// The same start is given as both ends, so the title is a single date with its
			// weekday.
			long start = event.startTime.toMillis(false);
			titleView.setText(CalendarPreferences.formatDateRange(this, start, start, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
		} else if (event.eventType == 64L) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
	}

	/** Deletes the event once the user agrees, and tells the tracker. */
	private void confirmDelete(final CalendarQuery event) {
		// Cancel only closes the dialog; OK deletes the event row by id.
		new AlertDialog.Builder(this).setMessage(R.string.event_delete_confirm)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.id), null, null);
						// The tracker is told only after the delete call returns.
						tracker.onEventChanged(event);
					}
				}).show();
	}
}
