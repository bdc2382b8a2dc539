package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.adapter.LearningModulesAdapter;
import com.qualadex.android.loader.LearningModuleListLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;

public class LearningModulesListFragment extends BaseFragment {

    /**
     * Loader id matched in both onCreateLoader and onLoadFinished; any other id is passed on to
     * the base class.
     */
    private static final int LOADER_MODULES = 185;

    private LearningModulesAdapter mLearningModulesAdapter;

    public static LearningModulesListFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        LearningModulesListFragment fragment = new LearningModulesListFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(bundle);

        return fragment;
    }

    /*
     * Lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before initLoader runs. A loader that already holds data may call
        // onLoadFinished at once, which writes into this adapter.
        mLearningModulesAdapter = new LearningModulesAdapter(mContext);
        mLoaderManager.initLoader(LOADER_MODULES, null, this);

        // NOTE: As soon as the learning modules list fragment is displayed, mark associated todo item
        // as viewed
        TodoListHelper.updateTodoListItemStatesForTodoItemType(
                mContext,
                "view_asset_type",
                mNavigationItemAsset.getNavigationDestination(),
                mNavigationItemAsset.getResourceId());

    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {

        Loader loader;

        switch (id) {
            case LOADER_MODULES: {
                // Built from mNavigationItemAsset rather than from args, because initLoader passes
                // null args.
                loader = new LearningModuleListLoader(mContext, mNavigationItemAsset);
                break;
            }

            default: {
                loader = super.onCreateLoader(id, args);
            }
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
    public void onResume() {
        super.onResume();
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
        // learning_modules string. Setting the title here restores it whenever the fragment
        // resumes.
        setToolbarTitle(TextUtils.isEmpty(mNavigationItemAsset.getName()) ?
                getString(R.string.learning_modules) : mNavigationItemAsset.getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The adapter instance from onCreate is attached, so a recreated view shows data that was
        // already loaded.
        recyclerView.setAdapter(mLearningModulesAdapter);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_MODULES: {
                // The loader result is expected to be an ArrayList. Any other non-null type throws
                // ClassCastException at this cast.
                mLearningModulesAdapter.updateData((ArrayList) data);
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
    public void updateView(int eventId) {

    }

}
