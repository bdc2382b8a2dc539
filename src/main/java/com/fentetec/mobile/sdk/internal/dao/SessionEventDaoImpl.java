/*
 * Implements the session-event DAO on top of Room, following the same pattern as the custom-event
 * DAO. It inserts batches, clears the table, reads all rows ordered by date ascending, and drains
 * inside one transaction. The constructor builds one insert adapter and one shared delete
 * statement on the same database, and the static accessors expose them to the callables.
 * sessionEventCodeToString and stringToSessionEventCode convert SessionEventCode to and from the
 * text in the code column and must stay exact inverses.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;
import com.fentetec.mobile.sdk.internal.model.SessionEvent;
import com.fentetec.mobile.sdk.internal.model.SessionEventCode;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SessionEventDaoImpl implements SessionEventDao {
    public final RoomDatabase database;
    public final SessionEventInsertAdapter insertAdapter;
    public final DeleteSessionEventsStatement deleteStatement;

    /**
     * The adapter and statement are created once and reused on every call, each bound to the
     * database passed in.
     */
    public SessionEventDaoImpl(SdkDatabase database) {
        this.database = database;
        this.insertAdapter = new SessionEventInsertAdapter(this, database);
        this.deleteStatement = new DeleteSessionEventsStatement(database);
    }

    // Static accessors used by the adapter and callables of this DAO.
    public static RoomDatabase getDatabase(SessionEventDaoImpl dao) {
        return dao.database;
    }

    public static SessionEventInsertAdapter getInsertAdapter(SessionEventDaoImpl dao) {
        return dao.insertAdapter;
    }

    public static DeleteSessionEventsStatement getDeleteStatement(SessionEventDaoImpl dao) {
        return dao.deleteStatement;
    }

    @Override
    public Object deleteAllSessionEvents(Continuation<? super Unit> $completion) {
        // The true flag runs ClearEventsCallable on Room's transaction executor and returns
        // through the coroutine continuation.
        return CoroutinesRoom.execute(database, true, new ClearEventsCallable(this), $completion);
    }

    @Override
    public Object insertSessionEvents(final List<SessionEvent> events, Continuation<? super Unit> $completion) {
        // The whole list goes in one transaction. A failure on any event skips
        // setTransactionSuccessful, so endTransaction rolls back the entire batch, and an empty
        // list commits an empty transaction.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertAdapter.insert(events);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object drainSessionEvents(final Continuation<? super List<SessionEvent>> $completion) {
        // Runs the interface's default drain body against this DAO inside withTransaction, so the
        // DAO calls it makes commit or roll back as one unit.
        return RoomDatabaseKt.withTransaction(database, (arg) -> SessionEventDao.DefaultImpls.drainSessionEvents(this, (Continuation) arg), $completion);
    }

    @Override
    public Object getAllSessionEvents(Continuation<? super List<SessionEvent>> $completion) {
        // A pooled query with zero bind arguments; the callable that consumes it is responsible
        // for releasing it.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM session_events ORDER BY date ASC", 0);
        // Read path: false keeps it off the transaction executor, and the cancellation signal lets
        // Room stop the query if the coroutine is cancelled.
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new QueryEventsCallable(this, statement), $completion);
    }

    /**
     * Each code is stored as its constant name, so SESSION_END becomes "SESSION_END", and null
     * stays null. A SessionEventCode constant with no case here makes its insert throw
     * IllegalArgumentException.
     */
    public static String sessionEventCodeToString(SessionEventDaoImpl dao, SessionEventCode code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case APP_OPEN: return "APP_OPEN";
            case MESSAGE_DETAIL_VIEW: return "MESSAGE_DETAIL_VIEW";
            case MESSAGE_IN_APP_NOTIFICATION_VIEW: return "MESSAGE_IN_APP_NOTIFICATION_VIEW";
            case MESSAGE_IN_APP_TAP: return "MESSAGE_IN_APP_TAP";
            case MESSAGE_STREAM_VIEW: return "MESSAGE_STREAM_VIEW";
            case SESSION_END: return "SESSION_END";
            default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + code);
        }
    }

    /**
     * Inverse of sessionEventCodeToString: "APP_OPEN" gives SessionEventCode.APP_OPEN. Matching is
     * exact and case-sensitive, and any other text throws IllegalArgumentException.
     */
    public static SessionEventCode stringToSessionEventCode(SessionEventDaoImpl dao, String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case "APP_OPEN": return SessionEventCode.APP_OPEN;
            case "MESSAGE_DETAIL_VIEW": return SessionEventCode.MESSAGE_DETAIL_VIEW;
            case "MESSAGE_IN_APP_NOTIFICATION_VIEW": return SessionEventCode.MESSAGE_IN_APP_NOTIFICATION_VIEW;
            case "MESSAGE_IN_APP_TAP": return SessionEventCode.MESSAGE_IN_APP_TAP;
            case "MESSAGE_STREAM_VIEW": return SessionEventCode.MESSAGE_STREAM_VIEW;
            case "SESSION_END": return SessionEventCode.SESSION_END;
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + code);
        }
    }
}
