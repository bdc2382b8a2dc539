/*
 * Base for dashboard widgets that list navigation items in a RecyclerView. onCreate reads the
 * widget asset from the arguments and then starts the widget loader. The loader is built from the
 * navigation item, the widget's navigation group id and includeNavItemCounts. setupView fills the
 * title and creates the adapter, and onLoadFinished passes results into that adapter. setupView
 * must run after mView is inflated, or results that arrive are dropped.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public abstract class WidgetBaseFragment extends BaseFragment {

    /**
     * Shared id for starting the widget loader and for matching it in onCreateLoader and
     * onLoadFinished.
     */
    public static final int LOADER_WIDGET_ID = 505;

    public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";

    /**
     * Package-private for subclasses. It stays null when the layout has no recycler_view.
     */
    RecyclerView mRecyclerView;
    DashboardWidgetAsset mDashboardWidgetAsset;

    private WidgetAdapter mWidgetAdapter;

    /**
     * With no arguments the widget asset stays null, and both setupView and onCreateLoader
     * dereference it.
     */
    void preLoaderSetup() {
        final Bundle args = getArguments();
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    void setupView() {
        Debug.v("widgetType: %s", mDashboardWidgetAsset.getWidgetType());
        mView.setContentDescription(new StringBuilder().append(mDashboardWidgetAsset.getId()).append("(").append(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()).append(")").toString());
        final TextView title = mView.findViewById(R.id.title);
        // The title view is optional and is hidden when the widget name is null or empty.
        if (title != null) {
            title.setText(mDashboardWidgetAsset.getName());
            title.setVisibility(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? View.GONE : View.VISIBLE);
        }
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        // Without a RecyclerView no adapter is created, and onLoadFinished then ignores every
        // result.
        if (mRecyclerView != null) {
            // Set Adapter
            mWidgetAdapter = new WidgetAdapter(mContext, mDashboardWidgetAsset.getWidgetType());
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Do nothing.
    }

    @Override
    public void updateView(int index) {
        // Do nothing.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preLoaderSetup();

        // initLoader reuses a loader that already exists under this id instead of creating a new
        // one.
        mLoaderManager.initLoader(LOADER_WIDGET_ID, null, this);
    }

    @Override
    public @NonNull Loader<?> onCreateLoader(int loaderId, Bundle bundle) {
        if (loaderId == LOADER_WIDGET_ID) {
            return new WidgetLoader(mContext, mNavigationItemAsset, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
        }
        return super.onCreateLoader(loaderId, bundle);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_WIDGET_ID: {
                Debug.v("navigation items: %s", data);
                // Results that arrive while the adapter is null, or a null result, are dropped.
                if (mWidgetAdapter != null && data != null) {
                    WidgetLoader.Data widgetLoaderData = (WidgetLoader.Data) data;
                    // When the loader marks refreshViews as false, the adapter keeps its current
                    // items.
                    if (widgetLoaderData.refreshViews) {
                        mWidgetAdapter.setNavigationItemAssets(widgetLoaderData.navigationItemAssets);
                    }
                }
                break;
            }
        }
    }

    /**
     * Subclasses can override this to build the loader without per-item counts.
     */
    boolean includeNavItemCounts() {
        return true;
    }

    /**
     * Static helper for subclasses. It stores both assets under the same keys that preLoaderSetup
     * and BaseFragment read.
     */
    static void setArguments(@NonNull com.qualadex.android.fragment.WidgetBaseFragment fragment,
                             @NonNull NavigationItemAsset dashboardAsset,
                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", dashboardAsset);
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        fragment.setArguments(args);
    }
}
