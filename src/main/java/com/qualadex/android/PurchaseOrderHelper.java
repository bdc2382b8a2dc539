/*
 * Builds and caches a snapshot of the active user's purchase state: owned orders with active
 * receipts, orders still offered for sale, and sets of owned or offered category, attachment,
 * topic, flashcard, module, dashboard and feature ids. The helper is a single shared instance
 * holding one static Data that getPurchaseData builds lazily and recreate discards. A
 * ContentObserver on the purchase receipts URI calls recreate, so the next read rebuilds.
 * sortCategoryInfos and isFlashcardIdPurchased answer UI questions from that snapshot, the latter
 * also consulting RateLimitHelper.
 */
package com.qualadex.android;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

public class PurchaseOrderHelper {

    private final Context mContext;
    /**
     * Shared by every caller; null means stale, and the next getPurchaseData call rebuilds it.
     */
    private static Data sData;
    private static PurchaseOrderHelper sInstance;

    /**
     * Public mutable snapshot taken when constructed; later database changes are not reflected in
     * an existing instance.
     */
    public static class Data {
        public int purchaseOrderTypeId;
        public String purchaseOrderTypeName;
        public CatalogAsset catalogAsset;
        public HashSet<Integer> availableAttachmentsIds;
        public HashSet<Integer> purchasedAttachmentsIds;
        public HashSet<Integer> availableCategoryIds;
        public HashSet<Integer> purchasedCategoryIds;
        public HashSet<Integer> ownedFreeCategoryIds;
        public HashSet<Integer> ownedPurchasedCategoryIds;
        public HashSet<Integer> purchasedNavigationItemIds;
        public HashSet<Integer> purchasedTopicIds;
        public HashSet<Integer> ownedFreeFlashcardIds;
        public HashSet<Integer> ownedPurchasedFlashcardIds;
        public HashSet<Integer> purchasedLearningModuleIds;
        public HashSet<Integer> purchasedDashboardsIds;
        /**
         * Holds the id of every owned order whatever its receipt state, unlike
         * purchasedOrderAssets, which keeps only orders with an active receipt.
         */
        public HashSet<Integer> activeAndExpiredPurchasedOrderIds;
        public HashSet<String> purchasedFeatures;
        public ArrayList<PurchaseOrderAsset> availableOrderAssets;
        public ArrayList<PurchaseOrderAsset> purchasedOrderAssets;
        public ArrayList<PurchaseOrderAsset> catalogPurchaseOrderAssets;

        private Data(@NonNull Context context) {
            Debug.v();

            purchaseOrderTypeId = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeId();
            purchaseOrderTypeName = com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName();

            Debug.v("purchaseOrderTypeId: %d, purchaseOrderTypeName: %s", purchaseOrderTypeId, purchaseOrderTypeName);

            purchasedOrderAssets = new ArrayList<>();
            activeAndExpiredPurchasedOrderIds = new HashSet<>();
            // One timestamp is read up front so every receipt is judged against the same instant.
            long currentTimestamp = System.currentTimeMillis();
            for (PurchaseOrderAsset owned : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), null, true, true, false, false, false)) {
                if (owned.getPurchaseReceipt() != null && UserHelper.isPurchaseReceiptActive(owned.getPurchaseReceipt(), currentTimestamp)) {
                    purchasedOrderAssets.add(owned);
                }
                // Added even when the receipt is missing or inactive.
                activeAndExpiredPurchasedOrderIds.add(owned.getId());
            }

