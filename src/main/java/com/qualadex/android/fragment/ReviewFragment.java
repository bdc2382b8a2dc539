/*
 * Base review screen for quiz, quiz grouping, scenario and custom quiz results. onCreate picks the
 * loaders to start from the navigation destination, and onCreateLoader builds each one by id.
 * onLoadFinished stores each non-null result in a field and calls updateView with the loader id.
 * The base updateView pushes flashcards to the ReviewAdapter and, for quiz groupings, computes a
 * performance summary; subclasses extend it and must call super. onDestroy tracks an analytics
 * event that carries the category id except for groupings.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.ReviewAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CategoriesLoader;
import com.qualadex.android.loader.CustomQuizReviewLoader;
import com.qualadex.android.loader.FlashcardAssetsLoader;
import com.qualadex.android.loader.ScenarioReviewLoader;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An abstract base class to provide common elements for fragments deriving from a review base.
 */
abstract class ReviewFragment extends BaseProgressFragment {

    /**
     * Loader ids that select branches in onCreateLoader, onLoadFinished and updateView, so each
     * must stay distinct.
     */
    public static final int LOADER_CATEGORY = 101;
    public static final int LOADER_FLASHCARDS = 102;
    public static final int LOADER_CUSTOM_QUIZ_REVIEW = 103;
    public static final int LOADER_SCENARIO_REVIEW = 104;

    protected ArrayList<FlashcardAsset> mFlashcards;
    protected ReviewAdapter mAdapter;
    protected TopicAsset mTopicAsset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // The adapter is created before the loaders start, so updateView can reach it when results
        // arrive.
        mAdapter = new ReviewAdapter(mContext, mNavigationItemAsset);

        String destination = mNavigationItemAsset.getNavigationDestination();
        // Example: a scenario review starts three loaders, while a grouping starts only the
        // flashcards loader. An unmatched destination starts none, and switching on a null string
        // throws NullPointerException.
        switch (destination) {
            case "internal_quiz_review":
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
            case "internal_quiz_grouping_review":
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                break;
            case "internal_scenario_review":
                mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
                mLoaderManager.initLoader(LOADER_FLASHCARDS, null, this);
                mLoaderManager.initLoader(LOADER_SCENARIO_REVIEW, null, this);
                break;
            case "internal_custom_quiz_review":
                mLoaderManager.initLoader(LOADER_CUSTOM_QUIZ_REVIEW, null, this);
                break;
        }
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CATEGORY:
                // Add extra to navigation item asset when loading category asset.
                NavigationItemAsset categoryNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);
                // The categories loader gets a new NavigationItemAsset built from the current one,
                // with the item's resource id added as the category id extra.
                categoryNavigationItemAsset.getExtraBundle().putInt("extra_categories_category_id", mNavigationItemAsset.getResourceId());
                return new CategoriesLoader(mContext, categoryNavigationItemAsset, null, false);
            case LOADER_FLASHCARDS:
                return new FlashcardAssetsLoader(mContext, mNavigationItemAsset);
            case LOADER_CUSTOM_QUIZ_REVIEW:
                return new CustomQuizReviewLoader(mContext, mNavigationItemAsset);
            case LOADER_SCENARIO_REVIEW:
                return new ScenarioReviewLoader(mContext, mNavigationItemAsset);
        }

        // Ids not handled here are delegated to the superclass.
        return super.onCreateLoader(id, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_review, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {

        // Track Quiz Review property values.
        HashMap<String, String> values = new HashMap<>();

        // Treat quiz and quiz grouping differently.
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // Groupings omit the category id. Other destinations report the resource id as a string,
        // for example 42 becomes "42".
        if (!"internal_quiz_grouping_review".equals(navigationDestination)) {
            values.put(getString(R.string.property_quiz_category_id), String.valueOf(mNavigationItemAsset.getResourceId()));
        }

        Analytics.getInstance().trackEvent(R.string.event_reviewed_quiz, values);

        super.onDestroy();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();

        Debug.v("loaderId: %d, data: %s", loaderId, data);

        // A null result is ignored, leaving the stored fields and the view unchanged.
        if (data != null) {
            switch (loaderId) {
                case LOADER_CATEGORY:
                    mCategoryInfoHolder = (CategoryInfoHolder) data;
                    updateView(loaderId);
                    break;
                case LOADER_FLASHCARDS:
                    mFlashcards = (ArrayList<FlashcardAsset>) data;
                    updateView(loaderId);
                    break;
                case LOADER_CUSTOM_QUIZ_REVIEW:
                    // The custom quiz loader supplies both the category holder and the flashcards
                    // in one result.
                    CustomQuizReviewLoader.LoaderData loaderData = (CustomQuizReviewLoader.LoaderData) data;
                    mCategoryInfoHolder = loaderData.categoryInfoHolder;
                    mFlashcards = loaderData.flashcardAssets;
                    updateView(loaderId);
                    break;
                case LOADER_SCENARIO_REVIEW:
                    mTopicAsset = (TopicAsset) data;
                    updateView(loaderId);
                    break;
                default:
                    super.onLoadFinished(loader, data);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mRecyclerView.setAdapter(mAdapter);
    }

    @CallSuper
    @Override
    public void updateView(int loaderId) {
        Debug.v("loaderId: %d", loaderId);

        // Only results that carry flashcards refresh the list here; category and scenario results
        // are left to subclasses.
        if (mAdapter != null && (loaderId == LOADER_FLASHCARDS || loaderId == LOADER_CUSTOM_QUIZ_REVIEW)) {
            mAdapter.updateFlashcards(mFlashcards);
            // The content description exposes the item count, for example "List length: 12".
            mRecyclerView.setContentDescription("List length: " + mAdapter.getItemCount());

            if ("internal_quiz_grouping_review".equals(mNavigationItemAsset.getNavigationDestination())) {
                // Summarize the performance data for this item.
                int correct = 0;
                int totalTime = 0;

                // Example: 4 flashcards with 3 correct and times of 10, 20, 30 and 40 seconds give
                // correct 3, totalTime 100 and an average of 25. Integer division drops any
                // remainder.
                int quizQuestionCount = mFlashcards.size();
                for (FlashcardAsset flashcardAsset : mFlashcards) {
                    if (Boolean.TRUE.equals(flashcardAsset.getCorrect())) {
                        correct++;
                    }

                    totalTime += flashcardAsset.getTimeInSeconds();
                }

                // The zero check avoids dividing by zero when the flashcard list is empty,
                // reporting an average of 0.
                int averageTimeInSeconds = quizQuestionCount != 0 ? totalTime / quizQuestionCount : 0;

                startPerformanceSectionAnimations(correct, quizQuestionCount, 0, averageTimeInSeconds, null);
            }
        }
    }
}
