/*
 * Shows a list of recommended items with start snapping. Every loader id gets a loader built from
 * the navigation item, the widget's question id and includeNavItemCounts(). onLoadFinished lets
 * the base class handle the result first, then hides the card when it holds no navigation items.
 * onViewCreated personalises the widget title with the active user's first name before setupView
 * runs, then attaches the snap helper.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.StartSnapHelper;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {

    public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetRecommendedQueueFragment fragment = new WidgetRecommendedQueueFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public @NonNull
    Loader<?> onCreateLoader(int id, Bundle args) {
        // Both the id and args are ignored, so every id gets this loader.
        return new WidgetRecommendedQueueLoader(mContext, mNavigationItemAsset, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base class handles the data first. A null result skips the visibility update and
        // leaves the card as it was.
        super.onLoadFinished(loader, data);
        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            // An empty item list hides the card; one or more items show it.
            mView.setVisibility(widgetData.navigationItemAssets.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Replace the first "You" in the widget title with the user's first name, if available.
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            String firstName = userAsset.getFirstName();
            String widgetName = mDashboardWidgetAsset.getName();
            // The match is case-insensitive and also finds "You" inside words, so "Recommended for
            // you" becomes "Recommended for <first name>", and "Your picks" becomes "<first name>r
            // picks". quoteReplacement keeps "$" or "\" in the name from being read as replacement
            // syntax.
            widgetName = widgetName.replaceFirst("(?i)You", java.util.regex.Matcher.quoteReplacement(firstName));
            // The renamed title is written back into mDashboardWidgetAsset before setupView runs.
            mDashboardWidgetAsset.setName(widgetName);
        }
        setupView();
        // Attached after setupView.
        new StartSnapHelper().attachToRecyclerView(mRecyclerView);
    }

}
