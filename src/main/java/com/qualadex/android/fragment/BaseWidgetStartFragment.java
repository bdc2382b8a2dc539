/*
 * A start-widget card that shows the first of the remaining flashcards, a counter, and a strip of
 * progress dashes. onViewCreated only looks up views. updateView fills them from
 * mWidgetStartConfig, mFlashcardAssets and mDashboardWidgetAsset, which none of this class's
 * methods assign, so they must be set before updateView is called. Tapping the card opens the
 * flashcards destination with the remaining cards and logs an analytics event.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.WidgetStartConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseWidgetStartFragment extends BaseFragment {

    static final String ARGS_FLASHCARD_ASSETS = "args_flashcard_assets";
    static final String ARGS_WIDGET_START_CONFIG = "args_widget_start_config";
    static final String ARGS_QUESTION = "args_question";
    static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    /**
     * Extras written into the navigation bundle when the card is tapped.
     */
    public static final String EXTRA_START_WIDGET_MODAL_CATEGORY_ID = "extra_start_widget_modal_category_id";
    public static final String EXTRA_START_WIDGET_DASHBOARD_ID = "extra_start_widget_dashboard_id";
    View mCardView;
    LinearLayout mProgressBarHolder;
    TextView mStatusView;
    TextView mStartHereView;
    TextView mQuestionView;
    Button mButton;
    DashboardWidgetAsset mDashboardWidgetAsset;
    WidgetStartConfig mWidgetStartConfig;
    ArrayList<FlashcardAsset> mFlashcardAssets;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCardView = view.findViewById(R.id.start_widget);
        mStartHereView = view.findViewById(R.id.start_here);
        mStatusView = view.findViewById(R.id.status);
        mProgressBarHolder = view.findViewById(R.id.progress_bar_holder);
        mQuestionView = view.findViewById(R.id.question);
        mButton = view.findViewById(R.id.button);
    }

    @Override
    public void updateView(int flags) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // mFlashcardAssets must be non-empty; its first item is the card shown now.
        FlashcardAsset flashcardAsset = mFlashcardAssets.get(0);
        // Counts the current card as reached: with 5 configured cards and 3 remaining, completed =
        // 5 - 3 + 1 = 3, so the status gets 3 and 5.
        int completed = mWidgetStartConfig.start_flashcards.length - mFlashcardAssets.size() + 1;

        mStatusView.setText(getString(R.string.progress_number_x_x, completed, mWidgetStartConfig.start_flashcards.length));

        // Load progress bars
        mProgressBarHolder.removeAllViews();
        // Adds one dash per configured card; the first completed dashes are opaque and the rest
        // are at 15% alpha. For 3 of 5, dashes 0 to 2 are full and dashes 3 and 4 are faint.
        for (int i = 0; i < mWidgetStartConfig.start_flashcards.length; i++) {
            View progressView = mLayoutInflater.inflate(R.layout.progress_bar_dash, mProgressBarHolder, false);
            progressView.setAlpha(i < completed ? 1.00f : 0.15f);
            mProgressBarHolder.addView(progressView);
        }

        Utils.setEllipsizedText(mQuestionView, flashcardAsset.getQuestion(), R.color.mastery_grey, R.dimen.text_size_16);

        // Check the button text
        mButton.setText(TextUtils.isEmpty(mWidgetStartConfig.start_button_text) ? getString(R.string.give_it_a_try) : mWidgetStartConfig.start_button_text);

        // Load the click listener
        mCardView.setOnClickListener(v -> {
            // The new navigation item targets "flashcards" and carries the start category id and
            // this dashboard's resource id. The remaining card list is passed along with it.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("flashcards");
            navigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_MODAL_CATEGORY_ID, mWidgetStartConfig.start_category_id);
            navigationItemAsset.getExtraBundle().putInt(EXTRA_START_WIDGET_DASHBOARD_ID, mNavigationItemAsset.getResourceId());
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, mFlashcardAssets);
            // flashcardAsset is captured when updateView runs, so the event describes the card
            // shown at that moment, not one re-read at click time.
            HashMap<String, String> attributes = new HashMap<>();
            attributes.put(getString(R.string.property_asset_id), String.valueOf(flashcardAsset.getId()));
            attributes.put(getString(R.string.property_asset_type), "V3Flashcard");
            attributes.put(getString(R.string.property_category_id), String.valueOf(flashcardAsset.getCategoryId()));
            attributes.put(getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            attributes.put(getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
            Analytics.getInstance().trackEvent(R.string.event_selected_start_widget, attributes);

        });
    }

    /**
     * Card taps are handled by the listener set in updateView, so this has nothing to do.
     */
    @Override
    public void onClick(View view) {
    }
}
