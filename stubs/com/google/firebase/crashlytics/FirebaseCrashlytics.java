// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which no registry reachable
// here serves: with no crash-report service, it keeps the log lines in memory and reads them back; the user id and
// custom keys go nowhere.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static FirebaseCrashlytics sInstance;

    private final List<String> mLog = new ArrayList<>();

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void log(String message) {
        mLog.add(message);
    }

    /**
     * The lines logged so far.
     */
    public synchronized List<String> getLog() {
        return new ArrayList<>(mLog);
    }

    public void setUserId(String identifier) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, String value) {
    }
}
