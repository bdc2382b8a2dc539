/*
 * Runs a prepared Room query on the DAO's database and turns each result row into a SessionEvent,
 * returning them in cursor order. Column positions are looked up once by name, then every row is
 * read field by field, with nullable columns checked before reading. The cursor and the query are
 * both closed in a finally block, so each instance runs once.
 */
package com.fentetec.mobile.sdk.internal.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;

import com.fentetec.mobile.sdk.internal.model.SessionEvent;
import com.fentetec.mobile.sdk.internal.model.SessionEventCode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class QueryEventsCallable implements Callable<List<SessionEvent>> {

    public final SessionEventDaoImpl dao;
    public final RoomSQLiteQuery query;

    public QueryEventsCallable(SessionEventDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<SessionEvent> call() throws Exception {
        // The null argument means no cancellation signal is passed, so the query runs to
        // completion once started.
        Cursor cursor = DBUtil.query(SessionEventDaoImpl.getDatabase(dao), query, false, null);
        try {
            // Each lookup throws if the result lacks that column, so the query must select all
            // eight names; extra columns are ignored.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int codeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            int sessionHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_hash");
            int notificationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
            int notificationActionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_action");
            int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int valueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            // Sizing the list by the row count avoids regrowth; with zero rows the loop never runs
            // and an empty list is returned.
            List<SessionEvent> sessionEventList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                UUID id;
                // A null id column gives a null UUID; otherwise the stored blob is converted to a
                // UUID.
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    byte[] bytes = cursor.getBlob(idIndex);
                    id = UUIDUtil.convertByteToUUID(bytes);
                }
                long date = cursor.getLong(dateIndex);
                // The code column holds text that the DAO's converter maps back to a
                // SessionEventCode.
                SessionEventCode code = SessionEventDaoImpl.stringToSessionEventCode(dao, cursor.getString(codeIndex));
                String sessionHash;
                if (cursor.isNull(sessionHashIndex)) {
                    sessionHash = null;
                } else {
                    sessionHash = cursor.getString(sessionHashIndex);
                }
                String notificationId;
                if (cursor.isNull(notificationIdIndex)) {
                    notificationId = null;
                } else {
                    notificationId = cursor.getString(notificationIdIndex);
                }
                String notificationAction;
                if (cursor.isNull(notificationActionIndex)) {
                    notificationAction = null;
                } else {
                    notificationAction = cursor.getString(notificationActionIndex);
                }
                String messageId;
                if (cursor.isNull(messageIdIndex)) {
                    messageId = null;
                } else {
                    messageId = cursor.getString(messageIdIndex);
                }
                // Value is a boxed Long, so a null column stays null instead of becoming 0.
                Long value;
                if (cursor.isNull(valueIndex)) {
                    value = null;
                } else {
                    value = cursor.getLong(valueIndex);
                }
                // Arguments follow the constructor's order: id, date, code, session hash,
                // notification id, notification action, message id, value.
                SessionEvent item = new SessionEvent(id, date, code, sessionHash,
                        notificationId, notificationAction, messageId, value);
                sessionEventList.add(item);
            }
            return sessionEventList;
        } finally {
            cursor.close();
            // Releasing hands the query back to Room's pool, so it must not be run again after
            // this call.
            query.release();
        }
    }
}
