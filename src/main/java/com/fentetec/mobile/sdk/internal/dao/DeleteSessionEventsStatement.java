/*
 * Provides the SQL for a Room shared statement that deletes every row of session_events; the
 * compiled statement is reused across acquire and release calls.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.SharedSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

public final class DeleteSessionEventsStatement extends SharedSQLiteStatement {
    public DeleteSessionEventsStatement(SdkDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM session_events";
    }
}
