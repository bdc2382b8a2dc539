// Stand-in for Google Analytics for Firebase (com.google.firebase.analytics.FirebaseAnalytics), which no registry
// reachable here serves: with no analytics service, it keeps the names of the logged events in memory and reads
// them back; their parameters go nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final List<String> mEvents = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        mEvents.add(name);
    }

    /**
     * The names of the events logged so far.
     */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(mEvents);
    }
}
