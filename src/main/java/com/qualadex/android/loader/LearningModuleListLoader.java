/*
 * Loads the learning modules for a navigation item in the background, and marks each one owned or
 * not from the user's purchase data. The module query uses the item's resource id and an int array
 * of category ids held in the item's extra bundle. Nothing is cached, so each start forces a fresh
 * load with current purchases.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModuleListLoader extends AsyncTaskLoader<ArrayList<LearningModuleAsset>>
{

    /**
     * Key under which callers put the category id array into the navigation item's extra bundle;
     * loadInBackground reads it with getIntArray.
     */
    public static final String EXTRA_LEARNING_MODULES_CATEGORY_IDS = "extra_learning_modules_category_ids";

    private final NavigationItemAsset mNavigationItemAsset;


    public LearningModuleListLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
    {
        super(context);

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading()
    {
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<LearningModuleAsset> loadInBackground()
    {
        Context context = getContext();
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
        ArrayList<LearningModuleAsset> learningModuleAssets = AssetHelper.loadLearningModuleAssets(context.getContentResolver(),
                mNavigationItemAsset.getResourceId(), mNavigationItemAsset.getExtraBundle()
                        .getIntArray(EXTRA_LEARNING_MODULES_CATEGORY_IDS));
        for (LearningModuleAsset assoc : learningModuleAssets) {
            // A module counts as owned only when its id is in purchasedLearningModuleIds. For
            // example, with purchased ids {4, 9}, module 9 is owned and module 5 is not.
            assoc.setOwned(purchaseData.purchasedLearningModuleIds.contains(assoc.getId()));
        }
        return learningModuleAssets;
    }

}
