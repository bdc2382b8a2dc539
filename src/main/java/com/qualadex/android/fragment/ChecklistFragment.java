/*
 * Shows one checklist as a vertical list. The checklist asset carried in the navigation item's
 * extras supplies the id that the loader fetches. The loaded asset then replaces it, is pushed
 * into the adapter, and its display name becomes the toolbar title. onCreate must run before
 * onCreateLoader reads mChecklistAsset, and it creates the adapter that onViewCreated attaches.
 */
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

import com.qualadex.android.R;
import com.qualadex.android.adapter.ChecklistAdapter;
import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class ChecklistFragment extends BaseFragment {

    public static final int LOADER_CHECKLIST_ID = 375;

    public static final String KEY_CHECKLIST_ASSET = "checklist_asset";

    private ChecklistAdapter mAdapter;
    private ChecklistAsset mChecklistAsset;

    public static ChecklistFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        ChecklistFragment fragment = new ChecklistFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        final Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        // May be null when the extras carry no checklist asset; the loader is then given id 0.
        mChecklistAsset = extraBundle.getParcelable(KEY_CHECKLIST_ASSET);
        mAdapter = new ChecklistAdapter(mContext);

        // The adapter is created just above because onLoadFinished writes into it as soon as data
        // arrives.
        mLoaderManager.initLoader(LOADER_CHECKLIST_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // Defaults to 0 when no checklist asset was passed in the extras.
        int checklistId = 0;
        if (mChecklistAsset != null) {
            checklistId = mChecklistAsset.getId();
        }
        // Any other loader id falls back to the base class.
        return id == LOADER_CHECKLIST_ID ? new ChecklistLoader(mContext, mNavigationItemAsset, true, checklistId) : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int loaderId = loader.getId();
        if (loaderId == LOADER_CHECKLIST_ID) {
            // Replaces the asset from the extras with the loaded one, so later title updates use
            // the fetched display name.
            mChecklistAsset = (ChecklistAsset) data;
            mAdapter.setChecklistAsset(mChecklistAsset);
            updateView(loaderId);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the title on every resume; before loading finishes this uses the asset from
        // the extras, or does nothing if that was null.
        updateView(LOADER_CHECKLIST_ID);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void updateView(int loaderId) {
        if (mChecklistAsset != null) {
            // Set main fragment title.
            setToolbarTitle(mChecklistAsset.getDisplayName());
        }
    }
}
