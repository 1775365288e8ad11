/*
 * Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), whose map is
 * drawn by the Play services app of a device and can't run here. Only what MapPickerActivity uses.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
