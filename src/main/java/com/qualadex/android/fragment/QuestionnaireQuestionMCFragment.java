/*
 * Multiple-choice question screen that reuses the shared answer-button layout and makes each
 * button submit at once. A tap toggles the button's selected look and passes that button's tag,
 * the raw answer text, to onStartNextQuestion. One tap is therefore one answer, with no separate
 * confirm step. Button width depends on how many answers there are.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireQuestionMCFragment extends QuestionnaireQuestionBaseFragment {
    // *********************************************************************************************
    // region Newer Instance Methods
    // *********************************************************************************************

    public static QuestionnaireQuestionMCFragment newInstance(@NonNull NavigationItemAsset asset) {
        Debug.v();

        QuestionnaireQuestionMCFragment fragment = new QuestionnaireQuestionMCFragment();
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

    // endregion Fragment Methods

    // *********************************************************************************************
    // region Questionnaire Question Base Fragment Overrides
    // *********************************************************************************************

    @Override
    int getContentView() {
        return R.layout.fragment_questionnaire_question_mc;
    }

    @Override
    float getAnswerWidthFraction() {
        // Wider buttons when there are more than two answer options
        return mFlashcardAsset.getAnswers().size() > 2 ? 0.9f : 0.45f;
    }

    @Override
    void additionalSetup() {
        for (Button button : mAnswerButtons) {
            button.setOnClickListener(v -> {
                // The toggle only changes the look; the answer sent is the tag whether or not the
                // button ends up selected.
                button.setSelected(!button.isSelected());

                if (mQuestionnaireCallbacks != null) {
                    mQuestionnaireCallbacks.onStartNextQuestion(button.getTag().toString());
                }
            });
        }
    }

    // endregion Questionnaire Question Base Fragment Overrides
}
