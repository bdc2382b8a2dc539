/*
 * Shows a dashboard's child navigation items as a list separated by dividers. It relies on
 * WidgetBaseFragment for the data and the list. newInstance stores both assets as arguments and
 * onCreateView inflates the layout into mView. onViewCreated calls setupView and then adds the
 * divider.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

/**
 * This class displays child navigations inside a dashboard.
 */
public class WidgetDirectoryFragment extends WidgetBaseFragment {

    public static WidgetDirectoryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetDirectoryFragment fragment = new WidgetDirectoryFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in mView, the field this class's onViewCreated and setupView work from.
        mView = inflater.inflate(R.layout.fragment_widget_directory, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup view
        setupView();

        // This class never assigns mRecyclerView, so setupView has to run before a decoration can
        // be added to it.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
    }
}
