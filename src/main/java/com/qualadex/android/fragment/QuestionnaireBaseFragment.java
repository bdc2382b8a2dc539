/*
 * Sets up the shared lifecycle steps for every questionnaire screen. On attach it keeps the host
 * as the callback target when the host implements QuestionnaireCallbacks. On create it reads the
 * Questionnaire parcel from the inherited navigation item's extra bundle. On view creation it
 * removes card elevation inside the catalog activity. The lifecycle overrides are marked
 * @CallSuper, so subclasses get mQuestionnaire set before their own onCreate logic runs.
 * mQuestionnaireCallbacks stays null when the host lacks the interface. The navigation hooks only
 * log here, and subclasses extend them.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.qualadex.android.Debug;
import com.qualadex.android.QuestionnaireCallbacks;
import com.qualadex.android.QuestionnaireNavigation;
import com.qualadex.android.R;
import com.qualadex.android.activity.QuestionnaireCatalogActivity;
import com.qualadex.android.model.questionnaire.Questionnaire;

/**
 * This fragment is the foundational fragment from which all questionnaire fragments should extend.
 */
public abstract class QuestionnaireBaseFragment extends BaseFragment implements QuestionnaireNavigation {
    // Data
    @Nullable
    QuestionnaireCallbacks mQuestionnaireCallbacks;
    /**
     * Set in onCreate from the extra bundle; subclasses dereference it without a null check, so
     * the bundle has to carry a parcel under the questionnaire key.
     */
    Questionnaire mQuestionnaire;

    // *********************************************************************************************
    // region Fragment Methods
    // *********************************************************************************************

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Debug.v();

        // Save a reference to the questionnaire callbacks
        if (context instanceof QuestionnaireCallbacks) {
            // Stays null when the host doesn't implement the interface, which is why each click
            // handler in the subclasses checks it before calling.
            mQuestionnaireCallbacks = (QuestionnaireCallbacks) context;
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The questionnaire travels inside the navigation item's extra bundle, not in this
        // fragment's own arguments.
        Bundle bundle = mNavigationItemAsset.getExtraBundle();
        mQuestionnaire = bundle.getParcelable("args_extra_bundle_questionnaire");

        Debug.v("questionnaire: %s", mQuestionnaire);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Flatten the questionnaire card view when hosted in the questionnaire catalog activity.
        if (mContext instanceof QuestionnaireCatalogActivity) {
            CardView cardView = view.findViewById(R.id.card_view);
            if (cardView != null) {
                // Zero elevation removes the card's shadow so it sits flat in the catalog host;
                // layouts without a card_view are left as they are.
                cardView.setCardElevation(0f);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    // endregion Fragment Methods

    // *********************************************************************************************
    // region Questionnaire Methods
    // *********************************************************************************************

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        // Only logs; subclasses call this first and then change the clickability of their own
        // controls.
        Debug.v("loading: %b, error: %s", isLoading, message);
    }

    @Override
    public void updateView(int timeInMillis) {
        Debug.v();
    }

    // endregion Questionnaire Methods
}
