/*
 * Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), whose map is
 * drawn by the Play services app of a device and can't run here. Only what MapPickerActivity uses.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
