/*
 * Builds one SyncContentAdapter per process the first time the service is created; the static lock
 * keeps concurrent creations from building two. onBind returns that adapter's sync binder, so
 * every binding shares it.
 */
package com.qualadex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualadex.android.Debug;

/**
 * Hands the {@link SyncContentAdapter} to the sync framework.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();

    private static SyncContentAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncContentAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
