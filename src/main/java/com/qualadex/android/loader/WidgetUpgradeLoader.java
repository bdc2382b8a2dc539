/*
 * Decides, in the background, whether a dashboard upgrade banner should show, and gathers its
 * text, purchase order and icon URL. The widget's JSON config supplies the texts, an optional
 * purchase order id and an optional icon attachment id. If the purchase order leads to a catalog
 * page, that catalog's purchase state decides the banner, except for base-subscription users.
 * Every other path, including base-subscription users, falls back to the user's upgrade status.
 * The icon is loaded only when the banner will show.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetUpgradeConfig;

public class WidgetUpgradeLoader extends AsyncTaskLoader<WidgetUpgradeLoader.BuyWidgetData> {

    /**
     * displayBanner stays false unless a config and an active user are both found; the nullable
     * fields stay null when their source is missing.
     */
    public static class BuyWidgetData {
        public boolean displayBanner;
        @Nullable
        public PurchaseOrderAsset purchaseOrderAsset;
        @Nullable
        public String iconUrl;
        @Nullable
        public String title;
        @Nullable
        public String description;
        @Nullable
        public String buttonText;

        @Override
        @NonNull
        public String toString() {
            return "BuyWidgetData{" +
                    "displayBanner=" + displayBanner +
                    ", purchaseOrderAsset=" + purchaseOrderAsset +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", description='" + description + '\'' +
                    ", buttonText='" + buttonText + '\'' +
                    '}';
        }
    }

    private final DashboardWidgetAsset mDashboardWidgetAsset;

    public WidgetUpgradeLoader(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        super(context);
        Debug.v();
        mDashboardWidgetAsset = dashboardWidgetAsset;
    }

    /**
     * A user whose classification id equals the base-subscription product var goes through the
     * upgrade-status rule, not the catalog's receipt.
     */
    private boolean displayBannerForCatalog(@NonNull Context context, @NonNull UserAsset userAsset,
                                            @NonNull CatalogPageAsset catalogPageAsset) {
        Debug.v();
        boolean displayBanner;
        String baseSubscriptionClassificationId = context.getString(R.string.tiered_subscription_classification_id);
        // The product var falls back to 0 when it is not set, and a value of 0 or less disables
        // the base-subscription branch.
        int baseSubscriptionCatalogPageId = AssetHelper.loadProductVar(context, baseSubscriptionClassificationId, 0);
        if (baseSubscriptionCatalogPageId > 0 && userAsset.getClassificationId() == baseSubscriptionCatalogPageId) {
            displayBanner = displayBannerForBaseSubscription(context);
        } else {
            // Display banner if catalog has not been purchased or has expired
            displayBanner = catalogPageAsset.getPurchaseReceiptExpiresAtPaid() == null ||
                    (catalogPageAsset.getPurchaseReceiptExpiresAtPaid() != 0 &&
                    catalogPageAsset.getPurchaseReceiptExpiresAtPaid() <= System.currentTimeMillis());
        }

        return displayBanner;
    }

    /**
     * Shows the banner unless the upgrade status is NO_UPGRADE_AVAILABLE or NOT_UPGRADEABLE_APP.
     */
    private boolean displayBannerForBaseSubscription(@NonNull Context context) {
        Debug.v();
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        UserHelper.UpgradeStatus.Status status = upgradeStatus.status;
        Debug.v("status: %s", status);
        return !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(status) &&
                !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(status);
    }

    /**
     * Loads on every start, so the banner decision is recomputed each time the loader starts.
     */
    @Override
    protected void onStartLoading() {
        Debug.v();
        forceLoad();
    }

    @NonNull
    @Override
    public WidgetUpgradeLoader.BuyWidgetData loadInBackground() {
        Debug.v();
        BuyWidgetData buyWidgetData = new BuyWidgetData();
        Context context = getContext();
        WidgetUpgradeConfig widgetUpgradeConfig = null;

        // A parse failure is only logged and leaves the config null, which yields a BuyWidgetData
        // with no text and displayBanner false.
        try {
            widgetUpgradeConfig = AssetFactory.createAssetFromResponse(WidgetUpgradeConfig.class, mDashboardWidgetAsset.getConfig());
        } catch (Exception e) {
            Debug.w(e);
        }
        Debug.v("widgetUpgradeConfig: %s", widgetUpgradeConfig);
        if (widgetUpgradeConfig != null) {
            buyWidgetData.title = widgetUpgradeConfig.title;
            buyWidgetData.description = widgetUpgradeConfig.description;
            buyWidgetData.buttonText = widgetUpgradeConfig.button_text;
            // Texts are copied before the user check, so they are set even when no active user is
            // found and the banner stays hidden.
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                // The catalog-based rule is used only when the purchase order id is positive and
                // both the order and its catalog page load; each missing link falls back to
                // displayBannerForBaseSubscription.
                if (widgetUpgradeConfig.purchase_order_id > 0) {
                    buyWidgetData.purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(),
                            widgetUpgradeConfig.purchase_order_id);
                    Debug.v("purchaseOrderAsset: %s", buyWidgetData.purchaseOrderAsset);
                    if (buyWidgetData.purchaseOrderAsset != null) {
                        CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(context,
                                buyWidgetData.purchaseOrderAsset.getId(), userAsset.getId());
                        Debug.v("catalogPageAsset: %s", catalogPageAsset);
                        if (catalogPageAsset != null) {
                            buyWidgetData.displayBanner = displayBannerForCatalog(context, userAsset, catalogPageAsset);
                        } else {
                            buyWidgetData.displayBanner = displayBannerForBaseSubscription(context);
                        }
                    } else {
                        buyWidgetData.displayBanner = displayBannerForBaseSubscription(context);
                    }
                } else {
                    buyWidgetData.displayBanner = displayBannerForBaseSubscription(context);
                }
            }
            // The icon is looked up only for a banner that will show and a positive attachment id;
            // a missing attachment leaves iconUrl null.
            if (buyWidgetData.displayBanner && widgetUpgradeConfig.icon_attachment_id > 0) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(context, widgetUpgradeConfig.icon_attachment_id);
                Debug.v("attachmentAsset: %s", attachmentAsset);
                if (attachmentAsset != null) {
                    buyWidgetData.iconUrl = attachmentAsset.getSmallPreservedRatioUrl();
                }
            }
        }

        Debug.v("buyWidgetData: %s", buyWidgetData);

        return buyWidgetData;
    }
}
