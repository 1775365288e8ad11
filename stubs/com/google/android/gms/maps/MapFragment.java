/*
 * Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps), whose map is
 * drawn by the Play services app of a device and can't run here. Only what MapPickerActivity uses.
 * A fragment showing a plain view with the map's markers; a tap becomes a LatLng around the
 * camera's position (256 px of world per dp at zoom 0, doubling each level) for the click listener.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends Fragment {
	private GoogleMap map;
	private View view;

	private GoogleMap map() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}

	/** The callback runs on the main thread once the fragment has an activity. */
	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map()));
	}

	private float pixelsPerDegree() {
		return (float) (256 * Math.pow(2, map().camera.zoom) / 360 * getResources().getDisplayMetrics().density);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		view = new View(getActivity()) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(0xffdfe9d8);
				LatLng target = map().camera.target;
				float scale = pixelsPerDegree(), radius = 8 * getResources().getDisplayMetrics().density;
				paint.setColor(Color.RED);
				for (MarkerOptions marker : map().markers) {
					canvas.drawCircle(getWidth() / 2f + (float) (marker.getPosition().longitude - target.longitude) * scale,
							getHeight() / 2f - (float) (marker.getPosition().latitude - target.latitude) * scale, radius, paint);
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && map().clickListener != null) {
					LatLng target = map().camera.target;
					float scale = pixelsPerDegree();
					map().clickListener.onMapClick(new LatLng(target.latitude - (event.getY() - getHeight() / 2f) / scale,
							target.longitude + (event.getX() - getWidth() / 2f) / scale));
				}
				return true;
			}
		};
		return view;
	}

	@Override
	public void onDestroyView() {
		view = null;
		super.onDestroyView();
	}
}
