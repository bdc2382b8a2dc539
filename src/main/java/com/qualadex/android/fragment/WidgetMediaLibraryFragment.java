/*
 * Shows a media library widget through the base fragment's loader and list, with a snapping list
 * and a description that reports how many items are purchased out of the total. onLoadFinished
 * first lets the superclass handle the data, then sums the counts over the loaded navigation
 * items. The description is hidden when that total is zero.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;

public class WidgetMediaLibraryFragment extends WidgetBaseFragment {

    /**
     * Count description; found in onViewCreated and rewritten on every load result.
     */
    private TextView mDescription;

    public static WidgetMediaLibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetMediaLibraryFragment fragment = new WidgetMediaLibraryFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_media_library, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The superclass handles the loaded data first; only the description is handled here.
        super.onLoadFinished(loader, data);

        // Update description (count badge text)
        WidgetLoader.Data loaderData = (WidgetLoader.Data) data;
        // Casting null does not throw, so the null check on data also covers loaderData.
        if (data != null) {
            // Calculate item counts
            int totalCount = 0;
            int cardCount = 0;
            // Counts are summed over all loaded items; for example, items with 3 of 10 and 2 of 5
            // purchased give cardCount 5 and totalCount 15.
            for (NavigationItemAsset navigationItemAsset : loaderData.navigationItemAssets) {
                cardCount += navigationItemAsset.getPurchasedAssetsCount();
                totalCount += navigationItemAsset.getTotalAssetsCount();
            }

            // Format description
            if (totalCount == 0) {
                // With no assets at all, the description is hidden rather than showing a zero
                // count.
                mDescription.setVisibility(View.GONE);
            } else {
                mDescription.setVisibility(View.VISIBLE);
                // The singular and plural words are both passed so Utils.getStatusText can pick
                // the wording for the counts.
                mDescription.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), cardCount, totalCount));
            }
        }
    }

    /**
     * setupView must run first because the snap helper attaches to mRecyclerView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup view
        setupView();

        // Get description view
        mDescription = view.findViewById(R.id.description);

        // Snap helper for recycler view
        new StartSnapHelper().attachToRecyclerView(mRecyclerView);
    }
}
