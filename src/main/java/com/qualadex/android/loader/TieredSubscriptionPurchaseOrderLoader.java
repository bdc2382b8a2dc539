/*
 * Loads, on a background thread, the purchase orders used for tiered subscriptions. Nothing is
 * cached, so every start triggers a fresh query.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class TieredSubscriptionPurchaseOrderLoader extends AsyncTaskLoader<ArrayList<PurchaseOrderAsset>> {

	public TieredSubscriptionPurchaseOrderLoader(@NonNull Context context) {
		super(context);
		Debug.v();
	}

	@Override
	protected void onStartLoading() {
		Debug.v();
		// Reloads on each start, with no check for an earlier result.
		forceLoad();
	}

	@Override
	public ArrayList<PurchaseOrderAsset> loadInBackground() {
		Debug.v();
		ArrayList<PurchaseOrderAsset> assets = AssetHelper.loadPurchaseOrdersForTieredSubscription(getContext());
		Debug.v("size: %d", assets.size());
		return assets;
	}
}
