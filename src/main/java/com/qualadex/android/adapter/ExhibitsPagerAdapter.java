/*
 * Supplies the pages and tab titles for a pager of exhibits, reading each position's asset from
 * getAssets() in the base adapter. Each page is an ExhibitFragment built from the navigation item
 * and that asset, and each tab shows the topic's title inside the custom layout returned by
 * getTabCustomView.
 */
package com.qualadex.android.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.fragment.ExhibitFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

public class ExhibitsPagerAdapter extends BasePagerAdapter {

    public ExhibitsPagerAdapter(@NonNull FragmentActivity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        super(activity, navigationItemAsset);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return ExhibitFragment.newInstance(mNavigationItemAsset, (BaseAsset) getAssets().get(position));
    }

    @Override
    public String getTabTitle(int position, boolean isSelected) {
        // Tab titles require every asset in the list to be a TopicAsset, while createFragment only
        // needs a BaseAsset.
        TopicAsset topic = (TopicAsset) getAssets().get(position);
        String title = topic.getTitle();

        // Verbose log of each title as it is requested.
        Debug.v("title: %s", title);

        // Return the unaltered title (we're using a custom view).
        return title;
    }

    @LayoutRes
    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view;
    }
}
