/*
 * Deletes all custom events when run by CoroutinesRoom.execute. It borrows the DAO's shared DELETE
 * statement, runs it in its own transaction and returns Unit.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteAllCustomEventsCallable implements Callable<Unit> {
    public DeleteAllCustomEventsCallable(CustomEventDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Unit call() throws Exception {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to the pool even when the delete throws and is rolled
        // back.
        SupportSQLiteStatement _stmt = CustomEventDaoImpl.getDeleteStatement(this.dao).acquire();
        CustomEventDaoImpl.getDatabase(this.dao).beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            CustomEventDaoImpl.getDatabase(this.dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            CustomEventDaoImpl.getDatabase(this.dao).endTransaction();
            CustomEventDaoImpl.getDeleteStatement(this.dao).release(_stmt);
        }
    }

    public final CustomEventDaoImpl dao;
}
