/*
 * Runs a prepared query and returns the integer in the first column of the first row, or 0 when
 * the query yields no rows.
 */
package com.fentetec.mobile.sdk.internal.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class QueryFirstIntCallable implements Callable<Integer> {
    public QueryFirstIntCallable(DeviceDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(DeviceDaoImpl.getDatabase(this.dao), query, false, null);
        try {
            final Integer _result;
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp;
            } else {
                // An empty result and a stored 0 both come back as 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // Both cleanups run in finally. The query returns to Room's pool and must not be used
            // after this call.
            query.release();
        }
    }

    public final DeviceDaoImpl dao;

    public final RoomSQLiteQuery query;
}
