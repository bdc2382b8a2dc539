package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Used to check whether the Welcome Offer Upgrade Screen should be displayed to the user.
 */
public class WelcomeOfferUpgradeScreenHelper {

    // Constants
    private static final String SHARED_PREFS_WELCOME_OFFER_UPGRADE_SCREEN_USER_X = "shared_prefs_welcome_offer_upgrade_screen_user_%1$s";

    /**
     * Parsed by Gson from the remote config string, so field names must match its JSON keys.
     * offerStartTimeMillis is overwritten from preferences before each check and is left out of
     * toString().
     */
    public static class Config {

        // Fields
        public int     purchase_order_id;
        public int     attachment;
        public String  slideLine1Text;
        public String  slideLine2Text;
        public String  titleText;
        public String  footerText;
        public String  bannerText;
        public int     hours;

        // Dynamic fields
        public long    offerStartTimeMillis;

        @NonNull
        @Override
        public String toString() {
            return "Config{" +
                    "purchase_order_id=" + purchase_order_id +
                    ", attachment=" + attachment +
                    ", slideLine1Text='" + slideLine1Text + '\'' +
                    ", slideLine2Text='" + slideLine2Text + '\'' +
                    ", titleText='" + titleText + '\'' +
                    ", footerText='" + footerText + '\'' +
                    ", bannerText='" + bannerText + '\'' +
                    ", hours=" + hours +
                    '}';
        }
    }

    /**
     * Config for the Welcome Offer Upgrade Screen, if applicable, for the active user.
     *
     * @param context The context.
     * @param config The configuration for the user.
     */
    @Nullable
    @VisibleForTesting
    public static Config displayWelcomeOfferUpgradeScreenConfig(@NonNull final Context context, @Nullable final Config config) {
        Debug.v();

        return displayWelcomeOfferUpgradeScreenConfig(context, config, UserHelper.getActiveUser(context));
    }

    /**
     * Get the remaining time for the Welcome Offer Upgrade Screen.
     *
     * @param config The configuration for the user.
     *
     * @return The remaining time for the Welcome Offer Upgrade Screen.
     */
    public static long getRemainingTime(@NonNull final Config config) {
        // End time is start plus hours, clamped at 0. Example: start 1,000,000 ms, hours 2 gives
        // end 8,200,000; at 5,000,000 the remainder is 3,200,000. A start of 0 yields 0 in
        // practice.
        long remaining = Math.max(0, (config.offerStartTimeMillis + TimeUnit.HOURS.toMillis(config.hours) - System.currentTimeMillis()));
        return remaining;
    }

    /**
     * Config for the Welcome Offer Upgrade Screen, if applicable, for the active user.
     *
     * @param context The context.
     * @return The config, or null if it does not apply.
     */
    @Nullable
    public static Config displayWelcomeOfferUpgradeScreenConfig(@NonNull final Context context) {
        Debug.v();

        return displayWelcomeOfferUpgradeScreenConfig(context, getConfig(context), UserHelper.getActiveUser(context));
    }

    /**
     * Config for the Welcome Offer Upgrade Screen, if applicable, for the provided user ID.
     *
     * @param context The context.
     * @param userId The user ID.
     * @return The config, or null if it does not apply.
     */
    @Nullable
    public static Config displayWelcomeOfferUpgradeScreenConfig(@NonNull final Context context, final int userId) {
        Debug.v();

        return displayWelcomeOfferUpgradeScreenConfig(context, getConfig(context), userId);
    }

