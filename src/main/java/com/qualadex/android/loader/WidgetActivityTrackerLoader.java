/*
 * Loads, off the main thread, everything an activity-tracker dashboard widget needs and returns it
 * as one Data object. The widget's JSON config is parsed into a WidgetActivityTrackerConfig, or a
 * default one if parsing fails. The config is then filled with assets referenced by id (background
 * attachment, purchase order, quick-start navigation item) and a computed rateLimitVisible flag.
 * The questions-answered counts are loaded alongside it. A new Data is built on every load, and a
 * load is forced on every start.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.WidgetActivityTrackerConfig;

import java.util.HashMap;

public class WidgetActivityTrackerLoader extends AsyncTaskLoader<WidgetActivityTrackerLoader.Data> {

    private final DashboardWidgetAsset mDashboardWidgetAsset;

    public WidgetActivityTrackerLoader(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        super(context);
        Debug.v();
        mDashboardWidgetAsset = dashboardWidgetAsset;
    }

    /**
     * Visible unless the active user's upgrade status is NO_UPGRADE_AVAILABLE; every other status,
     * including ones meaning the app cannot be upgraded, returns true.
     */
    private boolean displayWidgetForSubscriptionUser(@NonNull Context context) {
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        boolean displayWidget =
                !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(upgradeStatus.status);
        Debug.v("displayWidgetForSubscriptionUser: %b", displayWidget);
        return displayWidget;
    }

    /**
     * Forces a load on every start because no earlier result is cached here, so each start re-runs
     * the whole background load.
     */
    @Override
    protected void onStartLoading() {
        Debug.v();
        forceLoad();
    }

    @NonNull
    @Override
    public WidgetActivityTrackerLoader.Data loadInBackground() {
        Debug.v();
        Context context = getContext();
        Data data = new Data();

        // A parse failure is only logged; the null check below then substitutes a default config
        // so every later step can dereference it.
        try {
            data.widgetActivityTrackerConfig = AssetFactory.createAssetFromResponse(WidgetActivityTrackerConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w(e);
        }

        if (data.widgetActivityTrackerConfig == null) {
            data.widgetActivityTrackerConfig = new WidgetActivityTrackerConfig();
        }

        // An id of zero or less means nothing is configured; the matching asset field is left
        // unset and is not loaded.
        if (data.widgetActivityTrackerConfig.rate_limit_background_attachment_id > 0) {
            data.widgetActivityTrackerConfig.rateLimitBackgroundAttachmentAsset = AssetHelper.loadAttachment(context, data.widgetActivityTrackerConfig.rate_limit_background_attachment_id);
        }
        if (data.widgetActivityTrackerConfig.rate_limit_purchase_order_id > 0) {
            data.widgetActivityTrackerConfig.rateLimitPurchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), data.widgetActivityTrackerConfig.rate_limit_purchase_order_id);
        }
        // With a purchase order and its catalog page, the rate limit shows while the catalog is
        // not purchased at the current time; if either is missing, the upgrade status decides
        // instead.
        PurchaseOrderAsset rateLimitPurchaseOrderAsset = data.widgetActivityTrackerConfig.rateLimitPurchaseOrderAsset;
        if (rateLimitPurchaseOrderAsset != null) {
            CatalogPageAsset catalogPageAsset = CatalogHelper.getCatalogPageForAssetTypePurchaseOrder(context, rateLimitPurchaseOrderAsset, UserHelper.getActiveUser(context));
            Debug.v("catalogPageAsset: %s", catalogPageAsset);
            if (catalogPageAsset != null) {
                data.widgetActivityTrackerConfig.rateLimitVisible = !CatalogHelper.isCatalogPurchased(catalogPageAsset, System.currentTimeMillis());
            } else {
                data.widgetActivityTrackerConfig.rateLimitVisible = displayWidgetForSubscriptionUser(context);
            }
        } else {
            data.widgetActivityTrackerConfig.rateLimitVisible = displayWidgetForSubscriptionUser(context);
        }

        // The numeric id is turned into a string because loadNavigationItem takes string ids.
        if (data.widgetActivityTrackerConfig.today_quick_start_nav_item_id > 0) {
            data.widgetActivityTrackerConfig.quickStartNavItem = AssetHelper.loadNavigationItem(context, String.valueOf(data.widgetActivityTrackerConfig.today_quick_start_nav_item_id));
        }

        // Counts are loaded no matter what the config held; the second argument is passed as null.
        data.questionsAnsweredCounts = AssetHelper.loadQuestionsAnsweredCounts(context.getContentResolver(), null);

        Debug.v("widgetActivityTrackerConfig: %s", data.widgetActivityTrackerConfig);
        Debug.v("questionsAnsweredCounts: %s", data.questionsAnsweredCounts);

        return data;
    }

    /**
     * Result holder passed to the loader's callbacks: the enriched config plus the answered-count
     * map keyed by string.
     */
    public static class Data {
        public WidgetActivityTrackerConfig widgetActivityTrackerConfig;
        public HashMap<String, Integer> questionsAnsweredCounts;
    }
}
