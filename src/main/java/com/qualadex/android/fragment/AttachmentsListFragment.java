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
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.AttachmentsListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class AttachmentsListFragment extends BaseFragment {

    /**
     * Serves both as the loader id and as the id that updateView switches on.
     */
    private static final int LOADER_ATTACHMENTS = 100;
    private AttachmentsAdapter mAdapter;
    /**
     * Starts empty and is replaced wholesale by each load result.
     */
    private ArrayList<AttachmentsAdapter.AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    public AttachmentsListFragment() {

    }

    public static AttachmentsListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItem: %s", navigationItemAsset);

        AttachmentsListFragment fragment = new AttachmentsListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Sent on every onCreate, including when the fragment is recreated.
        Analytics.getInstance().trackEvent(R.string.event_viewed_attachments);

        // Setup a new adapter for our RecyclerView
        mAdapter = new AttachmentsAdapter(mContext, mNavigationItemAsset);

        // Initialize our attachments Loader
        mLoaderManager.initLoader(LOADER_ATTACHMENTS, null, this);

        // Update any Todo list item states based on our item type
        TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset_type",
                mNavigationItemAsset.getNavigationDestination(), mNavigationItemAsset.getResourceId());
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        switch (id) {
            case LOADER_ATTACHMENTS:
                // The loader gets the whole navigation item.
                return new AttachmentsListLoader(mContext, mNavigationItemAsset);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();
        switch(loader.getId()) {
            case LOADER_ATTACHMENTS:
                // Unchecked cast of the loader result.
                mAttachmentHolders = (ArrayList<AttachmentsAdapter.AttachmentHolder>) data;
                // Goes through updateView with the same id, so both the loader and other callers
                // refresh through one path.
                updateView(loader.getId());
                break;
            default:
                // Results of other loaders go to the base class.
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // The title is set again on every resume.
        setToolbarTitle(mNavigationItemAsset.getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        // RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The adapter is made in onCreate rather than here, so it keeps its data when only the
        // view is recreated.
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void updateView(int id) {
        Debug.v("id: %d", id);

        switch (id) {
            case LOADER_ATTACHMENTS:
                // Hands over the whole list that the last load stored.
                mAdapter.updateData(mAttachmentHolders);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }
}
