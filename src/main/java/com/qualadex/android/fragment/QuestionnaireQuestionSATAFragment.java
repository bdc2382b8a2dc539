/*
 * Select-all-that-apply question screen: the answer buttons act as toggles, and a separate next
 * button sends all selected answers at once. The buttons' selected state is the only record of the
 * choice. isNextButtonEnabled scans that state, and each toggle updates the next button's enabled
 * state and opacity. A click on next collects the tags of selected buttons, in answer order, into
 * a list for onStartNextQuestion. Every button has a fixed 0.45 width, so two fit on a row.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class QuestionnaireQuestionSATAFragment extends QuestionnaireQuestionBaseFragment {
    // Views
    private View nextButton;

    /**
     * Returns true at the first selected answer button; with no buttons, as when there is no
     * question, it returns false.
     */
    private boolean isNextButtonEnabled() {
        for (Button answerButton : mAnswerButtons) {
            if (answerButton.isSelected()) return true;
        }

        return false;
    }

    // *********************************************************************************************
    // region Newer Instance Methods
    // *********************************************************************************************

    public static QuestionnaireQuestionSATAFragment newInstance(@NonNull NavigationItemAsset asset) {
        Debug.v();

        QuestionnaireQuestionSATAFragment fragment = new QuestionnaireQuestionSATAFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", asset);
        fragment.setArguments(args);

        return fragment;
    }

    // endregion

    // *********************************************************************************************
    // region Fragment Methods
    // *********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();
    }

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        if (nextButton != null) {
            // Loading disables the next button; when loading ends it comes back only if at least
            // one answer is still selected.
            nextButton.setEnabled(!isLoading && isNextButtonEnabled());
        }
    }

    // endregion Fragment Methods

    // *********************************************************************************************
    // region Questionnaire Question Base Fragment Overrides
    // *********************************************************************************************

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_sata;
    }

    @Override
    float getAnswerWidthFraction() {
        return 0.45f;
    }

    @Override
    void additionalSetup() {
        // Found here because additionalSetup only runs when there is a question; otherwise
        // nextButton stays null, which updateLoadingUi checks.
        nextButton = mView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                ArrayList<String> selectedAnswers = new ArrayList<>();
                for (Button button : mAnswerButtons) {
                    if (button.isSelected()) {
                        // The list follows mAnswerButtons, so answers come in their listed order,
                        // not in the order they were tapped.
                        selectedAnswers.add(button.getTag().toString());
                    }
                }

                mQuestionnaireCallbacks.onStartNextQuestion(selectedAnswers);
            }
        });

        for (Button button : mAnswerButtons) {
            button.setOnClickListener(v -> {
                button.setSelected(!button.isSelected());

                boolean enabled = isNextButtonEnabled();
                nextButton.setEnabled(enabled);
                // Example: selecting one answer sets alpha 1; deselecting it leaves none selected,
                // so next is disabled and faded to 0.3.
                nextButton.setAlpha(enabled ? 1f : 0.3f);
            });
        }
    }

    // endregion Questionnaire Question Base Fragment Overrides
}
