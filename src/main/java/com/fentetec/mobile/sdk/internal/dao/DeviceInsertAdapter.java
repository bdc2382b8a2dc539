/*
 * Writes DeviceData rows into the device table with Room's insertion adapter, binding device_id,
 * token and notifications_enabled to three placeholders in that order.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;
import com.fentetec.mobile.sdk.internal.model.DeviceData;

public final class DeviceInsertAdapter extends EntityInsertionAdapter<DeviceData> {
    @Override
    public final String createQuery() {
        // With INSERT OR REPLACE, storing a device that conflicts on a unique or primary key
        // overwrites the existing row.
        return "INSERT OR REPLACE INTO `device` (`device_id`,`token`,`notifications_enabled`) VALUES (?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, DeviceData instance) {
        if (instance.getDevice_id() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, instance.getDevice_id());
        }
        if (instance.getToken() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, instance.getToken());
        }
        // Unlike the two text columns, this value has no null branch and is always bound as an
        // integer.
        statement.bindLong(3, instance.getNotifications_enabled());
    }

    public DeviceInsertAdapter(SdkDatabase database) {
        super(database);
    }
}
