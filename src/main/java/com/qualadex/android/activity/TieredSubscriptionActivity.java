/*
 * Shows the subscription purchase orders as swipeable pages, one TieredSubscriptionFragment per
 * order, with a tab strip when there is more than one. onCreate binds the views and starts loader
 * 0. onLoadFinished sets the header title, installs the adapter and, for several orders, attaches
 * tabs with custom views that updateTab restyles as the selection changes. Each page gets the
 * navigation item, its own order, the currently active order and its position.
 */
package com.qualadex.android.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.TieredSubscriptionFragment;
import com.qualadex.android.loader.TieredSubscriptionPurchaseOrderLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;

public class TieredSubscriptionActivity extends ViewActivity implements LoaderManager.LoaderCallbacks<ArrayList<PurchaseOrderAsset>> {

    private TextView mHeaderTitle;

    private ViewPager2 mViewPager;
    private TabLayout mTabLayout;

    @Override
    public int getContentView() {
        return R.layout.activity_tiered_subscription;
    }

    /**
     * Static bridge that lets the tab listener in onLoadFinished call the private updateTab.
     */
    static void setTabSelected(final TieredSubscriptionActivity tieredSubscriptionActivity, final TabLayout.Tab tab, final boolean setSelected) {
        tieredSubscriptionActivity.updateTab(tab, setSelected);
    }

    /**
     * Selected tabs hide the three shadow views and tint the indicator layer and the label
     * mastery_orange. Unselected tabs show the shadows and use text_tertiary_70_transparent. Tabs
     * without a custom view are left untouched.
     */
    private void updateTab(@NonNull final TabLayout.Tab tab, final boolean setSelected) {
        Debug.v();

        final View customView = tab.getCustomView();
        if(customView == null)
        {
            return;
        }

        final int visibility = setSelected ? View.GONE : View.VISIBLE;
        final int color = ContextCompat.getColor(mContext, setSelected ? R.color.mastery_orange : R.color.text_tertiary_70_transparent);

        customView.findViewById(R.id.shadow_left).setVisibility(visibility);
        customView.findViewById(R.id.shadow_right).setVisibility(visibility);
        customView.findViewById(R.id.shadow_bottom).setVisibility(visibility);

        final View tabBG = customView.findViewById(R.id.tab_bg);
        // The cast requires tab_bg's background to be a LayerDrawable. A missing background or a
        // missing tab_indicator layer just skips the tint.
        final LayerDrawable drawable = (LayerDrawable) tabBG.getBackground();
        if(drawable != null)
        {
            final Drawable indicator = drawable.findDrawableByLayerId(R.id.tab_indicator);
            if(indicator != null)
            {
                indicator.setTint(color);
            }
        }

        final TextView text1 = customView.findViewById(android.R.id.text1);
        if(text1 != null)
        {
            text1.setTextColor(color);
        }
    }

    public int getCurrentItem()
    {
        // Returns 0 if the pager has not been bound yet.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mHeaderTitle = findViewById(R.id.header_title);

        mViewPager = findViewById(R.id.view_pager);
        // Keeps one page on each side of the current page created.
        mViewPager.setOffscreenPageLimit(1);

        mTabLayout = findViewById(R.id.tabs);

        // Load options.
        mLoaderManager.initLoader(0, null, this);

        // Close button.
        findViewById(R.id.close).setOnClickListener((view) -> {
            finish();
        });
    }

