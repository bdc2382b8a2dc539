/*
 * Welcome screen that opens the questionnaire. It shows either the questionnaire's own welcome
 * HTML or a default greeting: a personalised title plus details text loaded through AssetHelper. A
 * Ready button starts the first question by calling onStartNextQuestion with no answer, and it
 * logs an analytics event. mBeginButton is kept as a field because updateLoadingUi has to reach it
 * after the view is built, to make it unclickable while loading.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

public class QuestionnaireWelcomeFragment extends QuestionnaireBaseFragment {
    // Views
    private Button mBeginButton;

    // *********************************************************************************************
    // region Newer Instance Methods
    // *********************************************************************************************

    public static QuestionnaireWelcomeFragment newInstance(@NonNull NavigationItemAsset asset) {
        Debug.v();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", asset);
        QuestionnaireWelcomeFragment fragment = new QuestionnaireWelcomeFragment();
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_questionnaire_welcome, container, false);

        TextView title = mView.findViewById(R.id.title);
        TextView details = mView.findViewById(R.id.details);
        // Custom welcome HTML replaces the default details, and the title then keeps whatever
        // visibility the layout gives it.
        String welcomeDetails = mQuestionnaire.getWelcomeHtml();

        if (TextUtils.isEmpty(welcomeDetails)) {
            String firstName = mQuestionnaire.getUserFirstName();
            title.setVisibility(View.VISIBLE);
            // With a first name, the greeting string is formatted with it; otherwise the generic
            // greeting is shown.
            title.setText(TextUtils.isEmpty(firstName) ? getString(R.string.glad_you_are_here) : getString(R.string.glad_you_are_here_x, firstName));

            welcomeDetails = AssetHelper.loadProductVar(
                    mContext,
                    getString(R.string.questionnaire_welcome_details),
                    getString(R.string.before_you_start_we_have_questions)
            );
        }

        // Both the custom and the default details go through Html.fromHtml, so either may hold
        // markup; legacy mode separates block elements with blank lines.
        details.setText(Html.fromHtml(welcomeDetails, Html.FROM_HTML_MODE_LEGACY));

        mBeginButton = mView.findViewById(R.id.begin_button);
        // The label is set in code to the ready string, overriding any text in the layout.
        mBeginButton.setText(R.string.ready);
        mBeginButton.setSelected(true);
        mBeginButton.setOnClickListener(v -> {
            if (mQuestionnaireCallbacks != null) {
                // The welcome step moves on without submitting an answer, which is why this uses
                // the no-argument form.
                mQuestionnaireCallbacks.onStartNextQuestion();

                // Analytics - Event - Select Begin from Onboarding (all)
                Analytics.getInstance().trackEvent(R.string.event_selected_begin_from_onboarding_welcome_page);
            }
        });

        return mView;
    }

    // endregion Fragment Methods

    // *********************************************************************************************
    // region Questionnaire Methods
    // *********************************************************************************************

    @Override
    public void updateLoadingUi(boolean isLoading, @Nullable String message) {
        super.updateLoadingUi(isLoading, message);

        if (mBeginButton != null) {
            // Blocks taps while loading so the questionnaire cannot be started twice from this
            // screen.
            mBeginButton.setClickable(!isLoading);
        }
    }

    // endregion Questionnaire Methods
}
