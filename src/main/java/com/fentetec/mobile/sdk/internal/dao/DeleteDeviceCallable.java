/*
 * Runs the statement DeviceDaoImpl exposes through getDeleteDeviceStatement inside its own
 * transaction and returns Unit to the coroutine caller.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteDeviceCallable implements Callable<Unit> {
    public DeleteDeviceCallable(DeviceDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Unit call() throws Exception {
        SupportSQLiteStatement _stmt = DeviceDaoImpl.getDeleteDeviceStatement(dao).acquire();
        DeviceDaoImpl.getDatabase(dao).beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            DeviceDaoImpl.getDatabase(dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // The transaction ends before the statement is released. Both steps sit in finally, so
            // a failed delete is rolled back and the statement still returns to its pool.
            DeviceDaoImpl.getDatabase(dao).endTransaction();
            DeviceDaoImpl.getDeleteDeviceStatement(dao).release(_stmt);
        }
    }

    public final DeviceDaoImpl dao;
}
