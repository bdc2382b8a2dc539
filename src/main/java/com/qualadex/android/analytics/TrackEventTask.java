/*
 * Sends one named event, with its properties, to each analytics backend that is available: the
 * Facebook logger, Localytics, Fentetec, Firebase Analytics and Crashlytics. Each backend is
 * guarded by its own null or initialization check, so any subset may receive it. Only Localytics
 * and Firebase receive the properties.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.Debug;
import com.localytics.androidx.Localytics;
import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.enums.EventSource;

class TrackEventTask extends BaseAnalyticsTask {

    TrackEventTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();
        if (mAnalyticsInfo == null) {
            return;
        }
        trackEvent();
    }

    /**
     * Handles track event functionality.
     */
    private void trackEvent() {
        Debug.v();

        // facebook
        AppEventsLogger facebookLogger = sAnalytics.mFacebookLogger;
        // The logger is read once into a local, and only the event name is passed.
        if (facebookLogger != null) {
            facebookLogger.logEvent(mAnalyticsInfo.event);
        }

        // localytics
        if (sAnalytics.isLocalyticsInitialized()) {
            // Properties go to Localytics unchanged.
            Localytics.tagEvent(mAnalyticsInfo.event, mAnalyticsInfo.eventProperties);
        }

        // fentetec - do not pass properties
        if (sAnalytics.isFentetecInitialized()) {
            FentetecMobile instance = new FentetecMobile();
            instance.logEvent(EventSource.SOURCE_LOCALYTICS, mAnalyticsInfo.event);
        }

        // firebase
        if (sAnalytics.mFirebaseAnalytics != null) {
            // add all extra values here
            Bundle params = new Bundle();
            for (String key : mAnalyticsInfo.eventProperties.keySet()) {
                // Keys and values are passed through getFirebaseEventValidValue, with true for
                // keys and names and false for values.
                params.putString(Analytics.getFirebaseEventValidValue(key, true), Analytics.getFirebaseEventValidValue(mAnalyticsInfo.eventProperties.get(key), false));
            }
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mAnalyticsInfo.event, true), params);
        }

        // crashlytics - do not pass properties
        // update log
        if (sAnalytics.isCrashlyticsInitialized()) {
            // Only the event name reaches the Crashlytics log.
            FirebaseCrashlytics.getInstance().log(mAnalyticsInfo.event);
        }
    }
}
