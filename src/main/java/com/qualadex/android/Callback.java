package com.qualadex.android;

/**
 * Notifies the completion of a background operation.
 */
public interface Callback {

    void onCompleted(boolean success);
}
