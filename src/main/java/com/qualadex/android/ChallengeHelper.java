package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.concurrent.TimeUnit;

/**
 * A class to handle the challenge, a timed question sprint that ends with an upgrade offer.
 */
public class ChallengeHelper {

    /**
     * Set to true in a navigation item's extras when a question is started from the challenge.
     * isChallengeQuestion reads it back.
     */
    public static final String KEY_CHALLENGE = "key_challenge";

    /**
     * Once true, the start prompt is never offered again. It is set when the second prompt is
     * rejected or when any challenge result is shown.
     */
    private static final String SHARED_PREFS_CHALLENGE_DISABLED = "shared_prefs_challenge_disabled";
    /**
     * Time in ms when the user tapped a button on the first start prompt. 0 means the first prompt
     * was never answered.
     */
    private static final String SHARED_PREFS_CHALLENGE_LAST_POPUP_1 = "shared_prefs_challenge_last_popup_1";
    private static final String SHARED_PREFS_CHALLENGE_LAST_POPUP_2 = "shared_prefs_challenge_last_popup_2";
    private static final String SHARED_PREFS_CHALLENGE_START_TIME = "shared_prefs_challenge_start_time";
    private static final String SHARED_PREFS_CHALLENGE_CORRECT_COUNT = "shared_prefs_challenge_correct_count";
    private static final String SHARED_PREFS_OFFER_END_TIME = "shared_prefs_challenge_offer_end_time";
    private static final String SHARED_PREFS_DISPLAY_FINISHED_POP_UP = "shared_prefs_challenge_display_finished_popup";

