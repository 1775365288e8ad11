/*
 * Service the sync framework binds to: it creates one SyncAdapter on the first bind and returns
 * that adapter's binder on every bind.
 */
package org.jalvivik.tasks.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncAdapterService extends Service {

    private SyncAdapter syncAdapter;

    private SyncAdapter getSyncAdapter() {
        if(syncAdapter == null) {
            syncAdapter = new SyncAdapter(this);
        }
        return syncAdapter;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }
}
