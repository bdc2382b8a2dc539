package com.qualadex.android;

import android.app.Application;

import com.fentetec.mobile.sdk.FentetecMobile;
import com.qualadex.android.analytics.Analytics;

/**
 * The application: starts the Fentetec SDK, the analytics services, the notification channels and the app update check,
 * and makes the purchase data's helper on the main thread, whose looper its receipts observer needs (a loader's thread
 * that made it first would leave the cached purchase data stale after a receipt download).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Debug.v();

        // Started first, from onCreate, as the SDK's start method asks.
        FentetecMobile.start(this, getString(R.string.fentetec_app_key));
        Analytics.getInstance().initialize(this);
        NotificationHelper.createNotificationChannels(this);
        AppUpdateService.schedule(this);
        // The returned helper is not used; the call only makes it now, on the main thread.
        PurchaseOrderHelper.getInstance(this);
    }
}
