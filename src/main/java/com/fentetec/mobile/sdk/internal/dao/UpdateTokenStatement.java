/*
 * Supplies the SQL for a shared statement that writes one token value into every row of device,
 * since there is no WHERE clause.
 */
package com.fentetec.mobile.sdk.internal.dao;

import androidx.room.SharedSQLiteStatement;

import com.fentetec.mobile.sdk.internal.database.SdkDatabase;

public final class UpdateTokenStatement extends SharedSQLiteStatement {

    public UpdateTokenStatement(SdkDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE device SET token=?";
    }
}
