package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.adapter.GroupingAdapter;
import com.qualadex.android.loader.GroupingLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class GroupingListFragment extends BaseFragment {

    /**
     * Loader id matched in both onCreateLoader and onLoadFinished; any other id is passed on to
     * the base class.
     */
    private static final int LOADER_GROUPS = 100;

    private GroupingAdapter mGroupingAdapter;

    /**
     * The navigation item is stored under "key_navigation_item_asset". onCreate passes this same
     * bundle to initLoader, so GroupingLoader receives it as args.
     */
    public static GroupingListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        GroupingListFragment fragment = new GroupingListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The adapter must exist before initLoader runs. A loader that already holds data can
        // report it straight away to onLoadFinished, which writes into this adapter.
        mGroupingAdapter = new GroupingAdapter(mContext, mNavigationItemAsset);
        mLoaderManager.initLoader(LOADER_GROUPS, getArguments(), this);

        // mark as viewed in todo list
        TodoListHelper.updateTodoListItemStatesForTodoItemType(
                mContext,
                "view_asset_type",
                mNavigationItemAsset.getNavigationDestination(),
                mNavigationItemAsset.getResourceId());
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        // handle based on id
        Loader loader;
        switch (id) {
            case LOADER_GROUPS: {
                loader = new GroupingLoader(mContext, args);
                break;
            }

            default: {
                loader = super.onCreateLoader(id, args);
            }
        }

        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();

        switch (loader.getId()) {
            case LOADER_GROUPS: {
                // The GroupingLoader result is expected to be an ArrayList. Any other non-null
                // type throws ClassCastException at this cast.
                mGroupingAdapter.updateData((ArrayList) data);
                break;
            }

            default: {
                super.onLoadFinished(loader, data);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void updateView(int eventId) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        // The layout manager and divider are set up before the adapter is attached, and this
        // happens again each time the view is created.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mGroupingAdapter);
    }
}
