package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * {@link AsyncTaskLoader} implementation that loads the first applicable checklist from a list of checklist ids.
 */

public class ChecklistLoader extends AsyncTaskLoader<ChecklistAsset> {

    //--------------------------------------------------------------------------------------------
    // Fields: Private.
    //--------------------------------------------------------------------------------------------

    private final NavigationItemAsset mNavigationItemAsset;
    private final boolean bSingleChecklist;
    private final int[] mChecklistIds;

    //--------------------------------------------------------------------------------------------
    // Constructor.
    //--------------------------------------------------------------------------------------------

    /**
     * @param context The context to run in.
     * @param navigationItemAsset The navigation item whose dashboard name is copied to the checklist items.
     * @param singleChecklist Whether a completed checklist may still be returned.
     * @param checklistIds The checklist ids to check, or null to do nothing.
     */

    public ChecklistLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                           boolean singleChecklist, int... checklistIds) {

        super(context);

        // Set member fields.
        mNavigationItemAsset = navigationItemAsset;
        bSingleChecklist = singleChecklist;
        // Calling with no ids gives an empty array, not null, so a load still runs and returns
        // null.
        mChecklistIds = checklistIds;
    }

    //--------------------------------------------------------------------------------------------
    // AsyncTaskLoader Methods.
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onStartLoading() {

        // Always run the load in the background when the checklist ids are not null.
        if (mChecklistIds != null) {
            // No result is cached, so every start reloads from the database and re-checks the
            // automatic completions.
            forceLoad();
        }
    }

    @Nullable
    @Override
    public ChecklistAsset loadInBackground() {

        // Build model data.
        Context context = getContext();
        ChecklistAsset checklistAsset;

        // Ids are tried in the given order. A missing checklist, or one without a state, is
        // skipped even when bSingleChecklist is set.
        for (int checklistId : mChecklistIds) {

            // Load checklist data from the database.
            checklistAsset = AssetHelper.loadChecklist(context, checklistId);

            // Return the first checklist that is wanted as a single checklist or not yet completed.
            if (checklistAsset != null) {

                ChecklistState checklistState = checklistAsset.getChecklistState();

                if (checklistState != null && (bSingleChecklist  || ! checklistState.isCompleted())) {

                    // The returned checklist's items are changed in place: each gets the dashboard
                    // name and, depending on its action, extras, a new destination or a completed
                    // id.
                    for (ChecklistItemAsset checklistItemAsset : checklistAsset.getChecklistItems()) {

                        NavigationItemAsset navigationItemAsset = checklistItemAsset.getNavigationItemAsset();
                        Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);

                        switch (checklistItemAsset.getAction()) {

                            case "Complete Mobile Mini Sim":

                                // Flag the mini sim action for the destination screen.
                                navigationItemAsset.getExtraBundle().putBoolean("Complete Mobile Mini Sim", true);

                                break;

                            case "Complete Tooltips Tour":

                                // Enable onboarding flow for the destination screen.
                                navigationItemAsset.getExtraBundle().putBoolean("key_onboarding_flow", true);

                                break;

                            case "Create Account":

                                // Complete create account automatically if not already completed and not currently a guest account.
                                if (! checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId()) && !UserUtils.isGuestAccount(context)) {
                                    // Completion is recorded through ChecklistHelper and also in
                                    // the loaded state, so the returned checklist already shows
                                    // the item as done.
                                    ChecklistHelper.completedChecklistAction(context, "Create Account");
                                    checklistState.addCompletedChecklistItemId(checklistItemAsset.getId());
                                }

                                break;

                            case "Set Study Goal":

                                // Force screen to go directly to the study goal screen.
                                navigationItemAsset.setNavigationDestination("internal_study_goal");

                                break;

                            case "Unlock Membership":

                                // Complete the membership item for non-upgrade users automatically, if not already set.
                                if (! checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {

                                    UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);

                                    // Only users with no upgrade available get the item completed
                                    // automatically.
                                    if (upgradeStatus.status == UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE) {
                                        ChecklistHelper.completedChecklistAction(context, "Unlock Membership");
                                        checklistState.addCompletedChecklistItemId(checklistItemAsset.getId());
                                    }
                                }

                                break;

                            default:
                                // continue moves to the next item, which is the same as break here
                                // because the switch ends the loop body.
                                continue;
                        }
                    }

                    // Only the first matching checklist is returned, and later ids are not loaded.
                    return checklistAsset;
                }
            }
        }

        return null;
    }
}
