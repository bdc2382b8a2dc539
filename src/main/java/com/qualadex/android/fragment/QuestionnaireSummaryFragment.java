/*
 * Shows the questionnaire's summary and finishes the questionnaire. It logs an analytics event
 * when created and renders either the HTML summary or the plain summary in a web view. In the
 * plain path it also shows a title personalised with the user's first name. The begin button calls
 * onFinishQuestionnaire(true) and logs a second event.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;

public class QuestionnaireSummaryFragment extends QuestionnaireBaseFragment {
    // *********************************************************************************************
    // region Newer Instance Methods
    // *********************************************************************************************

    public static QuestionnaireSummaryFragment newInstance(@NonNull NavigationItemAsset asset) {
        Debug.v();

        QuestionnaireSummaryFragment fragment = new QuestionnaireSummaryFragment();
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

        // The view event below is tracked in onCreate, so it fires each time the fragment is
        // created, including when the system recreates it.
        Debug.v();

        // Analytics - Event - Open Onboarding - Summary Page (all)
        Analytics.getInstance().trackEvent(R.string.event_viewed_onboarding_summary_page);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_questionnaire_summary, container, false);

        TextView title = mView.findViewById(R.id.title);
        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);
        // The HTML summary takes priority; when it is null or empty, the plain summary is used and
        // the title is shown.
        String summary = mQuestionnaire.getSummaryHtml();

        if (TextUtils.isEmpty(summary)) {
            summary = mQuestionnaire.getSummary();
            String firstName = mQuestionnaire.getUserFirstName();
            title.setVisibility(View.VISIBLE);
            // With a first name set, the title is the x_story string formatted with that name;
            // without one it is the generic my_story string.
            title.setText(TextUtils.isEmpty(firstName) ? getString(R.string.my_story) : getString(R.string.x_story, firstName));
        }

        contentWebView.setContent(null, summary);
        // The same text serves as the web view's accessibility description, so screen readers get
        // the summary content.
        contentWebView.setContentDescription(summary);

        Button beginButton = mView.findViewById(R.id.begin_button);
        beginButton.setSelected(true);
        beginButton.setOnClickListener((View v) -> {
            Debug.v();

            if (mQuestionnaireCallbacks != null) {
                // The finish call and its event happen only when a callback exists, so a tap in a
                // host without callbacks does nothing.
                mQuestionnaireCallbacks.onFinishQuestionnaire(true);

                // Analytics - Event - Select Lets Go from Onboarding (all)
                Analytics.getInstance().trackEvent(R.string.event_selected_lets_go_from_onboarding_summary_page);
            }
        });

        return mView;
    }

    // endregion Fragment Methods
}
