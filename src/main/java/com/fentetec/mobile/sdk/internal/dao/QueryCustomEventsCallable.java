/*
 * Turns the rows of a prepared custom_events query into a list of CustomEvent objects. It runs the
 * query on the DAO's database and looks up each column index by name. It then converts every row:
 * the id blob back to a UUID, the source text to EventSource through CustomEventDaoImpl, and SQL
 * NULL in nullable columns to null. The callable owns the pooled query and releases it, with the
 * cursor, when the call ends.
 */
package com.fentetec.mobile.sdk.internal.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;

import com.fentetec.mobile.sdk.enums.EventSource;
import com.fentetec.mobile.sdk.internal.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class QueryCustomEventsCallable implements Callable<List<CustomEvent>> {
    public QueryCustomEventsCallable(CustomEventDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final List<CustomEvent> call() throws Exception {
        // With maybeCopy set to false, the live cursor is read directly rather than copied first.
        final Cursor _cursor = DBUtil.query(CustomEventDaoImpl.getDatabase(this.dao), query, false, null);
        try {
            // Indexes are resolved by name once before the loop. A missing column throws
            // IllegalArgumentException instead of letting the loop read the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfVars = CursorUtil.getColumnIndexOrThrow(_cursor, "vars");
            // Sized from the row count so the list need not grow; an empty result yields an empty
            // list, never null.
            final List<CustomEvent> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CustomEvent _item;
                final UUID _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    // Reverses the 16-byte blob encoding that CustomEventInsertAdapter writes.
                    _tmpId = UUIDUtil.convertByteToUUID(_cursor.getBlob(_cursorIndexOfId));
                }
                final long _tmpDate;
                // The date is a primitive long, so it is read without a null check.
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final EventSource _tmpSource;
                final String _tmp;
                // There is no isNull check on this column. stringToSource turns a null string into
                // null and throws on unknown text, which aborts the whole read.
                _tmp = _cursor.getString(_cursorIndexOfSource);
                _tmpSource = CustomEventDaoImpl.stringToSource(this.dao, _tmp);
                final String _tmpVars;
                if (_cursor.isNull(_cursorIndexOfVars)) {
                    _tmpVars = null;
                } else {
                    _tmpVars = _cursor.getString(_cursorIndexOfVars);
                }
                _item = new CustomEvent(_tmpId, _tmpDate, _tmpName, _tmpSource, _tmpVars);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query both run in finally, so a
            // conversion failure mid-loop still frees them.
            _cursor.close();
            query.release();
        }
    }

    public final CustomEventDaoImpl dao;

    public final RoomSQLiteQuery query;
}
