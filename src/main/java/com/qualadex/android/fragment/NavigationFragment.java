package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.adapter.NavigationItemAdapter;
import com.qualadex.android.loader.NavigationItemLoader;
import com.qualadex.android.model.NavigationItemAsset;

public class NavigationFragment extends BaseFragment {
    /**
     * Arguments key for the navigation group id.
     */
    private static final String ARGS_NAVIGATION_GROUP_ID = "args_navigation_group_id";

    /**
     * Loader id; results with any other id go to BaseFragment.
     */
    private static final int LOADER_NAVIGATION_ITEMS = 345;

    /**
     * Protected so subclasses can reach the adapter.
     */
    protected NavigationItemAdapter mAdapter;
    /**
     * Stays 0 when no arguments were set.
     */
    private int mNavigationGroupId;

    public NavigationFragment() {
    }

    public static NavigationFragment newInstance(@NonNull NavigationItemAsset navigationItem, int navigationGroupId) {
        Debug.v();

        NavigationFragment fragment = new NavigationFragment();
        // Argument setup lives in setupBundle so subclasses can build the same bundle for their
        // own instances.
        setupBundle(fragment, navigationItem, navigationGroupId);

        return fragment;
    }

    protected static void setupBundle(Fragment fragment, NavigationItemAsset navigationItem, int navigationGroupId) {
        Bundle args = new Bundle();
        // Same key the other fragments' newInstance methods use for the navigation item.
        args.putParcelable("key_navigation_item_asset", navigationItem);
        args.putInt(ARGS_NAVIGATION_GROUP_ID, navigationGroupId);

        fragment.setArguments(args);
    }

    @Nullable
    @Override
    public String getToolbarTitle() {
        Debug.v();
        // onResume sends this name to the toolbar.
        return mNavigationItemAsset.getName();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent.
            mNavigationGroupId = arguments.getInt(ARGS_NAVIGATION_GROUP_ID);
        }
        Debug.v("Navigation Group Id: %s", mNavigationGroupId);

        mAdapter = new NavigationItemAdapter(mContext, mFragmentManager);

        // Set up loader
        mLoaderManager.initLoader(LOADER_NAVIGATION_ITEMS, null, this);

        // Runs on every onCreate, including recreation, passing the fixed type key with this
        // item's destination and resource id.
        TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext,
                                                               "view_asset_type",
                                                               mNavigationItemAsset.getNavigationDestination(),
                                                               mNavigationItemAsset.getResourceId());
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, final Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_NAVIGATION_ITEMS:
                // The loader is given the group id read in onCreate.
                return new NavigationItemLoader(mContext, mNavigationGroupId);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from getLayoutViewId so subclasses can change it; any layout used must
        // contain R.id.recycler_view for onViewCreated.
        return mView = inflater.inflate(getLayoutViewId(), container, false);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        if (id == LOADER_NAVIGATION_ITEMS) {
            // Null data is ignored, and data with refreshViews false leaves the current list as it
            // is.
            if (data != null) {
                NavigationItemLoader.Data castData = (NavigationItemLoader.Data) data;
                if (castData.refreshViews) {
                    mAdapter.refreshAdapter(castData.navigationItemAssets);
                }
            }
        }
        else {
            // Unlike the other fragments here, results from other loaders are passed on to
            // BaseFragment.
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(getToolbarTitle());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Default layout; an override must still contain R.id.recycler_view.
     */
    protected int getLayoutViewId() {
        return R.layout.fragment_recycler_view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateView(int flags) {
    }
}
