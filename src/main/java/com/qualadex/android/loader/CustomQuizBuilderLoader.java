/*
 * Collects the category tree a user can pick from when building a custom quiz. It works out which
 * category types apply from the navigation item, loads the top-level categories of those types and
 * attaches each one's direct subcategories. It then orders the parents using the current purchase
 * data. The finished list is kept in a field so later starts skip reloading.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Helper loader class for loading Category and Flashcard Data to build a custom quiz from.
 */
public class CustomQuizBuilderLoader extends AsyncTaskLoader<ArrayList<CategoryInfo>> {

    private NavigationItemAsset mNavigationItemAsset;
    private ArrayList<CategoryInfo> mCategoryInfos;

    public CustomQuizBuilderLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading() {
        // Only the first start triggers a load; once a finished load has set mCategoryInfos, this
        // does nothing.
        if (mCategoryInfos == null) {
            forceLoad();
        }
    }

    @Override
    public ArrayList<CategoryInfo> loadInBackground() {
        Debug.v();
        Context context = getContext();

        // Create purchase data.

        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        // Create category type id set.

        HashSet<Integer> categoryTypeIds = new HashSet<>();
        // A non-zero resource id names one category type. Otherwise every navigation item with a
        // flashcard category or flashcard destination contributes its resource id, and the set
        // drops duplicates.
        if (mNavigationItemAsset.getResourceId() != 0) {
            categoryTypeIds.add(mNavigationItemAsset.getResourceId());
        } else {
            String[] destinations = new String[] {
                    "flashcard_categories",
                    "flashcards"
            };
            List<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(context, destinations);
            for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                categoryTypeIds.add(navigationItemAsset.getResourceId());
            }
        }
        Debug.v("categoryTypeIds: %s", categoryTypeIds);

        // Create parent category assets.

        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<CategoryInfo> parentCategoryAssets;

        // Parent id "0" selects the top-level categories.
        parentCategoryAssets = new ArrayList<>(AssetHelper.loadCategories(contentResolver, categoryTypeIds, "0", null, null, null, false, false, false));
        Debug.v("parentCategoryAssets: %s", parentCategoryAssets.size());

        // Create child category assets.

        for (CategoryInfo parentCategoryInfo : parentCategoryAssets) {
            int parentId = parentCategoryInfo.getId();

            // Only one level of children is loaded; subcategories of subcategories are not
            // fetched.
            parentCategoryInfo.subcategoryInfos.addAll(AssetHelper.loadCategories(contentResolver, categoryTypeIds, String.valueOf(parentId), null, null, null, false, false, false));
            Debug.v("childCategoryAssets: %s", parentCategoryInfo.subcategoryInfos.size());
        }

        // Purchase data was read before any category query, so the sort uses the state captured at
        // the start of this load.
        PurchaseOrderHelper.sortCategoryInfos(parentCategoryAssets, purchaseData, false, true);

        mCategoryInfos = parentCategoryAssets;
        return parentCategoryAssets;
    }

}
