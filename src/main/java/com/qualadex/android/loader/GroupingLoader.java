/*
 * Loads the groupings under a navigation item, which is passed in through a Bundle, together with
 * the user's current purchase data. No result is cached, so every onStartLoading forces a fresh
 * load and purchase data is read again each time.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class GroupingLoader extends AsyncTaskLoader<ArrayList<GroupingAsset>>
{

    private NavigationItemAsset mNavigationItemAsset;


    public GroupingLoader(@NonNull Context context, @Nullable Bundle args)
    {
        super(context);

        Debug.v("args: %s", args);

        if (args != null) {
            // The item is read from the "key_navigation_item_asset" entry, and loadInBackground
            // uses its resource id, so callers supply this entry.
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading()
    {
        Debug.v();

        forceLoad();
    }

    @Override
    public ArrayList<GroupingAsset> loadInBackground()
    {
        Debug.v();

        Context context = getContext();

        // Purchase data is fetched on every load, so the groupings reflect the purchases known at
        // that moment.
        return AssetHelper.loadGroupings(context, mNavigationItemAsset.getResourceId(),
                PurchaseOrderHelper.getInstance(context).getPurchaseData());
    }

}
