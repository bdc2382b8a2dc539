package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A helper class for active user in the app.
 */
public class UserHelper {

    private static final String PREFS_RECENT_SEARCHES = "prefs_recent_searches_";
    private static final String PREFS_UPGRADE_POPUP_VIEWED_ = "prefs_upgrade_popup_viewed_";
    private static final String PREFS_UPGRADE_POPUP_DISABLED_USER_X = "prefs_upgrade_popup_disabled_user_%1$d";

    public static final String ACTIVE_USER = "prefs_active_user";

    private static final int RECENT_SEARCHES_COUNT = 10;

    /**
     * This class is used by UserHelper.getUpgradeStatus().
     */
    public static class UpgradeStatus {
        public enum Status {
            TRIAL_ACTIVE,
            TRIAL_EXPIRED,
            UPGRADE_AVAILABLE,
            NO_UPGRADE_AVAILABLE,
            NOT_UPGRADEABLE_APP
        }

        /**
         * This is the status a caller sees whenever getUpgradeStatus sets none.
         */
        public Status status = Status.NO_UPGRADE_AVAILABLE;
        public PurchaseOrderAsset firstPurchaseOrder;
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;
        public PurchaseOrderAsset highestNonTrialExpiresAtPurchaseOrder;
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;
        public String type;

        @Override
        public String toString() {
            // Serialises every field, so log output shows all recorded orders.
            return new Gson().toJson(this);
        }
    }

