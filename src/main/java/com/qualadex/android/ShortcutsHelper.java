/*
 * Rebuilds the app's dynamic launcher shortcuts from the navigation items in the asset group named
 * "shortcuts". Each item becomes one shortcut: its id is the item id, its label is the item name,
 * and its intent carries ACTION with a deep-link URI built from the item. Rank and icon are added
 * only when the item supplies them. The built list replaces all existing dynamic shortcuts, so
 * calling again after the items change keeps the launcher in step.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsHelper {

    /**
     * Intent action set on every shortcut built here, so a receiving activity can tell a shortcut
     * launch apart from other launches.
     */
    public static final String ACTION = "com.qualadex.dearbornstatespecific.shortcuts";

    public static void updateShortcuts(@NonNull Context context) {
        Debug.v();

        // ShortcutManager exists only from API 25 (N_MR1); on older devices the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null) {
                return;
            }

            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

            // If the group is missing, the list stays empty, and the final call then removes every
            // dynamic shortcut.
            BaseAsset group = AssetHelper.loadNavigationGroupByName(context, "shortcuts");
            if (group != null) {
                List<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItemsByGroupId(context, group.getId(), null);
                for (NavigationItemAsset navigationItemAsset : navigationItems) {
                    Debug.v("Creating shortcut for navigation item: %s", navigationItemAsset);

                    // Using the item id as the shortcut id makes the same navigation item map to
                    // the same shortcut across rebuilds.
                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(navigationItemAsset.getId()));
                    builder.setShortLabel(navigationItemAsset.getName());

                    // Rank is set only for a positive order, so an order of 0 or less leaves the
                    // platform's default ranking.
                    if (navigationItemAsset.getOrder() > 0) {
                        builder.setRank(navigationItemAsset.getOrder());
                    }

                    int navigationIconId = navigationItemAsset.getNavigationIconId();
                    if (navigationIconId != 0) {
                        // The drawable is looked up by name, e.g. icon id 7 gives "nav_icon_7"; a
                        // zero result means no icon is set and the shortcut shows without one.
                        int resourceDrawableFromString = Utils.getResourceDrawableFromString(context, "nav_icon_" + navigationIconId);
                        if (resourceDrawableFromString != 0) {
                            builder.setIcon(Icon.createWithResource(context, resourceDrawableFromString));
                        }
                    }

                    builder.setIntent(new Intent(ACTION, Utils.createDeeplinkUri(navigationItemAsset)));

                    shortcutInfoList.add(builder.build());
                }
            }

            // Replaces the whole set of dynamic shortcuts with this list rather than adding to it.
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
    }
}
