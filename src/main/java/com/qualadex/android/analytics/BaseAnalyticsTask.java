package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * A unit of analytics work run by {@link Analytics} on its worker thread.
 */
public abstract class BaseAnalyticsTask implements Runnable {

    static final Analytics sAnalytics = Analytics.getInstance();

    final Context mContext;

    AnalyticsInfo mAnalyticsInfo;

    BaseAnalyticsTask(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    protected abstract void processTask();

    @Override
    public void run() {
        processTask();
    }

    /**
     * The data of one analytics call.
     */
    static class AnalyticsInfo {
        String event;
        Map<String, String> eventProperties = new HashMap<>();
        int customDimension;
        long priceCents;
    }
}
