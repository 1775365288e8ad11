package com.jalvivik.common.mappicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jalvivik.cppfree.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** M1: the map place picker, started for a result as a caller does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapPickerActivityTest.HostGeocoder.class)
public class MapPickerActivityTest {

	/** The host's geocoder: the addresses of each query, and those around any point. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static final Map<String, List<Address>> places = new HashMap<>();
		static List<Address> around = new ArrayList<>();

		@Implementation
		protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
				double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
			List<Address> found = places.getOrDefault(name, new ArrayList<>());
			listener.onGeocode(found.subList(0, Math.min(max, found.size())));
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return around.subList(0, Math.min(max, around.size()));
		}
	}

	private static Address address(double latitude, double longitude, String... lines) {
		Address address = new Address(Locale.US);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		return address;
	}

	private static void layout(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
	}

	@Test
	public void searchesTapsTheMapAndSavesTheLocation() {
		Intent intent = new Intent(Intent.ACTION_PICK).putExtra("location", "Main Street");
		HostGeocoder.places.put("Main Street", Arrays.asList(address(48.2, 16.37, "1 Main Street, Vienna")));
		MapPickerActivity activity = Robolectric.buildActivity(MapPickerActivity.class, intent).setup().get();
		layout(activity);

		ListView list = activity.findViewById(R.id.resultList);
		assertEquals(1, list.getChildCount());
		assertEquals("1 Main Street, Vienna", ((TextView) list.getChildAt(0)).getText().toString());
		MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
		GoogleMap[] map = new GoogleMap[1];
		mapFragment.getMapAsync(ready -> map[0] = ready);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(48.2, map[0].getCameraPosition().target.latitude, 1e-9);
		assertEquals(15f, map[0].getCameraPosition().zoom, 0f);

		HostGeocoder.around = Arrays.asList(address(48.21, 16.36, "2 Side Street", "1010 Vienna", "Austria"));
		View mapView = mapFragment.getView();
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		layout(activity);
		assertEquals("2 Side Street, 1010 Vienna", ((TextView) list.getChildAt(0)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_save);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("2 Side Street, 1010 Vienna", shadowOf(activity).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void formatAddressKeepsAOneLineAddressAndDropsTheLastOfLongerOnes() {
		MapPickerActivity activity = new MapPickerActivity();
		assertEquals("1 Main Street, 1010 Vienna, Austria", activity.formatAddress(address(0, 0, "1 Main Street, 1010 Vienna, Austria")));
		assertEquals("1 Main Street", activity.formatAddress(address(0, 0, "1 Main Street", "Austria")));
		assertEquals("", activity.formatAddress(address(0, 0)));
	}
}
