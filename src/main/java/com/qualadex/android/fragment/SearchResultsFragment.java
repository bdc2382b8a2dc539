/*
 * Shows a vertical list of search results for one navigation item passed in through the fragment
 * arguments. onCreate builds the adapter from that item and the base-class context, onCreateView
 * attaches it to a RecyclerView with dividers and a tinted background, and onResume records
 * analytics, updates to-do item states for certain destinations, then refreshes the list. There
 * are no data loaders or click handling.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.adapter.SearchResultsFragmentAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.HashMap;

/**
 * Fragment for search result items.
 */
public class SearchResultsFragment extends BaseFragment {

    /**
     * Built in onCreate and attached in onCreateView, so the lifecycle order guarantees it is
     * non-null once the view exists.
     */
    private SearchResultsFragmentAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * The SearchResultsFragment constructor.
     */
    public SearchResultsFragment() {
        // empty
    }

    /**
     * Clients should use this static method to get a new instance of a SearchResultsFragment.
     *
     * @param navigationItemAsset Asset that contains extra information NavigationItemAsset.
     * @return A new instance of {@link SearchResultsFragment}.
     */
    public static SearchResultsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        SearchResultsFragment fragment = new SearchResultsFragment();

        Bundle args = new Bundle();
        // Stored as arguments rather than a field so the asset survives when the system re-creates
        // the fragment through the empty constructor.
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Override to initialize fragment.
     *
     * @param savedInstanceState Instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs mContext and mNavigationItemAsset to be set by the time super.onCreate returns,
        // because the adapter takes both at construction.
        mAdapter = new SearchResultsFragmentAdapter(mContext, mNavigationItemAsset);
    }

    /**
     * Override this method to inflate your view.
     *
     * @param inflater           Inflater.
     * @param container          Container.
     * @param savedInstanceState Instance state.
     * @return The root view of the layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.plain_recycler_view, container, false);
        mRecyclerView = mView.findViewById(R.id.recycler_view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        // The anonymous subclass keeps the shared divider and only changes which rows are skipped.
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext) {
            @Override
            protected boolean isIgnoreViewId(int viewId) {
                // Returns true only for the suggest-topic row, so the divider decoration treats
                // that view as one to ignore.
                return viewId == R.id.suggest_topic_holder;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_one_10_transparent));

        return mView;
    }

    @Override
    public void updateView(int loaderId) {
        // none, no data loaders
    }

    @Override
    public void onClick(@NonNull View view) {
        // none, no click handling
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // create event for analytics
        final HashMap<String, String> properties = new HashMap<>();
        // The property key is a localized string resource, and the value is the tab's display
        // name.
        properties.put(getString(R.string.property_title), mNavigationItemAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_selected_search_tab, properties);

        // A null destination would make the String switch throw a NullPointerException, so the
        // asset must always carry one.
        final String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Destinations other than these three record only the tab-selection event above; for
        // example, "bookmarks" adds one screen event but no to-do update.
        switch (navigationDestination) {
            case "topic_categories":
                // Marks the to-do items of type "view_asset_type" that match this destination and
                // resource id, so viewing the tab counts as viewing the asset.
                TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext,
                        "view_asset_type",
                        navigationDestination, mNavigationItemAsset.getResourceId());

                // analytics event
                Analytics.getInstance().trackEvent(R.string.event_viewed_topic_category_screen);
                break;

            case "topics":
                TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext,
                        "view_asset_type",
                        navigationDestination, mNavigationItemAsset.getResourceId());

                // analytics event
                Analytics.getInstance().trackEvent(R.string.event_viewed_topics_screen);
                break;

            case "bookmarks":
                // analytics event
                Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarks_screen);
                break;
        }

        // Rebinds every row on each resume, after the analytics and to-do updates have run.
        mAdapter.notifyDataSetChanged();
    }
}
