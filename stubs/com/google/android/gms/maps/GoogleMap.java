/*
 * Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), whose map is
 * drawn by the Play services app of a device and can't run here. Only what MapPickerActivity uses.
 * The map's state: camera, markers, my-location layer and click listener; MapFragment draws it.
 */
package com.google.android.gms.maps;


import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	final MapFragment fragment;
	CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	final List<MarkerOptions> markers = new ArrayList<>();
	boolean myLocation;
	OnMapClickListener clickListener;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.position;
		fragment.redraw();
	}

	public void clear() {
		markers.clear();
		fragment.redraw();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		fragment.redraw();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocation = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}
}
