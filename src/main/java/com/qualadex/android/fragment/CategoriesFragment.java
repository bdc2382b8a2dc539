/*
 * Lists the categories of one navigation item in a vertical RecyclerView. The arguments carry the
 * navigation item, an optional filter state, a title and a flag that is passed to the loader for
 * showing parent categories. onCreate settles the filter state and builds the adapter. Every
 * onStart discards and reruns the categories loader, and each loaded CategoryInfoHolder reaches
 * the adapter through updateView. onResume sets the toolbar title, falling back to one picked from
 * the navigation destination.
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

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.adapter.CategoriesItemAdapter;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

public class CategoriesFragment extends BaseFragment {

    private static final String ARGS_CATEGORY_TITLE                  = "args_category_title";
    private static final String ARGS_FILTER_STATE                    = "args_filter_state";
    private static final String ARGS_DISPLAY_PARENT_CATEGORY         = "args_display_parent_category";

    // Loaders
    private static final int LOADER_CATEGORIES = 100;

    CategoriesItemAdapter mAdapter;

    /**
     * Starts as an empty holder from the constructor, so updateView in onResume never passes null
     * before the first load.
     */
    CategoryInfoHolder mCategoryInfoHolder;
    boolean mDisplayParentCategory;
    FilterState mFilterState;
    LinearLayoutManager mLinearLayoutManager;
    RecyclerView mRecyclerView;
    String mTitle;

    public CategoriesFragment() {
        mCategoryInfoHolder = new CategoryInfoHolder();
    }

    /**
     * Checks run in order and the first match wins; quiz and user quiz share one title, and any
     * other destination gets the empty_value string.
     */
    private String getDefaultScreenTitle() {
        String title;
        final String navDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navDestination)) {
            title = mContext.getString(R.string.practice_questions);
        } else if (NavigationDestination.isTerminology(navDestination)) {
            title = mContext.getString(R.string.terminology);
        } else if (NavigationDestination.isQuiz(navDestination) || NavigationDestination.isUserQuiz(navDestination)) {
            title = mContext.getString(R.string.quizzes);
        } else if (NavigationDestination.isScenario(navDestination)) {
            title = mContext.getString(R.string.scenarios);
        } else if (NavigationDestination.isLearningModule(navDestination)) {
            title = mContext.getString(R.string.learning_modules);
        } else {
            title = mContext.getString(R.string.empty_value);
        }
        return title;
    }

    /**
     * Uses the navigation item's name as the title and no parent categories.
     */
    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        return newInstance(navigationItemAsset, navigationItemAsset.getName(), false);
    }

    public static CategoriesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull String title, boolean displayParentCategory) {
        Debug.v();
        CategoriesFragment fragment = new CategoriesFragment();
        setupInstance(navigationItemAsset, fragment, null, title, displayParentCategory);

        return fragment;
    }

    /**
     * Package-visible so other code in this package can fill a CategoriesFragment's arguments,
     * including a filter state; a null filter state is replaced by a new FilterState in onCreate.
     */
    static void setupInstance(@NonNull NavigationItemAsset navigationItemAsset,
                              @NonNull CategoriesFragment fragment,
                              @Nullable FilterState filterState,
                              @NonNull String title,
                              boolean displayParentCategory) {
        Debug.v();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putParcelable(ARGS_FILTER_STATE, filterState);
        bundle.putString(ARGS_CATEGORY_TITLE, title);
        bundle.putBoolean(ARGS_DISPLAY_PARENT_CATEGORY, displayParentCategory);

        fragment.setArguments(bundle);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            Debug.v("bundle");
            mFilterState = args.getParcelable(ARGS_FILTER_STATE);
            mTitle = args.getString(ARGS_CATEGORY_TITLE);
            mDisplayParentCategory = args.getBoolean(ARGS_DISPLAY_PARENT_CATEGORY);
        }

        // Saved state overrides the arguments, so the filter written in onSaveInstanceState
        // survives recreation.
        if (savedInstanceState != null) {
            Debug.v("savedInstanceState");
            mFilterState = savedInstanceState.getParcelable(ARGS_FILTER_STATE);
        }

        if (mFilterState == null) {
            mFilterState = new FilterState(mContext);
        }

        // The adapter is built with the filter state, so this must follow the filter setup above.
        mAdapter = setupAdapter();

        // Updates to-do item states of type view_asset_type for this destination and resource id
        // each time the fragment is created.
        TodoListHelper.updateTodoListItemStatesForTodoItemType(
                mContext,
                "view_asset_type",
                mNavigationItemAsset.getNavigationDestination(),
                mNavigationItemAsset.getResourceId()
        );
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        // Only LOADER_CATEGORIES is built here; any other id goes to the base class.
        switch(id) {
            case LOADER_CATEGORIES:
                return new CategoriesLoader(mContext, mNavigationItemAsset, mDisplayParentCategory);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_categories, container, false);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();
        switch (loader.getId()) {
            case LOADER_CATEGORIES:
                // Data of another type is dropped, and the adapter keeps its last holder.
                if (data instanceof CategoryInfoHolder) {
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                    updateView(loader.getId());
                }
                break;
            default:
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

        // A title from the arguments, such as the navigation item's name, takes precedence; only a
        // missing one falls back.
        if (mTitle == null) {
            mTitle = getDefaultScreenTitle();
        }
        setToolbarTitle(mTitle);

        // Pushes the current holder, either the empty initial one or the last loaded one, before
        // the restarted loader delivers.
        updateView(LOADER_CATEGORIES);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Debug.v();

        outState.putParcelable(ARGS_FILTER_STATE, mFilterState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Destroying before restarting discards any cached result, so each start loads the
        // categories again.
        mLoaderManager.destroyLoader(LOADER_CATEGORIES);
        mLoaderManager.restartLoader(LOADER_CATEGORIES, null, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView = view.findViewById(R.id.category_list);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        // The adapter already exists because onCreate builds it before the view is created.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Protected so a subclass can supply its own adapter; it runs from onCreate after mFilterState
     * is set.
     */
    protected CategoriesItemAdapter setupAdapter() {
        return new CategoriesItemAdapter(mContext, mFragmentManager, mNavigationItemAsset, mFilterState);
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
        // Does nothing when the fragment has no activity, when the activity is finishing, or when
        // no adapter exists.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                if (mAdapter != null) {
                    mAdapter.setCategoryInfo(mCategoryInfoHolder);
                }
            }
        }
    }

}
