/*
 * Writes SessionEvent objects into session_events through Room's insertion adapter. createQuery
 * supplies an eight-column INSERT OR REPLACE, and bind fills it for each event. Along the way it
 * turns the UUID id into a blob, the code into text through SessionEventDaoImpl, and the numeric
 * value into a long.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;
import com.fentetec.mobile.sdk.internal.model.SessionEvent;

public final class SessionEventInsertAdapter extends EntityInsertionAdapter<SessionEvent> {
    public SessionEventInsertAdapter(SessionEventDaoImpl sessionEventDaoImpl, SdkDatabase database) {
        super(database);
        this.dao = sessionEventDaoImpl;
    }

    @Override
    public final String createQuery() {
        // The column order here fixes bind indices 1 to 8. An event that conflicts on a unique or
        // primary key replaces the stored row.
        return "INSERT OR REPLACE INTO `session_events` (`id`,`date`,`code`,`session_hash`,`notification_id`,`notification_action`,`message_id`,`value`) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, SessionEvent instance) {
        // Every field except date is checked for null and bound as SQL NULL when absent; a present
        // id becomes a 16-byte blob.
        if (instance.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindBlob(1, UUIDUtil.convertUUIDToByte(instance.getId()));
        }
        statement.bindLong(2, instance.getDate());
        if (instance.getCode() == null) {
            statement.bindNull(3);
        } else {
            // Text comes from sessionEventCodeToString, so MESSAGE_IN_APP_TAP is stored as
            // "MESSAGE_IN_APP_TAP".
            statement.bindString(3, SessionEventDaoImpl.sessionEventCodeToString(dao, instance.getCode()));
        }
        if (instance.getSessionHash() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, instance.getSessionHash());
        }
        if (instance.getNotificationId() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, instance.getNotificationId());
        }
        if (instance.getNotificationAction() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, instance.getNotificationAction());
        }
        if (instance.getMessageId() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, instance.getMessageId());
        }
        if (instance.getValue() == null) {
            statement.bindNull(8);
        } else {
            // The boxed value is unwrapped to a long only after the null check, so an event with a
            // value of 42 binds 42 at index 8.
            statement.bindLong(8, instance.getValue().longValue());
        }
    }

    public final SessionEventDaoImpl dao;
}
