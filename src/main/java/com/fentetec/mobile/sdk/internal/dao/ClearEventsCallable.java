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
        SupportSQLiteStatement sqLiteStatement = dao.getDeleteStatement().acquire();
        dao.getDatabase().beginTransaction();
        try {
            sqLiteStatement.executeUpdateDelete();
            dao.getDatabase().setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.getDatabase().endTransaction();
            dao.getDeleteStatement().release(sqLiteStatement);
        }
    }
}