    /**
     * Config for the Welcome Offer Upgrade Screen, if applicable, for the provided user ID.
     *
     * @param context The context.
     * @param userId The user ID.
     * @return The config (includes purchase order Id), or null if it does not apply.
     */
    @Nullable
    @VisibleForTesting
    public static Config displayWelcomeOfferUpgradeScreenConfig(@NonNull final Context context, @Nullable final Config config, final int userId) {
        Debug.v();

        // Check if available.
        if (config != null) {

            // Retrieve the offer start time for the user.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Per-user key, e.g. user 42 reads
            // "shared_prefs_welcome_offer_upgrade_screen_user_42". A missing key gives 0, so
            // nothing shows until setWelcomeOfferStartTime runs. This mutates the passed config.
            config.offerStartTimeMillis = sharedPreferences.getLong(String.format(Locale.getDefault(), SHARED_PREFS_WELCOME_OFFER_UPGRADE_SCREEN_USER_X, userId), 0);

            // Check if offer time remains.
            long remaining = getRemainingTime(config);
            // Shown only while time remains and no active receipt exists for the offer's purchase
            // order.
            if ((remaining > 0L)) {

                // Retrieve purchase receipt.
                PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptActive(context, config.purchase_order_id);
                Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

                // Check if user is upgradeable.
                if (purchaseReceiptAsset == null) {

                    // Retrieve whether Upgrade Screen should display or not.
                    UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
                    Debug.v("upgradeStatus: %s", upgradeStatus.status);
                    // Any status other than these two allows the screen.
                    if (!UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status) && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(upgradeStatus.status)) {

                        // Show upgrade screen
                        return config;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Retrieve whether purchase order id is for the welcome offer or not.
     *
     * @param context The context.
     * @param purchaseOrderId The purchase order id.
     * @return The config if the id is the welcome offer purchase order id, null otherwise.
     */
    @Nullable
    public static Config isWelcomeOfferPurchaseOrder(@NonNull final Context context, final int purchaseOrderId) {
        Debug.v("purchaseOrderId: %d", purchaseOrderId);

        // Check if available.
        Config config = getConfig(context);
        // Only a config whose purchase order matches is returned.
        return config != null && config.purchase_order_id == purchaseOrderId ? config : null;
    }

    /**
     * Get configuration for whether to show WelcomeOfferUpgradeScreen or not.
     */
    @Nullable
    public static Config getConfig(@NonNull final Context context) {
        Debug.v();

        return getConfig(context, ApptimizeHelper.getWelcomeOfferUpgradeScreenConfig(context));
    }

    /**
     * Get configuration for whether to show WelcomeOfferUpgradeScreen or not.
     */
    @Nullable
    public static Config getConfig(@NonNull final Context context, @Nullable final String apptimizeConfig) {
        Debug.v();

        Config config = null;

        // Check if available.
        if (apptimizeConfig != null) {

            // Parse JSON.
            Gson gson = new Gson();
            config = gson.fromJson(apptimizeConfig, Config.class);
            // A config with a non-positive purchase order ID is treated as not applicable.
            if (config.purchase_order_id <= 0) {
                config = null;
            }
        }
        Debug.v("config: %s", config);
        return config;
    }

    /**
     * Open to the Upgrade Screen to preferred purchase order found in config.
     */
    public static void openUpgradeScreen(@NonNull Context context) {
        Debug.v();

        // FragmentFactory needs an Activity; other contexts do nothing.
        if (context instanceof Activity) {

            // Show the upgrade screen for the configured purchase order.
            Config config = getConfig(context);
            if (config != null) {
                openUpgradeScreen(context, config);
            }
        }
    }

    /**
     * Open to the Upgrade Screen for purchase order found in config.
     */
    public static void openUpgradeScreen(@NonNull Context context, @NonNull Config config) {
        Debug.v();

        if (context instanceof Activity) {

            // Load the purchase order found in config.
            PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), config.purchase_order_id);
            // Nothing opens when the configured purchase order isn't stored locally.
            if (purchaseOrderAsset != null) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("purchase_order");
                navigationItemAsset.setResourceId(config.purchase_order_id);

                // Configure the Upgrade Screen.
                navigationItemAsset.setNavigationDestination("internal_upgrade_fragment_subs_preferred");
                navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", purchaseOrderAsset);

                // Show the Upgrade Screen.
                FragmentFactory.setFragment((Activity)context, navigationItemAsset);
                Debug.v("Starting upgrade screen");
            }
        }
    }

    /**
     * Set the welcome offer start time.
     *
     * @param context The context.
     * @param welcomeOfferStartTime The welcome offer start time.
     */
    public static void setWelcomeOfferStartTime(@NonNull final Context context, final long welcomeOfferStartTime) {
        Debug.v();

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keyed by the user active at call time, matching the lookup format above. apply() writes
        // asynchronously, though later reads in this process see the value.
        sharedPreferences.edit().putLong(String.format(Locale.getDefault(), SHARED_PREFS_WELCOME_OFFER_UPGRADE_SCREEN_USER_X, UserHelper.getActiveUser(context)), welcomeOfferStartTime).apply();
    }
}
