package unnamed;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.a;
import com.google.android.gms.internal.ap;
import com.google.android.gms.internal.ba;
import com.google.android.gms.internal.bi;
import com.google.android.gms.internal.bl;
import com.google.android.gms.internal.bp;
import com.google.android.gms.internal.bv;
import com.google.android.gms.internal.ca;
import com.google.android.gms.internal.ck;
import com.google.android.gms.internal.i;
import com.google.android.gms.internal.r;
import com.google.android.gms.internal.u;
import com.google.android.gms.internal.y;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Binder interface for a map. Every call may cross a process boundary and can throw
 * RemoteException, including plain getters.
 */
public interface MapDelegate extends IInterface {
	CameraPosition getCameraPosition() throws RemoteException;

	int getMapType() throws RemoteException;

	float getMinZoomLevel() throws RemoteException;

	float getMaxZoomLevel() throws RemoteException;

	boolean isTrafficEnabled() throws RemoteException;

	boolean isMyLocationEnabled() throws RemoteException;

	boolean isIndoorEnabled() throws RemoteException;

	Location getMyLocation() throws RemoteException;

	ProjectionDelegate getProjection() throws RemoteException;

	UiSettingsDelegate getUiSettings() throws RemoteException;

	/**
	 * Takes the same ba type that the CameraUpdateFactoryDelegate methods return.
	 */
	void moveCamera(ba paramIObjectWrapper) throws RemoteException;

	void animateCamera(ba paramIObjectWrapper, r paramCallback)
			throws RemoteException;

	void stopAnimation() throws RemoteException;

	PolylineDelegate addPolyline(PolylineOptions paramPolylineOptions)
			throws RemoteException;

	ap addPolygon(PolygonOptions paramPolygonOptions) throws RemoteException;

	bv addMarker(MarkerOptions paramMarkerOptions) throws RemoteException;

	i addGroundOverlay(GroundOverlayOptions paramGroundOverlayOptions)
			throws RemoteException;

	u addTileOverlay(TileOverlayOptions paramTileOverlayOptions)
			throws RemoteException;

	void clear() throws RemoteException;

	void setMapType(int paramInt) throws RemoteException;

	void setTrafficEnabled(boolean paramBoolean) throws RemoteException;

	/**
	 * Unlike the other setters here, this one returns a boolean to the caller.
	 */
	boolean setIndoorEnabled(boolean paramBoolean) throws RemoteException;

	void setMyLocationEnabled(boolean paramBoolean) throws RemoteException;

	void setLocationSource(a paramIPositioningSource)
			throws RemoteException;

	void setOnMarkerClickListener(bi paramListener) throws RemoteException;

	void setOnInfoWindowClickListener(bl paramListener)
			throws RemoteException;

	void setInfoWindowAdapter(InfoWindowAdapterDelegate paramIInfoWindowAdapter)
			throws RemoteException;

	/**
	 * The same as animateCamera plus an int argument, which is passed between the ba and the
	 * callback.
	 */
	void animateCameraWithDuration(ba paramIObjectWrapper, int paramInt,
			r paramCallback) throws RemoteException;

	void setOnMapLoadedCallback(y paramCallback)
			throws RemoteException;

	void setOnMapClickListener(bp paramListener) throws RemoteException;

	void setOnMapLongClickListener(ca paramListener)
			throws RemoteException;

	ba getMapWrapper() throws RemoteException;

	void setOnCameraChangeListener(ck paramListener)
			throws RemoteException;

	/**
	 * Takes a ba, the same type the camera methods take, rather than a LatLngBounds.
	 */
	void setLatLngBoundsForCameraTarget(ba paramIObjectWrapper)
			throws RemoteException;

}
