/*
 * Sets notifications_enabled through DeviceDaoImpl's shared update statement. The integer is
 * captured at construction and bound to the single placeholder, and the update then runs inside
 * its own transaction, returning Unit.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateNotificationsCallable implements Callable<Unit> {
    public UpdateNotificationsCallable(DeviceDaoImpl dao, int notificationsEnabled) {
        this.dao = dao;
        this.notificationsEnabled = notificationsEnabled;
    }

    @Override
    public final Unit call() throws Exception {
        SupportSQLiteStatement _stmt = DeviceDaoImpl.getUpdateNotificationsEnabledStatement(this.dao).acquire();
        // The value is bound before the transaction starts; the int is widened to a long, so 1 is
        // bound as 1L.
        _stmt.bindLong(1, this.notificationsEnabled);
        DeviceDaoImpl.getDatabase(this.dao).beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            DeviceDaoImpl.getDatabase(this.dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // The transaction ends first and the statement is then released. Both steps run in
            // finally, so a failed update is rolled back and the statement still returns to its
            // pool.
            DeviceDaoImpl.getDatabase(this.dao).endTransaction();
            DeviceDaoImpl.getUpdateNotificationsEnabledStatement(this.dao).release(_stmt);
        }
    }

    public final DeviceDaoImpl dao;

    public final int notificationsEnabled;
}
