/*
 * Stand-in for the sync-status part of the device's content service (the system service "content"),
 * which the host here does not provide. It keeps the sync status observers that apps register through
 * ContentResolver.addStatusChangeListener, drops them on removal, and tells them of a change when the
 * device's sync manager would: syncStateChanged(which) is called as a sync starts or ends. Any other
 * call of the service answers the type's empty value.
 */
package org.jalvivik.stubs;

import android.content.IContentService;
import android.content.ISyncStatusObserver;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class DeviceSyncManager implements InvocationHandler {
    private final ArrayList<ISyncStatusObserver> observers = new ArrayList<ISyncStatusObserver>();
    private final ArrayList<Integer> masks = new ArrayList<Integer>();

    /** The service object to register under the name "content". */
    public IContentService service() {
        return (IContentService) Proxy.newProxyInstance(IContentService.class.getClassLoader(),
                new Class<?>[] { IContentService.class }, this);
    }

    public int observerCount() {
        return observers.size();
    }

    /** Tells the observers whose mask holds which (a ContentResolver.SYNC_OBSERVER_TYPE_*). */
    public void syncStateChanged(int which) throws RemoteException {
        for (int i = 0; i < observers.size(); i++) {
            if ((masks.get(i) & which) != 0) {
                observers.get(i).onStatusChanged(which);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        case "addStatusChangeListener":
            masks.add((Integer) args[0]);
            observers.add((ISyncStatusObserver) args[1]);
            return null;
        case "removeStatusChangeListener":
            int index = observers.indexOf(args[0]);
            if (index >= 0) {
                observers.remove(index);
                masks.remove(index);
            }
            return null;
        case "asBinder":
            return null;
        default:
            Class<?> type = method.getReturnType();
            return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
                    : type == long.class ? Long.valueOf(0) : null;
        }
    }
}
