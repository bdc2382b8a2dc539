/*
 * Shows tabbed content for one primary and one secondary tag, both taken from the navigation
 * item's extra bundle. onCreate reads the two tags, builds a LibraryListViewPagerAdapter and
 * starts a LibraryListLoader for that tag pair. onLoadFinished passes the loader's tab data to the
 * adapter, onViewCreated links the ViewPager2 to the TabLayout, and onResume puts both tag names
 * into the toolbar title. The primary floating button opens search.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.LibraryListViewPagerAdapter;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;

public class LibraryListFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {
    /**
     * These keys are read from the navigation item's extra bundle, not from this fragment's own
     * arguments.
     */
    public static final String ARGS_PRIMARY_TAG   = "args_primary_tag";
    public static final String ARGS_SECONDARY_TAG = "args_secondary_tag";

    /**
     * Loader id used in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_LIBRARY_LIST_ID = 425;

    private LibraryListViewPagerAdapter mLibraryListViewPagerAdapter;

    private TagAsset mPrimaryTagAsset;
    private TagAsset mSecondaryTagAsset;

    public LibraryListFragment() {}

    public static LibraryListFragment newInstance(@NonNull NavigationItemAsset navigationItem) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItem);

        LibraryListFragment fragment = new LibraryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onButtonAssetTrayClick() {}

    @Override
    public void onButtonPrimaryClick() {
        Utils.openSearchViaWidget(mContext);
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Needs mNavigationItemAsset and its extra bundle to be non-null; both tags are expected,
        // because onResume reads both names.
        Bundle extrasBundle = mNavigationItemAsset.getExtraBundle();
        mPrimaryTagAsset    = extrasBundle.getParcelable(ARGS_PRIMARY_TAG);
        mSecondaryTagAsset  = extrasBundle.getParcelable(ARGS_SECONDARY_TAG);

        // Created in onCreate, before the loader starts, so onLoadFinished always has an adapter
        // to fill.
        mLibraryListViewPagerAdapter = new LibraryListViewPagerAdapter(mContext);

        // Set up loader
        mLoaderManager.initLoader(LOADER_LIBRARY_LIST_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, final Bundle args) {
        switch (id) {
            case LOADER_LIBRARY_LIST_ID:
                // The loader is given the two tags read in onCreate; the loader args are not used.
                return new LibraryListLoader(mContext, mPrimaryTagAsset, mSecondaryTagAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return mView = inflater.inflate(R.layout.fragment_library_list, container, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        if (id == LOADER_LIBRARY_LIST_ID) {
            // Unchecked cast: the loader with this id delivers an ArrayList of
            // LibraryListLoader.TabData.
            mLibraryListViewPagerAdapter.updateData((ArrayList<LibraryListLoader.TabData>) data);
        }
    }

    @Override
    public void onMenuItemSelected(final @NonNull NavigationItemAsset navigationItem) {}

    @Override
    public void onResume() {
        super.onResume();

        // The title string is formatted with the primary tag's name first and the secondary tag's
        // name second.
        setToolbarTitle(getString(R.string.library_list_title, mPrimaryTagAsset.getName(), mSecondaryTagAsset.getName()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);
        // Keeps one neighbouring page alive; unlike LibraryFragment, swiping between pages stays
        // enabled.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setAdapter(mLibraryListViewPagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Tab titles come from the adapter for each position and are rebuilt when its data
        // changes.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2,
                (tab, position) -> tab.setText(mLibraryListViewPagerAdapter.getTabTitle(position)));
        mediator.attach();

        // Setup floating action button
        CustomCoordinatorLayout floatingMenuLayout = view.findViewById(R.id.floating_action_menu_view);
        // The floating menu is optional in the layout; when present, this fragment receives its
        // button callbacks.
        if (floatingMenuLayout != null) {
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
}
