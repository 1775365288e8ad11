package org.jalvivik.cppfree;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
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

import org.jalvivik.common.view.SlidingPanel;
import org.jalvivik.tasks.data.TasksRepeatUpdater;
import org.jalvivik.tasks.sync.SyncAdapter;
import org.jalvivik.tasks.sync.TokenCallback;

/**
 * The launcher: one container for the current view, the shared options menu, and the sliding
 * panel that switches between the views. It is the host of the controller's events.
 */
public class MainActivity extends Activity implements CalendarQueryListener, AdapterView.OnItemClickListener,
		TokenCallback {
	/** The view types of the panel's entries: tasks, day, agenda; settings sends 64. */
	private static final int[] PANEL_VIEWS = { 11, 2, 1 };

	private CalendarQueryManager controller;
	private SlidingPanel panel;
	private Fragment current;
	private int viewType;
	TextView titleView;
	TextView subtitleView;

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
		bar.setCustomView(R.layout.title_bar);
		titleView = (TextView) bar.getCustomView().findViewById(R.id.title);
		subtitleView = (TextView) bar.getCustomView().findViewById(R.id.subtitle);
		panel = new SlidingPanel(this, R.layout.sliding_panel);
		((ListView) panel.getPanel().findViewById(R.id.panel_list)).setOnItemClickListener(this);
		showView(11);
		sendBroadcast(new Intent("org.jalvivik.tasks.data.NDCM_QM").setClass(this, TasksRepeatUpdater.class));
	}

	@Override
	protected void onDestroy() {
		controller.unregisterListener(this);
		if (current instanceof CalendarQueryListener) {
			controller.unregisterListener((CalendarQueryListener) current);
		}
		super.onDestroy();
	}

	/** Shows the view of this type, once its part exists, and registers it with the controller. */
	void showView(int type) {
		Fragment fragment = createView(type);
		if (fragment == null) {
			return;
		}
		if (current instanceof CalendarQueryListener) {
			controller.unregisterListener((CalendarQueryListener) current);
		}
		current = fragment;
		viewType = type;
		getFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
		if (fragment instanceof CalendarQueryListener) {
			controller.registerListener((CalendarQueryListener) fragment);
		}
		invalidateOptionsMenu();
	}

	private Fragment createView(int type) {
		switch (type) {
		default:
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		boolean calendar = viewType == 1 || viewType == 2;
		menu.setGroupVisible(R.id.group_calendar, calendar);
		menu.setGroupVisible(R.id.group_tasks, viewType == 11);
		menu.setGroupVisible(R.id.group_tasks_edit, false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			panel.open();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		panel.close();
		if (position < PANEL_VIEWS.length) {
			Time now = new Time(CalendarPreferences.getTimeZone(this, null));
			now.setToNow();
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
			onTokenReceived(data == null ? null : SyncAdapter.getAuthTokenFromResult(requestCode, data));
		}
	}

	@Override
	public long getSupportedEventTypes() {
		return 1L | 2L | 4L | 8L | 16L | 32L | 64L | 1024L | 4096L | 16384L;
	}

	@Override
	public void onCalendarEvent(CalendarQuery event) {
		if (event.eventType == 32L) {
			if (event.viewType != viewType) {
				showView(event.viewType);
			}
		} else if (event.eventType == 4096L) {
			showView(11);
		} else if (event.eventType == 64L) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
	}
}
