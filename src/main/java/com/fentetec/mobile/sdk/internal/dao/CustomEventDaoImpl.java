/*
 * Implements the custom-event DAO on top of Room. It inserts batches of events, deletes every row,
 * reads all rows ordered by date ascending, and drains events inside one transaction. The
 * constructor builds one insert adapter and one shared delete statement on the same database. The
 * static accessors hand these to the separate callables, which CoroutinesRoom runs on Room's
 * executors. sourceToString and stringToSource convert EventSource to and from the text in the
 * source column, so the two must stay exact inverses.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.fentetec.mobile.sdk.enums.EventSource;
import com.fentetec.mobile.sdk.internal.database.SdkDatabase;
import com.fentetec.mobile.sdk.internal.model.CustomEvent;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CustomEventDaoImpl implements CustomEventDao {
    public final RoomDatabase database;
    public final CustomEventInsertAdapter insertAdapter;
    public final CustomEventDeleteStatement deleteStatement;

    /**
     * The adapter and the delete statement are created once here and reused on every call, each
     * bound to the database passed in.
     */
    public CustomEventDaoImpl(SdkDatabase database) {
        super();
        this.database = database;
        this.insertAdapter = new CustomEventInsertAdapter(this, database);
        this.deleteStatement = new CustomEventDeleteStatement(database);
    }

    // Static accessors used by the adapter and callables of this DAO.
    public static RoomDatabase getDatabase(CustomEventDaoImpl dao) {
        return dao.database;
    }

    public static CustomEventInsertAdapter getInsertAdapter(CustomEventDaoImpl dao) {
        return dao.insertAdapter;
    }

    public static CustomEventDeleteStatement getDeleteStatement(CustomEventDaoImpl dao) {
        return dao.deleteStatement;
    }

    @Override
    public Object deleteCustomEvents(Continuation<? super Unit> $completion) {
        // The true flag makes Room run the callable on its transaction executor. The callable
        // itself opens and commits the transaction around the DELETE.
        return CoroutinesRoom.execute(database, true, new DeleteAllCustomEventsCallable(this), $completion);
    }

    @Override
    public Object insertCustomEvents(final List<CustomEvent> events, Continuation<? super Unit> $completion) {
        // All events are inserted in one transaction. If any row fails, setTransactionSuccessful
        // is never reached, so endTransaction rolls back the whole batch.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // An empty list inserts nothing but still opens and commits a transaction.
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
    public Object drainCustomEvents(final Continuation<? super List<CustomEvent>> $completion) {
        // Runs the interface's default drain body against this DAO inside withTransaction, so the
        // DAO calls it makes commit or roll back together. The lambda receives the continuation
        // Room supplies for that block.
        return RoomDatabaseKt.withTransaction(database, (arg) -> CustomEventDao.DefaultImpls.drainCustomEvents(this, (Continuation) arg), $completion);
    }

    @Override
    public Object getCustomEvents(Continuation<? super List<CustomEvent>> $completion) {
        // The query takes no bind arguments, hence 0. It comes from Room's pool, and
        // QueryCustomEventsCallable releases it in its finally block.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM custom_events ORDER BY date ASC", 0);
        // Read path: false keeps it off the transaction executor, and the cancellation signal lets
        // Room abort the SQLite query if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(database, false, DBUtil.createCancellationSignal(), new QueryCustomEventsCallable(this, statement), $completion);
    }

    /**
     * The stored text is the constant's own name, so SOURCE_GA is written as "SOURCE_GA", and null
     * maps to null so the column can hold NULL. An EventSource constant with no case here makes
     * inserting it throw IllegalArgumentException.
     */
    public static String sourceToString(CustomEventDaoImpl dao, EventSource source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case SOURCE_ADOBE: return "SOURCE_ADOBE";
            case SOURCE_AMPLITUDE: return "SOURCE_AMPLITUDE";
            case SOURCE_FLURRY: return "SOURCE_FLURRY";
            case SOURCE_GA: return "SOURCE_GA";
            case SOURCE_LOCALYTICS: return "SOURCE_LOCALYTICS";
            case SOURCE_MIXPANEL: return "SOURCE_MIXPANEL";
            case SOURCE_ST_MOBILE: return "SOURCE_ST_MOBILE";
            case SOURCE_TAPLYTICS: return "SOURCE_TAPLYTICS";
            default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + source);
        }
    }

    /**
     * Inverse of sourceToString: "SOURCE_GA" reads back as EventSource.SOURCE_GA. Matching is
     * exact and case-sensitive, so "source_ga" or any unknown text throws IllegalArgumentException
     * and fails the read that hit it.
     */
    public static EventSource stringToSource(CustomEventDaoImpl dao, String source) {
        if (source == null) {
            return null;
        }
        switch (source) {
            case "SOURCE_ADOBE": return EventSource.SOURCE_ADOBE;
            case "SOURCE_AMPLITUDE": return EventSource.SOURCE_AMPLITUDE;
            case "SOURCE_FLURRY": return EventSource.SOURCE_FLURRY;
            case "SOURCE_GA": return EventSource.SOURCE_GA;
            case "SOURCE_LOCALYTICS": return EventSource.SOURCE_LOCALYTICS;
            case "SOURCE_MIXPANEL": return EventSource.SOURCE_MIXPANEL;
            case "SOURCE_ST_MOBILE": return EventSource.SOURCE_ST_MOBILE;
            case "SOURCE_TAPLYTICS": return EventSource.SOURCE_TAPLYTICS;
            default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + source);
        }
    }
}
