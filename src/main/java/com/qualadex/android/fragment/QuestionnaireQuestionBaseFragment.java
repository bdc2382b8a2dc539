/*
 * Builds the shared screen for questions answered by tapping buttons. Subclasses pick the layout
 * and each button's flex width. This class inflates the layout, renders the question, and fills
 * the answers flexbox with one button per AnswerAsset. Each button keeps the raw answer text as
 * its tag while showing it parsed as HTML, and subclasses send that tag back as the answer.
 * mAnswerButtons holds the buttons in answer order; additionalSetup runs after they exist, and
 * updateLoadingUi works on them. With no question, only the layout is inflated and no buttons
 * exist.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.ui.ContentSmartView;

import java.util.ArrayList;

/**
 * This fragment is the foundational fragment from which all questionnaire question fragments
 * should extend.
 */
public abstract class QuestionnaireQuestionBaseFragment extends QuestionnaireBaseFragment {
    /**
     * Null when the questionnaire has no question; subclass code that reads it from
     * getAnswerWidthFraction or additionalSetup only runs inside the non-null branch.
     */
    FlashcardAsset mFlashcardAsset;
    /**
     * Cleared and refilled on each onCreateView, so a recreated view never keeps buttons from the
     * previous one.
     */
    ArrayList<Button> mAnswerButtons = new ArrayList<>();

    // *********************************************************************************************
    // region Abstract Methods
    // *********************************************************************************************

    abstract float getAnswerWidthFraction();

    /**
     * Layout resource id; the layout needs question and answers views, since onCreateView looks
     * them up by id.
     */
    abstract int getContentView();

    /**
     * Runs after every answer button has been added, so overrides can attach listeners through
     * mAnswerButtons.
     */
    void additionalSetup() {
        // Override only by those classes that need it
    }

    // endregion Abstract Methods

    // *********************************************************************************************
    // region Fragment Methods
    // *********************************************************************************************

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mQuestionnaire.getQuestion() != null) {
            mFlashcardAsset = mQuestionnaire.getQuestion().getFlashcardAsset();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate the layout for this fragment
        mView = inflater.inflate(getContentView(), container, false);

        if (mFlashcardAsset != null) {
            // Question
            ContentSmartView question = mView.findViewById(R.id.question);
            question.setTextFontWeight(getResources().getInteger(R.integer.font_weight_bold), true);
            question.setContent(null, mFlashcardAsset.getQuestion());

            // Answers
            ArrayList<AnswerAsset> answers = mFlashcardAsset.getAnswers();
            FlexboxLayout answersFlexbox = mView.findViewById(R.id.answers);
            // Clearing both the flexbox and the list keeps the list matching exactly the buttons
            // in this view.
            answersFlexbox.removeAllViews();
            mAnswerButtons.clear();

            for (AnswerAsset answer : answers) {
                // Inflating with the flexbox as parent but not attached gives the button
                // FlexboxLayout.LayoutParams, which the cast below relies on.
                Button answerButton = (Button) inflater.inflate(R.layout.questionnaire_button, answersFlexbox, false);
                FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) answerButton.getLayoutParams();
                // The value is a share of the row width: 0.45 lets two buttons share a row, and
                // 0.9 puts one per row.
                params.setFlexBasisPercent(getAnswerWidthFraction());
                // The tag keeps the unparsed answer text that subclasses submit, while the label
                // shows that text rendered from HTML.
                answerButton.setTag(answer.getText());
                answerButton.setText(Html.fromHtml(answer.getText(), Html.FROM_HTML_MODE_LEGACY));
                answersFlexbox.addView(answerButton);
                mAnswerButtons.add(answerButton);
            }

            additionalSetup();
        }

        return mView;
    }

    // endregion Fragment Methods

    // *********************************************************************************************
    // region Questionnaire Methods
    // *********************************************************************************************

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        if (mAnswerButtons != null) {
            for (Button button : mAnswerButtons) {
                // Blocks taps on every answer button while loading and restores them when loading
                // ends.
                button.setClickable(!isLoading);
            }
        }
    }

    // endregion Questionnaire Methods
}
