/*
 * Singleton that forwards analytics calls to Localytics, Firebase, Facebook, Apptimize and the
 * Fentetec SDK. initialize must run first: it stores the application context, and each queued call
 * returns without doing anything while that context is null. Event, purchase, identify, sync and
 * dimension calls go through prepare, which wraps their data in an AnalyticsInfo attached to a
 * BaseAnalyticsTask subclass. The task is then submitted to a single-thread executor, so tasks run
 * one at a time, in submission order, off the caller's thread. Profile, attribute, screen and
 * flush calls hit the SDKs directly on the caller's thread, guarded by the initialization flags.
 */
package com.qualadex.android.analytics;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.apptimize.Apptimize;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.model.AttributeMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.localytics.androidx.Localytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics facade: fans each call out to the analytics services through the analytics tasks,
 * which run one after another on a worker thread.
 */
public class Analytics {

    /**
     * The Google advertising id and its limit-ad-tracking switch.
     */
    public static class AdInfo {
        /**
         * Advertising id and its limit-ad-tracking flag.
         */
        public String id;
        public boolean lat;
    }

    /**
     * Created lazily by getInstance; synchronization makes concurrent first callers share one
     * instance.
     */
    private static Analytics sInstance;

    /**
     * One worker thread, so analytics tasks never overlap and keep their submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Application context set by initialize; while it is null, the queued tracking methods drop
     * their calls.
     */
    private Context mContext;
    private boolean mLocalyticsInitialized;
    private boolean mCrashlyticsInitialized;
    private boolean mFentetecInitialized;

    public AdInfo mAdInfo;
    /**
     * Stays null when the Facebook SDK was not initialized at the time of initialize; flush checks
     * for this.
     */
    AppEventsLogger mFacebookLogger;
    /**
     * These package-private fields and the update methods below are reachable from the task
     * classes in this package.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    private Analytics() {
    }

    @NonNull
    public static synchronized Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * Starts the analytics services; called once by the Application after it has started the Fentetec SDK.
     */
    public void initialize(@NonNull Application application) {
        Debug.v();
        mContext = application;

        Localytics.autoIntegrate(application);
        mLocalyticsInitialized = true;

        // Crashlytics starts with the Firebase app.
        mCrashlyticsInitialized = true;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);

        // A logger is created only if the Facebook SDK is already up when initialize runs.
        if (FacebookSdk.isInitialized()) {
            mFacebookLogger = AppEventsLogger.newLogger(application);
        }

