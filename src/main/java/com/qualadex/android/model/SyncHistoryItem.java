/*
 * Holds one sync history row, built either from an asset uri alone or from a cursor.
 */
package com.qualadex.android.model;

import android.database.Cursor;

import androidx.annotation.NonNull;

/**
 * A row of sync_history: when an asset type was last synced (server time, in seconds).
 */
public class SyncHistoryItem {

    public String asset_uri;

    public long updated_at;

    public boolean priority;

    /**
     * This count is not read from the cursor and is left out of toString.
     */
    public int numOfInserts;

    public SyncHistoryItem(String assetUri) {
        this.asset_uri = assetUri;
    }

    public SyncHistoryItem(@NonNull Cursor cursor) {
        int index = cursor.getColumnIndex("asset_uri");
        // Each column is read only if the cursor has it; a missing column leaves the default of
        // null, 0 or false.
        if (index != -1) {
            asset_uri = cursor.getString(index);
        }
        index = cursor.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("priority");
        if (index != -1) {
            // The flag is true only when the stored value is exactly 1.
            priority = cursor.getInt(index) == 1;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "SyncHistoryItem{asset_uri=" + asset_uri + ", updated_at=" + updated_at + ", priority=" + priority + '}';
    }
}
