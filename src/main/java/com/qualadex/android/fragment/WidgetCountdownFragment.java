/*
 * Shows a countdown text built by CountdownLoader from the fragment's arguments, and opens the
 * user account screen when tapped. onViewCreated hides the widget at first; onLoadFinished shows
 * it only when the loader returns a non-null string and puts that text in the date field. Each tap
 * also logs a viewed-widget analytics event with the widget's id, type and title.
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

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CountdownLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class WidgetCountdownFragment extends WidgetBaseFragment {

    /**
     * Loader id handled here; any other id goes to the base class.
     */
    private static final int LOADER_COUNTDOWN = 100;

    public static WidgetCountdownFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetCountdownFragment fragment = new WidgetCountdownFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The fragment's arguments, as stored by setArguments in newInstance, become the loader's
        // args, which onCreateLoader hands to CountdownLoader.
        mLoaderManager.initLoader(LOADER_COUNTDOWN, getArguments(), this);
    }

    @Override
    public @NonNull Loader<?> onCreateLoader(final int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_COUNTDOWN:
                return new CountdownLoader(mContext, args);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_countdown, container, false);
        return mView;
    }

    /**
     * The string result is shown as is; null hides the widget, while an empty string still shows
     * it with blank text.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object model) {
        final int loaderId = loader.getId();

        Debug.v(loaderId);

        switch (loaderId) {
            case LOADER_COUNTDOWN:
                // Skips the update when no view exists yet or any more, since mView is only set in
                // onCreateView.
                if (mView != null) {
                    String testDateCountdown = (String)model;
                    mView.setVisibility(testDateCountdown != null ? View.VISIBLE : View.GONE);
                    TextView tvDate = mView.findViewById(R.id.test_date_info);
                    tvDate.setText(testDateCountdown);
                }
                break;
            default:
                super.onLoadFinished(loader, model);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Start off hiding the view until we have confirmed we should show it
        view.setVisibility(View.GONE);

        // Add an onclick listener to open user account screen for user that
        // presumably wants to edit countdown date.
        view.setOnClickListener((v) -> {
            Debug.v();

            // A bare item with destination "user_account" is enough for FragmentFactory to open
            // the account screen.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("user_account");
            FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);

            // Same event properties as the other widgets, so their analytics can be compared side
            // by side.
            HashMap<String, String> map = new HashMap<>();

            map.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            map.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            map.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());

            Analytics.getInstance().trackEvent(R.string.event_viewed_widget, map);
        });

        // Called after the click listener is set, at the end of view setup.
        setupView();
    }
}
