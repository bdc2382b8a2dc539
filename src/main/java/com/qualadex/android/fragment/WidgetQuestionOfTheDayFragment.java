/*
 * Shows the question of the day as a dashboard card. The root is hidden in onViewCreated and
 * becomes visible only when onLoadFinished receives a non-null FlashcardAsset from the loader with
 * id 505. It then shows the question text and a status icon for answered correctly, answered
 * incorrectly or unanswered. The loaded flashcard is kept in mFlashcardAsset and shared with the
 * click listener, which opens the "qotd" destination for that flashcard and records an analytics
 * event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.QuestionOfTheDayLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

public class WidgetQuestionOfTheDayFragment extends WidgetBaseFragment {

    private static final int LOADER_QUESTION_OF_THE_DAY = 505;

    /**
     * Last loaded flashcard; null until a load delivers one, and taps do nothing while it is null.
     */
    private FlashcardAsset mFlashcardAsset;
    private ImageView      mStatusIcon;
    private TextView       mQuestion;

    public static WidgetQuestionOfTheDayFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetQuestionOfTheDayFragment fragment = new WidgetQuestionOfTheDayFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Override
    public @NonNull
    Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_QUESTION_OF_THE_DAY: {
                // The arguments are not passed on; the loader gets only the context.
                return new QuestionOfTheDayLoader(mContext);
            }
            default: {
                return super.onCreateLoader(id, args);
            }
        }
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (mView = inflater.inflate(R.layout.fragment_widget_question_of_the_day, container, false));
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Results for any other loader id are dropped here instead of being passed to the base
        // class.
        if (loader.getId() != LOADER_QUESTION_OF_THE_DAY) {
            return;
        }

        mFlashcardAsset = (FlashcardAsset) data;
        // A null result leaves the visibility as it was, so a card that never loaded stays hidden.
        if (mFlashcardAsset != null) {
            mView.setVisibility(View.VISIBLE);
            Utils.setEllipsizedText(mQuestion, mFlashcardAsset.getQuestion(), R.color.mastery_grey, 0);

            // getCorrect is a nullable Boolean. null keeps the plain radio icon, true picks the
            // correct icon and false picks the incorrect one.
            @DrawableRes
            int resId = R.drawable.icon_radio;
            if (mFlashcardAsset.getCorrect() != null) {
                resId = mFlashcardAsset.getCorrect() ? R.drawable.icon_radio_correct : R.drawable.icon_radio_incorrect;
            }
            mStatusIcon.setImageResource(resId);
            // The content description is the drawable resource id written out as a decimal number.
            mStatusIcon.setContentDescription(String.valueOf(resId));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Hide "view" by default.
        view.setVisibility(View.GONE);

        // setupView runs before the description and question views are looked up and configured.
        setupView();

        // Setup message text below title.
        TextView description = view.findViewById(R.id.description);
        description.setText(R.string.next_question_drops_at);
        description.setVisibility(View.VISIBLE);

        mQuestion = view.findViewById(R.id.question);
        mStatusIcon = view.findViewById(R.id.status_icon);

        // Setup click listener.
        view.findViewById(R.id.question_of_the_day_card).setOnClickListener(v -> {
            if (mFlashcardAsset != null) {
                // A fresh navigation item targets "qotd" with the flashcard id as its resource id.
                // The category id goes into the bundle returned by getExtraBundle.
                NavigationItemAsset navItem = new NavigationItemAsset();
                navItem.setNavigationDestination("qotd");
                navItem.setResourceId(mFlashcardAsset.getId());

                Bundle extraBundle = navItem.getExtraBundle();
                extraBundle.putInt("extra_flashcard_category_id", mFlashcardAsset.getCategoryId());
                // The cast requires the fragment's context to be an Activity.
                FragmentFactory.setFragment((Activity) mContext, navItem);

                // Analytics.
                HashMap<String,String> analytics = new HashMap<>();
                // The state depends only on whether getCorrect is null, so both right and wrong
                // answers report as answered.
                analytics.put(mContext.getString(R.string.property_state), mContext.getString(mFlashcardAsset.getCorrect() != null ? R.string.value_answered : R.string.value_unanswered));
                analytics.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getResourceId()));
                analytics.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
                analytics.put(mContext.getString(R.string.property_asset_id), String.valueOf(mFlashcardAsset.getId()));
                Analytics.getInstance().trackEvent(R.string.event_selected_qotd_widget, analytics);
            }
        });
    }

}
