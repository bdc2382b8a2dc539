/*
 * Loads the catalog page that a navigation item points to, for the active user. The item comes
 * from args under "key_navigation_item_asset". The result is null when the args, the item or the
 * user is missing. The class does not override onStartLoading, so a caller has to force the load.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class CatalogLoader extends AsyncTaskLoader<CatalogPageAsset> {
    private NavigationItemAsset mNavigationItemAsset;

    public CatalogLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Nullable
    @Override
    public CatalogPageAsset loadInBackground() {
        Debug.v();
        CatalogPageAsset catalogPageAsset = null;
        if (mNavigationItemAsset != null) {
            Context context = getContext();
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                // The item's resource id is used as the catalog page id, together with the active
                // user's id.
                catalogPageAsset = AssetHelper.loadCatalogPageAsset(
                        context, mNavigationItemAsset.getResourceId(), userAsset.getId(), true);
            }
        }
        Debug.v("catalogPageAsset: %s", catalogPageAsset);
        return catalogPageAsset;
    }
}
