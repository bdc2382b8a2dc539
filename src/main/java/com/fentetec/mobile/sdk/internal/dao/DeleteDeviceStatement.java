/*
 * Holds the SQL for a Room shared statement that removes every row of the device table; the
 * compiled statement is reused across acquire and release.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.SharedSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

public final class DeleteDeviceStatement extends SharedSQLiteStatement {

    public DeleteDeviceStatement(SdkDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE from device";
    }
}
