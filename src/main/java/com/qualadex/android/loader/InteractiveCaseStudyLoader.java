/*
 * Loads case study information for a navigation item in the background. The item's resource id
 * names a grouping, and InteractiveCaseStudyHelper turns that grouping into a CaseStudyInfo. The
 * result is cached in mCaseStudyInfo, and onStartLoading forces a load only while that cache is
 * null. A null result is therefore retried on the next start.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class InteractiveCaseStudyLoader extends AsyncTaskLoader<InteractiveCaseStudyHelper.CaseStudyInfo>
{

    private NavigationItemAsset mNavigationItemAsset;

    private InteractiveCaseStudyHelper.CaseStudyInfo mCaseStudyInfo;


    public InteractiveCaseStudyLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset)
    {
        super(context);

        Debug.v();

        mNavigationItemAsset = navigationItemAsset;
    }

    @Override
    protected void onStartLoading()
    {
        if (mCaseStudyInfo == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Nullable
    @Override
    public InteractiveCaseStudyHelper.CaseStudyInfo loadInBackground()
    {
        Debug.v();

        Context context = getContext();
        // The grouping is logged and passed to loadCaseStudyInfo without a null check.
        GroupingAsset groupingAsset = AssetHelper.loadGrouping(context, mNavigationItemAsset.getResourceId());
        Debug.v("groupingAsset: %s", groupingAsset);

        return mCaseStudyInfo = InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
    }

}
