/*
 * Hosts the upgrade screens. Purchase choices made in catalog pricing fragments are routed to
 * whichever BaseUpgradeFragment sits in the container. onCreate registers an attach listener so
 * that each CatalogPricingFragment attached afterwards reports its selections back here. Back
 * navigation can be blocked while a forced trial is on.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.BaseUpgradeFragment;
import com.qualadex.android.fragment.CatalogPricingFragment;
import com.qualadex.android.fragment.SubscriptionPreferredFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;

public class UpgradeActivity extends ViewActivity implements CatalogPricingFragment.AddOnItemsFragment.OnPurchaseSelectedListener {

    @Override
    public void onBackPressed() {
        Debug.v();

        final boolean forcedTrial = ApptimizeHelper.getForcedTrial(mContext);
        Debug.v("forcedTrial: %b", forcedTrial);

        // Back is swallowed only when all of these hold: the forced-trial flag is set, a
        // SubscriptionPreferredFragment is found under its class-name tag, the active user loads,
        // and that user has at most one purchase receipt. In every other case the normal back
        // behaviour runs.
        if (forcedTrial) {
            SubscriptionPreferredFragment subscriptionPreferredFragment = (SubscriptionPreferredFragment) mFragmentManager.findFragmentByTag(
                SubscriptionPreferredFragment.class.getSimpleName());
            Debug.v("subscriptionPreferredFragment: %s", subscriptionPreferredFragment);

            if (null != subscriptionPreferredFragment) {
                final UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                if (null != userAsset) {
                    final ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = AssetHelper
                        .loadPurchaseReceipts(mContext.getContentResolver(), userAsset, false);
                    Debug.v("purchaseReceiptAssets size: %d, receipts: %s", purchaseReceiptAssets.size(), purchaseReceiptAssets);

                    if (purchaseReceiptAssets.size() <= 1) {
                        // block back navigation
                        return;
                    }
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener only sees fragments attached after it is registered, so it is set up here
        // during creation.
        mFragmentManager.addFragmentOnAttachListener(
            (fragmentManager, fragment) -> {
                Debug.v("fragment: %s", fragment);

                if (fragment instanceof CatalogPricingFragment) {
                    ((CatalogPricingFragment) fragment).setOnPurchaseSelectedListener(this);
                }
            }
        );
    }

    @Override
    public int getContentView() {
        return R.layout.activity_upgrade;
    }

    @Override
    public void onPurchaseSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        // Whatever fragment is in R.id.container is cast to BaseUpgradeFragment. If no fragment is
        // there, the selection is ignored.
        BaseUpgradeFragment upgradeFragment = (BaseUpgradeFragment) mFragmentManager.findFragmentById(R.id.container);
        if (upgradeFragment != null) {
            upgradeFragment.onBuyButtonClick(purchaseOrderAsset);
        }
    }
}
