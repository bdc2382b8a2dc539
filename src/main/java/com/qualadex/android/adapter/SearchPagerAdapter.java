/*
 * Pager adapter that builds one search results fragment for each navigation item in the base
 * class's asset list and labels each tab with that item's name, using the tab_item_view layout.
 */
package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.SearchResultsFragment;
import com.qualadex.android.model.NavigationItemAsset;

public class SearchPagerAdapter extends BasePagerAdapter {

    public SearchPagerAdapter(@NonNull FragmentActivity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        super(activity, navigationItemAsset);
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        Debug.v(position);

        // Every asset at this position is expected to be a NavigationItemAsset; any other type
        // makes the cast throw.
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);
        Fragment fragment = SearchResultsFragment.newInstance(navigationItemAsset);

        Debug.v("fragment: %s", fragment);

        return fragment;
    }

    @Override
    public String getTabTitle(int position, boolean isSelected) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) getAssets().get(position);
        // The title is the same whether or not the tab is selected.
        return navigationItemAsset.getName();
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }
}
