/*
 * Builds the list of catalog sections to show for the active user's purchased catalog, putting a
 * synthetic "recommended" section first when the user has recommended pages. Each real section is
 * filled with its pages and dropped if it has none. The result is cached in mItems, so
 * onStartLoading only starts a background load while nothing has been cached. A missing user or a
 * missing catalog yields an empty list.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;

public class CatalogSectionsLoader extends AsyncTaskLoader<ArrayList<CatalogSectionAsset>> {

    /**
     * Last loaded result; null until loadInBackground finishes once, and checked by onStartLoading
     * to avoid refetching.
     */
    private ArrayList<CatalogSectionAsset> mItems;

    public CatalogSectionsLoader(@NonNull Context context) {
        super(context);

        Debug.v();
    }

    @Override
    protected void onStartLoading() {
        // Once a list is stored, later starts do not force another load.
        if(mItems == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public ArrayList<CatalogSectionAsset> loadInBackground() {
        Debug.v();

        Context context = getContext();
        ArrayList<CatalogSectionAsset> items = new ArrayList<>();

        // Load user
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // With no active user, or later no catalog asset, the empty list is returned and cached.
        if(user != null) {
            // Load purchase asset
            BaseAsset catalogAsset = PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset;
            Debug.v("catalogAsset: %s", catalogAsset);

            // Only continue if purchase asset exists
            if(catalogAsset != null) {
                // Load recommended pages
                Debug.v("Loading recommended pages");
                final ArrayList<CatalogPageAsset> recommendedItems =
                        AssetHelper.loadCatalogPageRecommendedAssets(context, catalogAsset.getId(), user.getId());
                // The recommended section is only added when non-empty, and always precedes the
                // real sections.
                if(recommendedItems.size() > 0) {
                    // Create fake section for recommended items
                    final CatalogSectionAsset recommendedSection = new CatalogSectionAsset();
                    recommendedSection.setTitle(context.getString((R.string.catalog_recommended_addon)));
                    recommendedSection.setCatalogPageAssets(recommendedItems);
                    items.add(recommendedSection);
                }

                // Load sections
                Debug.v("Load sections");
                // Example: one recommended page and three sections holding 2, 0 and 5 pages give
                // three entries: recommended, the first section, the third section.
                final ArrayList<CatalogSectionAsset> catalogSectionAssets =
                    AssetHelper.loadCatalogSectionAssets(context, catalogAsset.getId());
                for(CatalogSectionAsset catalogSectionAsset : catalogSectionAssets) {
                    Debug.v("catalogSectionAsset: %s", catalogSectionAsset);
                    // Load items by section id
                    final ArrayList<CatalogPageAsset> catalogPageAssets =
                        AssetHelper.loadCatalogPageAssets(context, catalogSectionAsset.getId(), user.getId());
                    final int size = catalogPageAssets.size();
                    Debug.v("size: %d", size);
                    // Sections with no pages for this user are skipped, so they never reach the
                    // displayed list.
                    if(size > 0) {
                        catalogSectionAsset.setCatalogPageAssets(catalogPageAssets);
                        items.add(catalogSectionAsset);
                    }
                }
            }
        }

        Debug.v("items: %s", items);

        // Store items
        mItems = items;

        return items;
    }
}
