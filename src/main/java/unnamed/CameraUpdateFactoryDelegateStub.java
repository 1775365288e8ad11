package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ba;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Receiving side of ICameraUpdateFactoryDelegate: each transaction code is unpacked and sent to
 * the abstract method of the same name. Codes 1 to 11 and the order of reads in each case must
 * match CameraUpdateFactoryDelegateProxy exactly, or arguments are misread.
 */
public abstract class CameraUpdateFactoryDelegateStub extends Binder implements
		CameraUpdateFactoryDelegate {
	/**
	 * A null binder gives null. If the binder lives in this process, queryLocalInterface returns
	 * the implementation itself and calls skip parceling. Otherwise every call goes through a
	 * proxy.
	 */
	public static CameraUpdateFactoryDelegate asInterface(IBinder paramIBinder) {
		CameraUpdateFactoryDelegate localICameraUpdateFactoryDelegate = null;
		if (paramIBinder == null)
			return null;
		IInterface localIInterface = paramIBinder
				.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
		if (localIInterface != null
				&& (localIInterface instanceof CameraUpdateFactoryDelegate)) {
			localICameraUpdateFactoryDelegate = (CameraUpdateFactoryDelegate) localIInterface;
		} else {
			localICameraUpdateFactoryDelegate = new CameraUpdateFactoryDelegateProxy(
					paramIBinder);
		}
		return localICameraUpdateFactoryDelegate;
	}

	@Override
	public boolean onTransact(int paramInt1, Parcel paramParcel1,
			Parcel paramParcel2, int paramInt2) throws RemoteException {
		ba localIObjectWrapper;
		LatLngBounds localLatLngBounds;
		LatLng localLatLng;
		CameraPosition localCameraPosition;
		switch (paramInt1) {
		// Interface descriptor query
		case 1598968902:
			// Replies with the descriptor only. No interface token is checked and no exception
			// header is written.
			paramParcel2
					.writeString("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			return true;

		case 1:
			// enforceInterface throws SecurityException when the caller's token is not this
			// descriptor, so every case checks it before reading any argument.
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			localIObjectWrapper = zoomIn();
			// The success header must come before the result, because the proxy's readException
			// consumes it first.
			paramParcel2.writeNoException();
			// A null result is sent as a null binder, so the caller receives null instead of the
			// call failing.
			IBinder localIBinder1 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder1);
			break;

		case 2:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			localIObjectWrapper = zoomOut();
			paramParcel2.writeNoException();
			IBinder localIBinder2 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder2);
			break;

		case 3:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			float f1 = paramParcel1.readFloat();
			float f2 = paramParcel1.readFloat();
			localIObjectWrapper = scrollBy(f1, f2);
			paramParcel2.writeNoException();
			IBinder localIBinder3 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder3);
			break;

		case 4:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			float f3 = paramParcel1.readFloat();
			localIObjectWrapper = zoomTo(f3);
			paramParcel2.writeNoException();
			IBinder localIBinder4 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder4);
			break;

		case 5:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			float f4 = paramParcel1.readFloat();
			localIObjectWrapper = zoomBy(f4);
			paramParcel2.writeNoException();
			IBinder localIBinder5 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder5);
			break;

		case 6:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			float f5 = paramParcel1.readFloat();
			int i = paramParcel1.readInt();
			int j = paramParcel1.readInt();
			localIObjectWrapper = zoomByWithFocus(f5, i, j);
			paramParcel2.writeNoException();
			IBinder localIBinder6 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder6);
			break;

		case 7:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			// A leading int marks presence: 0 means null, and any other value means the parcelable
			// follows.
			if (paramParcel1.readInt() != 0) {
				localCameraPosition = CameraPosition.a.a(paramParcel1);
			} else {
				localCameraPosition = null;
			}
			localIObjectWrapper = newCameraPosition(localCameraPosition);
			paramParcel2.writeNoException();
			IBinder localIBinder7 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder7);
			break;

		case 8:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramParcel1.readInt() != 0) {
				localLatLng = LatLng.a.a(paramParcel1);
			} else {
				localLatLng = null;
			}
			localIObjectWrapper = newLatLng(localLatLng);
			paramParcel2.writeNoException();
			IBinder localIBinder8 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder8);
			break;

		case 9:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			LatLng localLatLng1;
			if (paramParcel1.readInt() != 0) {
				localLatLng1 = LatLng.a.a(paramParcel1);
			} else {
				localLatLng1 = null;
			}
			// The float comes after the optional LatLng, so it can only be read once the flag and
			// any payload are consumed.
			float f6 = paramParcel1.readFloat();
			localIObjectWrapper = newLatLngZoom(localLatLng1, f6);
			paramParcel2.writeNoException();
			IBinder localIBinder9 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder9);
			break;

		case 10:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramParcel1.readInt() != 0) {
				localLatLngBounds = LatLngBounds.a.a(paramParcel1);
			} else {
				localLatLngBounds = null;
			}
			int k = paramParcel1.readInt();
			localIObjectWrapper = newLatLngBounds(localLatLngBounds, k);
			paramParcel2.writeNoException();
			IBinder localIBinder10 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder10);
			break;

		case 11:
			paramParcel1
					.enforceInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
			if (paramParcel1.readInt() != 0) {
				localLatLngBounds = LatLngBounds.a.a(paramParcel1);
			} else {
				localLatLngBounds = null;
			}
			// The three ints are read in the same order the proxy writes them, then passed on as
			// the last three arguments.
			int m = paramParcel1.readInt();
			int n = paramParcel1.readInt();
			int i1 = paramParcel1.readInt();
			localIObjectWrapper = newLatLngBoundsWithSize(localLatLngBounds, m,
					n, i1);
			paramParcel2.writeNoException();
			IBinder localIBinder11 = localIObjectWrapper != null ? localIObjectWrapper
					.asBinder() : null;
			paramParcel2.writeStrongBinder(localIBinder11);
			break;

		// Codes not listed here fall through to Binder's default handling.
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2,
					paramInt2);
		}
		// Every handled case reports that the transaction was consumed.
		return true;
	}
}
