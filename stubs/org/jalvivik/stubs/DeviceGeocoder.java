/*
 * Stand-in for the device's geocoder (the service behind android.location.Geocoder), which the host
 * here answers only in part. It holds the addresses a run gives it, as a device's geocoder has its
 * data, and answers the two lookups MapPickerActivity makes: by name (the addresses whose lines,
 * joined by ", ", contain the name, ignoring case) and by position (nearest first), each up to
 * maxResults.
 */
package org.jalvivik.stubs;

import android.location.Address;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceGeocoder {
    /** The device's one geocoder. */
    public static final DeviceGeocoder DEVICE = new DeviceGeocoder();

    private final ArrayList<Address> addresses = new ArrayList<Address>();

    /** Adds the address at the position, with its lines. */
    public void add(double latitude, double longitude, String... lines) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        addresses.add(address);
    }

    /** Forgets every address. */
    public void clear() {
        addresses.clear();
    }

    public List<Address> fromLocationName(String name, int maxResults) {
        ArrayList<Address> found = new ArrayList<Address>();
        for (Address address : addresses) {
            ArrayList<String> lines = new ArrayList<String>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            String text = String.join(", ", lines).toLowerCase(Locale.ROOT);
            if (found.size() < maxResults && text.contains(name.toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }

    public List<Address> fromLocation(double latitude, double longitude, int maxResults) {
        ArrayList<Address> nearest = new ArrayList<Address>(addresses);
        nearest.sort(Comparator.comparingDouble(address -> {
            float[] meters = new float[1];
            Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), meters);
            return meters[0];
        }));
        return new ArrayList<Address>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }
}
