package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ScenarioBoxView;

import java.util.ArrayList;

/**
 * Fragment used to review a completed scenario.
 */
public class ScenarioReviewFragment extends ReviewFragment {

    private ScenarioBoxView mScenarioBoxView;
    private TextView mScoreValue;
    private TextView mTimeValue;

    /**
     * The ScenarioReviewFragment constructor.
     */
    public ScenarioReviewFragment() {
        // empty
    }

    /**
     * Clients should use this static method to get a new instance of a ScenarioReviewFragment.
     *
     * @param navigationItemAsset Navigation asset with the scenario set as resource id.
     * @return A new instance of {@link ScenarioReviewFragment}.
     */
    public static ScenarioReviewFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        // The asset travels in the arguments Bundle so the fragment can be restored when the
        // system recreates it.
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        ScenarioReviewFragment fragment = new ScenarioReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Update the scenario box in the view.
     */
    private void updateScenario() {
        Debug.v();

        // The view fields are assigned in onViewCreated, so a loader result that arrives before
        // then is skipped here.
        if (mScenarioBoxView != null) {
            CategoryAsset categoryAsset = new CategoryAsset();
            // The category is built from the navigation item, with its resource id used as the
            // category id, rather than loaded.
            categoryAsset.setId(mNavigationItemAsset.getResourceId());
            categoryAsset.setName(mNavigationItemAsset.getName());

            mScenarioBoxView.setScenarioBox(mTopicAsset, categoryAsset, null);
        }
    }

    /**
     * Update the stat fields in the view.
     */
    private void updateStats() {
        Debug.v();

        if (mFlashcards != null &&
            mTimeValue != null &&
            mScoreValue != null) {
            // calculate stats
            int questionCount = mFlashcards.size();
            int correctCount = 0;
            long time = 0;

            // A flashcard with no state still counts toward questionCount but adds nothing to
            // correctCount or time.
            for (FlashcardAsset flashcard : mFlashcards) {
                FlashcardState flashcardState = flashcard.getFlashcardState();

                if (flashcardState != null) {
                    // A null getCorrect() counts as not correct.
                    if (Boolean.TRUE.equals(flashcardState.getCorrect())) {
                        correctCount++;
                    }

                    time += flashcardState.getTimeInSeconds();
                }
            }

            // set time value
            long averageTime = (questionCount == 0 ? 0 : (time / questionCount));
            // Integer division truncates: a total of 250 seconds over 2 questions gives 125, shown
            // as 2 and 5 through time_format.
            mTimeValue.setText(getString(R.string.time_format, (averageTime / 60), (averageTime % 60)));

            // set score value
            mScoreValue.setText(getString(R.string.stats_format, correctCount, questionCount));
        }
    }

    /**
     * Override this method to inflate your view.
     *
     * @param inflater           Inflater.
     * @param container          Container.
     * @param savedInstanceState Instance state.
     * @return The root view of the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_review_scenario, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        setToolbarTitle(mNavigationItemAsset.getName());
    }

    /**
     * Override this to perform more view setup after onCreateView().
     *
     * @param view               View.
     * @param savedInstanceState Instance state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.v();

        // save ui
        mScenarioBoxView = view.findViewById(R.id.scenario_box);
        mScoreValue = view.findViewById(R.id.score_value);
        mTimeValue = view.findViewById(R.id.time_value);
    }

    /**
     * Called when a loader completes.  Clients may override this to update the view.
     *
     * @param loaderId ID of the loader.
     */
    @Override
    public void updateView(int loaderId) {
        super.updateView(loaderId);
        Debug.v("loaderId: %d", loaderId);

        // Nothing is updated until mAdapter exists; loader ids other than these two are ignored.
        if (mAdapter != null) {
            switch (loaderId) {
                case LOADER_FLASHCARDS:
                    updateStats();
                    break;

                case LOADER_SCENARIO_REVIEW:
                    updateScenario();
                    break;
            }
        }
    }
}
