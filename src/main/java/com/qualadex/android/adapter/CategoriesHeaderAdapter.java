/*
 * Builds the category list with an extra header row above the base adapter's rows. The header
 * shows per-filter counts, the active filter, a description line, a quick-start button and, for
 * scenarios, a progress meter. Tapping a filter button rewrites the filter state passed to the
 * constructor and rebinds every row through notifyDataSetChanged. Tapping quick start totals the
 * colour counts of purchased categories and starts content. The destination type decides which
 * header parts are visible: quizzes hide the filters and quick start, while scenarios also hide
 * the description and show the scenario header instead.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ProgressMeter;

public class CategoriesHeaderAdapter extends CategoriesItemAdapter {

    /**
     * True when the quick-start button must stay hidden; it is fixed at construction and read when
     * each header holder is built.
     */
    private final boolean mHideQuickStart;

    public CategoriesHeaderAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset, @NonNull FilterState filterState, boolean isScenarioPurchased) {
        super(context, fragmentManager, navigationItemAsset, filterState);
        // Terminology destinations and all other destinations read different product variables to
        // decide whether quick start is hidden.
        int hideQuickStartResId = (NavigationDestination.isTerminology(navigationItemAsset.getNavigationDestination()))
                ? R.string.terminology_quick_start_button_hide
                : R.string.practice_questions_quick_start_button_hide;
        // The button is hidden if the product variable says so or the scenario is purchased;
        // either condition alone is enough.
        mHideQuickStart = AssetHelper.loadProductVar(mContext, mContext.getString(hideQuickStartResId), false) || isScenarioPurchased;
    }

    /**
     * Adds one row for the header, so a base list of 5 categories gives 6 rows.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    /**
     * Shifts every base position down by one, so row 0 is the header and row 3 asks the base
     * adapter for its position 2.
     */
    @Override
    public int getItemViewType(int position) {
        // View type 2 is the header
        return (position == 0) ? TYPE_HEADER : super.getItemViewType(position - 1);
    }

    /**
     * Only the header view type is built here; every other type goes to the base adapter
     * unchanged.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(mLayoutInflater.inflate(R.layout.category_list_header, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Returns true because this adapter always puts the header row at position 0.
     */
    @Override
    boolean hasHeader() {
        return true;
    }

    /**
     * Holds the header row's views and handles taps on the five filter buttons and the quick-start
     * button.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder, View.OnClickListener {

        public View tagsView;
        View dontKnowSection;

        View somewhatKnowSection;
        View knowSection;

        TextView tagsDescriptionView;
        View unansweredHolder;
        View dontKnowHolder;
        View somewhatKnowHolder;
        View knowHolder;
        View bookmarkHolder;
        TextView unansweredText;
        TextView dontKnowText;
        TextView somewhatKnowText;
        TextView knowText;
        TextView bookmarkText;
        Button quickStartView;
        View scenarioHeaderView;
        TextView scenarioHeaderProgressText;
        ProgressMeter scenarioHeaderProgressMeter;

        /**
         * Finds every header view once and sets the visibility that depends only on the
         * destination; values that change with the filter are set later in bind.
         */
        HeaderHolder(View view) {
            super(view);

            tagsView = view.findViewById(R.id.tags);
            tagsDescriptionView = (TextView) view.findViewById(R.id.tags_description);
            dontKnowSection = tagsView.findViewById(R.id.tags_dontknow_section);
            dontKnowSection.setTag("tag_category_filters_dont_know");

            somewhatKnowSection = tagsView.findViewById(R.id.tags_somewhatknow_section);
            knowSection = tagsView.findViewById(R.id.tags_know_section);
            unansweredHolder = tagsView.findViewById(R.id.btn_filter_unanswered);
            unansweredHolder.setOnClickListener(this);
            dontKnowHolder = tagsView.findViewById(R.id.btn_filter_dontknow);
            dontKnowHolder.setOnClickListener(this);
            somewhatKnowHolder = tagsView.findViewById(R.id.btn_filter_somewhatknow);
            somewhatKnowHolder.setOnClickListener(this);
            knowHolder = tagsView.findViewById(R.id.btn_filter_know);
            knowHolder.setOnClickListener(this);
            bookmarkHolder = tagsView.findViewById(R.id.btn_filter_bookmark);
            bookmarkHolder.setOnClickListener(this);
            unansweredText = (TextView) tagsView.findViewById(R.id.tag_text_unanswered);
            dontKnowText = (TextView) tagsView.findViewById(R.id.tag_text_dont_know);
            somewhatKnowText = (TextView) tagsView.findViewById(R.id.tag_text_somewhat_know);
            knowText = (TextView) tagsView.findViewById(R.id.tag_text_know);
            bookmarkText = (TextView) tagsView.findViewById(R.id.tag_text_bookmark);
            quickStartView = (Button) view.findViewById(R.id.btn_quick_start);
            // This is only the starting visibility; the quiz and scenario checks below can still
            // hide the button even when mHideQuickStart is false.
            quickStartView.setVisibility((mHideQuickStart) ? View.GONE : View.VISIBLE);
            quickStartView.setOnClickListener(this);
            scenarioHeaderView = view.findViewById(R.id.scenario_header_view);
            scenarioHeaderProgressText = (TextView) view.findViewById(R.id.scenario_header_progress_text);
            scenarioHeaderProgressMeter = (ProgressMeter) view.findViewById(R.id.scenario_header_progress_meter);

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isQuiz(navigationDestination)) {
                tagsView.setVisibility(View.GONE);
                quickStartView.setVisibility(View.GONE);
            }

            // Scenario headers replace the filter area with a progress view; every other
            // destination hides that progress view.
            if (NavigationDestination.isScenario(navigationDestination)) {
                tagsView.setVisibility(View.GONE);
                quickStartView.setVisibility(View.GONE);
                tagsDescriptionView.setVisibility(View.GONE);
                scenarioHeaderProgressMeter.setColors(mContext, R.color.accent_four);
            } else {
                scenarioHeaderView.setVisibility(View.GONE);
            }
        }

        /**
         * Refreshes counts, filter selection, description text and the quick-start label from the
         * current category totals and filter state; it runs again after each filter tap because
         * onClick calls notifyDataSetChanged.
         */
        @Override
        public void bind() {
            unansweredText.setText(String.valueOf(mCategoryInfoHolder.allUnansweredPurchased));
            dontKnowText.setText(String.valueOf(mCategoryInfoHolder.allRedPurchased));
            somewhatKnowText.setText(String.valueOf(mCategoryInfoHolder.allYellowPurchased));
            knowText.setText(String.valueOf(mCategoryInfoHolder.allGreenPurchased));
            bookmarkText.setText(String.valueOf(mCategoryInfoHolder.allSavedPurchased));

            // At most one of the five buttons is selected: the one whose state equals the current
            // filter state.
            unansweredHolder.setSelected(mFilterState.state == FilterState.State.ALL);
            dontKnowHolder.setSelected(mFilterState.state == FilterState.State.RED);
            somewhatKnowHolder.setSelected(mFilterState.state == FilterState.State.YELLOW);
            knowHolder.setSelected(mFilterState.state == FilterState.State.GREEN);
            bookmarkHolder.setSelected(mFilterState.state == FilterState.State.SAVED);

            // Quizzes describe progress as completed out of total, and all other destinations
            // describe the selected filter's text.
            String filterDescription;
            if (NavigationDestination.isQuiz(mNavigationItemAsset.getNavigationDestination())) {
                filterDescription = mContext.getString(R.string.filter_description_quizzes, mCategoryInfoHolder.quizCompleted, mCategoryInfoHolder.quizTotal);
            } else {
                filterDescription = mContext.getString(R.string.filter_description, mFilterState.selectedText);
            }

            // The description resource may contain HTML markup, so it is parsed rather than set as
            // plain text.
            tagsDescriptionView.setText(Html.fromHtml(filterDescription, Html.FROM_HTML_MODE_LEGACY));

            // The count stays 0 if the filter state matches none of the five cases below.
            int filteredItemsCount = 0;
            switch (mFilterState.state) {
                case ALL:
                    filteredItemsCount = mCategoryInfoHolder.allUnansweredPurchased;
                    break;
                case RED:
                    filteredItemsCount = mCategoryInfoHolder.allRedPurchased;
                    break;
                case YELLOW:
                    filteredItemsCount = mCategoryInfoHolder.allYellowPurchased;
                    break;
                case GREEN:
                    filteredItemsCount = mCategoryInfoHolder.allGreenPurchased;
                    break;
                case SAVED:
                    filteredItemsCount = mCategoryInfoHolder.allSavedPurchased;
                    break;
            }

            // With no items in the active filter the button is disabled. For example, with state
            // YELLOW and allYellowPurchased equal to 1, the button is enabled and the label uses
            // the singular name.
            quickStartView.setEnabled(filteredItemsCount > 0);
            // Clicks are restored here because onClick turns them off on the quick-start button;
            // without this the button would stay dead after one tap.
            quickStartView.setClickable(true);
            quickStartView.setText(mContext.getString(R.string.quick_start_count_questions, filteredItemsCount, (filteredItemsCount == 1) ? mNameSingular : mNamePlural));

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            // Only scenarios fill in the progress text and meter; for other destinations those
            // views were hidden in the constructor.
            if (NavigationDestination.isScenario(navigationDestination)) {
                scenarioHeaderProgressText.setText(mContext.getString(R.string.scenario_completed_text, mCategoryInfoHolder.quizCompleted, mCategoryInfoHolder.quizTotal));
                scenarioHeaderProgressMeter.updateProgressBar(false, mCategoryInfoHolder.quizTotal, mCategoryInfoHolder.quizCompleted);
            }
        }

        /**
         * Quick start leaves through its own return, so only filter taps reach the analytics event
         * and the full refresh at the end.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_quick_start: {
                    // Blocks further taps on the button until the next bind makes it clickable
                    // again.
                    view.setClickable(false);
                    CategoryInfo categoryInfo = new CategoryInfo();
                    // Only purchased categories add to the totals. For example, two purchased
                    // categories with red 3 and 2 give red 5, and an unpurchased category with red
                    // 4 adds nothing.
                    for (CategoryInfo info : mCategoryInfoHolder.categoryInfoList) {
                        if (info.isPurchased()) {
                            categoryInfo.green += info.green;
                            categoryInfo.savedGreen += info.savedGreen;
                            categoryInfo.yellow += info.yellow;
                            categoryInfo.savedYellow += info.savedYellow;
                            categoryInfo.red += info.red;
                            categoryInfo.savedRed += info.savedRed;
                        }
                    }
                    Debug.v("categoryInfo: %s", categoryInfo);

                    // The categories to start are chosen from the full list, while the summed
                    // counts come only from purchased ones.
                    startContent(getCategoriesToStart(mCategoryInfoHolder.categoryInfoList), categoryInfo);
                    Analytics.getInstance().trackEvent(R.string.event_quick_start_button_pressed);
                    return;
                }

                // Each filter button stores both the display text used in the description and the
                // state used for counting and selection.
                case R.id.btn_filter_unanswered: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_unanswered);
                    mFilterState.state = FilterState.State.ALL;
                    break;
                }

                case R.id.btn_filter_dontknow: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_does_not_know);
                    mFilterState.state = FilterState.State.RED;
                    break;
                }

                case R.id.btn_filter_somewhatknow: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_somewhat_known);
                    mFilterState.state = FilterState.State.YELLOW;
                    break;
                }

                case R.id.btn_filter_know: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_known);
                    mFilterState.state = FilterState.State.GREEN;
                    break;
                }

                case R.id.btn_filter_bookmark: {
                    mFilterState.selectedText = mContext.getString(R.string.filter_favorites);
                    mFilterState.state = FilterState.State.SAVED;
                    break;
                }
            }

            // notifyDataSetChanged rebinds the header and the category rows, so both show the
            // newly selected filter.
            Analytics.getInstance().trackEvent(R.string.event_selected_category_tag_filter);
            notifyDataSetChanged();
        }
    }
}
