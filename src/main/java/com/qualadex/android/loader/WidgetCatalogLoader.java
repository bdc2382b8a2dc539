/*
 * Builds, in the background, the ordered list of catalog pages shown by a catalog dashboard
 * widget. It only works when the active user exists and the purchase helper reports a catalog
 * asset; otherwise the list is empty. Recommended pages for that catalog and user come first, each
 * given the recommended-addon section title. They are followed by the pages listed in the widget's
 * JSON config, in ascending "order". The finished list is cached in mItems, and starting the
 * loader again does not force a reload once a list exists.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.UserAsset;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

public class WidgetCatalogLoader extends AsyncTaskLoader<ArrayList<CatalogPageAsset>> {

    /**
     * Gson fills this by field name from each element of the config's JSON array, so the field
     * names must match the JSON keys.
     */
    private static class ConfigItem {
        public int order;
        public int catalog_page_id;
    }

    private final DashboardWidgetAsset mDashboardWidgetAsset;
    /**
     * Null until the first load finishes; only then does onStartLoading stop forcing loads.
     */
    private ArrayList<CatalogPageAsset> mItems;

    public WidgetCatalogLoader(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        super(context);
        Debug.v();
        mDashboardWidgetAsset = dashboardWidgetAsset;
    }

    /**
     * Loads only when nothing is cached, so a second start after a finished load runs no
     * background work.
     */
    @Override
    protected void onStartLoading() {
        if (mItems == null) {
            forceLoad();
        }
    }

    @NonNull
    @Override
    public ArrayList<CatalogPageAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();
        ArrayList<CatalogPageAsset> items = new ArrayList<>();

        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // A missing user or catalog asset skips every query, and an empty list is returned and
        // cached.
        if (userAsset != null) {
            PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
            BaseAsset catalogAsset = purchaseOrderHelper.getPurchaseData().catalogAsset;
            Debug.v("catalogAsset: %s", catalogAsset);
            if (catalogAsset != null) {

                Debug.v("Loading recommended pages");
                ArrayList<CatalogPageAsset> itemsRecommended = AssetHelper.loadCatalogPageRecommendedAssets(context, catalogAsset.getId(), userAsset.getId());
                for (CatalogPageAsset recommendedCatalogPageAsset : itemsRecommended) {
                    Debug.v("recommendedCatalogPageAsset: %s", recommendedCatalogPageAsset);
                    // Duplicates are tested with contains, which relies on CatalogPageAsset
                    // equality; a page seen once is added only once.
                    if (!items.contains(recommendedCatalogPageAsset)) {
                        Debug.v("adding");
                        recommendedCatalogPageAsset.setSectionTitle(context.getString(R.string.catalog_recommended_addon));
                        items.add(recommendedCatalogPageAsset);
                    }
                }

                Debug.v("Getting config for additional pages");
                // Any parse or load failure is logged at error level, but recommended pages
                // already added are kept and still returned.
                try {
                    Gson gson = new Gson();
                    Type configItemsArrayListType = new TypeToken<ArrayList<ConfigItem>>(){}.getType();
                    ArrayList<ConfigItem> configItems = gson.fromJson(mDashboardWidgetAsset.getConfig(), configItemsArrayListType);

                    if (configItems != null) {
                        // The sort is ascending by order and stable, so entries with equal order
                        // keep their JSON order. For [{order:2, catalog_page_id:5}, {order:1,
                        // catalog_page_id:9}], page 9 is loaded and added before page 5.
                        configItems.sort(Comparator.comparingInt(o -> o.order));

                        for (ConfigItem configItem : configItems) {
                            CatalogPageAsset additionalCatalogPageAsset = AssetHelper.loadCatalogPageAsset(context, configItem.catalog_page_id, userAsset.getId(), false);
                            Debug.v("additionalCatalogPageAsset: %s", additionalCatalogPageAsset);
                            if (additionalCatalogPageAsset != null) {
                                // A configured page that is already in the list, for example as a
                                // recommended page, is skipped and keeps its recommended section
                                // title.
                                if (!items.contains(additionalCatalogPageAsset)) {
                                    Debug.v("adding");
                                    items.add(additionalCatalogPageAsset);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Debug.e(e);
                }
            }
        }

        Debug.v("items: %s", items);

        // Caching here is what makes later onStartLoading calls skip forceLoad.
        mItems = items;

        return items;
    }
}
