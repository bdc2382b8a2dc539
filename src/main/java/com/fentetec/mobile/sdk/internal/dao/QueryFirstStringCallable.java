/*
 * Runs a prepared query and returns the text in the first column of its first row. It gives null
 * both when there is no row and when that value is SQL NULL.
 */
package com.fentetec.mobile.sdk.internal.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class QueryFirstStringCallable implements Callable<String> {
    public QueryFirstStringCallable(DeviceDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final String call() throws Exception {
        final Cursor _cursor = DBUtil.query(DeviceDaoImpl.getDatabase(this.dao), query, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                // Checked explicitly so that SQL NULL is returned as null rather than read as
                // text.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even on failure; the query must
            // not be reused afterwards.
            _cursor.close();
            query.release();
        }
    }

    public final DeviceDaoImpl dao;

    public final RoomSQLiteQuery query;
}
