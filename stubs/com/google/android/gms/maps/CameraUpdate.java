/*
 * Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), whose map is
 * drawn by the Play services app of a device and can't run here. Only what MapPickerActivity uses.
 * A camera move, made by CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
