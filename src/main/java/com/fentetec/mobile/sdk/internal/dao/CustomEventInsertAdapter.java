/*
 * Writes CustomEvent objects into custom_events through Room's insertion adapter. createQuery
 * gives the SQL once, and bind fills its five placeholders for each event. Along the way it turns
 * the UUID id into a blob and the source enum into text through CustomEventDaoImpl.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;
import com.fentetec.mobile.sdk.internal.model.CustomEvent;

public final class CustomEventInsertAdapter extends EntityInsertionAdapter<CustomEvent> {
    public CustomEventInsertAdapter(CustomEventDaoImpl customEventDaoImpl, SdkDatabase database) {
        super(database);
        this.dao = customEventDaoImpl;
    }

    @Override
    public final String createQuery() {
        // The placeholder order must match bind indices 1 to 5. An event that conflicts on a
        // unique or primary key replaces the existing row instead of failing.
        return "INSERT OR REPLACE INTO `custom_events` (`id`,`date`,`name`,`source`,`vars`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, CustomEvent instance) {
        // Each nullable field is bound as SQL NULL when absent; a present id becomes a 16-byte
        // blob.
        if (instance.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindBlob(1, UUIDUtil.convertUUIDToByte(instance.getId()));
        }
        statement.bindLong(2, instance.getDate());
        if (instance.getName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, instance.getName());
        }
        if (instance.getSource() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, CustomEventDaoImpl.sourceToString(dao, instance.getSource()));
        }
        if (instance.getVars() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, instance.getVars());
        }
    }

    public final CustomEventDaoImpl dao;
}
