/*
 * Builds the bottom navigation tabs for the active user as a map from item id to item, ordered by
 * insertion. It picks a navigation group, first one named for the user's classification, then the
 * generic one, and then an experiment-supplied group id if one loads. It keeps only purchased
 * items that pass per-destination checks and tags each kept item with the group name. It then
 * reorders the tabs from a per-user id list in the default shared preferences, or deletes that
 * list when tab configuration is off. onStartLoading only calls the base version, which starts
 * nothing, so a caller has to force the load.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BottomNavigationLoader extends AsyncTaskLoader<LinkedHashMap<Integer, NavigationItemAsset>> {
    /**
     * Under this key each kept item's extra bundle stores the name of the navigation group it came
     * from.
     */
    public static final String KEY_NAVIGATION_GROUP_NAME = "key_navigation_group_name";

    /**
     * The args are only logged and play no part in loading.
     */
    public BottomNavigationLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
    }

    @Nullable
    @Override
    public LinkedHashMap<Integer, NavigationItemAsset> loadInBackground() {
        Debug.v();
        Context context = getContext();
        // The map's insertion order is the tab order. When no user loads, the method returns this
        // map still empty.
        LinkedHashMap<Integer, NavigationItemAsset> itemsAssets = new LinkedHashMap<>();
        NavigationGroupAsset navigationGroupAsset = null;
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (user != null) {
            // Check whether navigation bar exists based on user's classification
            String classification = user.getClassification();
            Debug.v("classification: %s", classification);
            // For example, classification "student" looks up "dashboard_nav_student". An empty
            // classification, or a group name that is not found, falls back to "dashboard_nav".
            if (!TextUtils.isEmpty(classification)) {
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context, "dashboard_nav_" + classification);
            }
            if (navigationGroupAsset == null) { // Load navigation bar without classification
                navigationGroupAsset = AssetHelper.loadNavigationGroupByName(context, "dashboard_nav");
            }
            // Apptimize access
            int alternateDashboardNavId = ApptimizeHelper.getAlternateDashboardNav(context);
            Debug.v("alternateDashboardNavId: %d", alternateDashboardNavId);
            // A positive id replaces the chosen group only if that group loads. Otherwise the
            // earlier choice stands.
            if (alternateDashboardNavId > 0) {
                NavigationGroupAsset nga = AssetHelper.loadNavigationGroup(context, alternateDashboardNavId);
                Debug.v("alternateNavigationGroupAsset: %s", nga);
                if (nga != null) {
                    navigationGroupAsset = nga;
                }
            }
            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);

            if (navigationGroupAsset != null) {
                // These hidden ids filter both the group's items and the inner items of any
                // dashboard group.
                List<Integer> hiddenNavItemIds = Utils.getHiddenNavItemIdsTieredUsers(context);

                ArrayList<NavigationItemAsset> navigationItemAssets =
                        AssetHelper.loadNavigationItemsByGroupId(context, navigationGroupAsset.getId(), hiddenNavItemIds);

                int alternateHomeDashboardId = ApptimizeHelper.getAlternateHomeDashboardId(context);
                // The home dashboard id is written onto the first loaded item, which mutates that
                // item before it is filtered.
                if (alternateHomeDashboardId > 0 && navigationItemAssets.size() > 0) {
                    navigationItemAssets.get(0).setResourceId(alternateHomeDashboardId);
                }

                PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();
                Debug.v("itemsOwned: %s", data.purchasedNavigationItemIds);

                for (NavigationItemAsset navItem : navigationItemAssets) {
                    Debug.v("navigationItemAsset: %s", navItem);
                    // Items whose ids are not in the purchased set are skipped, whatever their
                    // destination.
                    if (data.purchasedNavigationItemIds.contains(navItem.getId())) {
                        // A dashboard group keeps inner items whose destination is "dashboard" and
                        // that pass shouldDisplayDashboard, and all inner items whose destination
                        // is "catalog". Other inner destinations are dropped. A group left with no
                        // inner items is skipped.
                        if ("dashboard_group".equals(navItem.getNavigationDestination())) {
                            Debug.v("dashboard_group");
                            ArrayList<NavigationItemAsset> innerNavigationItems = new ArrayList<>();
                            ArrayList<NavigationItemAsset> groupItems = AssetHelper.loadNavigationItemsByGroupId(context, navItem.getResourceId(), hiddenNavItemIds);
                            for (NavigationItemAsset groupItem : groupItems) {
                                Debug.v("group: navItem: %s", groupItem);
                                switch (groupItem.getNavigationDestination()) {
                                    case "dashboard":
                                        if (shouldDisplayDashboard(context, groupItem, data)) {
                                            innerNavigationItems.add(groupItem);
                                        }
                                        break;
                                    case "catalog":
                                        innerNavigationItems.add(groupItem);
                                        break;
                                }
                            }
                            int size = innerNavigationItems.size();
                            Debug.v("size: %d", size);
                            if (size == 0) { // pass as not purchased item
                                continue;
                            }
                            Bundle extrasBundle = navItem.getExtraBundle();
                            extrasBundle.putParcelableArrayList("bundle_extra_inner_dashboards", innerNavigationItems);
                        } else if ("dashboard".equals(navItem.getNavigationDestination())) {
                            Debug.v("dashboard");
                            if (!shouldDisplayDashboard(context, navItem, data)) {
                                continue;
                            }
                        } else if (NavigationDestination.isUpgradeDestination(navItem.getNavigationDestination())) {
                            Debug.v("upgrade");
                            if (UserHelper.isPaidUser(context)) {
                                continue;
                            }
                        }
                        // Every purchased item not skipped above reaches this point, including
                        // destinations that none of the branches handle.
                        navItem.getExtraBundle().putString(KEY_NAVIGATION_GROUP_NAME, navigationGroupAsset.getName());
                        // Putting an id that is already present replaces the value but keeps the
                        // key's original position in the LinkedHashMap.
                        itemsAssets.put(navItem.getId(), navItem);
                    }
                }
            }

            // Apptimize replacing the tab location.
            int userId = UserHelper.getActiveUser(context);
            Debug.v("userId: %d", userId, userId);
            if (ApptimizeHelper.enableDashboardTabsConfiguration(context)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // For user 42 the key is "configure_dashboard_tabs_user_42", which is the same key
                // the else branch removes.
                String idsString = prefs.getString(String.format(Locale.getDefault(), "configure_dashboard_tabs_user_%1$d", userId), null);
                Debug.v("idsString: %s", idsString);
                Gson gson = new Gson();
                // Gson returns null for a null string, so ids is null when nothing is saved, and
                // the map keeps its order.
                ArrayList<Integer> ids = gson.fromJson(idsString,
                        new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                if (ids != null) {
                    LinkedHashMap<Integer, NavigationItemAsset> itemsAssetsUpdated = new LinkedHashMap<>();
                    LinkedHashMap<Integer, NavigationItemAsset> itemsAssetsRemained = new LinkedHashMap<>();
                    // Saved ids come first, in saved order, and ids that are no longer present are
                    // skipped. The remaining items then follow in their original order. For
                    // example, items [1, 2, 3] with saved ids [3, 9, 1] give [3, 1, 2].
                    for (Integer ident : ids) {
                        NavigationItemAsset navigationItemAsset = itemsAssets.get(ident);
                        if (navigationItemAsset != null) {
                            itemsAssetsUpdated.put(ident, navigationItemAsset);
                        }
                    }
                    for (Map.Entry<Integer, NavigationItemAsset> entry : itemsAssets.entrySet()) {
                        int ident = entry.getKey();
                        if (!itemsAssetsUpdated.containsKey(ident)) {
                            itemsAssetsRemained.put(ident, entry.getValue());
                        }
                    }
                    itemsAssetsUpdated.putAll(itemsAssetsRemained);
                    itemsAssets = itemsAssetsUpdated;
                }
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String key = String.format(Locale.getDefault(), "configure_dashboard_tabs_user_%1$d", userId);
                // commit writes synchronously, which happens on the loader's background thread.
                prefs.edit().remove(key).commit();
            }
        }

        return itemsAssets;
    }

    /**
     * Returns false when the dashboard asset is missing, or when it is hidden until purchase and
     * its id is not purchased, since && binds tighter than ||. Otherwise it stores the dashboard
     * name in the item's extra bundle as a side effect and returns true.
     */
    private boolean shouldDisplayDashboard(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull PurchaseOrderHelper.Data data) {
        AppDashboardAsset appDashboardAsset = AssetHelper.loadAppDashboardAsset(context, navigationItemAsset.getResourceId());
        if (appDashboardAsset == null || appDashboardAsset.getHiddenShowOnPurchase() && !data.purchasedDashboardsIds.contains(appDashboardAsset.getId())) {
            return false;
        } else {
            Bundle extrasBundle = navigationItemAsset.getExtraBundle();
            extrasBundle.putString("key_dashboard_name", appDashboardAsset.getName());
        }
        return true;
    }
}
