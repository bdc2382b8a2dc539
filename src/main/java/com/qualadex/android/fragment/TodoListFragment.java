package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.adapter.TodoListAdapter;
import com.qualadex.android.loader.TodoListItemStatesLoader;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class TodoListFragment extends BaseFragment {
    /**
     * Loader id that marks the to-do loader apart from any loaders the base class creates.
     */
    private static final int LOADER_TODO_LIST_ID = 923;

    private TodoListAdapter mTodoListAdapter;

    public static TodoListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        TodoListFragment fragment = new TodoListFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTodoListAdapter = new TodoListAdapter(mContext);

        // initLoader reuses an existing loader with this id if there is one, so recreation does
        // not start a second load.
        mLoaderManager.initLoader(LOADER_TODO_LIST_ID, null, this);
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int loaderId, Bundle args) {
        Loader<?> loader = null;

        switch (loaderId) {
            case LOADER_TODO_LIST_ID:
                loader = new TodoListItemStatesLoader(mContext, mNavigationItemAsset.getResourceId(), true);
                break;
            default:
                loader = super.onCreateLoader(loaderId, args);
        }

        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_TODO_LIST_ID:
                if (data != null) {
                    // A null result leaves the adapter's current items in place; non-null data is
                    // cast to an ArrayList without a type check.
                    mTodoListAdapter.setTodoListItemStates((ArrayList) data);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set in onResume rather than onCreate so the title is restored each time the fragment
        // returns to the foreground.
        setToolbarTitle(getString(R.string.your_todo_list));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Do not call super here.

        // Set background and padding for view.
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_8);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_default));
        recyclerView.setPadding(0, padding, 0, padding);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mTodoListAdapter);
    }

    // Implementation of BaseFragment.
    @Override
    public void onClick(View view) {

    }

    /**
     * No per-index refresh is needed; the list updates only through the loader.
     */
    @Override
    public void updateView(int index) {

    }
}
