/*
 * Shows a set of inner dashboards as swipeable tabs. The factory method packs a navigation asset
 * and a preferred dashboard id into the arguments, onCreate reads the id back, and onViewCreated
 * pulls the inner dashboard list from the asset's extra bundle. That one list feeds the pager
 * adapter, which builds one fragment per page, and also supplies the tab titles through the
 * mediator. On first creation the pager then moves to the first dashboard that matches the
 * preferred id.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Fragment that hosts inner dashboard fragments in tabs.
 */
public class TabbedInnerFragment extends TabbedFragment {

    /**
     * Argument key for the id that getPreferredIndex matches against; a missing entry reads back
     * as 0.
     */
    public static final String BUNDLE_EXTRA_PREFERRED_DASHBOARD_ID = "bundle_extra_preferred_dashboard_id";
    /**
     * Key under which the dashboard list is read from the navigation asset's extra bundle, not
     * from this fragment's arguments.
     */
    public static final String BUNDLE_EXTRA_INNER_DASHBOARDS = "bundle_extra_inner_dashboards";

    private AddOnAdapter mAddOnAdapter;
    private int mPreferredDashboardId;

    @NonNull
    public static TabbedInnerFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, int preferredDashboardId) {
        Debug.v("navigationItemAsset: %s, preferredDashboardId: %d", navigationItemAsset, preferredDashboardId);

        final TabbedInnerFragment fragment;
        fragment = new TabbedInnerFragment();

        final Bundle args;
        args = new Bundle();
        // The asset is stored under a literal key rather than under one of the constants above.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putInt(BUNDLE_EXTRA_PREFERRED_DASHBOARD_ID, preferredDashboardId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final Bundle args;
        args = getArguments();

        if (args != null) {
            // Bundle.getInt yields 0 when the key is absent, so the field stays 0 both with no
            // arguments and with no stored id.
            mPreferredDashboardId = args.getInt(BUNDLE_EXTRA_PREFERRED_DASHBOARD_ID);
        }

        Debug.v("navigationItem: %s, preferredDashboardId: %d", mNavigationItemAsset, mPreferredDashboardId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tabbed_addon_container, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v("savedInstanceState: %s", savedInstanceState);

        final ArrayList<NavigationItemAsset> assets;
        assets = mNavigationItemAsset.getExtraBundle().getParcelableArrayList(BUNDLE_EXTRA_INNER_DASHBOARDS);

        Debug.v("assets: %s", assets);

        // Create add on adapter for specified assets.
        mAddOnAdapter = new AddOnAdapter(this, assets);

        // Obtain references for tab layout and view pager.
        final TabLayout tabLayout;
        tabLayout = view.findViewById(R.id.tab_layout);

        final ViewPager2 pager;
        pager = view.findViewById(R.id.view_pager);

        // Set the adapter on the view pager.
        pager.setAdapter(mAddOnAdapter);

        // Pair view pager with tab layout.
        new TabLayoutMediator(tabLayout, pager,
                              (tab, position) -> tab.setText(mAddOnAdapter.getTabTitle(position))
        )
            .attach();

        // Set index of initial preferred dashboard.
        final int preferredIndex;
        preferredIndex = getPreferredIndex(assets);

        Debug.v("preferredIndex: %d", preferredIndex);

        // Show the preferred dashboard, if any, on first creation only: a recreated pager keeps the one shown.
        if (savedInstanceState == null) {
            // Posting defers the page change to a later pass of the main thread's queue, after
            // this method has returned and the adapter and mediator are already in place.
            pager.post(() -> pager.setCurrentItem(preferredIndex));
        }
    }

    /**
     * Scans in list order and returns the first match. With three assets where only the second
     * matches, it returns 1. With no match or an empty list, it returns 0, the first tab.
     */
    private int getPreferredIndex(@NonNull ArrayList<NavigationItemAsset> assets) {
        Debug.v();

        for (int i = 0; i < assets.size(); i++) {
            final NavigationItemAsset asset;
            asset = assets.get(i);

            if (Utils.isPreferredDashboard(asset, mPreferredDashboardId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Adapter class that hosts inner dashboards.
     */
    private class AddOnAdapter extends FragmentStateAdapter {

        /**
         * This is the same list instance the fragment scanned for the preferred index, so page
         * positions and that index line up.
         */
        private final ArrayList<NavigationItemAsset> mNavigationItemAssets;

        @SuppressWarnings("SameParameterValue")
        public AddOnAdapter(@NonNull Fragment fragment, @NonNull ArrayList<NavigationItemAsset> assets) {
            // Passing the host fragment ties the page fragments to its child fragment manager and
            // lifecycle.
            super(fragment);
            Debug.v();

            mNavigationItemAssets = assets;
        }

        @NonNull
        @Override
        public Fragment createFragment(int idx) {
            final NavigationItemAsset navigationItemAsset;
            navigationItemAsset = mNavigationItemAssets.get(idx);

            final Fragment fragment;
            fragment = FragmentFactory.getFragment(mContext, navigationItemAsset);

            // createFragment must not return null, so an empty Fragment fills the page when the
            // factory yields nothing for this asset.
            return (fragment != null) ? fragment : new Fragment();
        }

        @Override
        public int getItemCount() {
            // A null list is treated as having no pages.
            return mNavigationItemAssets == null ? 0 : mNavigationItemAssets.size();
        }

        /**
         * Obtains the title for the requested position.
         *
         * @param position Position of title requested
         */
        public @Nullable String getTabTitle(int position) {
            // The mediator's callback passes this name straight to the tab, so a null name gives a
            // tab with no title text.
            return mNavigationItemAssets.get(position).getName();
        }
    }
}
