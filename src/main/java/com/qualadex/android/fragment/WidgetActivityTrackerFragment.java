/*
 * Shows a dashboard widget made of a horizontally scrolling calendar of days, one card for the
 * selected day and a daily streak label. Each resume restarts the loader, and onLoadFinished
 * stores the result in mLoaderData, reads the user's daily goal, gives the per-day answer counts
 * to the calendar adapter and then renders the card and the streak. Picking a day in the calendar
 * sets mCurrentSelectionTimestamp and renders the card again from the data already loaded. The
 * card is either a rate-limit card or a questions-answered progress card. Both read mLoaderData,
 * mCurrentSelectionTimestamp and mDailyStudyGoal, so they depend on a load having finished.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.qualadex.android.DailyStreakHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.ActivityTrackerCalendarAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.StudyGoalDialogFragment;
import com.qualadex.android.loader.WidgetActivityTrackerLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.ui.GroupPagerSnapHelper;
import com.qualadex.android.ui.ProgressRing;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.lang3.time.DateFormatUtils;

public class WidgetActivityTrackerFragment extends BaseFragment {

    /**
     * Used both to restart the loader and to pick it out in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_ACTIVITY_TRACKER_ID = 630;
    private static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    /**
     * Passed to both the calendar adapter and the GroupPagerSnapHelper, so both work with the same
     * group size of days.
     */
    private static final int CALENDAR_DATE_GROUP_SIZE = 7;

    private DashboardWidgetAsset mDashboardWidgetAsset;
    /**
     * Latest loader result, null until the first onLoadFinished. The edit-goal button checks it
     * before opening its dialog.
     */
    private WidgetActivityTrackerLoader.Data mLoaderData;
    private TextView mDateTitle;
    private ActivityTrackerCalendarAdapter mActivityTrackerCalendarAdapter;
    private TextView mStreak;
    /**
     * Starts at the current time, so the first render treats the selection as today. The render
     * methods compare it with DateUtils.isToday to choose their today or past-day branches.
     */
    private long mCurrentSelectionTimestamp = System.currentTimeMillis();
    /**
     * Read again on every load. A value of 0 or less skips the ring and goal label in
     * renderQuestionsAnsweredCard.
     */
    private int mDailyStudyGoal;
    private CardView mRateLimitCard;
    private CardView mProgressCard;

    /**
     * Packs both assets into the argument bundle, which onCreate reads back. The layout matches
     * WidgetBaseFragment.setArguments.
     */
    public static WidgetActivityTrackerFragment newInstance(@NonNull NavigationItemAsset dashboardAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        WidgetActivityTrackerFragment fragment = new WidgetActivityTrackerFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", dashboardAsset);
        args.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the widget asset stays null, and onViewCreated dereferences it, so
        // instances are expected to come from newInstance.
        Bundle args = getArguments();
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable(ARGS_DASHBOARD_WIDGET);
        }

        //noinspection ConstantConditions
        mActivityTrackerCalendarAdapter = new ActivityTrackerCalendarAdapter(mContext, CALENDAR_DATE_GROUP_SIZE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_activity_tracker, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Builds an "id(name)" description. For example, id 12 and name "Today" give "12(Today)",
        // and a null or empty name gives "12()".
        view.setContentDescription(new StringBuilder().append(mDashboardWidgetAsset.getId()).append("(").append(TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()).append(")").toString());

        mDateTitle = view.findViewById(R.id.title);
        mStreak = view.findViewById(R.id.streak);
        mRateLimitCard = view.findViewById(R.id.rate_limit_card);
        mProgressCard = view.findViewById(R.id.progress_card);

        //noinspection ConstantConditions
        mActivityTrackerCalendarAdapter.setSelectionUpdatedCallback((cachedDate) -> {
            // The adapter reports the chosen day's timestamp. Today brings back the widget name as
            // the title and hides the reset icon. Any other day shows a title such as "March 5"
            // and shows the icon, which also makes the title clickable.
            boolean isToday = DateUtils.isToday(cachedDate);
            mCurrentSelectionTimestamp = cachedDate;

            if(isToday) {
                mDateTitle.setText(mDashboardWidgetAsset.getName());
            } else {
                mDateTitle.setText(DateFormatUtils.format(cachedDate, "MMMM d"));
            }

            showResetDateIcon(!isToday);
            // Renders the card again for the new day using the counts already in mLoaderData,
            // without reloading.
            setupCardView();
        });

        // reverseLayout is true, so position 0, the newest day, sits at the start edge, and higher
        // positions lead back to older days.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        final GroupPagerSnapHelper snapHelper = new GroupPagerSnapHelper(CALENDAR_DATE_GROUP_SIZE);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mActivityTrackerCalendarAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Last settled snap position. It starts at NO_POSITION, so the first idle state after
            // a real snap counts as a change.
            private int currentSnapPosition = RecyclerView.NO_POSITION;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Once the oldest loaded item comes into view, the adapter is asked to add the
                // week before it. This extends the calendar as the user scrolls back.
                if(layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    mActivityTrackerCalendarAdapter.loadPreviousWeek();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Track when we change a date or time period and have successfully scrolled to it.
                    int newPosition = snapHelper.getNextSnapPosition();
                    // Logs analytics only when the scroll settles on a different group than last
                    // time, not on every idle state.
                    if(currentSnapPosition != newPosition) {
                        currentSnapPosition = newPosition;

                        // Track analytics.
                        Analytics.getInstance().trackEvent(R.string.event_adjusted_date_picker_in_today_widget);
                    }
                }
            }
        });
        snapHelper.attachToRecyclerView(recyclerView);

        mDateTitle.setText(mDashboardWidgetAsset.getName());
        // Tapping the title scrolls back to position 0, restores the widget-name title, hides the
        // icon and resets the adapter's selection.
        mDateTitle.setOnClickListener((v) -> {
            recyclerView.scrollToPosition(0);
            mDateTitle.setText(mDashboardWidgetAsset.getName());
            showResetDateIcon(false);
            //noinspection ConstantConditions
            mActivityTrackerCalendarAdapter.resetCalendar();
        });

        // setOnClickListener made the title clickable. This turns clicking back off until a past
        // day is selected.
        showResetDateIcon(false);

        // The edit button is set up only when a study-goal config exists. Otherwise view_all keeps
        // its layout state.
        if(StudyGoalHelper.getStudyGoalConfig(mContext) != null) {
            TextView editStudyGoalButton = view.findViewById(R.id.view_all);
            editStudyGoalButton.setText(R.string.edit);
            editStudyGoalButton.setVisibility(View.VISIBLE);
            editStudyGoalButton.setOnClickListener((clickedView) -> {
                // Taps are ignored until the first load, because the dialog needs the suggested
                // goals from the loader data.
                if(mLoaderData != null) {
                    BaseDialogFragment dialogFragment = StudyGoalDialogFragment.newInstance(mLoaderData.widgetActivityTrackerConfig.today_suggested_goals);
                    // A "profile" result opens the in-app study goal screen, and "upgrade" opens
                    // the upgrade screen with the choose-goal source. "success" reloads so the new
                    // goal is read in onLoadFinished. Non-string or other results do nothing.
                    dialogFragment.setOnDismissListener((result) -> {
                        Debug.v("Result: %s", result);
                        if(result instanceof String) {
                            String type = (String) result;
                            switch(type) {
                                case "profile":
                                    NavigationItemAsset item = new NavigationItemAsset();
                                    item.setNavigationDestination("internal_study_goal");
                                    // The cast requires the fragment's context to be an Activity,
                                    // and the show call below requires a FragmentActivity.
                                    FragmentFactory.setFragment((Activity) mContext, item);
                                    break;
                                case "upgrade":
                                    FragmentFactory.showUpgradeScreen(
                                            mContext,
                                            mContext.getString(R.string.property_upgrade_screen_source_choose_goal_modal),
                                            null
                                    );
                                    break;
                                case "success":
                                    refreshViews();
                                    break;
                            }
                        }
                    });
                    dialogFragment.show((FragmentActivity) mContext);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_edit_study_goal_from_widget);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on every resume refreshes counts, credits and the goal whenever the screen
        // comes back into view.
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        // UNUSED
    }

    @Override
    public void updateView(int index) {
        // UNUSED
    }

    @Override
    public @NonNull Loader<?> onCreateLoader(int loaderId, Bundle bundle) {
        if (loaderId == LOADER_ACTIVITY_TRACKER_ID) {
            return new WidgetActivityTrackerLoader(mContext, mDashboardWidgetAsset);
        }
        // Any other loader id is handled by BaseFragment.
        return super.onCreateLoader(loaderId, bundle);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_ACTIVITY_TRACKER_ID: {
                mLoaderData = (WidgetActivityTrackerLoader.Data) data;
                // The goal is read before setupCardView, because the progress card uses it for the
                // ring and the goal label.
                mDailyStudyGoal = StudyGoalHelper.getUserStudyGoal(mContext);
                mActivityTrackerCalendarAdapter.updateCalendar(mLoaderData.questionsAnsweredCounts);
                setupCardView();
                setupDailyStreak();
                break;
            }
        }
    }

    private void refreshViews() {
        // restartLoader drops any earlier result and builds a new loader through onCreateLoader,
        // which leads to another onLoadFinished.
        mLoaderManager.restartLoader(LOADER_ACTIVITY_TRACKER_ID, null, this);
    }

    private void showResetDateIcon(boolean show) {
        // Sets the refresh icon as the end drawable only when show is true. Clickability follows
        // it, so the title reset works only while the icon is visible.
        mDateTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, show ? R.drawable.ic_refresh : 0,0);
        mDateTitle.setClickable(show);
    }

    private void setupCardView() {
        // The rate-limit card needs the feature enabled in RateLimitHelper and rateLimitVisible in
        // the loaded config. Otherwise the progress card is shown.
        if(RateLimitHelper.getInstance(mContext).isRateLimitEnabled() && mLoaderData.widgetActivityTrackerConfig.rateLimitVisible) {
            renderRateLimitCard();
        } else {
            renderQuestionsAnsweredCard();
        }
    }

    private void renderRateLimitCard() {
        //noinspection ConstantConditions
        mRateLimitCard.setVisibility(View.VISIBLE);
        mProgressCard.setVisibility(View.GONE);

        // For today the big number is the remaining credits, and for a past day it is that day's
        // answered count, with labels to match below.
        int count = DateUtils.isToday(mCurrentSelectionTimestamp) ? RateLimitHelper.getInstance(mContext).getCurrentCredits() : getCurrentSelectionQuestionCount();

        ((TextView) mView.findViewById(R.id.count)).setText(String.valueOf(count));
        ((TextView) mView.findViewById(R.id.text)).setText(DateUtils.isToday(mCurrentSelectionTimestamp) ?
                mLoaderData.widgetActivityTrackerConfig.rate_limit_questions_remaining_text : getString(R.string.questions_answered));

        // Background image.
        ImageView backgroundImage = mView.findViewById(R.id.background);

        AttachmentAsset imageAttachmentAsset = mLoaderData.widgetActivityTrackerConfig.rateLimitBackgroundAttachmentAsset;
        if (imageAttachmentAsset != null) {
            String url = Utils.getImagePreviewUrl(
                    mContext,
                    imageAttachmentAsset,
                    1
            );
            // The tag holds the last requested URL, so repeated renders from date changes do not
            // load the same image again. An empty URL is skipped and leaves the current image.
            if (!Objects.equals(backgroundImage.getTag(), url) && !TextUtils.isEmpty(url)) {
                backgroundImage.setTag(url);
                Picasso.get()
                        .load(url)
                        .into(backgroundImage);
            }
        } else {
            // Resource 0 clears the background when the config has no attachment.
            backgroundImage.setImageResource(0);
        }

        // Only today with credits left counts as access. Past days always get the orange lock
        // style and the unlock text.
        boolean hasAccessToPracticeQuestions = DateUtils.isToday(mCurrentSelectionTimestamp) && RateLimitHelper.getInstance(mContext).hasRemainingCredits();

        // Practice questions button.
        MaterialButton practiceQuestionsButton = mView.findViewById(R.id.button);
        practiceQuestionsButton.setBackgroundResource(hasAccessToPracticeQuestions ? R.drawable.btn_mastery_green : R.drawable.btn_mastery_orange);
        practiceQuestionsButton.setIconResource(hasAccessToPracticeQuestions ? R.drawable.ic_rate_limit_question : R.drawable.ic_rate_limit_lock);
        practiceQuestionsButton.setText(hasAccessToPracticeQuestions ? mLoaderData.widgetActivityTrackerConfig.rate_limit_resume_button_text : mLoaderData.widgetActivityTrackerConfig.rate_limit_unlock_button_text);
        // The listener uses the access flag worked out at render time, not the credit state at the
        // moment of the tap.
        practiceQuestionsButton.setOnClickListener((v) -> {
            Debug.v();

            Context context = mContext;

            // Track analytics.
            HashMap<String, String> properties = new HashMap<>();
            // Common analytics properties. The branches below add destination and destination id.
            properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
            properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());

            if(hasAccessToPracticeQuestions) {
                int categoryTypeId = 0;
                // Picks one configured category at random. With a null or empty list, the id stays
                // 0.
                if (mLoaderData.widgetActivityTrackerConfig.rate_limit_category_type_ids != null && mLoaderData.widgetActivityTrackerConfig.rate_limit_category_type_ids.length > 0) {
                    // Randomize.
                    categoryTypeId = mLoaderData.widgetActivityTrackerConfig.rate_limit_category_type_ids[new Random().nextInt(mLoaderData.widgetActivityTrackerConfig.rate_limit_category_type_ids.length)];
                }

                NavigationItemAsset item = new NavigationItemAsset();
                item.setNavigationDestination("internal_rete_limit_questions");
                item.setResourceId(categoryTypeId);
                Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, item);
                FragmentFactory.setFragment((Activity) context, item);

                properties.put(mContext.getString(R.string.property_destination), "flashcard_categories");
                properties.put(mContext.getString(R.string.property_destination_id), String.valueOf(categoryTypeId));
            } else {
                // Without access, the tap opens the upgrade screen for the configured purchase
                // order, tagged with this widget's id as the source.
                FragmentFactory.showUpgradeScreen(
                        context,
                        mLoaderData.widgetActivityTrackerConfig.rateLimitPurchaseOrderAsset,
                        mContext.getString(R.string.property_upgrade_screen_source_rate_limit_widget),
                        String.valueOf(mDashboardWidgetAsset.getId()),
                        null
                );

                properties.put(mContext.getString(R.string.property_destination), "purchase_order");
                properties.put(mContext.getString(R.string.property_destination_id), String.valueOf(mLoaderData.widgetActivityTrackerConfig.rateLimitPurchaseOrderAsset.getId()));
            }

            Analytics.getInstance().trackEvent(R.string.event_selected_rate_limit_widget, properties);
        });
    }

    private void renderQuestionsAnsweredCard() {
        //noinspection ConstantConditions
        mRateLimitCard.setVisibility(View.GONE);
        mProgressCard.setVisibility(View.VISIBLE);
        int currentQuestionCount = getCurrentSelectionQuestionCount();

        // A positive goal drives the ring as a percentage. For example, 3 answered with a goal of
        // 10 gives 30.0, and 12 of 10 gives 120.0, which this code does not clamp.
        if(mDailyStudyGoal > 0) {
            ProgressRing progressRing = mView.findViewById(R.id.progress_ring);
            progressRing.setProgress((currentQuestionCount * 100.0f) / (mDailyStudyGoal * 1.0f), false);

            TextView detailTitle = mView.findViewById(R.id.detail_title);
            detailTitle.setVisibility(View.VISIBLE);
            detailTitle.setText(getString(R.string.goal_x_questions, mDailyStudyGoal));

            ImageView statusIcon = mView.findViewById(R.id.status_icon);
            // The check icon appears once the count reaches the goal. Otherwise an unselected icon
            // tinted black is shown.
            if(currentQuestionCount >= mDailyStudyGoal) {
                statusIcon.setImageResource(R.drawable.icon_radio_correct);
                statusIcon.clearColorFilter();
            } else {
                statusIcon.setImageResource(R.drawable.icon_radio_unselected);
                statusIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
            }
        }

        ((TextView) mView.findViewById(R.id.progress_number)).setText(String.format(Locale.US, "%02d", currentQuestionCount));

        //noinspection ConstantConditions
        mProgressCard.setOnClickListener((v) -> {
            // Copies the dashboard name extra onto the configured quick-start item itself, then
            // navigates to it. Nothing happens if the config has no item.
            NavigationItemAsset item = mLoaderData.widgetActivityTrackerConfig.quickStartNavItem;
            if(item != null) {
                Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, item);
                FragmentFactory.setFragment((Activity) mContext, mLoaderData.widgetActivityTrackerConfig.quickStartNavItem);
                Analytics.getInstance().trackEvent(R.string.event_started_practice_questions_from_today_widget);
            }
        });

        // Only today's card is enabled and raised, so the click listener above can fire only for
        // today. Past days stay flat and disabled.
        if(DateUtils.isToday(mCurrentSelectionTimestamp)) {
            mProgressCard.setEnabled(true);
            mProgressCard.setCardElevation(getResources().getDimensionPixelSize(R.dimen.global_elevation));
        } else {
            mProgressCard.setEnabled(false);
            //noinspection ConstantConditions
            mProgressCard.setCardElevation(0.0f);
        }
    }

    private int getCurrentSelectionQuestionCount() {
        // Counts are keyed by the date string that QuestionsAnsweredCountState makes for the
        // timestamp. A day with no entry counts as 0.
        String json = QuestionsAnsweredCountState.getFormattedDate(mCurrentSelectionTimestamp);
        Integer amount = mLoaderData.questionsAnsweredCounts.get(json);
        return amount != null ? amount : 0;
    }

    private void setupDailyStreak() {
        // The streak is worked out from the same per-day counts map that fills the calendar.
        int dailyStreak = DailyStreakHelper.getDailyStreak(mContext, mLoaderData.questionsAnsweredCounts);
        //noinspection ConstantConditions
        mStreak.setText(DailyStreakHelper.getDailyStreakText(mContext, dailyStreak));
    }
}
