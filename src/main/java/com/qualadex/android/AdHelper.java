/*
 * Decides once, in the constructor, whether interstitial ads are enabled, and then requests one
 * every N answered flashcards. init reads the interval and an app key, and only when the interval
 * is positive, the key is non-empty and the user counts as free does it register a listener and
 * start the ad SDK. The flag bIronSourceInitialized records that outcome and gates every public
 * method. answeredFlashcard asks for a load, and the listener shows the ad as soon as it is ready.
 * The hosting activity is expected to forward its onPause and onResume calls.
 */
package com.qualadex.android;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class AdHelper {

    // Flags
    private boolean                     bIronSourceInitialized = false;
    // Values
    private int                         mInterval              = 0;

    public AdHelper(@NonNull final Activity activity) {
        Debug.v();
        init(activity);
    }

    /* PRIVATE */

    /**
     * Checks if the user is 'Free' non-subscribed, based on the user's upgrade status.
     * @param activity the activity
     * @return if the user's status is determined to be 'Free' non-subscribed
     */
    private boolean checkUserIsFree(@NonNull final Activity activity) {
        Debug.v();
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(activity);
        Debug.v("upgradeStatus: %s", upgradeStatus.status);
        // Free means any status other than these two.
        boolean userIsFree = !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) &&
                             !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(upgradeStatus.status);
        Debug.v("userIsFree: %b", userIsFree);
        return userIsFree;
    }

    /**
     * Initializes the desired ads by initializing each of the ads services.
     */
    private void init(@NonNull final Activity activity) {
        Debug.v();
        mInterval = ApptimizeHelper.getInterstitialAdInterval(activity);
        Debug.v("interval: %d", mInterval);
        if (mInterval > 0) {

            String ironSourceAppKey = AssetHelper.loadProductVar(activity,
                    activity.getString(R.string.ironSourceAppKey), null);
            Debug.v("ironSourceAppKey: %s", ironSourceAppKey);
            if (!TextUtils.isEmpty(ironSourceAppKey) && checkUserIsFree(activity)) {
                IronSource.setInterstitialListener(new InterstitialListener() {
                    @Override
                    public void onInterstitialAdReady() {
                        Debug.v();
                        // Showing the ad from the ready callback means each load started in
                        // answeredFlashcard is displayed as soon as it arrives, with no separate
                        // show step.
                        IronSource.showInterstitial();
                    }

                    @Override
                    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                        Debug.v("ironSourceError: %s", ironSourceError);
                    }

                    @Override
                    public void onInterstitialAdOpened() {
                        Debug.v();
                    }

                    @Override
                    public void onInterstitialAdClosed() {
                        Debug.v();
                    }

                    @Override
                    public void onInterstitialAdShowSucceeded() {
                        Debug.v();
                    }

                    @Override
                    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                        Debug.v("ironSourceError: %s", ironSourceError);
                    }

                    @Override
                    public void onInterstitialAdClicked() {
                        Debug.v();
                    }
                });
                IronSource.init(activity, ironSourceAppKey, new InitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        Debug.v("IronSource Initialization Complete");
                    }
                }, IronSource.AD_UNIT.INTERSTITIAL);

                // Set once both calls have been issued; initialization finishes asynchronously and
                // is not awaited.
                bIronSourceInitialized = true;
            }
        }
    }

    /* PUBLIC */

    /**
     * Once the user has answered a card, check if enough cards have been answered before displaying ad.
     * If the ads were not initialized, no-op.
     *
     * @param totalAnswered the index of the answered card
     */
    public void answeredFlashcard(final int totalAnswered) {
        Debug.v("index: %d", totalAnswered);
        // The index is zero-based, hence the +1. With mInterval 5, indexes 4, 9 and 14 give 5, 10
        // and 15 and request an ad. The flag is checked first, so the modulus only runs with a
        // positive interval.
        if (bIronSourceInitialized && (totalAnswered + 1) % mInterval == 0) {
            Debug.v("Request ad");
            IronSource.loadInterstitial();
        }
    }

    /**
     * IronSource
     * @param activity the activity
     */
    public void onPause(@NonNull final Activity activity) {
        Debug.v();
        if (bIronSourceInitialized) {
            IronSource.onPause(activity);
        }
    }

    /**
     * IronSource
     * @param activity the activity
     */
    public void onResume(@NonNull final Activity activity) {
        Debug.v();
        if (bIronSourceInitialized) {
            IronSource.onResume(activity);
            // Status is checked again on each resume, so a user who has upgraded stops getting
            // ads. Nothing in this class sets the flag back to true once it is cleared.
            if (!checkUserIsFree(activity)) {
                bIronSourceInitialized = false;
            }
        }
    }
}
