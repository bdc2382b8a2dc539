package com.qualadex.android.network;

import androidx.annotation.NonNull;

import com.qualadex.android.model.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores/manipulates {@link Asset} data.
 *
 * @param <T> The type of {@link Asset} associated with a list/collection of {@code T}.
 */
public class AssetData<T extends Asset> {

    /** The {@link Asset}s. */
    public List<T> assets = new ArrayList<T>();

    /** The number of items. */
    public int items = 0;

    /** The time stamp of the last update to the {@link Asset}s. */
    public long lastUpdatedAt = 0;

    /** Whether the request was successfully executed.  This variable does not determine the HTTP status. */
    public boolean successful = false;

    /** The HTTP status code. */
    public int status = 0;

    /**
     * Returns a {@link String} representation of this {@link Asset} data, listing all of its fields.
     *
     * @return A {@link String} representation of this {@link Asset} data.
     */
    @NonNull
    @Override
    public String toString() {
        // Every field is listed so one log line shows the whole payload; the assets list prints
        // through each element's own toString, so a large list gives a long string.
        return "AssetData{" +
                "assets=" + assets +
                ", items=" + items +
                ", lastUpdatedAt=" + lastUpdatedAt +
                ", successful=" + successful +
                ", status=" + status +
                '}';
    }

}
