package com.qualadex.android.provider;

import android.net.Uri;

/**
 * Flags carried by the query parameters of a {@link DatabaseContract} uri.
 */
public class DatabaseContractHelper {

    private static final String OVERRIDE_USER_ID = "override_user_id";
    private static final String CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";
    private static final String DISTINCT = "distinct";

    /**
     * Makes the provider act for the given user instead of the active one.
     */
    public static Uri addOverrideUserId(Uri uri, String userId) {
        return uri.buildUpon().appendQueryParameter(OVERRIDE_USER_ID, userId).build();
    }

    public static String getOverrideUserId(Uri uri) {
        return uri.getQueryParameter(OVERRIDE_USER_ID);
    }

    /**
     * Marks the uri as used by the sync adapter, so that the provider sends no change notifications for it.
     */
    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    public static boolean isUriCalledFromSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(CALLER_IS_SYNC_ADAPTER, false);
    }

    /**
     * Formats the first element of a projection so that the query returns distinct rows.
     */
    public static String formatQueryDistinctParameter(String column) {
        return "DISTINCT " + column;
    }

    public static boolean isQueryDistinct(Uri uri) {
        return uri.getBooleanQueryParameter(DISTINCT, false);
    }
}
