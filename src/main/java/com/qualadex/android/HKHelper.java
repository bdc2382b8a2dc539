/*
 * Keeps one shared record of whether the HumanKit SDK can be used on this device and for this
 * user. The flag has three states: null while setup has reached no result, false when a check or
 * the SDK rejects setup, and true only after the SDK confirms it. setup checks the manifest API
 * key and secret, then the user's subscription, and only then registers with HKServices, whose
 * callbacks set the flag later. isHKAvailable and isModuleDownloaded read that flag. destroy drops
 * the instance, so the next getInstance starts again with a null flag.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.biodigital.humansdk.HKServices;
import com.biodigital.humansdk.HKServicesInterface;

public class HKHelper {

    /**
     * Created lazily by getInstance and cleared by destroy.
     */
    private static HKHelper sInstance;
    /**
     * Null until setup reaches a result; false when keys, subscription or SDK validation fail;
     * true only after onValidSDK.
     */
    private Boolean bIsSDKSetup;

    private HKHelper() {
        Debug.v();
    }

    public static synchronized HKHelper getInstance() {
        Debug.v();

        if (sInstance == null) {
            // Looper.prepare throws if the thread already has a Looper, so it is only called on
            // threads that have none.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            sInstance = new HKHelper();
        }

        return sInstance;
    }

    private static boolean isSDKSetup(@NonNull Context context) {
        Debug.v();

        boolean isSDKSetup = false;

        try {
            // Reads the app's own manifest meta-data. Both entries must be non-empty for true; a
            // missing package or absent meta-data leaves the result false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (applicationInfo.metaData != null) {
                String apiKey = applicationInfo.metaData.getString("com.biodigital.humansdk.API_KEY");
                String apiSecret = applicationInfo.metaData.getString("com.biodigital.humansdk.API_SECRET");

                Debug.v("apiKey set: %b, apiSecret set: %b", !TextUtils.isEmpty(apiKey), !TextUtils.isEmpty(apiSecret));
                isSDKSetup = !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(apiSecret);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Debug.v(e);
        }

        Debug.v("isSDKSetup: %b", isSDKSetup);
        return isSDKSetup;
    }

    public void destroy() {
        Debug.v();
        // Only the static reference is cleared; the next getInstance builds a fresh instance whose
        // flag starts at null.
        sInstance = null;
    }

    public boolean isHKAvailable() {
        // isHKInitialized is evaluated first, so the Boolean is unboxed only once it is non-null.
        return isHKInitialized() && bIsSDKSetup;
    }

    public boolean isHKInitialized() {
        return bIsSDKSetup != null;
    }

    public boolean isModuleDownloaded(@NonNull String moduleId) {
        // HKServices is queried only after a validated setup; otherwise every module reports as
        // not downloaded.
        return isHKAvailable() && HKServices.getInstance().modelDownloaded(moduleId);
    }

    /**
     * Setup the HumanKit Service to download and store the models locally on the device
     */
    public void setup(@NonNull Context context) {
        Debug.v();

        // Only a validated setup returns early. A previous false result is checked again on each
        // call, for example after the user gains a subscription.
        if (isHKAvailable()) {
            Debug.v("SKD already setup with validated sdk response");
            return;
        }

        boolean isSDKSetup = isSDKSetup(context);
        Debug.v("isSDKSetup: %b", isSDKSetup);
        if (isSDKSetup) {
            boolean isSubscriptionUser = UserHelper.isSubscriptionUser(context);
            Debug.v("isSubscriptionUser: %b", isSubscriptionUser);
            if (isSubscriptionUser) {
                Debug.v("Setting up HK service");

                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }

                // The flag changes only in onValidSDK or onInvalidSDK, so it keeps its previous
                // value (null on a first run) until the SDK answers. The application context is
                // passed, not the caller's context.
                HKServices.getInstance().setup(context.getApplicationContext(), new HKServicesInterface() {
                    @Override
                    public void onInvalidSDK() {
                        Debug.v("Invalid SDK");
                        bIsSDKSetup = false;
                    }

                    @Override
                    public void onModelDownloadError(String id) {
                        Debug.v("Model Download Error: %s", id);
                    }

                    @Override
                    public void onModelDownloaded(String id, Integer progress, Integer size) {
                        Debug.v("Model Downloaded: %s", id);
                    }

                    @Override
                    public void onModelsLoaded() {
                        Debug.v("Modules Downloaded");
                    }

                    @Override
                    public void onValidSDK() {
                        Debug.v("Valid SDK");
                        bIsSDKSetup = true;
                    }
                });
            } else {
                Debug.v("User is not a subscription user");
                bIsSDKSetup = false;
            }
        } else {
            Debug.v("SDK keys are not setup for this app");
            bIsSDKSetup = false;
        }
    }

}
