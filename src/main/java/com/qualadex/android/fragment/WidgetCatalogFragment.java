/*
 * Shows a catalog widget whose cards come from WidgetCatalogLoader and whose header opens the
 * catalog home screen. The adapter is created in onCreate, before the loader is started there, so
 * a result always has an adapter to go to. onViewCreated starts the widget hidden and binds that
 * adapter to the RecyclerView; onLoadFinished hands the list to it and shows the widget only when
 * the list has at least one entry. The header tap sends analytics about the widget in the extra
 * bundle of the navigation item.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetCatalogAdapter;
import com.qualadex.android.loader.WidgetCatalogLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetCatalogFragment extends WidgetBaseFragment {

    /**
     * Loader id handled here; any other id goes to the base class in onCreateLoader and
     * onLoadFinished.
     */
    private static final int LOADER_WIDGET_CATALOG = 100;

    /**
     * Made once per fragment in onCreate and reused across view recreation, so each new
     * RecyclerView gets the same data.
     */
    private WidgetCatalogAdapter mWidgetCatalogAdapter;

    public static WidgetCatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetCatalogFragment fragment = new WidgetCatalogFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        mWidgetCatalogAdapter = new WidgetCatalogAdapter(mContext, mDashboardWidgetAsset);

        // Started after the adapter exists, because onLoadFinished writes into
        // mWidgetCatalogAdapter.
        mLoaderManager.initLoader(LOADER_WIDGET_CATALOG, null, this);
    }

    @Override
    public @NonNull Loader<?> onCreateLoader(final int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_WIDGET_CATALOG:
                return new WidgetCatalogLoader(mContext, mDashboardWidgetAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_catalog, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object model) {
        final int loaderId = loader.getId();

        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_WIDGET_CATALOG:
                // The model is treated as a list and needs to be non-null, because size() is
                // called on it below.
                ArrayList catalogAssets = (ArrayList)model;

                // The adapter is updated even when the list is empty, so stale cards are cleared
                // before the widget is hidden.
                mWidgetCatalogAdapter.updateData(catalogAssets);

                // For example a list of 3 catalog assets shows the widget; an empty list hides the
                // whole widget, header included.
                if (catalogAssets.size() > 0) {
                    mView.setVisibility(View.VISIBLE);
                }
                else {
                    mView.setVisibility(View.GONE);
                }
                break;
            default:
                super.onLoadFinished(loader, model);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupView();

        // Hidden until onLoadFinished confirms there is at least one catalog asset to show.
        view.setVisibility(View.GONE);

        view.findViewById(R.id.view_all).setVisibility(View.VISIBLE);

        RecyclerView rvCarousel = view.findViewById(R.id.recycler_view_catalog);
        // The same adapter made in onCreate is attached, so data that is already loaded appears at
        // once.
        rvCarousel.setAdapter(mWidgetCatalogAdapter);
        StartSnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(rvCarousel);

        view.findViewById(R.id.header).setOnClickListener((v)->{
            Debug.v();

            // A bare item with destination "catalog" is all FragmentFactory needs here to open the
            // catalog home screen.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("catalog");

            // Reporting that user clicked "view all" to get to catalog home screen from the widget
            HashMap<String, String> catalogHomeScreenMap = new HashMap<>();
            catalogHomeScreenMap.put(mContext.getString(R.string.property_source_id), String.valueOf(mDashboardWidgetAsset.getId()));
            catalogHomeScreenMap.put(mContext.getString(R.string.property_source_name), mDashboardWidgetAsset.getName());
            catalogHomeScreenMap.put(mContext.getString(R.string.property_source_type), mDashboardWidgetAsset.getType());
            // HashMap is Serializable, so the analytics map can travel in the bundle; it records
            // the widget's id, name and type as the source.
            navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", catalogHomeScreenMap);
            FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);
        });
    }
}
