package com.qualadex.android;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by the context hosting a NavigationItemAdapter to receive the selected item.
 */
public interface NavigationItemsCallback {

    void onNavigationItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
}
