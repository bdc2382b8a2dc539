package com.qualadex.android;

/**
 * Notified when the network becomes available or is lost (see BaseFragment.registerForNetworkCallbacks).
 */
public interface NetworkConnectivityNotification {

    void networkStatusChanged(boolean networkAvailable);
}
