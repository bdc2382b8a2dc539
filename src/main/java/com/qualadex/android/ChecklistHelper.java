/*
 * Tracks checklist progress: a state object is created for each checklist, items are marked done
 * when a matching action is reported, and a checklist is flagged complete once every item id is in
 * its state. createNewClassificationChecklistState has to run first, because
 * completedChecklistAction and checkForCompletedState skip checklists whose state is null. Each
 * change is persisted through AssetHelper.saveState. startCheckItemItem opens an item's
 * destination and logs the selection to Analytics.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class ChecklistHelper {

    /**
     * Returns early on a null checklist, a null state or a state already completed, so the state
     * is saved at most once, when it first becomes complete.
     */
    public static void checkForCompletedState(@NonNull Context context, @Nullable final ChecklistAsset checklistAsset) {
        if (checklistAsset == null) {
            return;
        }
        boolean completed;
        final ChecklistState checklistState = checklistAsset.getChecklistState();
        if (checklistState == null || checklistState.isCompleted()) {
            return;
        }
        // An empty item list leaves this true, so a checklist with no items is marked complete on
        // its first check.
        completed = true;
        for (ChecklistItemAsset checklistItemAsset : checklistAsset.getChecklistItems()) {
            if (!checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                completed = false;
                break;
            }
        }
        if (completed) {
            checklistState.setCompleted(true);
            AssetHelper.saveState(context, checklistState);
        }
    }

    /**
     * Delegates with a resource id of 0; which checklists that matches is decided by
     * AssetHelper.loadChecklistsWithAction.
     */
    public static void completedChecklistAction(@NonNull Context context, final String action) {
        completedChecklistAction(context, action, 0);
    }

    /**
     * Only checklists with no state get a new one, so calling this again does not reset progress.
     */
    public static void createNewClassificationChecklistState(@NonNull Context context, final String... classifications) {
        for (final String classification : classifications) {
            for (final ChecklistAsset checklistAsset : AssetHelper.loadChecklistsWithContext(context, classification)) {
                if (checklistAsset != null && checklistAsset.getChecklistState() == null) {
                    final ChecklistState checklistState = new ChecklistState();
                    checklistState.setChecklistId(checklistAsset.getId());
                    for (final ChecklistItemAsset checklistItemAsset : checklistAsset.getChecklistItems()) {
                        // The break means at most one item, the first whose action is "Create
                        // Account", is pre-marked as done.
                        if ("Create Account".equals(checklistItemAsset.getAction())) {
                            checklistState.addCompletedChecklistItemId(checklistItemAsset.getId());
                            break;
                        }
                    }
                    AssetHelper.saveState(context, checklistState);
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive against these twelve strings; a null action throws from
     * the string switch.
     */
    public static boolean isSupportedChecklistAction(@NonNull final String action) {
        switch (action) {
            case "Answer Practice Questions":
            case "Complete Mobile Mini Sim":
            case "Unlock Membership":
            case "Set Study Goal":
            case "Search for a Topic":
            case "Create Custom Quiz":
            case "Complete Tooltips Tour":
            case "Review Possibility of Passing":
            case "Create Account":
            case "Complete Interactive Case Study":
            case "View Bookmarks":
            case "Bookmark a Topic":
                return true;
            default:
                return false;
        }
    }

    /**
     * The cast below requires the context to be an Activity. An item whose destination is null
     * does nothing beyond the tooltips reset: no navigation and no analytics event.
     */
    public static void startCheckItemItem(@NonNull Context context, @NonNull final ChecklistItemAsset checklistItemAsset) {
        if ("Complete Tooltips Tour".equals(checklistItemAsset.getAction())) {
            TourHelper.clearUniqueKeys(context, "category_onboarding", UserHelper.getActiveUser(context));
        }
        final NavigationItemAsset checklistNavigationItemAsset = checklistItemAsset.getNavigationItemAsset();
        if (checklistNavigationItemAsset.getNavigationDestination() != null) {
            final PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
            // The purchased flag is set before setFragment, so the opened destination sees it.
            final boolean isPurchased = purchaseOrderHelper.getPurchaseData().purchasedNavigationItemIds.contains(checklistNavigationItemAsset.getId());
            checklistNavigationItemAsset.setPurchased(isPurchased);
            FragmentFactory.setFragment((Activity) context, checklistNavigationItemAsset);
            final HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_item_name), checklistItemAsset.getDisplayName());
            properties.put(context.getString(R.string.property_destination_id), String.valueOf(checklistNavigationItemAsset.getResourceId()));
            properties.put(context.getString(R.string.property_destination_type), checklistNavigationItemAsset.getNavigationDestination());
            Analytics.getInstance().trackEvent(R.string.event_selected_checklist_item, properties);
        }
    }

    /**
     * Adds the item id only when a state exists, is not completed, the id is nonzero and not
     * already present, so repeated actions add no duplicates. This does not set the completed
     * flag; checkForCompletedState does that.
     */
    public static void completedChecklistAction(@NonNull Context context, final String action, final int resourceId) {
        for (final ChecklistAsset checklistAsset : AssetHelper.loadChecklistsWithAction(context, action, resourceId)) {
            final int completedChecklistItemId = checklistAsset.getCompletedChecklistItemId();
            final ChecklistState checklistState = checklistAsset.getChecklistState();
            if (checklistState != null
                    && !checklistState.isCompleted()
                    && completedChecklistItemId != 0
                    && !checklistState.getCompletedChecklistItemIds().contains(completedChecklistItemId)) {
                checklistState.addCompletedChecklistItemId(completedChecklistItemId);
                AssetHelper.saveState(context, checklistState);
            }
        }
    }
}
