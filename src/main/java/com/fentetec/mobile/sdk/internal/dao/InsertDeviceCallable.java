/*
 * Inserts one DeviceData, captured at construction, through DeviceDaoImpl's insert adapter inside
 * a transaction, for a coroutine executor to run.
 */
package com.fentetec.mobile.sdk.internal.dao;

import java.util.concurrent.Callable;

import com.fentetec.mobile.sdk.internal.model.DeviceData;

import kotlin.Unit;

public final class InsertDeviceCallable implements Callable<Unit> {
    public InsertDeviceCallable(DeviceDaoImpl dao, DeviceData deviceData) {
        this.dao = dao;
        this.deviceData = deviceData;
    }

    @Override
    public final Unit call() throws Exception {
        DeviceDaoImpl.getDatabase(this.dao).beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally
            // rolls the row back.
            DeviceDaoImpl.getDeviceInsertAdapter(this.dao).insert(deviceData);
            DeviceDaoImpl.getDatabase(this.dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            DeviceDaoImpl.getDatabase(this.dao).endTransaction();
        }
    }

    public final DeviceDaoImpl dao;

    public final DeviceData deviceData;
}
