package com.qualadex.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.fragment.QuestionnaireBaseFragment;
import com.qualadex.android.fragment.QuestionnaireDatePickerFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionMCFragment;
import com.qualadex.android.fragment.QuestionnaireQuestionSATAFragment;
import com.qualadex.android.fragment.QuestionnaireSummaryFragment;
import com.qualadex.android.fragment.QuestionnaireWelcomeFragment;
import com.qualadex.android.loader.QuestionnaireLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.questionnaire.Question;
import com.qualadex.android.model.questionnaire.Questionnaire;
import com.qualadex.android.model.transitions.Transition;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base activity that handles fetching of a {@link Questionnaire} to populate the data for the
 * questionnaire, provides common behavior that occurs when accessing different questionnaire
 * experiences, as well as handling the selection of the next question / summary screen.
 */
public abstract class BaseQuestionnaireActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Questionnaire>,
        QuestionnaireCallbacks, View.OnClickListener {

    /**
     * Values compared with KEY_TYPE from the extra bundle. Onboarding adds a welcome screen and an
     * exit dialog. Catalog finishes without a summary. Transition may open a dashboard.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

        String CATALOG = "Catalog";
        String TRANSITION = "Transition";
        String ONBOARDING = "Onboarding";

    }

    private Questionnaire mQuestionnaire;

    private Transition mTransition;

    private CatalogPageAsset mCatalogPageAsset;

    @Nullable
    private View mCardPreviousView;

    @Nullable
    private View mCardNextView;

    private ProgressBar mProgressBar;

    private String mType;

    private HashMap<String, String> mAnalyticsProperties;

    public static final String KEY_TYPE = "key_type";

    public static final String ARGS_EXTRA_BUNDLE_QUESTIONNAIRE = "args_extra_bundle_questionnaire";

    /**
     * Set in onFinishQuestionnaire before finish(), so onDestroy can choose between the add-on and
     * abandon events.
     */
    public boolean bCompletedQuestionnaire;

    /**
     * Finishes the activity directly, unless the questionnaire includes a welcome screen, in which
     * case a dialog asking for the questionnaire to be completed is shown instead.
     */
    private void checkToExitApp() {
        Debug.v();
        if (!includesWelcomeScreen()) {
            finish();
        } else {
            // Show the exit dialog for the onboarding questionnaire.
            new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.action_required)
                    .setSubTitle(R.string.complete_questionnaire)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(R.string.exit_app, (dialog, which) -> {
                        Debug.v();
                        finish();
                    }).create()
                    .show();
        }
    }

    /**
     * Returns whether the questionnaire includes a welcome screen, which is the case for onboarding.
     *
     * @return True if the questionnaire type is onboarding.
     */
    private boolean includesWelcomeScreen() { return Type.ONBOARDING.equals(mType); }

    /**
     * Updates the current {@link Question} and its associated response, before launching the loading of the next {@link Question} in the {@link Questionnaire}.
     * @param jsonElement This is the response associated with the current {@link Questionnaire}
     */
    private void onStartQuestion(@Nullable JsonElement jsonElement) {
        Debug.v("jsonElement: %s", jsonElement);
        Question question = mQuestionnaire.getQuestion();
        if (question != null) {
            // Update question with the current response.
            if (question.getNextQuestion() > 0) {
                // Wrap the response together with the next question id.
                question.setResponse(QuestionnaireHelper.createResponseJsonElement(
                        String.valueOf(question.getNextQuestion()), jsonElement));
                HashMap<String, String> properties = new HashMap<>();
                properties.put(getString(R.string.property_question_id), String.valueOf(question.getNextQuestion()));
                properties.put(getString(R.string.property_question_text),
                        question.getFlashcardAsset() != null ? question.getFlashcardAsset().getQuestion() : null);
                properties.put(getString(R.string.property_selected_answers),
                        QuestionnaireHelper.getResponses(jsonElement).toString());
                properties.put(getString(R.string.property_questionnaire_type), mType);
                Analytics.getInstance().trackEvent(R.string.event_answered_onboarding_question, properties);
            } else {
                question.setResponse(jsonElement);
            }
        }
        // The loader receives the questionnaire with the response stored, and onLoadFinished then
        // shows the next fragment.
        startLoadingQuestion(false);
    }

    /**
     * Starts the loading of the next {@link Question} in the {@link Questionnaire}.
     * @param goBack This represents whether the client is navigating back to a previous {@link Question}.
     */
    private void startLoadingQuestion(boolean goBack) {
        Debug.v();
        // This also cancels any running load with id 0 before it is restarted.
        updateLoadingUi(true);
        Bundle args = new Bundle();
        args.putParcelable("args_questionnaire", mQuestionnaire);
        args.putBoolean("args_questionnaire_go_back", goBack);
        args.putParcelable("args_catalog_page", mCatalogPageAsset);
        // restartLoader drops the previous loader and its arguments. forceLoad starts the new load
        // now.
        Loader<Questionnaire> loader = mLoaderManager.restartLoader(0, args, this);
        loader.forceLoad();
    }

    /**
     * See {@link BaseQuestionnaireActivity#updateLoadingUi(boolean, String)}.
     */
    private void updateLoadingUi(boolean loading) {
        updateLoadingUi(loading, null);
    }

    /**
     * Handler for the {@link BaseQuestionnaireActivity#onBackPressed} callback. Performs checking whether or not the back button press event is on an early fragment {@link QuestionnaireWelcomeFragment} to display a prompt dialog,
     * or on a later fragment to move back to the previous fragment.
     */
    @Override
    public void onBackPressed() {
        Debug.v();
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        // Check welcome screen state and action bar state before handling back presses.
        if (fragment instanceof QuestionnaireWelcomeFragment || mQuestionnaire == null) {
            // Handle exit when on the welcome screen.
            checkToExitApp();
        } else if (!(includesWelcomeScreen() || QuestionnaireHelper.getPreviousQuestionId(mQuestionnaire) != 0)) {
            // Without a welcome screen and without a previous question, handle exit.
            checkToExitApp();
        } else {
            // If we're not on the welcome screen, allow the back press to count as going back to the previous question.
            onStartPreviousQuestion(fragment instanceof QuestionnaireSummaryFragment);
        }
    }

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        showHomeAsUp(false);

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        // The assignment sits inside the log call, so removing the Debug line would leave mType
        // unset. The same applies to the two assets below.
        Debug.v("mType: %s", mType = extraBundle.getString(KEY_TYPE));

        if (Type.CATALOG.equals(mType)) {
            // Both types read the same bundle key, so its parcelable type depends on mType.
            Debug.v("mCatalogPageAsset: %s", mCatalogPageAsset = extraBundle.getParcelable("key_extra_bundle_asset"));
        } else if (Type.TRANSITION.equals(mType)) {
            Debug.v("mTransition: %s", mTransition = extraBundle.getParcelable("key_extra_bundle_asset"));
        }

        Serializable serializable = extraBundle.getSerializable("bundle_extra_analytics_properties");
        if (serializable != null) {
            mAnalyticsProperties = (HashMap<String, String>) serializable;
        }

        Debug.v("mAnalyticsProperties: %s", mAnalyticsProperties);

        mProgressBar = findViewById(R.id.progress_bar);
        mCardPreviousView = findViewById(R.id.card_previous);
        mCardNextView = findViewById(R.id.card_next);

        // On first creation mQuestionnaire is still null. initLoader keeps an existing loader with
        // id 0 and its old arguments, and forceLoad reloads it anyway.
        updateLoadingUi(true);
        Bundle args = new Bundle();
        args.putParcelable("args_questionnaire", mQuestionnaire);
        args.putBoolean("args_includes_welcome", includesWelcomeScreen());
        args.putParcelable("args_catalog_page", mCatalogPageAsset);
        Loader<Questionnaire> loader = mLoaderManager.initLoader(0, args, this);
        loader.forceLoad();
    }

    @Override
    @NonNull
    public Loader<Questionnaire> onCreateLoader(int loaderId, @Nullable Bundle args) {
        Debug.v();
        return new QuestionnaireLoader(mContext, mNavigationItemAsset, args);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * For catalog questionnaires, tracks whether the add-on was added or the questionnaire was abandoned.
     */
    @Override
    protected void onDestroy() {
        Debug.v();

        if (Type.CATALOG.equals(mType)) {
            if (mCatalogPageAsset != null) {
                if (bCompletedQuestionnaire){
                    Analytics.getInstance().trackEvent(R.string.event_added_catalog_add_on, mAnalyticsProperties);
                } else {
                    // If a questionnaire hasn't been completed, log an abandon goal.
                    HashMap<String, String> abandonProperties = new HashMap<>(mAnalyticsProperties);
                    if (mQuestionnaire != null) {
                        abandonProperties.put(mContext.getString(R.string.property_questionnaire_id), String.valueOf(mQuestionnaire.getId()));
                        Question question = mQuestionnaire.getQuestion();
                        if (question != null) {
                            if (question.getNextQuestion() != 0) {
                                // Track the question id if there is one.
                                abandonProperties.put(mContext.getString(R.string.property_question_id),
                                        String.valueOf(question.getNextQuestion()));
                            }
                        }
                    }
                    Analytics.getInstance().trackEvent(R.string.event_abandoned_questionnaire, abandonProperties);
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onFinishQuestionnaire(boolean completed) {
        Debug.v("completed: %b", completed);

        bCompletedQuestionnaire = completed;

        if (completed) {
            // Only completion returns RESULT_OK with the launching intent. Otherwise the result
            // stays at its default, RESULT_CANCELED.
            setResult(RESULT_OK, getIntent());

            // Onboarding has no case here and goes straight to finish().
            switch (mType) {
                case Type.CATALOG:
                    // Create a new checklist state for the add-on classification.
                    ChecklistHelper.createNewClassificationChecklistState(mContext, "AddOn");
                    break;

                case Type.TRANSITION:
                    // Open the transition's dashboard if one is set.
                    Debug.v("mTransition: %s", mTransition);
                    if (mTransition != null && mTransition.dashboard_mobile_id > 0) {
                        TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                        transitionHelper.openDashboard((Activity) mContext, mTransition.dashboard_mobile_id);
                    }
                    break;
            }
        }

        finish();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Questionnaire> loader) {
        Debug.v();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();
    }

    @Override
    public void onStartNextQuestion() {
        // A null response moves on without recording an answer value.
        onStartQuestion(null);
    }

    /**
     * This callback allows for the setting up of whether or not the previous selection was on the summary page to reflect the correct analytical event.
     * @param wasSummaryScreen Represents the state of whether or not the summary page was the previous page or not.
     */
    @Override
    public void onStartPreviousQuestion(boolean wasSummaryScreen) {
        Debug.v();
        // Results arrive later in onLoadFinished, so mQuestionnaire below still holds the question
        // being left.
        startLoadingQuestion(true);

        int questionId = 0;
        String question = null;
        Question currentQuestion = mQuestionnaire.getQuestion();
        if (currentQuestion != null) {
            questionId = currentQuestion.getNextQuestion();
            if (currentQuestion.getFlashcardAsset() != null) {
                question = currentQuestion.getFlashcardAsset().getQuestion();
            }
        }

        if (wasSummaryScreen) {
            Analytics.getInstance().trackEvent(R.string.event_selected_previous_from_onboarding_summary_page);
        } else {
            HashMap<String, String> analyticsProperties = new HashMap<>();
            analyticsProperties.put(
                    getString(R.string.property_question_id), String.valueOf(questionId));
            analyticsProperties.put(
                    getString(R.string.property_question_text), question);
            Analytics.getInstance().trackEvent(
                    R.string.event_selected_previous_from_onboarding_question, analyticsProperties);
        }
    }

    /**
     * Shows the next welcome, question or summary fragment of the {@link Questionnaire}.
     */
    public void setNextQuestionnaireFragment() {
        Debug.v();
        QuestionnaireBaseFragment fragment = null;
        // A fresh asset used only to carry the questionnaire to the new fragment through its extra
        // bundle.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        Bundle extraBundle = navigationItemAsset.getExtraBundle();
        extraBundle.putParcelable(ARGS_EXTRA_BUNDLE_QUESTIONNAIRE, mQuestionnaire);

        if (includesWelcomeScreen() && QuestionnaireHelper.isWelcomeScreen(mQuestionnaire)) {
            // If we're not already on welcome screen, show it.
            if (!(mFragmentManager.findFragmentById(R.id.container) instanceof QuestionnaireWelcomeFragment)) {
                fragment = QuestionnaireWelcomeFragment.newInstance(navigationItemAsset);
            }
        } else if (QuestionnaireHelper.isQuestionAvailable(mQuestionnaire)) {
            Question currentQuestion = mQuestionnaire.getQuestion();
            FlashcardAsset flashcardAsset = currentQuestion.getFlashcardAsset();

            if (flashcardAsset != null) {
                // The type is matched exactly and case-sensitively.
                if ("Date Picker".equals(flashcardAsset.getQuestionType())) {
                    fragment = QuestionnaireDatePickerFragment.newInstance(navigationItemAsset);
                } else {
                    // More than one correct answer selects the select-all-that-apply fragment.
                    // Zero or one selects multiple choice.
                    int answerCount = 0;
                    ArrayList<AnswerAsset> answers = flashcardAsset.getAnswers();
                    if (answers != null) {
                        for (AnswerAsset answer : answers) {
                            if (answer.getCorrect()) {
                                answerCount++;
                            }
                        }
                    }

                    if (answerCount > 1) {
                        fragment = QuestionnaireQuestionSATAFragment.newInstance(navigationItemAsset);
                    } else {
                        fragment = QuestionnaireQuestionMCFragment.newInstance(navigationItemAsset);
                    }
                }
            }
        }

        Debug.v("fragment: %s", fragment);

        // A null fragment means there is no question to show. Catalog finishes with the question's
        // success flag; all other types show the summary.
        if (fragment == null) {
            switch(mType) {
                case Type.CATALOG:
                    // If questionnaire is finished, then send back a result and finish the activity.
                    onFinishQuestionnaire(mQuestionnaire.getQuestion().getSuccessful());
                    return;
            }

            fragment = QuestionnaireSummaryFragment.newInstance(navigationItemAsset);
        }

        updateQuestionnaire(fragment);
    }

    public void updateQuestionnaire(@NonNull Fragment fragment) {
        Debug.v("fragment: %s", fragment);
        if (mFragmentManager != null) {
            // The load may finish after state was saved, so the commit allows state loss instead
            // of throwing.
            mFragmentManager.beginTransaction().replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }

        // INVISIBLE rather than GONE keeps the cards' layout space, so the container does not
        // shift between screens.
        if (fragment instanceof QuestionnaireWelcomeFragment) {
            // Hide previous and next cards and the home-as-up button.
            if (mCardPreviousView != null) {
                mCardPreviousView.setVisibility(View.INVISIBLE);
            }
            if (mCardNextView != null) {
                mCardNextView.setVisibility(View.INVISIBLE);
            }
            showHomeAsUp(false);
        } else {
            if (fragment instanceof QuestionnaireSummaryFragment) {
                // Show previous card, hide next card and show the home-as-up button.
                if (mCardPreviousView != null) {
                    mCardPreviousView.setVisibility(View.VISIBLE);
                }
                if (mCardNextView != null) {
                    mCardNextView.setVisibility(View.INVISIBLE);
                }
                showHomeAsUp(true);
            } else {
                // Show previous and next cards and the home-as-up button.
                if (mCardPreviousView != null) {
                    mCardPreviousView.setVisibility(View.VISIBLE);
                }
                if (mCardNextView != null) {
                    mCardNextView.setVisibility(View.VISIBLE);
                }
                showHomeAsUp(true);
            }
        }
    }

    private void updateLoadingUi(boolean loading, @Nullable String text) {
        Debug.v("loading: %b", loading);

        mProgressBar.setIndeterminate(loading);
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof QuestionnaireNavigation) {
            ((QuestionnaireNavigation) fragment).updateLoadingUi(loading, text);
        }

        // Only starting a load cancels loader 0. The null check covers the first call, made before
        // initLoader.
        if (loading) {
            Loader<Questionnaire> loader = mLoaderManager.getLoader(0);
            if (loader != null) {
                loader.cancelLoad();
            }
        }
    }

    /**
     * Stores the loaded {@link Questionnaire} and shows its next fragment.
     * @param loader The loader responsible for the asynchronous data load associated with the loading of the {@link Questionnaire}.
     * @param data The loaded {@link Questionnaire}.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Questionnaire> loader, @NonNull Questionnaire data) {
        Debug.v("data: %s", data);

        mQuestionnaire = data;
        setNextQuestionnaireFragment();

        updateLoadingUi(false);
    }

    @Override
    public void onStartNextQuestion(@NonNull String response) {
        Debug.v("response: %s", response);
        // Gson turns a single string into a JSON primitive, and the list version below into a JSON
        // array.
        JsonElement jsonElement = new Gson().toJsonTree(response);
        onStartQuestion(jsonElement);
    }

    @Override
    public void onStartNextQuestion(@NonNull ArrayList<String> responses) {
        Debug.v("responses: %s", responses);
        JsonElement jsonElement = new Gson().toJsonTree(responses);
        onStartQuestion(jsonElement);
    }

}
