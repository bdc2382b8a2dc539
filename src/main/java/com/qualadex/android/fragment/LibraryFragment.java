/*
 * Builds the Library screen as one tab per primary tag. onCreate starts LibraryPrimaryTagsLoader;
 * onViewCreated creates the pager adapter, links the TabLayout to the ViewPager2 through a
 * TabLayoutMediator and sets up the floating search button. When the tags arrive, onLoadFinished
 * gives them to the adapter, which creates a LibraryAssetsFragment for each page. onResume and tab
 * selection send analytics events, and the primary floating button opens search.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.LibraryPrimaryTagsLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "Library" section: one tab per primary tag loaded by LibraryPrimaryTagsLoader.
 */
public class LibraryFragment extends BaseFragment implements
        CustomCoordinatorLayout.ViewActions,
        TabLayout.OnTabSelectedListener {
    /**
     * Loader id checked in onCreateLoader and onLoadFinished to recognise the primary-tags loader.
     */
    private static final int LOADER_LIBRARY_PRIMARY_TAGS_ID = 400;

    private LibraryViewPagerAdapter mLibraryViewPagerAdapter;

    public LibraryFragment() {}

    public static LibraryFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Bundle args = new Bundle();
        // onResume reads the navigation item's name through mNavigationItemAsset for its analytics
        // event.
        args.putParcelable("key_navigation_item_asset", navigationItem);

        LibraryFragment fragment = new LibraryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onButtonAssetTrayClick() {}

    @Override
    public void onButtonPrimaryClick() {
        // The floating button's primary action opens search; the other menu callbacks do nothing
        // here.
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up loader
        mLoaderManager.initLoader(LOADER_LIBRARY_PRIMARY_TAGS_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, final Bundle args) {
        switch (id) {
            case LOADER_LIBRARY_PRIMARY_TAGS_ID:
                // The primary-tags loader needs only the context, so the loader args are ignored.
                return new LibraryPrimaryTagsLoader(mContext);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return mView = inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        if (id == LOADER_LIBRARY_PRIMARY_TAGS_ID) {
            // Unchecked cast: the loader with this id delivers an ArrayList of TagAsset, which
            // replaces the adapter's whole list.
            mLibraryViewPagerAdapter.updateData((ArrayList<TagAsset>) data);
        }
    }

    @Override
    public void onMenuItemSelected(final @NonNull NavigationItemAsset navigationItem) {}

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> analyticsMap = new HashMap<>();
        // The viewed-dashboard event carries the navigation item's name as its single property.
        analyticsMap.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_viewed_dashboard, analyticsMap);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        HashMap<String, String> analyticsMap = new HashMap<>();
        // The tab text was set by the mediator from getTabTitle, so it is the tag's name and is
        // cast to String for the event.
        analyticsMap.put(mContext.getString(R.string.property_parent_tag), (String) tab.getText());
        Analytics.getInstance().trackEvent(R.string.event_selected_parent_tag, analyticsMap);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A fresh adapter is made for each view; built from this fragment, FragmentStateAdapter
        // hosts the page fragments in its child fragment manager and follows its lifecycle.
        mLibraryViewPagerAdapter = new LibraryViewPagerAdapter(this);
        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive.
        viewPager2.setOffscreenPageLimit(1);
        // Swiping is off, so pages change only by tapping tabs.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setAdapter(mLibraryViewPagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);

        // The mediator asks the adapter for each tab's title; attach builds the tabs from the
        // current item count and rebuilds them when the adapter reports a data change.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(mLibraryViewPagerAdapter.getTabTitle(position)));
        mediator.attach();

        // Setup floating action button
        CustomCoordinatorLayout floatingMenuLayout = view.findViewById(R.id.floating_action_menu_view);
        // The floating menu is set up only when the layout contains it.
        if (floatingMenuLayout != null) {
            // Registers this fragment as the ViewActions receiver, so the menu's buttons reach
            // onButtonPrimaryClick and the other callbacks.
            floatingMenuLayout.setupMenu(1,
                                         null,
                                         this);
            floatingMenuLayout.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(mContext));
        }
    }

    @Override
    public void updateView(int flags) {}

    @Override
    public void onClick(View v) {}

    @Override
    public void sendMenuAnalytics(int flags) {}

    /**
     * Pages one LibraryAssetsFragment per primary tag and keys each page by the tag's id.
     */
    private static class LibraryViewPagerAdapter extends FragmentStateAdapter {
        private ArrayList<TagAsset> mPrimaryTagAssets = new ArrayList<>();

        LibraryViewPagerAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each page gets a new fragment bound to the tag at that position.
            return LibraryAssetsFragment.newInstance(mPrimaryTagAssets.get(position));
        }

        @Override
        public int getItemCount() {
            return mPrimaryTagAssets.size();
        }

        @Override
        public long getItemId(int position) {
            // Tag ids serve as stable item ids, so after updateData the pager keeps fragments
            // whose tag is still present and drops the rest; ids must be unique across the list.
            return mPrimaryTagAssets.get(position).getId();
        }

        @Override
        public boolean containsItem(long itemId) {
            // Needed alongside the getItemId override; a linear scan of the current tags, for
            // example ids 3 and 7 give true for 7 and false for 5.
            for (TagAsset primaryTagAsset : mPrimaryTagAssets) {
                if (primaryTagAsset.getId() == itemId) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        public String getTabTitle(int position) {
            // May return null if the tag has no name, in which case the tab text is empty.
            return mPrimaryTagAssets.get(position).getName();
        }

        void updateData(@NonNull ArrayList<TagAsset> primaryTagAssets) {
            // The list reference is stored as given and the whole set is reported changed, since
            // any tag may have been added, removed or reordered.
            mPrimaryTagAssets = primaryTagAssets;

            notifyDataSetChanged();
        }
    }
}
