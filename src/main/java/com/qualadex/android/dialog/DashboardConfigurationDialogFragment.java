/*
 * Dialog where the user ticks dashboard tabs in the order they want them. Tab ids and names are
 * kept in parallel lists, so the index of a ticked row maps back to a tab id. Ticking appends the
 * id and unticking removes it, so the list records the order of ticks. On Done, the order is saved
 * as JSON under a preference key for the active user, and a change on the User content URI is
 * announced.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.BottomNavigationLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Lets the user choose the order of the dashboard tabs: the tabs are picked in the wanted order,
 * the ones not picked follow in their current order (see {@link BottomNavigationLoader}).
 */
public class DashboardConfigurationDialogFragment extends BaseDialogFragment {

    public static DashboardConfigurationDialogFragment newInstance() {
        return new DashboardConfigurationDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();

        // The loader runs synchronously on the thread that builds the dialog; a null result
        // produces a dialog with no rows.
        LinkedHashMap<Integer, NavigationItemAsset> tabs = new BottomNavigationLoader(mContext, null).loadInBackground();
        final ArrayList<Integer> tabIds = new ArrayList<>();
        ArrayList<String> tabNames = new ArrayList<>();
        if (tabs != null) {
            for (NavigationItemAsset navigationItemAsset : tabs.values()) {
                tabIds.add(navigationItemAsset.getId());
                tabNames.add(navigationItemAsset.getName());
            }
        }

        final ArrayList<Integer> orderedIds = new ArrayList<>();
        return new AlertDialog.Builder(mContext)
                .setTitle(R.string.configure_dashboard)
                .setMultiChoiceItems(tabNames.toArray(new String[0]), null, (dialog, which, isChecked) -> {
                    if (isChecked) {
                        orderedIds.add(tabIds.get(which));
                    } else {
                        // tabIds.get returns an Integer, so remove(Object) is called and the id
                        // itself is removed, not the element at that index.
                        orderedIds.remove(tabIds.get(which));
                    }
                })
                .setPositiveButton(R.string.done, (dialog, which) -> {
                    Debug.v("orderedIds: %s", orderedIds);
                    // When nothing is ticked, the saved order is kept and no change is announced.
                    if (!orderedIds.isEmpty()) {
                        // For example, active user 7 gives the key
                        // configure_dashboard_tabs_user_7.
                        String key = String.format(Locale.getDefault(), "configure_dashboard_tabs_user_%1$d", UserHelper.getActiveUser(mContext));
                        // Ticking tab 3 and then tab 1 stores "[3,1]"; apply writes to disk in the
                        // background.
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(key, new Gson().toJson(orderedIds)).apply();

                        // The home screen reloads its tabs when the user changes.
                        mContext.getContentResolver().notifyChange(DatabaseContract.User.CONTENT_URI, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