        mFentetecInitialized = true;
    }

    /**
     * Makes a name (event or parameter) or a parameter value acceptable to Firebase: names are letters, digits and
     * underscores of at most 40 characters, values at most 100 characters.
     */
    @Nullable
    public static String getFirebaseEventValidValue(@Nullable String value, boolean isName) {
        if (value == null) {
            return null;
        }
        if (isName) {
            // Trimming before the replacement removes outer spaces instead of turning them into
            // underscores; for example " quiz started! " becomes "quiz_started_". The result is
            // then cut to 40 characters.
            value = value.trim().replaceAll("[^A-Za-z0-9_]", "_");
            return value.length() > 40 ? value.substring(0, 40) : value;
        }
        // Values keep all their characters and are only cut to 100.
        return value.length() > 100 ? value.substring(0, 100) : value;
    }

    public boolean isCrashlyticsInitialized() {
        return mCrashlyticsInitialized;
    }

    public boolean isFentetecInitialized() {
        return mFentetecInitialized;
    }

    public boolean isLocalyticsInitialized() {
        return mLocalyticsInitialized;
    }

    public void trackEvent(@StringRes int eventId) {
        trackEvent(eventId, null);
    }

    public void trackEvent(@StringRes int eventId, @Nullable Map<String, String> properties) {
        if (mContext == null) {
            return;
        }
        BaseAnalyticsTask task = new TrackEventTask(mContext);
        // The event name is resolved from the string resource on the caller's thread before the
        // task is queued.
        prepare(task, mContext.getString(eventId), properties);
        mExecutor.execute(task);
    }

    /**
     * Tracks a completed purchase with its price in cents.
     */
    public void trackPurchase(long priceCents, @NonNull Map<String, String> properties) {
        if (mContext == null) {
            return;
        }
        BaseAnalyticsTask task = new TrackPurchaseTask(mContext);
        // prepare returns the same info object the task holds, so setting the price here reaches
        // the task.
        prepare(task, null, properties).priceCents = priceCents;
        mExecutor.execute(task);
    }

    /**
     * Sends the active user's profile to the analytics services.
     */
    public void identify(@NonNull Map<String, String> properties) {
        if (mContext == null) {
            return;
        }
        BaseAnalyticsTask task = new IdentifyTask(mContext);
        prepare(task, null, properties);
        mExecutor.execute(task);
    }

    /**
     * Sends the Apptimize configuration and experiments to the analytics services.
     */
    public void syncAnalyticsData() {
        if (mContext == null) {
            return;
        }
        // No info is prepared, so the task's mAnalyticsInfo stays null.
        mExecutor.execute(new SyncDataTask(mContext));
    }

    public void incrementCustomDimension(int customDimension) {
        if (mContext == null) {
            return;
        }
        BaseAnalyticsTask task = new IncrementCustomDimensionTask(mContext);
        // The event is null and the properties are the default empty map; only the dimension
        // number is carried.
        prepare(task, null, null).customDimension = customDimension;
        mExecutor.execute(task);
    }

    public void incrementProfileProperty(@StringRes int propertyId, long value) {
        // Runs immediately on the caller's thread rather than through the executor.
        if (mContext != null && isLocalyticsInitialized()) {
            Localytics.incrementProfileAttribute(mContext.getString(propertyId), value);
        }
    }

    public int getLocalyticsDimensionAsInt(int customDimension) {
        if (!isLocalyticsInitialized()) {
            return 0;
        }
        try {
            // The dimension is stored as text; a null or non-numeric value makes parseInt throw
            // NumberFormatException, which yields 0.
            return Integer.parseInt(Localytics.getCustomDimension(customDimension));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setFentetecAttribute(@NonNull String name, @Nullable String value) {
        if (isFentetecInitialized()) {
            AttributeMap attributes = new AttributeMap();
            // A null value is sent as the text "null", because String.valueOf turns null into that
            // string.
            attributes.putString(name, String.valueOf(value));
            // A new FentetecMobile object is made for each call, and no completion callback is
            // passed.
            new FentetecMobile().setAttributes(attributes, null);
        }
    }

    public void setFentetecAttribute(@NonNull String name, int value) {
        if (isFentetecInitialized()) {
            AttributeMap attributes = new AttributeMap();
            attributes.putInt(name, value);
            new FentetecMobile().setAttributes(attributes, null);
        }
    }

    public void tagScreen(@NonNull String screenName) {
        Debug.v("screen: %s", screenName);
        if (isLocalyticsInitialized()) {
            Localytics.tagScreen(screenName);
        }
    }

    /**
     * Sends the stored events to the services when a screen is left.
     *
     * @param appStartTime When the screen was resumed, in milliseconds.
     */
    public void flush(long appStartTime) {
        // Logs the time spent on the screen; the value is not sent anywhere.
        Debug.v("time on screen: %dms", System.currentTimeMillis() - appStartTime);
        if (mFacebookLogger != null) {
            mFacebookLogger.flush();
        }
        if (isLocalyticsInitialized()) {
            Localytics.upload();
        }
    }

    /**
     * Records that the user has just reset the progress.
     */
    public void updateLastResetAt() {
        if (mContext == null) {
            return;
        }
        String name = mContext.getString(R.string.property_last_reset_at);
        String value = Utils.formatCalendarAsISO8601(Calendar.getInstance(), true, true);
        if (isLocalyticsInitialized()) {
            Localytics.setProfileAttribute(name, value);
        }
        // Fentetec receives the same attribute name and timestamp as Localytics.
        setFentetecAttribute(name, value);
    }

    /**
     * Records the highest purchase order the user owns.
     */
    void updatePurchasedPackageInfo() {
        // Uses mContext without a null check, so this must only run after initialize.
        PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrderHighestOwned(mContext.getContentResolver(), null,
                App.getInstance(mContext).getPurchaseOrderTypeName());
        if (purchaseOrder != null) {
            String name = mContext.getString(R.string.property_subscription_purchase_order);
            Apptimize.setUserAttribute(name, purchaseOrder.getName());
            if (isLocalyticsInitialized()) {
                Localytics.setProfileAttribute(name, purchaseOrder.getName());
            }
        }
    }

    /**
     * Records whether the user is in an active trial.
     */
    void updateTrialStatus() {
        // True only when the status is TRIAL_ACTIVE; calling equals on the constant makes a null
        // status give false.
        boolean trial = UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE.equals(UserHelper.getUpgradeStatus(mContext).status);
        String name = mContext.getString(R.string.trial);
        // Apptimize gets a boolean, while Localytics gets the text "true" or "false".
        Apptimize.setUserAttribute(name, trial);
        if (isLocalyticsInitialized()) {
            Localytics.setProfileAttribute(name, String.valueOf(trial));
        }
    }

    @NonNull
    private BaseAnalyticsTask.AnalyticsInfo prepare(@NonNull BaseAnalyticsTask task, @Nullable String event, @Nullable Map<String, String> properties) {
        BaseAnalyticsTask.AnalyticsInfo info = new BaseAnalyticsTask.AnalyticsInfo();
        info.event = event;
        if (properties != null) {
            info.eventProperties = new HashMap<>(properties);
        }
        task.mAnalyticsInfo = info;
        return info;
    }
}
