/*
 * Callbacks a child screen uses to read the asset list and current position from its host, and to
 * report index changes, finishing, ratings and orientation requests.
 */
package com.qualadex.android;

import com.qualadex.android.model.AssetDescription;

import java.util.ArrayList;

/**
 * Notifications from the children (AssetDescriptionFragment, PlayerFragment) to the hosting AssetDescriptionActivity.
 */
public interface AssetDescriptionHostNotifications {

    ArrayList<AssetDescription> getAllAssets();

    AssetDescription getCurrentAsset();

    int getCurrentIndex();

    void setCurrentIndex(int index);

    void onFinished();

    void saveRating(boolean stared, boolean thumbedDown);

    void requestOrientation(int orientation);
}
