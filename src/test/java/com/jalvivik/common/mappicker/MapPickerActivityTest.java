/*
 * Robolectric tests of MapPickerActivity. One test drives the whole flow: a tap on the map, a
 * search from the action bar, picking a result, scrolling, then saving, and checks the result
 * intent. The other test checks how formatAddress joins address lines. DeviceGeocoder.DEVICE is
 * filled with fixed entries before the activity starts, so every lookup is predictable.
 */
package com.jalvivik.common.mappicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;

import java.util.Locale;

import org.jalvivik.cppfree.R;
import org.jalvivik.stubs.DeviceGeocoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** M1: the map place picker, started for a result as a caller does, with the device's geocoder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapPickerActivityTest {

	/**
	 * Builds a US-locale Address whose lines fill indexes 0 to n-1.
	 */
	private static Address address(double latitude, double longitude, String... lines) {
		Address address = new Address(Locale.US);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		return address;
	}

	/** Lays the window out on a small screen, where the results list shows fewer than three rows. */
	private static void layout(Activity activity) {
		// Runs pending main-looper work first, so posted UI updates are done before the measure.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// Measures to exactly 480 by 300; at this height fewer than three result rows fit, which
		// the test asserts later.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 300);
	}

	private static String row(ListView list, int index) {
		// Assumes every result row is a TextView.
		return ((TextView) list.getChildAt(index)).getText().toString();
	}

	@Test
	public void tapsTheMapSearchesPicksAndSavesThePickAfterScrolling() {
		// Cleared first so that entries from other tests cannot change the results.
		DeviceGeocoder.DEVICE.clear();
		DeviceGeocoder.DEVICE.add(0.39, 9.45, "Boulevard Triomphal", "Libreville", "Gabon");
		DeviceGeocoder.DEVICE.add(51.1465, 0.8721, "High Street", "Ashford", "United Kingdom");
		DeviceGeocoder.DEVICE.add(51.652, -0.081, "High Street", "Enfield", "United Kingdom");
		DeviceGeocoder.DEVICE.add(51.405, 0.015, "High Street", "Bromley", "United Kingdom");
		DeviceGeocoder.DEVICE.add(51.5034, -0.1276, "10 Downing Street", "London", "United Kingdom");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapPickerActivity.class);
		MapPickerActivity activity = Robolectric.buildActivity(MapPickerActivity.class, intent).setup().get();
		layout(activity);

		// A tap at the middle of the map (the camera's target, 0,0) lists the nearest address.
		View mapView = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getView();
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the centre make a tap at the camera's target.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, mapView.getHeight() / 2f, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, mapView.getHeight() / 2f, 0));
		layout(activity);
		ListView list = activity.findViewById(R.id.resultList);
		assertEquals("Boulevard Triomphal, Libreville, Gabon", row(list, 0));

		// The action bar's Find opens the search view, which then stands in its place.
		activity.getWindow().getDecorView().findViewById(R.id.menu_find).performClick();
		((SearchView) activity.getWindow().getDecorView().findViewById(R.id.menu_find)).setQuery("High Street", true);
		layout(activity);
		// Three entries match the query; the list holds all three, though fewer than three child
		// views are laid out.
		assertEquals(3, list.getCount());
		assertTrue(list.getChildCount() < 3);
		assertEquals("High Street, Ashford, United Kingdom", row(list, 0));
		// The first result is picked, then scrolled off screen. Save must still return it, so the
		// pick cannot depend on the visible rows.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.scrollListBy(list.getHeight());
		layout(activity);

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		// Save finishes the activity with RESULT_OK and the picked line under the extra
		// "location".
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("High Street, Ashford, United Kingdom", shadowOf(activity).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void formatAddressKeepsUpToThreeLinesAndDropsTheLastOfLongerOnes() {
		MapPickerActivity activity = new MapPickerActivity();
		// One line is kept as is, two lines are joined with ", ", four lines lose the last one,
		// and no lines give an empty string.
		assertEquals("1 Main Street, 1010 Vienna, Austria", activity.formatAddress(address(0, 0, "1 Main Street, 1010 Vienna, Austria")));
		assertEquals("1 Main Street, Austria", activity.formatAddress(address(0, 0, "1 Main Street", "Austria")));
		assertEquals("1 Main Street, 1010 Vienna, Vienna", activity.formatAddress(address(0, 0, "1 Main Street", "1010 Vienna", "Vienna", "Austria")));
		assertEquals("", activity.formatAddress(address(0, 0)));
	}
}
