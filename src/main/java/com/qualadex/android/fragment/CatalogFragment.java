/*
 * Catalog screen: a vertical RecyclerView driven by CatalogAdapter, whose sections come from
 * CatalogSectionsLoader. onCreate logs a view event, builds the adapter and starts the loader.
 * onViewCreated attaches the adapter, and onLoadFinished passes the loaded sections to it and
 * shows the root view. The adapter can trigger a reload through the callback.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.CatalogAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CatalogSectionsLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CatalogFragment extends BaseFragment {

    public static final String BUNDLE_EXTRA_ANALYTICS_SOURCE_CATALOG_HOME_SCREEN = "bundle_extra_analytics_source_catalog_home_screen";
    /**
     * Loader id handled here; any other id is passed to BaseFragment.
     */
    private static final int LOADER_CATALOG = 100;
    private final Callback mCallback;
    private CatalogAdapter mCatalogAdapter;

    public CatalogFragment() {
        // Passed to the adapter. A true value forces the existing catalog loader to reload; false
        // is ignored, and so is a call made before the loader exists.
        mCallback = isVisible -> {
            Debug.v();
            if (isVisible) {
                // Restart loader
                Loader<?> loader = mLoaderManager.getLoader(LOADER_CATALOG);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        };
    }

    /**
     * Stores the navigation item under "key_navigation_item_asset" in the arguments bundle.
     */
    public static CatalogFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        CatalogFragment fragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Analytics analytics = Analytics.getInstance();
        HashMap<String, String> properties = new HashMap<>();

        // Optional analytics properties sent from the home screen. Without them the event is
        // logged with an empty map; a stored value that is not a Map would fail the cast.
        Serializable propertiesLoaded = mNavigationItemAsset.getExtraBundle().getSerializable(BUNDLE_EXTRA_ANALYTICS_SOURCE_CATALOG_HOME_SCREEN);
        if (propertiesLoaded != null) {
            properties.putAll((Map) propertiesLoaded);
        }
        analytics.trackEvent(R.string.event_viewed_catalog_home_page, properties);

        // The adapter is created here, before the view exists, so onViewCreated can attach it.
        // initLoader reuses an existing loader with this id instead of creating a new one.
        mCatalogAdapter = new CatalogAdapter(mContext, mCallback);
        mLoaderManager.initLoader(LOADER_CATALOG, null, this);
    }

    @SuppressWarnings("rawtypes")
    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_CATALOG:
                return new CatalogSectionsLoader(mContext);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_CATALOG:
                // The root view is made visible here, when the catalog data is delivered.
                mView.setVisibility(View.VISIBLE);
                // The raw cast relies on CatalogSectionsLoader delivering an ArrayList.
                mCatalogAdapter.updateData((ArrayList) data);
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void updateView(int index) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mCatalogAdapter);
    }

    @Override
    public void onClick(View v) {

    }
}