    @NonNull
    @Override
    public Loader<ArrayList<PurchaseOrderAsset>> onCreateLoader(int id, Bundle args) {
        Debug.v();
        return new TieredSubscriptionPurchaseOrderLoader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<PurchaseOrderAsset>> loader, ArrayList<PurchaseOrderAsset> purchaseOrderAssets) {
        Debug.v();

        // Update header.
        int title = R.string.tiered_subscription_upgrade_screen_title;
        // If any order is a one-time subscription, the simpler title is used for the whole screen.
        for(PurchaseOrderAsset asset : purchaseOrderAssets) {
            if(asset.isOneTimeSub()) {
                title = R.string.tiered_subscription_upgrade_screen_title_simple;
                break;
            }
        }
        mHeaderTitle.setText(title);

        // Create pager adapter
        final TieredSubscriptionPagerAdapter adapter = new TieredSubscriptionPagerAdapter(
            (FragmentActivity) mContext,
            mNavigationItemAsset,
            purchaseOrderAssets
        );

        // Load data
        mViewPager.setAdapter(adapter);

        // Only show the tabs if there is more than one purchase order
        if(purchaseOrderAssets.size() > 1) {
            // The tab strip appears only for two or more orders.
            mTabLayout.setVisibility(View.VISIBLE);

            // The mediator calls this lambda once per page when attach() runs, giving each tab the
            // inflated custom layout and the name of the order at that index.
            new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
                Debug.v("position: %d", position);

                tab.setCustomView(LayoutInflater.from(mContext).inflate(R.layout.tiered_subscription_tab, null));
                tab.setText(purchaseOrderAssets.get(position).getName());
            }).attach();

            // The listener is added after attach(), so the first tab selected by the mediator is
            // not styled until the selection changes.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    Debug.v(tab.getText());
                    TieredSubscriptionActivity.setTabSelected(TieredSubscriptionActivity.this, tab, true);
                }

                @Override
                public void onTabUnselected(final TabLayout.Tab tab) {
                    Debug.v(tab.getText());
                    TieredSubscriptionActivity.setTabSelected(TieredSubscriptionActivity.this, tab, false);
                }

                // Reselecting keeps the selected styling.
                @Override
                public void onTabReselected(final TabLayout.Tab tab) {
                    Debug.v();
                    TieredSubscriptionActivity.setTabSelected(TieredSubscriptionActivity.this, tab, true);
                }
            });

            // Select the last item
            final TabLayout.Tab tab = mTabLayout.getTabAt(purchaseOrderAssets.size() - 1);
            // size() - 1 is the last order; with 3 orders, tab index 2 is selected. The change
            // fires onTabSelected for it and onTabUnselected for the previous tab, and the
            // mediator moves the pager to match.
            if(tab != null) {
                tab.select();
            }
        }
        else {
            // With a single order the tab strip stays hidden, and the pager shows just that one
            // page.
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<PurchaseOrderAsset>> loader) {
        Debug.v("loader: %d", loader.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();
    }

    // ****************************************************************************************************
    // Classes.
    // ****************************************************************************************************

    public static class TieredSubscriptionPagerAdapter extends FragmentStateAdapter {

        /**
         * Set once in the constructor and shared by every fragment this adapter creates.
         */
        private NavigationItemAsset mNavigationItemAsset;
        private ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets;

        public TieredSubscriptionPagerAdapter(
            @NonNull final FragmentActivity fragmentActivity,
            @NonNull final NavigationItemAsset navigationItemAsset,
            @NonNull final ArrayList<PurchaseOrderAsset> purchaseOrderAssets
        ) {
            super(fragmentActivity);

            mNavigationItemAsset = navigationItemAsset;
            mPurchaseOrderAssets = purchaseOrderAssets;
        }

        /**
         * Returns the first order whose receipt has a positive id and which UserHelper reports
         * active at the current time, or null if none does. It is recomputed on each
         * createFragment call, so each page is checked against the clock when it is created.
         */
        @Nullable
        private PurchaseOrderAsset getActivePurchaseOrder() {
            Debug.v();

            PurchaseOrderAsset result = null;

            for (PurchaseOrderAsset p : mPurchaseOrderAssets) {
                PurchaseReceiptAsset receiptAsset = p.getPurchaseReceipt();
                if (receiptAsset != null &&
                        receiptAsset.getId() > 0 &&
                        UserHelper.isPurchaseReceiptActive(receiptAsset, System.currentTimeMillis())) {
                    result = p;
                    break;
                }
            }

            return result;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return TieredSubscriptionFragment.newInstance(
                mNavigationItemAsset,
                mPurchaseOrderAssets.get(position),
                getActivePurchaseOrder(),
                position
            );
        }

        @Override
        public int getItemCount() {
            // The page count equals the number of orders, which is also the number of tabs the
            // mediator creates.
            return mPurchaseOrderAssets.size();
        }
    }
}
