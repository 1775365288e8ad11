package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ba;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Binder interface in which each factory method returns a ba for one camera change. Every call may
 * cross a process boundary, so each can throw RemoteException.
 */
public interface CameraUpdateFactoryDelegate extends IInterface {
	ba zoomIn() throws RemoteException;

	ba zoomOut() throws RemoteException;

	ba scrollBy(float paramFloat1, float paramFloat2) throws RemoteException;

	ba zoomTo(float paramFloat) throws RemoteException;

	ba zoomBy(float paramFloat) throws RemoteException;

	ba zoomByWithFocus(float paramFloat, int paramInt1, int paramInt2)
			throws RemoteException;

	ba newCameraPosition(CameraPosition paramCameraPosition)
			throws RemoteException;

	ba newLatLng(LatLng paramLatLng) throws RemoteException;

	ba newLatLngZoom(LatLng paramLatLng, float paramFloat)
			throws RemoteException;

	ba newLatLngBounds(LatLngBounds paramLatLngBounds, int paramInt)
			throws RemoteException;

	/**
	 * The three ints follow the bounds on the wire in parameter order, so reordering them changes
	 * the transaction format.
	 */
	ba newLatLngBoundsWithSize(LatLngBounds paramLatLngBounds, int paramInt1,
			int paramInt2, int paramInt3) throws RemoteException;
}
