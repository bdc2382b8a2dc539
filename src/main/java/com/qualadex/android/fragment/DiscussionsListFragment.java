/*
 * Shows the discussions list. Each time the fragment resumes it restarts a loader if the network
 * is available. The loaded list goes to an adapter that is created once per fragment instance and
 * attached to a vertical RecyclerView with dividers. When the result is null or empty, or the
 * device is offline, a blank-state panel shows a title and subtitle instead. Creating the loader
 * and handling its result are both keyed by one loader id, and any other id is passed on to the
 * base fragment.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.DiscussionsAdapter;
import com.qualadex.android.loader.DiscussionsLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class DiscussionsListFragment extends BaseFragment {
    /**
     * onCreateLoader and onLoadFinished both compare against this id to pick their branch, and
     * every other id falls through to super.
     */
    private static final int LOADER_DISCUSSIONS = 560;
    private DiscussionsAdapter mDiscussionsAdapter;
    private View mBlankStateHolder;
    private TextView mBlankStateTitle;
    private TextView mBlankStateSubtitle;

    public DiscussionsListFragment() {
        
    }

    /**
     * The navigation item is stored under the same literal key string that ExhibitFragment's
     * factory uses.
     */
    public static DiscussionsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        DiscussionsListFragment fragment = new DiscussionsListFragment();
        
        // Set arguments
        Bundle args = new Bundle();
        
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        
        fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * The adapter is built here rather than in onCreateView, so one instance and its data outlive
     * view recreation; each new view just re-attaches it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Create the adapter
        mDiscussionsAdapter = new DiscussionsAdapter(mContext);
    }
    
    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_DISCUSSIONS) {
            return new DiscussionsLoader(mContext);
        } else {
            return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discussions_list, container, false);
        
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view);

        // Tell the recycler view to position items vertically in the list
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        // Add a divider
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));

        // Assign the adapter
        recyclerView.setAdapter(mDiscussionsAdapter);

        // Blank state
        mBlankStateHolder = mView.findViewById(R.id.blank_state_holder);
        mBlankStateTitle = mView.findViewById(R.id.blank_state_title);
        mBlankStateSubtitle = mView.findViewById(R.id.blank_state_subtitle);
        
        return mView;
    }

    @Override
    public void updateView(int section) {
        // Nothing to do here
    }
    
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        if (id == LOADER_DISCUSSIONS) {
            // The loader result arrives untyped and is cast to a raw ArrayList, so a result of any
            // other type would throw here.
            ArrayList discussionAssets = (ArrayList) data;
            // A null or empty result only shows the blank state and leaves the adapter untouched.
            // Only a non-empty list replaces the adapter data and hides the panel.
            if (discussionAssets == null || discussionAssets.size() == 0) {
                setBlankStateHolder(
                        mContext.getString(R.string.pretty_quiet_in_here),
                        mContext.getString(R.string.answer_a_question_to_see_discussions)
                );
            } else {
                mDiscussionsAdapter.updateData(discussionAssets);
                mBlankStateHolder.setVisibility(View.GONE);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }
    
    /**
     * This runs after onCreateView, so the blank-state views are already bound. restartLoader
     * throws away any earlier result and fetches again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Set the title in the toolbar
        setToolbarTitle(mContext.getString(R.string.discussions));
        
        // Check for network connectivity
        if (Utils.isNetworkAvailable(mContext)) {
            // Trigger the loader to load the discussions
            mLoaderManager.restartLoader(LOADER_DISCUSSIONS, null, this);
        } else {
            // When offline no load starts, so the adapter keeps whatever it already holds.
            setBlankStateHolder(
                    getString(R.string.discussion_offline_dialog_title),
                    getString(R.string.discussion_offline_dialog_text)
            );
        }
    }

    @Override
    public void onClick(View v) {

    }
    
    /**
     * This needs the views bound in onCreateView. Here the panel is only made VISIBLE; it is
     * hidden only in onLoadFinished.
     */
    private void setBlankStateHolder(@NonNull String title, @NonNull String subtitle) {
        mBlankStateTitle.setText(title);
        mBlankStateSubtitle.setText(subtitle);
        mBlankStateHolder.setVisibility(View.VISIBLE);
    }
}
