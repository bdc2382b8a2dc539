/*
 * Presents a pager of cross-sell entries with a tab strip of app icons and a call-to-action
 * button, and reports taps and selections to analytics. A loader delivers the list into the
 * adapter. updateView then gives each tab a custom icon layout, loads its icon with Picasso and
 * sets its opacity by selection state. The tab layout is tied to the pager in onViewCreated, so
 * updateView depends on that having run; the adapter is created in onCreate before the loader
 * starts. Each destroy of the fragment is logged as a cancel.
 */
package com.qualadex.android.fragment;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CrossSellAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CrossSellsLoader;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.CenteringTabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CrossSellFragment extends BaseFragment {

    private static final int LOADER_CROSS_SELLS = 125;

    private CrossSellAdapter mCrossSellAdapter;
    private Button mCtaButton;
    private CenteringTabLayout mTabLayout;
    private ViewPager mViewPager;

    private void canceledCrossSells() {
        Debug.v();
        // Sent with no asset, so the event carries an empty property map.
        trackEvent(R.string.event_tapped_cancel_from_cross_sells, null);
    }

    /**
     * Returns null when the tab has no custom view yet or the view lacks the icon id; callers
     * check for this.
     */
    private ImageView getTabIcon(@NonNull TabLayout.Tab tab) {
        Debug.v();
        ImageView imageView = null;
        View customView = tab.getCustomView();
        if (customView != null) {
            imageView = customView.findViewById(R.id.cross_sell_icon);
        }
        return imageView;
    }

    public static CrossSellFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        // Create instance.
        CrossSellFragment fragment = new CrossSellFragment();

        // Set arguments.
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    private void openCrossSell() {
        Debug.v();
        // The pager's current page picks the asset. Its CTA link is opened in custom tabs, and
        // then the install tap is tracked with that same asset.
        CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(mViewPager.getCurrentItem());
        Utils.openUrlInCustomTabs(mContext, crossSellAsset.getCtaLink(), mContext.getString(R.string.value_cross_sell));
        trackEvent(R.string.event_tapped_install_now_from_cross_sells, crossSellAsset);
    }

    private void selectedAppIcon(@NonNull CrossSellAsset crossSellAsset) {
        Debug.v();
        trackEvent(R.string.event_selected_app_icon_from_cross_sells, crossSellAsset);
    }

    private void trackEvent(int eventId, @Nullable CrossSellAsset crossSellAsset) {
        Debug.v();

        // Properties stay empty for a null asset. The icon property keeps only the last path
        // segment of the icon URL; for example, a URL ending in "/icons/app.png" gives "app.png".
        HashMap<String, String> properties = new HashMap<>();
        if (crossSellAsset != null) {
            properties.put(mContext.getString(R.string.property_cta_link), crossSellAsset.getCtaLink());

            String appIcon = crossSellAsset.getAppIconUrl();
            if (appIcon != null) {
                properties.put(mContext.getString(R.string.property_app_icon), Uri.parse(appIcon).getLastPathSegment());
            }
        }

        Analytics.getInstance().trackEvent(eventId, properties);
    }

    private void updateTab(@NonNull TabLayout.Tab tab, boolean selected) {
        Debug.v();

        ImageView icon = getTabIcon(tab);
        if (icon != null) {
            // Selected tabs are fully opaque, and all others are drawn at half opacity.
            icon.setAlpha(selected ? 1F : 0.5F);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        if (view.getId() == R.id.cta_button) {
            openCrossSell();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the adapter is told its data changed, and tab icons are
        // rebuilt and restyled.
        mCrossSellAdapter.notifyDataSetChanged();
        updateView(0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        mCrossSellAdapter = new CrossSellAdapter(mContext);

        // Init loaders.
        mLoaderManager.initLoader(LOADER_CROSS_SELLS, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v(id);

        if (id != LOADER_CROSS_SELLS) {
            return super.onCreateLoader(id, args);
        }

        return new CrossSellsLoader(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_cross_sells, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        // This fires on every destroy, so a cancel event is logged even after the CTA was tapped.
        super.onDestroy();

        Debug.v();

        // Track that the cross sells were canceled.
        canceledCrossSells();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(loader.getId());

        // Determine loader.
        int loaderId = loader.getId();
        switch (loaderId) {
            case LOADER_CROSS_SELLS:
                // The cast is unchecked; the loader's result is taken to be a list of cross-sell
                // assets. updateView then gives any tab lacking a custom view the icon layout and
                // reloads the icons.
                mCrossSellAdapter.updateCrossSells((ArrayList<CrossSellAsset>) data);
                updateView(0);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update main fragment title.
        setToolbarTitle(getString(R.string.apps_for_you));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewPager = view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mCrossSellAdapter);

        mCtaButton = view.findViewById(R.id.cta_button);
        mCtaButton.setOnClickListener(this);

        mTabLayout = view.findViewById(R.id.tab_layout);
        // Tabs are created from the pager adapter's pages, so the tab count follows the adapter's
        // item count.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Make tab icon full opaque.
                updateTab(tab, true);

                int position = tab.getPosition();
                // Each selection is tracked with the asset at that tab's position, alongside the
                // opacity change above.
                CrossSellAsset crossSellAsset = mCrossSellAdapter.getCrossSellAssetAtPosition(position);

                // Track event.
                selectedAppIcon(crossSellAsset);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Make tab icon semi-transparent.
                updateTab(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Populate default tab icons and visual state.
        updateView(0);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();

        // Update custom tab icons.
        int tabCount = mTabLayout.getTabCount();
        Debug.v("tabs: %d", tabCount);
        for (int index = 0; index < tabCount; index++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null) {
                // The icon layout is attached only when missing, so repeated updateView calls
                // reuse the existing custom view.
                if (tab.getCustomView() == null) {
                    // Set custom icon layout.
                    tab.setCustomView(R.layout.cross_sell_tab_icon);
                }
                // Get tab icon.
                ImageView icon = getTabIcon(tab);
                if (icon != null) {
                    // Cancel image request and remove.
                    Picasso.get().cancelRequest(icon);
                    icon.setImageDrawable(null);

                    // Load new image.
                    String appIcon = mCrossSellAdapter.getCrossSellAssetAtPosition(index).getAppIconUrl();
                    if (!TextUtils.isEmpty(appIcon)) {
                        appIcon = Utils.getImagePathWithUrlAsDefault(mContext, appIcon);
                        // The icon is resized to the dimen_60 dimension in both width and height.
                        Picasso.get().load(appIcon).resizeDimen(R.dimen.dimen_60, R.dimen.dimen_60).into(icon);
                    }

                    // Update tab icon visual state.
                    updateTab(tab, tab.isSelected());
                }
            }
        }
    }
}
