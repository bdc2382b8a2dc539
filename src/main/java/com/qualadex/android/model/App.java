/*
 * Caches one AppAsset for the process in a static field. getInstance loads it on the first call,
 * and destroy clears it so the next call loads again.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;

/**
 * Holds the app's single AppAsset, loaded from the database on first use.
 */
public class App {

    /****************************************************************************************************
     ** Attributes
     ****************************************************************************************************/

    private static AppAsset sInstance;

    /****************************************************************************************************
     ** Methods
     ****************************************************************************************************/

    public static void destroy() {
        Debug.v();
        sInstance = null;
    }

    @NonNull
    public static synchronized AppAsset getInstance(@NonNull Context context) {
        Debug.v();
        // Because the method is synchronized, two concurrent first calls cannot both load.
        if (sInstance == null) {
            sInstance = AssetHelper.loadAppAsset(context.getContentResolver(), 965029986);

            // When the load returns nothing, an empty AppAsset is cached instead. Later calls
            // return it without retrying until destroy runs.
            if (sInstance == null) {
                sInstance = new AppAsset();
            }
        }
        return sInstance;
    }
}