            availableOrderAssets = new ArrayList<>();
            // The match is exact and case-sensitive; any other type name adds nothing here,
            // leaving only the catalog orders added below.
            switch (purchaseOrderTypeName) {
                case "Tiered Pricing":
                    Debug.v("Load all tired owned orders");
                    ArrayList<PurchaseOrderAsset> ownedTieredPurchaseOrderAssets
                            = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), purchaseOrderTypeName, false, false, false, false, false);
                    int size = ownedTieredPurchaseOrderAssets.size();
                    Debug.v("Owned Tiers orders: %d", size);
                    // With no owned tier nothing is offered; otherwise the last owned tier in the
                    // returned list is passed as the reference for the available query.
                    if (size != 0) {
                        ArrayList<PurchaseOrderAsset> loadedTieredPurchaseOrderAssets
                                = AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(), null, purchaseOrderTypeName,
                                ownedTieredPurchaseOrderAssets.get(size - 1), true, true);
                        availableOrderAssets.addAll(loadedTieredPurchaseOrderAssets);
                    }
                    break;
                case "Subscription":
                    Debug.v("Load all subscription owned orders");
                    ArrayList<PurchaseOrderAsset> ownedSubscriptionPurchaseOrderAssets
                            = AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), purchaseOrderTypeName, false, false, false, false, false);
                    Debug.v("Owned Subscription orders: %d", ownedSubscriptionPurchaseOrderAssets.size());
                    // Subscriptions are offered only while the user owns none, and each is
                    // relabelled with the localized subscription string.
                    if (ownedSubscriptionPurchaseOrderAssets.size() == 0) {
                        ArrayList<PurchaseOrderAsset> subscriptionPurchaseOrderAssets
                                = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription", true, true);
                        Debug.v("Subscription orders all: %d", subscriptionPurchaseOrderAssets.size());
                        for (PurchaseOrderAsset subscriptionPurchaseOrderAsset : subscriptionPurchaseOrderAssets) {
                            subscriptionPurchaseOrderAsset.setName(context.getString(R.string.subscription));
                        }
                        availableOrderAssets.addAll(subscriptionPurchaseOrderAssets);
                    }
                    break;
            }

            catalogPurchaseOrderAssets = new ArrayList<>();
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            Debug.v("userAsset: %s", userAsset);
            // Catalog orders are offered only when the active user loads and has catalog pricing
            // enabled; otherwise catalogAsset stays null and catalogPurchaseOrderAssets stays
            // empty.
            if (userAsset != null && userAsset.getCatalogPricingEnabled()) {
                catalogAsset = AssetHelper.loadCatalog(context);
                if (catalogAsset != null) {
                    catalogPurchaseOrderAssets = AssetHelper.loadCatalogPurchaseOrders(context, catalogAsset.getId());
                    availableOrderAssets.addAll(catalogPurchaseOrderAssets);
                }
            }

            Debug.v("catalogAsset: %s", catalogAsset);

            purchasedNavigationItemIds = AssetHelper.loadPurchaseOrderNavigationItemsOwned(context.getContentResolver(), null);
            purchasedAttachmentsIds = AssetHelper.loadPurchaseOrderAttachmentsOwned(context.getContentResolver(), null);
            availableAttachmentsIds = new HashSet<>();
            // The union covers every available order, catalog orders included.
            for (PurchaseOrderAsset availableOrderAsset : availableOrderAssets) {
                availableAttachmentsIds.addAll(Ints.asList(availableOrderAsset.getAttachmentIds()));
            }
            purchasedCategoryIds = new HashSet<>();
            availableCategoryIds = new HashSet<>();
            ownedFreeCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(context.getContentResolver(), true, null);
            ownedPurchasedCategoryIds = AssetHelper.loadPurchaseOrderCategoriesOwned(context.getContentResolver(), false, null);
            for (PurchaseOrderAsset availableOrderAsset : availableOrderAssets) {
                availableCategoryIds.addAll(Ints.asList(availableOrderAsset.getCategoryIds()));
            }

            // The order of these steps matters: free categories go in first, the rate-limit step
            // may then add or strip flashcard categories, and paid categories go in last so that
            // step can never remove them. Example: category 5 is free and a flashcard category and
            // no credits remain, so it is removed; if 5 is also in ownedPurchasedCategoryIds, it
            // returns at the last step.
            purchasedCategoryIds.addAll(ownedFreeCategoryIds);

            if (RateLimitHelper.getInstance(context).isRateLimitEnabled()) {
                HashSet<Integer> flashcardCategoryIds = AssetHelper.loadFlashcardCategoryIds(context);
                if (RateLimitHelper.getInstance(context).hasRemainingCredits()) {
                    purchasedCategoryIds.addAll(flashcardCategoryIds);
                } else {
                    purchasedCategoryIds.removeAll(flashcardCategoryIds);
                }
            }

            purchasedCategoryIds.addAll(ownedPurchasedCategoryIds);
            purchasedTopicIds = AssetHelper.loadPurchaseOrderTopicsOwned(context.getContentResolver(), null);
            purchasedFeatures = AssetHelper.loadPurchaseOrderFeaturesOwned(context.getContentResolver(), null);
            ownedFreeFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(context.getContentResolver(), true, null);
            ownedPurchasedFlashcardIds = AssetHelper.loadPurchaseOrderFlashcardsOwned(context.getContentResolver(), false, null);
            purchasedLearningModuleIds = AssetHelper.loadPurchaseOrderLearningModulesOwned(context.getContentResolver(), null);
            purchasedDashboardsIds = AssetHelper.loadPurchaseOrderAppDashboardsOwned(context.getContentResolver(), null);
        }
    }

    private PurchaseOrderHelper(@NonNull Context context) {
        Debug.v();
        mContext = context;

        // The no-argument Handler binds to the current thread's Looper, which is why getInstance
        // prepares one first.
        final ContentObserver contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("Data changed (selfChange: %b, uri: %s)", selfChange, uri);
                // Only clears the cache; the rebuild happens on the next getPurchaseData call.
                recreate();
            }
        };

        // The false flag leaves out notifications sent only for URIs beneath the receipts URI.
        context.getContentResolver().registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, contentObserver);
    }

    /**
     * Synchronized so only one instance is created; the application context is stored so a
     * short-lived Activity is not retained by the singleton.
     */
    public static synchronized PurchaseOrderHelper getInstance(@NonNull Context context) {
        if (sInstance == null) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            sInstance = new PurchaseOrderHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * Rewrites categoryInfos in place: purchased entries first, then available entries that have a
     * matching order; all others are dropped. Example: purchased {3}, available {1}, list [A(1),
     * B(2), C(3)] becomes [C, A], and B is removed.
     */
    public static void sortCategoryInfos(@NonNull ArrayList<CategoryInfo> categoryInfos, @NonNull Data data, boolean processParent, boolean combineResources) {
        Debug.v();

        ArrayList<CategoryInfo> categoryPurchased = new ArrayList<>();
        ArrayList<CategoryInfo> categoryAvailable = new ArrayList<>();

        for (CategoryInfo categoryInfo : categoryInfos) {
            Debug.v("categoryInfo: %s", categoryInfo);

            // Skipped parent entries are also absent from the rebuilt list.
            if (!processParent && categoryInfo instanceof ParentCategoryInfo) {
                continue;
            }

            // The purchased check wins, so an id in both sets is never given a purchase order.
            if (data.purchasedCategoryIds.contains(categoryInfo.getId())) {
                categoryInfo.setPurchased(true);
                categoryPurchased.add(categoryInfo);
            } else if (data.availableCategoryIds.contains(categoryInfo.getId())) {
                categoryAvailableSearch: {
                    // The first available order whose category ids include this id is attached;
                    // later orders are not considered.
                    for (PurchaseOrderAsset availablePurchaseOrder : data.availableOrderAssets) {
                        if (ArrayUtils.contains(availablePurchaseOrder.getCategoryIds(), categoryInfo.getId())) {
                            categoryAvailable.add(categoryInfo);
                            categoryInfo.setPurchaseOrder(availablePurchaseOrder);
                            break categoryAvailableSearch;
                        }
                    }
                }
            }

            // Recursing with false, false reorders each subcategory list, dropping unmatched
            // subcategories and parent entries; the other branch keeps the list intact and only
            // sets the purchased flag.
            if (combineResources) {
                sortCategoryInfos(categoryInfo.subcategoryInfos, data, false, false);
            } else {
                for (CategoryInfo subcategoryInfo : categoryInfo.subcategoryInfos) {
                    // Only the purchased check has an effect; available-only subcategories are
                    // left unchanged.
                    if (data.purchasedCategoryIds.contains(subcategoryInfo.getId()) || data.availableCategoryIds.contains(subcategoryInfo.getId())) {
                        if (data.purchasedCategoryIds.contains(subcategoryInfo.getId())) {
                            subcategoryInfo.setPurchased(true);
                        }
                    }
                }
            }
        }

        // The input list is replaced only after the loop, so iteration above is never disturbed.
        categoryInfos.clear();

        categoryInfos.addAll(categoryPurchased);
        categoryInfos.addAll(categoryAvailable);
    }

    /**
     * The first call after creation or recreate runs every query on the calling thread.
     */
    public synchronized Data getPurchaseData() {
        Debug.v();

        if (sData == null) {
            sData = new Data(mContext);
        }
        return sData;
    }

    /**
     * With rate limiting on and credits left, every id counts as purchased; with no credits, only
     * paid flashcards count; with rate limiting off, free or paid ownership counts.
     */
    public boolean isFlashcardIdPurchased(@NonNull Context context, int id) {

        boolean isFlashcardPurchased = true;

        if (RateLimitHelper.getInstance(context).isRateLimitEnabled()) {
            if (RateLimitHelper.getInstance(context).hasRemainingCredits()) {
                return true;
            } else {
                isFlashcardPurchased = getPurchaseData().ownedPurchasedFlashcardIds.contains(id);
            }
        } else {

            if (!getPurchaseData().ownedFreeFlashcardIds.contains(id) && !getPurchaseData().ownedPurchasedFlashcardIds.contains(id)) {
                isFlashcardPurchased = false;
            }

        }
        return isFlashcardPurchased;
    }


    /**
     * Objects already returned by getPurchaseData keep their old values.
     */
    public void recreate() {
        Debug.v();
        sData = null;
    }

    /**
     * Rebuilds immediately on the calling thread instead of waiting for the next read.
     */
    public void recreateNow() {
        Debug.v();
        recreate();
        getPurchaseData();
    }

}
