package org.jalvivik.cppfree;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.jalvivik.stubs.DeviceSyncManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Gives every run the device's sync status service, which the host lacks: ContentResolver's status
 * listener calls go to the stand-in DeviceSyncManager. Named in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class ShadowSyncStatus extends ShadowContentResolver {
	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver observer) {
		return DeviceSyncManager.DEVICE.add(mask, observer);
	}

	@Implementation
	protected static void removeStatusChangeListener(Object handle) {
		DeviceSyncManager.DEVICE.remove(handle);
	}

	@Resetter
	public static void reset() {
		ShadowContentResolver.reset();
		DeviceSyncManager.DEVICE.clear();
	}
}
