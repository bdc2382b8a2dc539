/*
 * Shows a tabbed tray of assets for one grouping. newInstance stores the grouping id, onCreate
 * reads it back and starts a loader keyed to it, and onLoadFinished passes the loaded tab list to
 * the pager adapter, which builds one AssetTrayTabFragment per tab. onLoadFinished uses the
 * adapter that onViewCreated creates, and the tab strip is rebuilt from that adapter through a
 * TabLayoutMediator. Selecting a tab and calling setIsOpened both lead to trackTabViewed, which
 * sends an analytics event only while the tray is marked open and a tab is selected.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AssetTrayTabsLoader;
import com.qualadex.android.model.GroupingAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetTrayFragment extends BaseFragment {

    /**
     * Loader id, checked in onCreateLoader and onLoadFinished so that only this loader's callbacks
     * are handled here and any other id goes to the base class.
     */
    private static final int LOADER_ASSET_TRAY_TABS_ID = 750;

    /**
     * Grouping id from the arguments, or 0 when none were set; it is both the loader's input and
     * the parent asset id sent with analytics.
     */
    int mGroupingId;

    private TabLayout mTabLayout;
    private AssetTrayViewPagerAdapter mAssetTrayViewPagerAdapter;

    /**
     * Set only through setIsOpened; while false, trackTabViewed sends nothing, so tab selections
     * in a closed tray are not counted.
     */
    private boolean bIsOpened;

    public AssetTrayFragment() {

    }

    public static AssetTrayFragment newInstance(int groupingId) {
        Debug.v();

        AssetTrayFragment fragment = new AssetTrayFragment();

        Bundle arguments = new Bundle();
        // Same key that onCreate reads back.
        arguments.putInt("key_id", groupingId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        if(bundle != null) {
            mGroupingId = bundle.getInt("key_id");
        }

        // LoaderManager reuses a live loader with this id instead of starting a new one, so a
        // recreated fragment gets the earlier result again.
        mLoaderManager.initLoader(LOADER_ASSET_TRAY_TABS_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ASSET_TRAY_TABS_ID:
                return new AssetTrayTabsLoader(mContext, mGroupingId);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();
        mView = inflater.inflate(R.layout.fragment_asset_tray, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_ASSET_TRAY_TABS_ID:
                // Unchecked cast; the adapter adopts the list and hands out fresh item ids, which
                // also makes the mediator rebuild the tabs.
                mAssetTrayViewPagerAdapter.updateData((ArrayList<GroupingAsset>) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Create our view pager and pager adapter for our children tabs fragments
        mAssetTrayViewPagerAdapter = new AssetTrayViewPagerAdapter(this);
        ViewPager2 viewPager = view.findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAssetTrayViewPagerAdapter);

        // Add a listener for viewed analytics
        mTabLayout = view.findViewById(R.id.tab_layout);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            private void setTypeFace(TabLayout.Tab tab, int style) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tabText = tabView.findViewById(R.id.asset_tray_tab_text);
                    // Resets the current family to normal before setTypeface applies the wanted
                    // style, so switching between BOLD and NORMAL never leaves a bold base
                    // typeface behind.
                    Typeface typeface = Typeface.create(tabText.getTypeface(), Typeface.NORMAL);
                    tabText.setTypeface(typeface, style);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTypeFace(tab, Typeface.BOLD);
                trackTabSelected(AssetTrayFragment.this, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTypeFace(tab, Typeface.NORMAL);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Nothing to do
            }
        });

        // Associate our tabs with the view pager in a tab mediator
        TabLayoutMediator tabLayoutMediator =
                new TabLayoutMediator(mTabLayout, viewPager, (tab, position) -> {
                    // The mediator runs this for every tab each time the adapter's data changes,
                    // so titles and indicators always come from the current tab list. The custom
                    // view set here is what setTypeFace looks up on selection.
                    View tabView = LayoutInflater.from(mContext).inflate(R.layout.asset_tray_tab, tab.view, false);
                    TextView tabText = tabView.findViewById(R.id.asset_tray_tab_text);
                    tabText.setText(mAssetTrayViewPagerAdapter.getTabTitle(position));

                    View statusIndicator = tabView.findViewById(R.id.asset_tray_tab_new_content);
                    // Shown only for tabs whose display type is new content.
                    statusIndicator.setVisibility(mAssetTrayViewPagerAdapter.hasNewContent(position) ?
                            View.VISIBLE : View.GONE);
                    tab.setCustomView(tabView);
                });
        // Fills the tabs now and keeps refilling them after each adapter change.
        tabLayoutMediator.attach();
    }

    /*
     * Helper Methods
     */

    public void setIsOpened(boolean bIsOpened) {
        this.bIsOpened = bIsOpened;

        if (bIsOpened) {
            // getSelectedTabPosition returns -1 when no tab is selected, for example before the
            // tabs have loaded, and trackTabViewed skips that case.
            trackTabViewed(mTabLayout.getSelectedTabPosition());
        }
    }

    private void trackTabViewed(int position) {
        Debug.v("Is opened: %s", bIsOpened);

        // Both conditions are needed: a closed tray and a missing selection each send nothing.
        if (bIsOpened && position >= 0) {
            String tabName = mAssetTrayViewPagerAdapter.getTabTitle(position);
            Debug.v("Tab Name: %s", tabName);

            HashMap<String, String> properties = new HashMap<>();
            properties.put(getString(R.string.property_tab_name), tabName);
            properties.put(getString(R.string.property_parent_asset_id), String.valueOf(mGroupingId));
            properties.put(getString(R.string.property_parent_asset_type), "Grouping");
            // The asset id is the tab's own grouping id, while the parent asset id is this tray's
            // grouping.
            properties.put(getString(R.string.property_asset_id), String.valueOf(mAssetTrayViewPagerAdapter.getTabGroupingId(position)));
            Analytics.getInstance().trackEvent(R.string.event_viewed_tab_on_asset_tray, properties);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int id) {

    }

    /**
     * Forwards the given fragment and tab position to trackTabViewed; the tab listener calls it on
     * each selection.
     */
    static void trackTabSelected(AssetTrayFragment assetTrayFragment, int position) {
        assetTrayFragment.trackTabViewed(position);
    }

    /**
     * Keeps the tab list and a parallel list of item ids. Every load gets new ids, so
     * FragmentStateAdapter drops page fragments that hold old assets instead of reusing them. For
     * example, a first load of three tabs gets ids 0, 1 and 2, and a second load of two tabs gets
     * 3 and 4, so containsItem(0) becomes false.
     */
    private static class AssetTrayViewPagerAdapter extends FragmentStateAdapter {

        private ArrayList<GroupingAsset> tabs = new ArrayList<>();
        private final ArrayList<Long> itemIds = new ArrayList<>();
        /**
         * Never reset, so ids keep rising across loads.
         */
        private long nextItemId = 0;

        AssetTrayViewPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page receives the assets of its tab.
            return AssetTrayTabFragment.newInstance(tabs.get(position).getAssets());
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        @Override
        public long getItemId(int position) {
            // getItemId and containsItem must agree, because FragmentStateAdapter matches existing
            // fragments to pages by these ids.
            return itemIds.get(position);
        }

        @Override
        public boolean containsItem(long itemId) {
            return itemIds.contains(itemId);
        }

        public int getTabGroupingId(int position) {
            return tabs.get(position).getId();
        }

        @Nullable
        public String getTabTitle(int position) {
            return tabs.get(position).getName();
        }

        public boolean hasNewContent(int position) {
            // The comparison ignores case, and a null display type gives false because
            // equalsIgnoreCase is called on the literal.
            return "new_content".equalsIgnoreCase(
                    tabs.get(position).getAssetAssociationDisplayType());
        }

        void updateData(@NonNull ArrayList<GroupingAsset> tabs) {
            // The list is adopted, not copied, and its size sets how many ids are generated.
            this.tabs = tabs;
            itemIds.clear();
            for (int i = 0; i < tabs.size(); i++) {
                itemIds.add(nextItemId++);
            }
            notifyDataSetChanged();
        }
    }
}
