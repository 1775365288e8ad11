package org.jalvivik.cppfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.jalvivik.stubs.TasksServer;
import org.jalvivik.tasks.sync.SyncAdapter;
import org.jalvivik.stubs.CalendarStorageStandIn;
import org.jalvivik.stubs.DeviceGeocoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start command: does what a device does to start the app, prints the texts on screen and
 * writes a screenshot to target/start.png. It is also the test of job S1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartTest {

	/** The Google Tasks server stand-in of the current run. */
	static TasksServer tasksServer;

	/** What the app expects of a device: a Google account and the stand-ins of stubs/. */
	static void prepareDevice(Application app) {
		// The screen is used by touch: windows open in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The device's clock reads the real time, as the app's own code does.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Account account = new Account("name@example.com", "com.google");
		shadowOf(AccountManager.get(app)).addAccount(account);
		AccountManager.get(app).setAuthToken(account, "Manage your tasks", "token-1");
		if (tasksServer != null) {
			tasksServer.stop();
		}
		tasksServer = TasksServer.start();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(SyncAdapter.ROOT_URL_KEY, tasksServer.rootUrl()).commit();
		Robolectric.setupContentProvider(CalendarStorageStandIn.class, CalendarStorageStandIn.AUTHORITY);
		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "name@example.com");
		calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "name@example.com");
		calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "name@example.com");
		calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xff3f7fbf);
		app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		DeviceGeocoder.DEVICE.clear();
		DeviceGeocoder.DEVICE.add(51.5034, -0.1276, "10 Downing Street", "London SW1A 2AA", "United Kingdom");
		DeviceGeocoder.DEVICE.add(51.1465, 0.8721, "High Street", "Ashford TN24 8TL", "United Kingdom");
		DeviceGeocoder.DEVICE.add(48.2085, 16.3731, "Stephansplatz 1", "1010 Vienna", "Austria");
	}

	/** Starts the launcher that the manifest names, through its whole start. */
	public static Activity launch() throws Exception {
		// The loaders' background work runs at once on the calling thread, so no load outlives the run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		prepareDevice(app);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, launchers.size());
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// As on a device, the activity's current focus is its window's focused view.
		View decor = activity.getWindow().getDecorView();
		shadowOf(activity).setCurrentFocus(decor.findFocus());
		decor.getViewTreeObserver().addOnGlobalFocusChangeListener((old, now) -> shadowOf(activity).setCurrentFocus(now));
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void printTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void startsTheLauncherAndOpensThePanel() throws Exception {
		long now = System.currentTimeMillis();
		Activity activity = launch();
		StringBuilder texts = new StringBuilder();
		printTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("Texts on screen:\n" + texts);
		String today = DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(Instant.ofEpochMilli(now).atZone(ZoneOffset.UTC));
		assertTrue(texts.toString(), texts.toString().contains("Due " + today)); // the intro task
		screenshot(activity, "start.png");

		shadowOf(activity).clickMenuItem(android.R.id.home);
		ShadowLooper.idleMainLooper();
		ListView panelList = (ListView) activity.getWindow().getDecorView().findViewById(R.id.panel_list);
		assertNotNull(panelList);
		assertEquals(View.VISIBLE, panelList.getVisibility());
		assertEquals(4, panelList.getCount());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.ay_action_settings));
		assertTrue(new File("target/start.png").length() > 0);

		// -Dstart.entry=N then picks the panel's entry N (1 day, 2 agenda) and shows that view.
		String entry = System.getProperty("start.entry");
		if (entry != null) {
			panelList.performItemClick(null, Integer.parseInt(entry), 0L);
			// The view loads on its own thread and builds its labels as it draws: draw until it settles.
			for (int i = 0; i < 100; i++) {
				ShadowLooper.idleMainLooper();
				screenshot(activity, "start-entry.png");
				Thread.sleep(20);
			}
			texts.setLength(0);
			printTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("Texts on screen:\n" + texts);
		}
	}
}
