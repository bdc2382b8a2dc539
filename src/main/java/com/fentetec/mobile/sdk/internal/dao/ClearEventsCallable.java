/*
 * Runs the DAO's shared delete statement inside one database transaction and returns Kotlin's
 * Unit, so the delete can be handed to any caller that accepts a Callable.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ClearEventsCallable implements Callable<Unit> {

    public final SessionEventDaoImpl dao;

    public ClearEventsCallable(SessionEventDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public Unit call() throws Exception {
        // The statement comes from a shared holder and is given back in the finally block, so
        // later calls can reuse it.
        SupportSQLiteStatement sqLiteStatement = SessionEventDaoImpl.getDeleteStatement(dao).acquire();
        SessionEventDaoImpl.getDatabase(dao).beginTransaction();
        try {
            sqLiteStatement.executeUpdateDelete();
            SessionEventDaoImpl.getDatabase(dao).setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped, so ending the
            // transaction rolls the delete back.
            SessionEventDaoImpl.getDatabase(dao).endTransaction();
            SessionEventDaoImpl.getDeleteStatement(dao).release(sqLiteStatement);
        }
    }
}
