/*
 * Shows the upgrade tiers in a pager, plus a countdown banner while a trial is active. onCreate
 * reads the requested purchase order id and restarts loader 0. The loader's
 * PurchaseOrderUpgradeLoader result reaches onLoadFinished, which hands it to the adapter and
 * picks the starting page. The banner timer is rebuilt in every onResume and cancelled in onPause,
 * so it only ticks while the activity is in the foreground. mTrialBanner must be found in onCreate
 * before onResume runs, because setupTrialBanner sets its visibility without a null check.
 */
package com.qualadex.android.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.UserHelper;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.TiersUpgradeAdapter;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.Locale;

public class TiersUpgradeActivity extends BasePagerActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {
    /**
     * Id of the purchase order whose page should open first. A value of 0 or less means no
     * preference, so the last page is used.
     */
    private int mPurchaseOrderId;

    // views
    private TextView mTrialBanner;

    /**
     * Timer that drives the trial banner. It is replaced on each setupTrialBanner call and
     * cancelled in onPause.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Shows the banner only when the upgrade status is TRIAL_ACTIVE, counting down to the expiry
     * of the highest active trial purchase order. In every other status the banner is hidden.
     */
    private void setupTrialBanner() {
        Debug.v();

        // cancel the current timer
        if (null != mCountDownTimer) {
            // onResume calls this method every time, so cancelling first stops two timers from
            // writing to the same banner.
            mCountDownTimer.cancel();
        }

        final UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        boolean bannerVisible = false;
        if (upgradeStatus.status.equals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE)) {
            bannerVisible = true;
            final String trialName = upgradeStatus.highestTrialActivePurchaseOrder.getName();
            // Remaining trial time in milliseconds. For example, an expiry at now plus 90,000 ms
            // gives a 90-second countdown.
            final long timeDifference = upgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() -
                System.currentTimeMillis();
            mCountDownTimer = new TrialCountDownTimer(timeDifference) {

                @Override
                public void updateTimerView(@NonNull TrialCountDownTimer.TimeHolder timeHolder) {
                    if (null != mTrialBanner) {
                        // The string resource takes the formatted remaining time first and the
                        // trial name second. It is parsed as HTML so markup in the resource
                        // renders.
                        mTrialBanner.setText(Html.fromHtml(String.format(Locale.getDefault(),
                            mContext.getString(R.string.time_remaining_on_trial),
                            timeHolder.toString(), trialName), Html.FROM_HTML_MODE_LEGACY));
                    }
                }

                @Override
                public void onFinish() {
                    if (null != mTrialBanner) {
                        Debug.v("Times up");
                        // On expiry only the banner is hidden; the upgrade status is not read
                        // again until the next onResume.
                        mTrialBanner.setVisibility(View.GONE);
                    }
                }
            };
            mCountDownTimer.start();
        }

        // This also runs when no trial is active, so a banner shown on an earlier resume is hidden
        // again.
        mTrialBanner.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The navigation item's resource id is used as the purchase order id for the initial page
        // choice in onLoadFinished.
        mPurchaseOrderId = mNavigationItemAsset.getResourceId();
        Debug.v("Requested Purchase Order Id: %s", mPurchaseOrderId);

        // find views
        mTrialBanner = findViewById(R.id.trial_banner);

        setToolbarTitle(getString(R.string.action_upgrade));

        startLoader();
    }

    @NonNull
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, Bundle args) {
        Debug.v("loader: %d", id);
        // The same loader is built whatever id is passed; only loader 0 is ever started.
        return new PurchaseOrderUpgradeLoader(mContext, "Tiered Pricing");
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<PurchaseOrderAsset>> loader) {
        Debug.v("loader: %d", loader.getId());
    }

    @Override
    protected void onPageSelectedBehavior(int position) {
        Debug.v(position);

        // set title
        final String name = mAdapter.getTabTitle(position, true);
        // The toolbar title follows the selected page, using that page's tab title.
        setToolbarTitle(String.format(mContext.getString(R.string.upgrade_x_version), name));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancel the current timer
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupTrialBanner();
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        return new TiersUpgradeAdapter((FragmentActivity) mContext, mNavigationItemAsset);
    }

    public void startLoader() {
        Debug.v();

        // restartLoader discards any earlier loader with id 0, so each call runs a fresh load.
        mLoaderManager.restartLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> assets) {
        Debug.v("loader: %d, data: %s", loader.getId(), assets);

        mAssets = assets;
        Debug.v("assets: %d", mAssets.size());
        mAdapter.setAssets(mAssets);

        // set up tabs
        if (mAssets.size() > 1) {
            // Tabs appear only with two or more tiers; one tier needs no tab strip.
            mTabLayout.setVisibility(View.VISIBLE);
            setTabIcons();

            // calculate the start index
            int index = 0;
            final int size = mAssets.size();
            if (size > 0) {
                // The default start is the last page. For example, with 3 assets and no matching
                // id, index 2 is used.
                index = size - 1;
                if (mPurchaseOrderId > 0) {
                    for (int i = 0; i < size; i++) {
                        final PurchaseOrderAsset purchaseOrder = (PurchaseOrderAsset) mAssets.get(i);
                        // A matching id wins over the default. For example, assets with ids 5, 7
                        // and 9 and a requested id of 7 give index 1.
                        if (purchaseOrder.getId() == mPurchaseOrderId) {
                            Debug.v("Select item: %d", i);
                            index = i;
                            break;
                        }
                    }
                }
            }
            Debug.v("Sliding to page: %d", index);
            mPager.setCurrentItem(index);
        } else {
            // With zero or one asset the tabs are hidden and the pager is left on its current
            // item.
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_upgrade_tiers;
    }
}
