package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ba;
import com.google.android.gms.internal.bb;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Calling side for a binder in another process. Each method writes the token and arguments, calls
 * transact with the code the stub's switch expects, then reads the reply.
 */
class CameraUpdateFactoryDelegateProxy implements CameraUpdateFactoryDelegate {
	private IBinder remote;

	/**
	 * The binder is stored without a null check. asInterface only builds a proxy for a non-null
	 * binder.
	 */
	CameraUpdateFactoryDelegateProxy(IBinder paramIBinder) {
		this.remote = paramIBinder;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public ba newCameraPosition(CameraPosition paramCameraPosition)
			throws RemoteException {
		// Both parcels come from the shared pool and are recycled in finally, even when transact
		// or readException throws.
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			// Writes 1 followed by the object, or only 0 for null. The stub reads the same int to
			// decide whether to unpack an object.
			if (paramCameraPosition != null) {
				localParcel1.writeInt(1);
				paramCameraPosition.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			// Flags 0 makes this a blocking two-way call, so the reply parcel is filled when
			// transact returns.
			this.remote.transact(7, localParcel1, localParcel2, 0);
			// Rethrows any exception the remote side wrote in place of the success header, before
			// the result binder is read.
			localParcel2.readException();
			// The reply holds one strong binder, which may be null.
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba newLatLng(LatLng paramLatLng) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramLatLng != null) {
				localParcel1.writeInt(1);
				paramLatLng.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			this.remote.transact(8, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba newLatLngZoom(LatLng paramLatLng, float paramFloat)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramLatLng != null) {
				localParcel1.writeInt(1);
				paramLatLng.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			// The float is written after the LatLng block, which matches the read order in case 9
			// of the stub.
			localParcel1.writeFloat(paramFloat);
			this.remote.transact(9, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba newLatLngBounds(LatLngBounds paramLatLngBounds, int paramInt)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramLatLngBounds != null) {
				localParcel1.writeInt(1);
				paramLatLngBounds.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			// The int must follow the optional bounds block, as case 10 of the stub reads it last.
			localParcel1.writeInt(paramInt);
			this.remote.transact(10, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba newLatLngBoundsWithSize(LatLngBounds paramLatLngBounds,
			int paramInt1, int paramInt2, int paramInt3) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramLatLngBounds != null) {
				localParcel1.writeInt(1);
				paramLatLngBounds.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			// These three ints go in parameter order, and the stub's case 11 reads them back in
			// that order.
			localParcel1.writeInt(paramInt1);
			localParcel1.writeInt(paramInt2);
			localParcel1.writeInt(paramInt3);
			this.remote.transact(11, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba scrollBy(float paramFloat1, float paramFloat2)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			// Both floats are read back in this order by case 3 of the stub, so swapping them
			// swaps the two arguments.
			localParcel1.writeFloat(paramFloat1);
			localParcel1.writeFloat(paramFloat2);
			this.remote.transact(3, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba zoomBy(float paramFloat) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			localParcel1.writeFloat(paramFloat);
			this.remote.transact(5, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba zoomByWithFocus(float paramFloat, int paramInt1, int paramInt2)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			// The float goes first, then the two ints, matching the reads in case 6 of the stub.
			localParcel1.writeFloat(paramFloat);
			localParcel1.writeInt(paramInt1);
			localParcel1.writeInt(paramInt2);
			this.remote.transact(6, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba zoomIn() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {

			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			// No arguments are sent, so the request body holds only the interface token.
			this.remote.transact(1, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba zoomOut() throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			this.remote.transact(2, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	@Override
	public ba zoomTo(float paramFloat) throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			localParcel1.writeFloat(paramFloat);
			this.remote.transact(4, localParcel1, localParcel2, 0);
			localParcel2.readException();
			ba localIObjectWrapper = bb.a(localParcel2.readStrongBinder());
			return localIObjectWrapper;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}
}
