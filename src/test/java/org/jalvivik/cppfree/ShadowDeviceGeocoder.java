package org.jalvivik.cppfree;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import org.jalvivik.stubs.DeviceGeocoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Gives every run the device's geocoder, which the host answers only in part: Geocoder's blocking
 * lookups by name and by position go to the stand-in DeviceGeocoder. It supersedes the host's own
 * geocoder shadow (final, so not extended). Named in robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		return DeviceGeocoder.DEVICE.fromLocationName(locationName, maxResults);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return DeviceGeocoder.DEVICE.fromLocation(latitude, longitude, maxResults);
	}
}
