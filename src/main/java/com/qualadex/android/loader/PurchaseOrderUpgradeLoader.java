package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

/**
 * Returns an ArrayList of {@link PurchaseOrderAsset}.
 */
public class PurchaseOrderUpgradeLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

    // The type of purchase orders to load.
    private String mType;

    // Cached data.
    private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

    /**
     * Only "Tiered Pricing" and "Subscription" load anything. Any other type yields an empty list.
     */
    public PurchaseOrderUpgradeLoader(@NonNull Context context, @NonNull String classificationType) {
        super(context);
        Debug.v("type: %s", classificationType);

        // Set variables.
        this.mType = classificationType;
    }

    /**
     * Cached results are not delivered again from here, so a refresh must come from forceLoad
     * elsewhere.
     */
    @Override
    protected void onStartLoading() {
        Debug.v();

        // If we have no cached data, load it now.
        if (mPurchaseOrderAssets == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<PurchaseOrderAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();

        // Initialize data.
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        // Load the purchase orders for the type.
        switch (mType) {
            case "Tiered Pricing":
                // Tiered pricing uses the upgrade-screen query, while subscriptions load every
                // order of that type.
                purchaseOrderAssets = AssetHelper.loadPurchaseOrdersUpgradeScreen(context.getContentResolver(), "Tiered Pricing");
                break;
            case "Subscription":
                purchaseOrderAssets = AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), "Subscription");
                break;
        }

        // Return the data.
        Debug.v("size: %d", purchaseOrderAssets.size());
        mPurchaseOrderAssets = purchaseOrderAssets;
        return purchaseOrderAssets;
    }
}
