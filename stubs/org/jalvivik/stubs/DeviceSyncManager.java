/*
 * Stand-in for the sync-status part of the device's content service (the system service "content"),
 * which the host here does not provide. It keeps the sync status observers that apps register through
 * ContentResolver.addStatusChangeListener, drops them on removal, and tells them of a change when the
 * device's sync manager would: syncStateChanged(which) is called as a sync starts or ends.
 */
package org.jalvivik.stubs;

import android.content.SyncStatusObserver;

import java.util.ArrayList;

public class DeviceSyncManager {
    /** The device's one service. */
    public static final DeviceSyncManager DEVICE = new DeviceSyncManager();

    private final ArrayList<SyncStatusObserver> observers = new ArrayList<SyncStatusObserver>();
    private final ArrayList<Integer> masks = new ArrayList<Integer>();

    /** Registers the observer for the change types in mask; the observer is its handle. */
    public Object add(int mask, SyncStatusObserver observer) {
        masks.add(mask);
        observers.add(observer);
        return observer;
    }

    public void remove(Object handle) {
        int index = observers.indexOf(handle);
        if (index >= 0) {
            observers.remove(index);
            masks.remove(index);
        }
    }

    /** Drops every observer, as a device does when it restarts. */
    public void clear() {
        observers.clear();
        masks.clear();
    }

    /** Tells the observers whose mask holds which (a ContentResolver.SYNC_OBSERVER_TYPE_*). */
    public void syncStateChanged(int which) {
        for (int i = 0; i < observers.size(); i++) {
            if ((masks.get(i) & which) != 0) {
                observers.get(i).onStatusChanged(which);
            }
        }
    }
}
