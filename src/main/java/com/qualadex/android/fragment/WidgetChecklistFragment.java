/*
 * Shows a checklist widget with a "next up" line naming the first checklist item that is not yet
 * completed. preLoaderSetup parses the widget's config so that onCreateLoader can pass its
 * checklist id priority to ChecklistLoader. onLoadFinished stores the loaded ChecklistAsset and
 * updateView shows or hides the widget and picks the next-up item. The root view and the pin icon
 * share one click handler: the pin icon opens the full checklist screen and logs two analytics
 * events, and any other tap starts the next-up item.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetChecklistConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetChecklistFragment extends WidgetBaseFragment {

    /**
     * Latest loader result; null before loading and whenever the loader returns none, in which
     * case the widget is hidden.
     */
    private ChecklistAsset mChecklistAsset;
    /**
     * Parsed from the widget config; stays null if parsing fails, so the loader then gets no
     * priority list.
     */
    private WidgetChecklistConfig mWidgetChecklistConfig;
    /**
     * First incomplete item found by updateView, or null when every item is completed.
     */
    private ChecklistItemAsset mNextUpChecklistItem;
    /**
     * Set in onViewCreated; updateView writes to it, so it needs the view to have been created.
     */
    private TextView mNextUpTitle;

    public static WidgetChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetChecklistFragment fragment = new WidgetChecklistFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    /**
     * Tells the two tap targets apart by view id, since both the root and the pin icon use this
     * fragment as listener.
     */
    @Override
    public void onClick(View view) {
        //Show checklist screen if pin icon is clicked
        if (view.getId() == R.id.pinned_widgets_icon && mChecklistAsset != null) {
            // Opens the internal checklist screen with the loaded checklist in its extras, so that
            // screen gets the checklist without loading it again.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("internal_checklist");
            navigationItemAsset.getExtraBundle().putParcelable("checklist_asset", mChecklistAsset);

            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            HashMap<String, String> map = new HashMap<>();

            map.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            map.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            map.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());

            // Logs a viewed-widget event keyed by the widget's id, type and title.
            Analytics.getInstance().trackEvent(R.string.event_viewed_widget, map);

            HashMap<String, String> accessedChecklistMap = new HashMap<>();
            // A second event records that the checklist was opened from the dashboard, with the
            // navigation item's resource id as source.
            accessedChecklistMap.put(getString(R.string.property_source_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            accessedChecklistMap.put(getString(R.string.property_source_type), getString(R.string.value_dashboard));

            Analytics.getInstance().trackEvent(R.string.event_accessed_checklist, accessedChecklistMap);

        }
        else {
            //Start checklist item if next up is clicked
            if (mNextUpChecklistItem != null) {
                // Reached for a tap on the root, or on the pin icon before a checklist has loaded;
                // nothing happens while no next-up item is set.
                ChecklistHelper.startCheckItemItem(mContext, mNextUpChecklistItem);
            }
        }
    }

    @Override
    public @NonNull Loader<?> onCreateLoader(final int id, final Bundle args) {
        // Stays null when the config is missing or failed to parse, and is then passed to
        // ChecklistLoader as null.
        int[] checklistIdPriority = null;
        if (mWidgetChecklistConfig != null) {
            checklistIdPriority = mWidgetChecklistConfig.checklist_id_priority;
        }
        // Only LOADER_WIDGET_ID is built here; other ids go to the base class.
        return id == LOADER_WIDGET_ID
                ? new ChecklistLoader(mContext, mNavigationItemAsset, false, checklistIdPriority)
                : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_checklist, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object model) {
        final int loaderId = loader.getId();

        // Results for any other loader id are dropped here rather than passed to the base class; a
        // null model hides the widget through updateView.
        if (loaderId == LOADER_WIDGET_ID) {
            mChecklistAsset = (ChecklistAsset) model;
            updateView(loaderId);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView nextUpLabel = view.findViewById(R.id.next_up_label);
        nextUpLabel.setText(R.string.next_up);
        mNextUpTitle = view.findViewById(R.id.next_up_title);

        // The whole widget is clickable, so a tap anywhere but the pin icon starts the next-up
        // item.
        view.setOnClickListener(this);
        view.findViewById(R.id.pinned_widgets_icon).setOnClickListener(this);
    }

    @Override
    void preLoaderSetup() {
        super.preLoaderSetup();
        try {
            // onCreateLoader reads mWidgetChecklistConfig, so this parsing needs to happen before
            // the loader is created for the priority list to take effect.
            mWidgetChecklistConfig = AssetFactory.createAssetFromResponse(WidgetChecklistConfig.class, mDashboardWidgetAsset.getConfig());

        } catch (Exception e) {
            // Any parsing failure is only logged; the widget still loads, without a priority list.
            Debug.w("Error deserializing Checklist widget config");
        }
    }

    @Override
    public void updateView(int loaderId) {
        // With no checklist the widget is hidden; with one it is shown even when every item is
        // completed.
        if (mChecklistAsset != null) {
            ChecklistState checklistState = mChecklistAsset.getChecklistState();
            ArrayList<ChecklistItemAsset> checklistItems = mChecklistAsset.getChecklistItems();
            mView.setVisibility(View.VISIBLE);

            //Loop through checklist items and if we encounter one that isn't completed, that will be the next item to show in the next up section
            mNextUpChecklistItem = null;
            // The first item in list order whose id is not in the completed set wins; for example
            // items A, B, C with A completed gives B, and with all three completed nothing is
            // picked and the title is cleared.
            for (ChecklistItemAsset checklistItem: checklistItems) {
                if (!checklistState.getCompletedChecklistItemIds().contains(checklistItem.getId())) {
                    mNextUpChecklistItem = checklistItem;
                    break;
                }
            }
            if (mNextUpChecklistItem != null) {
                mNextUpTitle.setText(mNextUpChecklistItem.getDisplayName());
            } else {
                mNextUpTitle.setText("");
            }
        }
        else {
            mView.setVisibility(View.GONE);
        }
    }
}
