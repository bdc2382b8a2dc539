package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class DashboardWidgetLoader extends AsyncTaskLoader<List<DashboardWidgetAsset>> {

    private NavigationItemAsset mNavigationItemAsset;
    private List<DashboardWidgetAsset> mWidgetAssets;

    /**
     * Without args, mNavigationItemAsset stays null and the load returns an empty list.
     */
    public DashboardWidgetLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);

        if (args != null) {
            mNavigationItemAsset = args.getParcelable("key_navigation_item_asset");
        }
    }

    @Override
    protected void onStartLoading() {
        // Because AsyncTaskLoader will deliver data even if paused, only load if we have no
        // data assigned.
        if (mWidgetAssets == null) {
            forceLoad();
        }
    }

    @Override
    public List<DashboardWidgetAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();

        List<DashboardWidgetAsset> widgetAssets = new ArrayList<>();

        if (mNavigationItemAsset != null) {
            if (NavigationDestination.isHome(mNavigationItemAsset.getNavigationDestination())) {
                // Load up dashboard widgets.
                widgetAssets = AssetHelper.loadDashboardWidgetAssets(context);
            } else if (NavigationDestination.isDashboard(mNavigationItemAsset.getNavigationDestination())) {
                // Load up dashboard widgets.
                widgetAssets = AssetHelper.loadDashboardWidgetAssets(context, mNavigationItemAsset.getResourceId());
            }
        }
        final List<Integer> alwaysHiddenWidgetIds = ApptimizeHelper.getAlwaysHiddenWidgetIds(context);
        // Iterating over a copy lets the loop remove entries from widgetAssets without a
        // ConcurrentModificationException.
        final List<DashboardWidgetAsset> tempWidgetAssets = new ArrayList<>(widgetAssets);
        for (DashboardWidgetAsset widgetAsset : tempWidgetAssets) {
            if (alwaysHiddenWidgetIds.contains(widgetAsset.getId())) {
                // Don't want to display this widget, remove it.
                widgetAssets.remove(widgetAsset);
            }
            if ("checklist".equals(widgetAsset.getWidgetType())) {
                for (final DashboardWidgetAsset widgetAsset2 : tempWidgetAssets) {
                    if ("todo_list".equals(widgetAsset2.getWidgetType())) {
                        widgetAssets.remove(widgetAsset);
                        break;
                    }
                }
            }
        }

        Debug.v("widgetAssets: %s", widgetAssets.size());
        // Caching here is what makes onStartLoading skip later loads.
        mWidgetAssets = widgetAssets;
        return widgetAssets;
    }

}
