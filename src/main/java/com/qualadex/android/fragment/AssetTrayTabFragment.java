/*
 * Shows the assets of one tray tab as a stack of child fragments. newInstance stores the asset
 * list as parcelable arguments and onCreate reads it back. onViewCreated then empties the holder
 * and adds one embedded fragment for each topic asset; other asset types get nothing.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class AssetTrayTabFragment extends BaseFragment {

    private static final String KEY_TAB_ASSETS = "key_tab_assets";

    /**
     * Null when no arguments were set, and then onViewCreated adds nothing.
     */
    private ArrayList<? extends BaseAsset> mAssets;

    public AssetTrayTabFragment() {

    }

    public static AssetTrayTabFragment newInstance(ArrayList<? extends BaseAsset> assets) {
        AssetTrayTabFragment fragment = new AssetTrayTabFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(KEY_TAB_ASSETS, assets);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null) {
            mAssets = bundle.getParcelableArrayList(KEY_TAB_ASSETS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_asset_tray_tab, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mAssets != null) {
            // Removes every child already in the holder, such as those the FragmentManager
            // restores after recreation, so the adds below do not duplicate them. commitNow makes
            // each removal happen at once; with a plain commit, the next lookup could still find
            // the same fragment and the loop would never end.
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.assets_holder);
            while (fragment != null) {
                mChildFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitNowAllowingStateLoss();
                fragment = mChildFragmentManager.findFragmentById(R.id.assets_holder);
            }

            for (BaseAsset asset : mAssets) {
                fragment = null;

                // Only topic assets are turned into fragments; for anything else the fragment
                // stays null and is skipped.
                if (asset instanceof TopicAsset) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setResourceId(asset.getId());
                    // Marks the topic as embedded through the item's extra bundle.
                    navigationItemAsset.getExtraBundle().putBoolean("key_embedded", true);
                    fragment = FragmentFactory.getFragment(mContext, navigationItemAsset);
                }

                if (fragment != null) {
                    // Commits run in the order they are made, so the children keep the order of
                    // the asset list.
                    mChildFragmentManager.beginTransaction()
                            .add(R.id.assets_holder, fragment)
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void updateView(int id) {

    }

}
