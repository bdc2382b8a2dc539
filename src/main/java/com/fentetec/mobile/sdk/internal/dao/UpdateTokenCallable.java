/*
 * Writes a push token into the device table through DeviceDaoImpl's shared update-token statement.
 * The token is captured at construction and bound, or NULL if absent, and the update then runs
 * inside its own transaction, returning Unit.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class UpdateTokenCallable implements Callable<Unit> {
    public UpdateTokenCallable(DeviceDaoImpl dao, String pushToken) {
        this.dao = dao;
        this.token = pushToken;
    }

    @Override
    public final Unit call() throws Exception {
        SupportSQLiteStatement _stmt = DeviceDaoImpl.getUpdateTokenStatement(this.dao).acquire();
        // A null token is bound as SQL NULL rather than as text, so the column is cleared.
        if (this.token == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, this.token);
        }
        DeviceDaoImpl.getDatabase(this.dao).beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            DeviceDaoImpl.getDatabase(this.dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // The transaction ends before the statement is released. Both steps sit in finally, so
            // a failure rolls back and the statement still goes back to its pool.
            DeviceDaoImpl.getDatabase(this.dao).endTransaction();
            DeviceDaoImpl.getUpdateTokenStatement(this.dao).release(_stmt);
        }
    }

    public final DeviceDaoImpl dao;

    public final String token;
}