    /**
     * Checks to see if it is time to display the challenge dialog.
     * If so then displays the challenge dialog.
     * First time the user can pick yes or no.
     * More than 3 days after that they get one more chance to pick yes or no.
     */
    public static void checkForChallengeStart(@NonNull Context context, @NonNull UserHelper.UpgradeStatus upgradeStatus) {
        Debug.v("upgradeStatus: %s", upgradeStatus);
        // Check if challenge is enabled via Apptimize.
        Config config = getChallengeConfig(context);
        // A null config means the challenge is off or its config failed validation.
        if (config == null) {
            // Do NOT continue, challenge Apptimize is disabled.
            return;
        }
        // Check upgrade status.
        if (!UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE.equals(upgradeStatus.status)) {
            // Do NOT continue, no upgrade is available.
            return;
        }
        // Check storage.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Has the challenge been disabled?
        boolean challengeDisabled = prefs.getBoolean(SHARED_PREFS_CHALLENGE_DISABLED, false);
        Debug.v("challengeDisabled: %b", challengeDisabled);
        if (challengeDisabled) {
            // If disabled do NOT continue.
            return;
        }
        // Has the user been using the app for 1+ minute?
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset == null) {
            // If user doesn't exist do NOT continue.
            return;
        }
        long lastUpdateAt = SyncUtils.getLastUpdateAtForUserStates(context, userAsset, UserAsset.class);
        // Converts seconds to ms, e.g. 120 s becomes 120,000 ms.
        lastUpdateAt = lastUpdateAt * 1000L; // Change to MS
        // The check passes only when the last user-state update is more than 60,000 ms before now.
        if (lastUpdateAt + 60000 < System.currentTimeMillis()) {
            // Has been using the app for a minute or longer then display the challenge.
            Debug.v("App has been running for at least 1 min");
            long currentTimeMillis = System.currentTimeMillis();
            long reminderTime1 = prefs.getLong(SHARED_PREFS_CHALLENGE_LAST_POPUP_1, 0);
            Debug.v("reminderTime1: %s", reminderTime1);
            long reminderTime2;

            // Prompt times are written only when a button is tapped. Until then, every call shows
            // the first prompt again.
            if (0 == reminderTime1) {
                // First time user has seen the prompt pop up.
                displayChallengeStartDialog(context, config, false);
            } else {
                reminderTime2 = prefs.getLong(SHARED_PREFS_CHALLENGE_LAST_POPUP_2, 0);
                Debug.v("reminderTime2: %s", reminderTime2);
                // The second prompt appears only after the first was answered more than 3 days ago
                // (3 days = 259,200,000 ms) and only if the second was never answered.
                if (0 == reminderTime2 && reminderTime1 + TimeUnit.DAYS.toMillis(3) < currentTimeMillis) {
                    // Second time user has seen the prompt pop up.
                    displayChallengeStartDialog(context, config, true);
                }
            }
        }
    }

    /**
     * Checks if it is time to display the challenge results dialog.
     * If so then displays the challenge results dialog.
     */
    public static void checkForFinishedPopUp(@NonNull Context context, @NonNull Callback callback) {
        Debug.v();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean display = prefs.getBoolean(SHARED_PREFS_DISPLAY_FINISHED_POP_UP, false);
        Debug.v("display: %b", display);
        if (display) {
            // Get the total correct for the challenge to see if they passed.
            int currentCorrectCount = getCurrentCorrectCount(context, false);
            // When the config is missing, the required count is 0, so any count passes. The
            // success dialog then does nothing, but storage is still reset.
            boolean challengeCompleted = (currentCorrectCount >= getChallengeQuestionsCount(context));
            // Display results dialog.
            showChallengeFinished(context, challengeCompleted, callback);
            // Reset boolean in storage so we do not show results dialog until user finishes the challenge again.
            displayFinishedPopUp(context, false);
        }
    }

    /**
     * When user completes the challenge, or the time runs out of the challenge then we flag this so we know to
     * display the results later.
     */
    private static void displayFinishedPopUp(@NonNull Context context, boolean display) {
        Debug.v("display: %b", display);
        // commit() writes synchronously, so the flag is stored before the Activity is finished.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHARED_PREFS_DISPLAY_FINISHED_POP_UP, display).commit();
    }

    /**
     * Returns whether the offer banner should be shown: the offer has not expired and was not purchased.
     */
    public static boolean displayOfferBanner(@NonNull Context context) {
        Debug.v();
        boolean display = false;
        // Check if challenge is enabled via Apptimize.
        Config config = getChallengeConfig(context);
        if (config != null) {
            // Check whether the offer is still running.
            long timeOfferEnds = PreferenceManager.getDefaultSharedPreferences(context).getLong(SHARED_PREFS_OFFER_END_TIME, 0);
            Debug.v("timeOfferEnds: %s", timeOfferEnds);
            // A stored end time of 0 means no offer was ever started, so the banner stays hidden.
            if (timeOfferEnds > System.currentTimeMillis()) {
                // Check for purchase.
                PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptActive(context, config.purchase_order_id);
                Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
                // An active receipt for the offer's purchase order hides the banner.
                if (null == purchaseReceiptAsset) {
                    display = true;
                }
            }
        }
        Debug.v("display: %s", display);
        return display;
    }

    /**
     * When user is done with the challenge make sure to finish() Activity so they can't go back into the challenge
     * and not finish in time and still get the accomplishment.
     */
    public static void finishChallenge(@NonNull Context context) {
        Debug.v();
        // Flag to display the challenge results.
        displayFinishedPopUp(context, true);
        // Close anything so user doesn't get back into the challenge.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Retrieves the challenge {@link Config} from Apptimize variable.
     *
     * @return {@link Config}.
     */
    @Nullable
    public static Config getChallengeConfig(@NonNull Context context) {
        Debug.v();
        Config config = null;
        String configJson = ApptimizeHelper.getChallengeConfig(context);
        if (configJson != null) {
            // Parsed on every call, so a changed variable takes effect at once. Fields missing
            // from the JSON keep 0 or null and fail the checks below.
            config = new Gson().fromJson(configJson, Config.class);
            if (config != null) {
                // Any non-positive number or empty text disables the whole challenge, not just
                // that field.
                if (config.category_type_id <= 0 ||
                        config.purchase_order_id <= 0 ||
                        config.questions <= 0 ||
                        config.minutes <= 0 ||
                        TextUtils.isEmpty(config.offerPercentage) ||
                        TextUtils.isEmpty(config.regularPrice) ||
                        TextUtils.isEmpty(config.promoPrice)) {
                    config = null;
                }
            }
        }
        Debug.v("config: %s", config);
        return config;
    }

    /**
     * Reads your Apptimize variable and returns the number of questions the user has to answer to pass the challenge.
     * @return Number of questions to correctly answer to pass the challenge.
     */
    public static int getChallengeQuestionsCount(@NonNull Context context) {
        int challengeQuestions = 0;
        // Get questions count to pass challenge.
        Config config = getChallengeConfig(context);
        if (null != config) {
            // Stays 0 when the challenge is disabled.
            challengeQuestions = config.questions;
        }

        return challengeQuestions;
    }

    /**
     * Reads your Apptimize variable and returns the length of time the user has to complete the challenge.
     *
     * @return Length in milliseconds the user has to complete the challenge.
     */
    public static long getChallengeTimeInMillis(@NonNull Context context) {
        long timeChallengeInMillis = 0;
        // Get time user has to complete the challenge.
        Config config = getChallengeConfig(context);
        if (config != null) {
            // E.g. 5 minutes gives 300,000 ms. Stays 0 when the challenge is disabled.
            timeChallengeInMillis = TimeUnit.MINUTES.toMillis(config.minutes);
        }
        return timeChallengeInMillis;
    }

    /**
     * Returns the total number of questions the user has answered correctly, incrementing it first when asked to.
     */
    public static int getCurrentCorrectCount(@NonNull Context context, boolean addCorrectCount) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int correctCount = prefs.getInt(SHARED_PREFS_CHALLENGE_CORRECT_COUNT, 0);
        if (addCorrectCount) {
            // Pre-increment, so the value stored and returned includes this answer, e.g. stored 4
            // becomes 5.
            prefs.edit().putInt(SHARED_PREFS_CHALLENGE_CORRECT_COUNT, ++correctCount).commit();
        }
        return correctCount;
    }

    /**
     * Returns the time the offer to purchase expires.
     */
    public static long getOfferEndTime(@NonNull Context context) {
        Debug.v();
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(SHARED_PREFS_OFFER_END_TIME, 0);
    }

    /**
     * Returns the time the user has started the challenge.
     */
    public static long getTimeStarted(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored start time it falls back to now, so the elapsed time reads 0 instead of
        // the whole epoch.
        return prefs.getLong(SHARED_PREFS_CHALLENGE_START_TIME, System.currentTimeMillis());
    }

    /**
     * Checks if question is a challenge question.
     */
    public static boolean isChallengeQuestion(@NonNull NavigationItemAsset navigationItemAsset) {
        Bundle extras = navigationItemAsset.getExtraBundle();
        // Items without the flag count as normal questions.
        return extras.getBoolean(KEY_CHALLENGE, false);
    }

    /**
     * Displays marketing pages for user to purchase.
     */
    public static void openUpgradeScreen(Context context, boolean challengeSuccessful) {
        Debug.v("success: %b", challengeSuccessful);
        BaseAsset purchaseOrderAsset = null;
        // A failed challenge always goes to the general upgrade flow.
        if (challengeSuccessful) {
            Config config = getChallengeConfig(context);
            // Purchase order id 0 is used when the config is missing.
            int purchaseOrderId = (config != null) ? config.purchase_order_id : 0;
            Debug.v("purchaseOrderId: %d", purchaseOrderId);
            purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), purchaseOrderId);
        }
        Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);
        if (purchaseOrderAsset != null) {
            NavigationItemAsset navigationItem = new NavigationItemAsset();
            navigationItem.setResourceId(purchaseOrderAsset.getId());
            navigationItem.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
            Bundle extras = navigationItem.getExtraBundle();
            extras.putParcelable("key_extra_bundle_asset", purchaseOrderAsset);
            // Go straight to the purchase option with the provided purchase order id.
            FragmentFactory.setFragment((Activity) context, navigationItem);
        } else {
            // Go to the normal upgrade flow.
            FragmentFactory.showUpgradeScreen(context);
        }
    }

    /**
     * Sets the offer to expire 10 minutes from now.
     */
    private static void setOfferEndTime(@NonNull Context context) {
        Debug.v();
        // Sets the offer to end now plus 600,000 ms.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(SHARED_PREFS_OFFER_END_TIME, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10)).commit();
    }

    /**
     * Displays a message to the user indicating whether they passed or didn't pass the challenge.
     */
    public static void showChallengeFinished(@NonNull Context context, boolean challengeCompleted, @NonNull Callback callback) {
        Debug.v("successful: %b", challengeCompleted);
        // Clear storage.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The state is cleared and the challenge disabled before any dialog is shown, so whatever
        // the result or button, the challenge is never offered again.
        prefs.edit()
                .remove(SHARED_PREFS_CHALLENGE_START_TIME)
                .remove(SHARED_PREFS_CHALLENGE_CORRECT_COUNT)
                .putBoolean(SHARED_PREFS_CHALLENGE_DISABLED, true)
                .commit();
        if (challengeCompleted) {
            Config config = getChallengeConfig(context);
            // Without a config no success dialog is shown and the callback is not called.
            if (config != null) {
                new CustomDialogFragment.Builder(context)
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_lock_open)
                        .setIconHeight(R.dimen.button_height_large)
                        .setTitle(context.getString(R.string.challenge_success_title_percentage_x, config.offerPercentage))
                        .setSubTitle(context.getString(R.string.challenge_success_subtitle_price_x_original_price_x, config.regularPrice, config.promoPrice))
                        .setPositiveButton(R.string.challenge_success_button_positive,
                                (dialog, which) -> {
                                    Debug.v();
                                    openUpgradeScreen(context, true);
                                    // Either success button starts the offer countdown. The banner
                                    // then depends on this end time.
                                    setOfferEndTime(context);

                                    // Notify the caller that we finished.
                                    callback.onCompleted(true);

                                    // Log to Analytics.
                                    Analytics.getInstance().trackEvent(R.string.event_challenge_completed_success_upgrade_yes);

                                    dialog.dismiss();
                                })
                        .setNeutralButton(R.string.challenge_success_button_neutral,
                                (dialog, which) -> {
                                    Debug.v();
                                    setOfferEndTime(context);

                                    // Notify the caller that we finished.
                                    callback.onCompleted(true);

                                    // Log to Analytics.
                                    Analytics.getInstance().trackEvent(R.string.event_challenge_completed_success_upgrade_no);

                                    dialog.dismiss();
                                })
                        .create()
                        .show();
            }
        } else {
            new CustomDialogFragment.Builder(context)
                    .setCancelable(false)
                    .setTitle(R.string.challenge_failed_title)
                    .setSubTitle(R.string.challenge_failed_subtitle)
                    .setPositiveButton(R.string.challenge_failed_button_positive,
                            (dialog, which) -> {
                                Debug.v();
                                openUpgradeScreen(context, false);

                                // Log to Analytics.
                                Analytics.getInstance().trackEvent(R.string.event_challenge_completed_failed_upgrade_yes);

                                dialog.dismiss();
                            })
                    .setNeutralButton(R.string.challenge_failed_button_neutral,
                            (dialog, which) -> {
                                Debug.v();

                                // Log to Analytics.
                                Analytics.getInstance().trackEvent(R.string.event_challenge_completed_failed_upgrade_no);

                                dialog.dismiss();
                            })
                    .create()
                    .show();
        }
    }

    /**
     * Start the challenge questions.
     * Records the time the challenge started.
     */
    private static void startChallengeQuestions(@NonNull Context context, int categoryTypeId) {
        Debug.v();
        // Set time started.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The start time is stored before navigating so the timer measures from this moment.
        prefs.edit().putLong(SHARED_PREFS_CHALLENGE_START_TIME, System.currentTimeMillis()).commit();
        // Start the question.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset(categoryTypeId, "flashcard_quickstart");
        Bundle extras = navigationItemAsset.getExtraBundle();
        extras.putBoolean(KEY_CHALLENGE, true);
        // The context must be an Activity.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Displays dialog to control the challenge.
     */
    private static void displayChallengeStartDialog(@NonNull Context context, @NonNull Config config,
                                                    boolean allowChallengeDisable) {
        Debug.v();
        // Not cancelable, so the user must tap a button, and only a tap records the prompt time.
        new CustomDialogFragment.Builder(context)
                .setCancelable(false)
                .setIcon(R.drawable.ic_waving_hand)
                .setIconHeight(R.dimen.button_height_large)
                .setTitle(R.string.challenge_start_title)
                .setSubTitle(context.getString(R.string.challenge_start_subtitle_questions_x_minutes_x, config.questions, config.minutes))
                .setPositiveButton(R.string.challenge_start_button_positive,
                        (dialog, which) -> {
                            Debug.v();

                            // Update the dialog popup count.
                            if (allowChallengeDisable) {
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putLong(SHARED_PREFS_CHALLENGE_LAST_POPUP_2, System.currentTimeMillis())
                                        .commit();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putLong(SHARED_PREFS_CHALLENGE_LAST_POPUP_1, System.currentTimeMillis())
                                        .commit();
                            }
                            // Start the challenge questions.
                            startChallengeQuestions(context, config.category_type_id);

                            // Log to Analytics.
                            Analytics.getInstance().trackEvent(R.string.event_challenge_challenge_accepted);

                            // Close dialog.
                            dialog.dismiss();
                        })
                .setNegativeButton(R.string.challenge_start_button_negative,
                        (dialog, which) -> {
                            Debug.v();

                            // Update the dialog popup count.
                            if (allowChallengeDisable) {
                                // Rejecting the second prompt also disables the challenge
                                // permanently.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putLong(SHARED_PREFS_CHALLENGE_LAST_POPUP_2, System.currentTimeMillis())
                                        .putBoolean(SHARED_PREFS_CHALLENGE_DISABLED, true)
                                        .commit();
                            } else {
                                // Rejecting the first prompt only records its time. This starts
                                // the 3-day wait before the second prompt.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putLong(SHARED_PREFS_CHALLENGE_LAST_POPUP_1, System.currentTimeMillis())
                                        .commit();
                            }
                            // Log to Analytics.
                            Analytics.getInstance().trackEvent(R.string.event_challenge_challenge_rejected);

                            // Close dialog.
                            dialog.dismiss();
                        })
                .create()
                .show();
    }

    /**
     * Field names must match the JSON keys that Gson maps by field name. Absent numbers stay 0 and
     * absent texts null.
     */
    public static class Config {
        public int purchase_order_id;
        public int category_type_id;
        public int questions;
        public int minutes;
        public String offerPercentage;
        public String regularPrice;
        public String promoPrice;

        @NonNull
        @Override
        public String toString() {
            return "Config{" +
                    "purchase_order_id=" + purchase_order_id +
                    ", category_type_id=" + category_type_id +
                    ", questions=" + questions +
                    ", minutes=" + minutes +
                    ", offerPercentage='" + offerPercentage + '\'' +
                    ", regularPrice='" + regularPrice + '\'' +
                    ", promoPrice='" + promoPrice + '\'' +
                    '}';
        }
    }
}
