package com.qualadex.android;

/**
 * Notifications from the AssetDescriptionActivity to its displayed child fragment.
 */
public interface AssetDescriptionChildNotifications {

    void assetViewsUpdated();

    void contentSourceUpdated();

    void indexUpdated();

    void notifyFinish();

    void ratingUpdated();
}