    /**
     * Add search item to the list of recent searches
     *
     * @param context is a context
     * @param savedSearch is an item to save in recent searches
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch savedSearch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            // This passes false so the stored list is loaded without ownership lookups before it
            // is rewritten.
            ArrayList<SavedSearch> recentSearches = getRecentSearches(context, false);

            // A search already in the list is neither added again nor moved to the front.
            if (!recentSearches.contains(savedSearch)) {
                // The list is capped at RECENT_SEARCHES_COUNT. At the cap the last entry, which is
                // the oldest, is dropped before the new one goes in at index 0.
                if (recentSearches.size() == RECENT_SEARCHES_COUNT) {
                    recentSearches.remove(RECENT_SEARCHES_COUNT - 1);
                }
                recentSearches.add(0, savedSearch);
            }

            // Recent searches are stored as JSON under a key per active user. With no active user
            // the key ends in 0.
            prefs.edit()
                    .putString(PREFS_RECENT_SEARCHES + getActiveUser(context), new Gson().toJson(recentSearches))
                    .apply();
        }
    }

    /**
     * Clears a list of recent searches
     *
     * @param context is a context
     */
    public static void clearRecentSearches(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null) {
            prefs.edit().remove(PREFS_RECENT_SEARCHES + getActiveUser(context)).apply();
        }
    }

    @NonNull
    public static UserQuizAsset createUserQuiz(@NonNull Context context, @NonNull String quizName,
            @NonNull int[] flashcards, boolean checked) {
        Debug.v();

        UserQuizAsset userQuiz = new UserQuizAsset();
        int id = createUserQuizId(context);
        userQuiz.setId(id);
        // The category id is always the same value as the quiz id.
        userQuiz.setCategoryId(id);
        userQuiz.setQuizName(quizName);
        userQuiz.setFlashcardIds(flashcards);
        userQuiz.setReviewAfterFinish(checked);

        // The quiz is saved before the checklist action is recorded.
        AssetHelper.saveState(context, userQuiz);

        ChecklistHelper.completedChecklistAction(context, "Create Custom Quiz");

        return userQuiz;
    }

    /**
     * Generates a new unique user quiz id.
     *
     * @param context is a context
     */
    public static int createUserQuizId(@NonNull Context context) {
        Debug.v();

        // Get the minimum _id of user quizzes.
        Cursor cursor = context.getContentResolver()
                .query(DatabaseContract.UserQuiz.buildUserQuizzesAllUri(),
                        new String[] {"MIN(_id)"},
                        null, null, null
                );

        // Quiz ids count down from Integer.MAX_VALUE, so each new quiz gets one less than the
        // lowest id in the table. For example, a minimum of 2147483640 gives 2147483639. With no
        // cursor or no row, the id stays Integer.MAX_VALUE.
        int minCategoryId = Integer.MAX_VALUE;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A zero minimum keeps the id at Integer.MAX_VALUE.
                if (cursor.getInt(0) != 0) {
                    minCategoryId = cursor.getInt(0)-1;
                }
            }

            cursor.close();
        }

        Debug.v("id: %d", minCategoryId);
        return minCategoryId;
    }

    public static void deleteUserQuiz(@NonNull Context context, int id) {
        Debug.v("id: %d", id);

        ContentValues values = new ContentValues();
        // The row is only flagged as deleted. It is not removed from the table.
        values.put("deleted", "1");

        context.getContentResolver().update(
                DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(id)),
                values,
                null,
                null
        );
    }

    /**
     * Disables upgrade screen display popup for current user.
     *
     * @param context is a context
     */
    public static void disableUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        if (prefs != null) {
            prefs.edit()
                    .putBoolean(String.format(Locale.getDefault(), PREFS_UPGRADE_POPUP_DISABLED_USER_X, getActiveUser(context)), true)
                    .apply();
        }
    }

    /**
     * Get current active user.
     *
     * @param context is a context
     *
     * @return current active user if found
     */
    public static int getActiveUser(Context context) {
        // Returns 0 when the context is null or preferences cannot be read.
        int activeUserId = 0;

        if (context != null) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                activeUserId = prefs.getInt(ACTIVE_USER, 0);
            }
        }

        return activeUserId;
    }

    /**
     * Get String representation of user's owned purchase orders.
     *
     * @param context is a context
     * @param userAsset is a user
     *
     * @return String representation of purchase orders
     */
    @NonNull
    public static String getOwnedPackagesString(@NonNull Context context, @NonNull UserAsset userAsset) {
        StringBuilder ownedPackagesString = new StringBuilder();

        ArrayList<PurchaseOrderAsset> ownedOrders = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                userAsset,
                null,
                false,
                false,
                false,
                false,
                false
        );
        Debug.v("Owned orders: %s", ownedOrders);

        for (PurchaseOrderAsset order: ownedOrders) {
            if (ownedPackagesString.length() > 0) {
                ownedPackagesString.append(", ");
            }
            String orderName = order.getName();
            if (orderName == null) {
                orderName = "";
            }
            // Each name is cut to its first two characters, and a null name becomes empty. For
            // example, "Premium" with id 12 is written as "Pr (12)". Entries are joined with ", ",
            // and the result is empty when the user owns no orders.
            if (orderName.length() > 2) {
                orderName = orderName.substring(0, 2);
            }
            ownedPackagesString.append(orderName);
            ownedPackagesString.append(" (");
            ownedPackagesString.append(order.getId());
            ownedPackagesString.append(")");
        }
        Debug.v(ownedPackagesString);

        return ownedPackagesString.toString();
    }

    /**
     * Get the list of recent searches
     *
     * @return a list of recent searches
     */
    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context, boolean updateOwnedProperty) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ArrayList<SavedSearch> recentSearches = new ArrayList<>();

        if (prefs != null) {
            // A missing key reads as "[]", which gives an empty list.
            String json = prefs.getString(PREFS_RECENT_SEARCHES + UserHelper.getActiveUser(context), "[]");
            recentSearches = new Gson().fromJson(json, new TypeToken<ArrayList<SavedSearch>>() {}.getType());

            if (updateOwnedProperty) {
                for (SavedSearch recentSearch : recentSearches) {
                    // A destination not listed here keeps whatever owned value was stored.
                    switch(recentSearch.assetDestination) {
                    case "flashcard":
                    case "term":
                        recentSearch.owned = PurchaseOrderHelper
                                .getInstance(context)
                                .isFlashcardIdPurchased(context, recentSearch.id);
                        break;

                    case "attachment":
                        recentSearch.owned = PurchaseOrderHelper
                                .getInstance(context)
                                .getPurchaseData().purchasedAttachmentsIds
                                .contains(recentSearch.id);
                        break;

                    // These destinations are matched on categoryId, while the others are matched
                    // on id.
                    case "topic_categories":
                    case "topics":
                    case "scenario":
                    case "quiz":
                        recentSearch.owned = PurchaseOrderHelper
                                .getInstance(context)
                                .getPurchaseData().purchasedCategoryIds
                                .contains(recentSearch.categoryId);
                        break;

                    case "topic":
                        recentSearch.owned = PurchaseOrderHelper
                                .getInstance(context)
                                .getPurchaseData().purchasedTopicIds
                                .contains(recentSearch.id);
                        break;
                    }
                }
            }
        }

        return recentSearches;
    }

    /**
     * Get SharedPreferences instance, or null if the preference manager throws.
     *
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        SharedPreferences preferences = null;
        // Any exception from the preference manager yields null, so every caller must check for
        // null before use.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        } catch (Exception ignored) {}
        return preferences;
    }

    /**
     * Determines and returns the user's upgrade status.
     *
     * @param context is a context
     * @param paramUser allows supplying an alternate user. Usually this parameter is NULL.
     *
     * @return user's upgrade status.
     */
    @VisibleForTesting
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context, @Nullable UserAsset paramUser) {
        Debug.v();

        UpgradeStatus data = new UpgradeStatus();
        // The time is read once, so every receipt in this pass is judged against the same instant.
        long time = System.currentTimeMillis();
        data.type = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();
        Debug.v("Type: %s", data.type);

        // Get all purchase orders the user owns regardless of its type.
        ArrayList<PurchaseOrderAsset> purchaseOrdersOwned = AssetHelper.loadPurchaseOrdersOwned(
                context.getContentResolver(),
                paramUser,
                null,
                true,
                true,
                false,
                false,
                false
        );
        Debug.v("Total owned orders: %d", purchaseOrdersOwned.size());

        // Go through each order and identify various POs for determining upgradeability.
        for (PurchaseOrderAsset purchaseOrder : purchaseOrdersOwned) {
            // Identify any info we need regardless of the type of POs returned.
            PurchaseReceiptAsset purchaseReceipt = purchaseOrder.getPurchaseReceipt();
            // An order without a receipt adds nothing to any of the recorded orders.
            if (purchaseReceipt != null) {
                // If trial mode, find the PO set to expire last.
                if (purchaseReceipt.isTrialMode()) {

                    // If the trial order's receipt is active, record the one with the latest expiration.
                    if (isPurchaseReceiptActive(purchaseReceipt, time)) {
                        PurchaseOrderAsset purchaseOrderHighestTrialActive = data.highestTrialActivePurchaseOrder;
                        // Among active trials the latest expiry wins. Here a zero expiry compares
                        // as the lowest value and does not win the way it does for non-trial
                        // orders.
                        if (purchaseOrderHighestTrialActive == null ||
                                purchaseOrderHighestTrialActive.getPurchaseReceipt().getExpiresAt() < purchaseReceipt.getExpiresAt()) {
                            // This will contain the highest time order, the last to expire.
                            data.highestTrialActivePurchaseOrder = purchaseOrder;
                        }
                    // If the trial order's receipt is inactive, record the one with the latest expiration.
                    } else {
                        PurchaseOrderAsset purchaseOrderLatestTrialExpired = data.latestTrialExpiredPurchaseOrder;
                        if (purchaseOrderLatestTrialExpired == null ||
                                purchaseReceipt.getExpiresAt() > purchaseOrderLatestTrialExpired.getPurchaseReceipt().getExpiresAt()) {
                            // This will contain the last expiring trial PO.
                            data.latestTrialExpiredPurchaseOrder = purchaseOrder;
                        }
                    }
                // If not trial mode, record either the active PO or the highest expiration date.
                } else {

                    // If active and not trial mode, record the purchase order.
                    if (isPurchaseReceiptActive(purchaseReceipt, time)) {
                        // No comparison is made here: the last active non-trial order in list
                        // order is kept.
                        data.highestNonTrialActivePurchaseOrder = purchaseOrder;
                    }

                    // We always want the highest PO order even if expired.
                    if (data.highestNonTrialExpiresAtPurchaseOrder == null ||
                            // Zero expiration means the order never expires.
                            purchaseReceipt.getExpiresAt() == 0 ||
                            purchaseReceipt.getExpiresAt() > data.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt().getExpiresAt()) {
                        data.highestNonTrialExpiresAtPurchaseOrder = purchaseOrder;
                    }
                }

                // Record the earliest purchased non-trial and non-free PO.
                if (!purchaseOrder.isFree() && !purchaseReceipt.isTrialMode()) {
                    // A recorded first order whose purchasedAt is 0 is treated as having no
                    // purchase date, so any later candidate replaces it.
                    long dataFirstPurchasedAt = Long.MAX_VALUE;
                    if (data.firstPurchaseOrder != null && data.firstPurchaseOrder.getPurchaseReceipt() != null) {
                        dataFirstPurchasedAt = data.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt();
                        if (dataFirstPurchasedAt == 0) {
                            dataFirstPurchasedAt = Long.MAX_VALUE;
                        }
                    }
                    // This will contain the first non-trial PO.
                    if (purchaseReceipt.getPurchasedAt() < dataFirstPurchasedAt) {
                        data.firstPurchaseOrder = purchaseOrder;
                    }
                }
            }
        }

        // Determine type of purchase order, and load all the available orders.
        ArrayList<PurchaseOrderAsset> purchaseOrdersAll = AssetHelper.loadAllPurchaseOrders(
                context.getContentResolver(),
                data.type
        );
        // The app counts as purchasable unless there are no orders at all or only one order and it
        // is free. For example, a single free order gives false, while a free order plus one paid
        // order gives true.
        boolean hasPurchasableOrders = !(
                purchaseOrdersAll.size() == 0 ||
                (purchaseOrdersAll.size() == 1 && purchaseOrdersAll.get(0).isFree())
        );

        // If we have no purchasable (not the free base product) orders, then this app is NOT_UPGRADEABLE.
        if (!hasPurchasableOrders) {
            // This returns before the type switch. The recorded orders stay filled in, but the
            // switch never runs.
            data.status = UpgradeStatus.Status.NOT_UPGRADEABLE_APP;
            Debug.v("upgradeStatus: %s", data);
            return data;
        }

        // This will be used for figuring out if there are upgrades (higher PO orders) available.
        PurchaseOrderAsset findHighestPurchaseOrderPackage = data.highestNonTrialActivePurchaseOrder;

        // Start analyzing POs based on type.
        switch (data.type) {
        // Tiered pricing upgrade check logic.
        case "Tiered Pricing":

            // Next let's check if there are upgrades (higher rank POs) available.
            boolean hasUpgradeOptions = false;
            // Without an active non-trial order, no upgrade lookup is made and the status stays
            // NO_UPGRADE_AVAILABLE.
            if (findHighestPurchaseOrderPackage != null) {
                hasUpgradeOptions =
                        AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(),
                                paramUser,
                                "Tiered Pricing",
                                findHighestPurchaseOrderPackage,
                                false,
                                false
                        ).size() > 0;
            }

            // If there are higher ranking packages not already owned, then we're upgradeable.
            if (hasUpgradeOptions) {
                // If there's an active trial, then the status is TRIAL_ACTIVE.
                if (data.highestTrialActivePurchaseOrder != null) {
                    data.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                // If there's an expired trial and the user is free, then the status is TRIAL_EXPIRED.
                } else if (data.latestTrialExpiredPurchaseOrder != null) {
                    // An expired trial gives TRIAL_EXPIRED only when the active non-trial order is
                    // the free one. Otherwise the user is offered an upgrade.
                    if (data.highestNonTrialActivePurchaseOrder != null && data.highestNonTrialActivePurchaseOrder.isFree()) {
                        data.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                    } else {
                        data.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                    }
                // Otherwise an upgrade is available.
                } else {
                    data.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                }
            }

            break;

        // Package upgrade check logic.
        case "Subscription":

            // Free user.
            if (data.highestNonTrialActivePurchaseOrder != null && data.highestNonTrialActivePurchaseOrder.isFree()) {

                // If there's an active trial, then the status is TRIAL_ACTIVE.
                if (data.highestTrialActivePurchaseOrder != null) {
                    data.status = UpgradeStatus.Status.TRIAL_ACTIVE;
                // If there's an expired trial, then the status is TRIAL_EXPIRED.
                } else if (data.latestTrialExpiredPurchaseOrder != null) {
                    data.status = UpgradeStatus.Status.TRIAL_EXPIRED;
                // Must be a free user with no trial.
                } else {
                    data.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
                }
            }

            break;
        }

        Debug.v("upgradeStatus: %s, data: %s", data.status, data);

        return data;
    }

    /**
     * Checks to see if this user was shown upgrade screen popup.
     *
     * @param context is a context
     *
     * @return true if shown, false otherwise
     */
    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        return prefs != null && prefs.getBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), false);
    }

    /**
     * Determines if the current user is paying.
     *
     * @param context is a context
     *
     * @return true if paying user, false otherwise.
     */
    public static boolean isPaidUser(@NonNull Context context) {
        Debug.v();

        boolean userPays = false;

        // Look for a paid, non-trial purchased order.
        ArrayList<PurchaseOrderAsset> purchasedOrderAssets = PurchaseOrderHelper
                .getInstance(context)
                .getPurchaseData()
                .purchasedOrderAssets;
        for (PurchaseOrderAsset purchaseOrderAsset : purchasedOrderAssets) {
            // A paid user needs a non-free order whose receipt exists and is not a trial. The
            // first match ends the loop.
            if (!purchaseOrderAsset.isFree() &&
                    purchaseOrderAsset.getPurchaseReceipt() != null &&
                    !purchaseOrderAsset.getPurchaseReceipt().isTrialMode()) {
                userPays = true;
                break;
            }
        }

        return userPays;
    }

    /**
     * Determines whether the receipt passed in is active, based on expiration and purchase dates.
     *
     * @param receipt is a purchase order receipt.
     * @param time is time to compare with (usually current time)
     *
     * @return true if active, false otherwise.
     */
    public static boolean isPurchaseReceiptActive(@NonNull PurchaseReceiptAsset receipt, long time) {
        Debug.v("time: %d, receipt: %s", time, receipt);

        // The start time must be strictly before the given time, and a nonzero expiry strictly
        // after it. For example, with startsAt 1000 and expiresAt 2000, time 2000 counts as
        // inactive. An expiresAt of 0 means the receipt never expires.
        return receipt.getStartsAt() < time &&
                (receipt.getExpiresAt() > time || receipt.getExpiresAt() == 0); // Never expires.
    }

    /**
     * Determines if the current user is subscriber.
     *
     * @param context is a context
     *
     * @return true if subscriber user, false otherwise.
     */
    public static boolean isSubscriptionUser(@NonNull Context context) {
        Debug.v();

        String userType = null;

        // Determine upgrade data for use below.
        UserHelper.UpgradeStatus upgradeStatus = getUpgradeStatus(context);

        // If user is in trial, the trial package type should prevail.
        if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            Debug.v("User is in trial");
            userType = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseOrderTypeName();

            // Not in trial. If user is premium, use premium package type.
        } else {
            if (upgradeStatus.highestNonTrialActivePurchaseOrder != null &&
                    !upgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
                Debug.v("User is premium or subscribed");
                userType = upgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();

                // Free user. We'll use the product type/package type to determine upgrade
                // details since user has no purchase orders.
            } else {
                Debug.v("User is free");
                userType = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();
            }
        }

        Debug.v("userType: %s", userType);

        // The match ignores case, and a null type gives false.
        return "Subscription".equalsIgnoreCase(userType);
    }

    /**
     * Checks to see if upgrade screen display popup is disabled for current user.
     *
     * @param context is a context
     *
     * @return true if disabled, false otherwise
     */
    public static boolean isUpgradeScreenPopupDisabled(@NonNull Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        return prefs != null && prefs.getBoolean(
                String.format(Locale.getDefault(), PREFS_UPGRADE_POPUP_DISABLED_USER_X, getActiveUser(context)),
                false
        );
    }

    /**
     * Set active user flag.
     *
     * @param context is a context
     * @param id is user id
     */
    @SuppressLint("ApplySharedPref")
    public static void setActiveUser(Context context, int id) {
        Debug.v("userId: %d", id);
        if (context != null) {
            SharedPreferences prefs = getSharedPreferences(context);

            if (prefs != null) {
                // commit writes synchronously and returns only after the write, unlike the apply
                // calls elsewhere in this class. The SuppressLint annotation silences the lint
                // warning for it.
                prefs.edit().putInt(ACTIVE_USER, id).commit();
            }
        }
    }

    /**
     * Sets that user was shown upgrade screen popup.
     */
    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        SharedPreferences prefs = getSharedPreferences(context);

        if (prefs != null) {
            prefs.edit().putBoolean(PREFS_UPGRADE_POPUP_VIEWED_ + getActiveUser(context), true).apply();
        }
    }

    /**
     * Calls getUpgradeStatus to return 'current user' data.
     *
     * @param context is a context
     *
     * @return upgradeStatus data.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        // Passing null asks getUpgradeStatus for the current user rather than a supplied one.
        return getUpgradeStatus(context, null);
    }
}
