/*
 * Drives the custom quiz builder: a RecyclerView with a header row for quiz name and question
 * count, a footer row for when answers are reviewed, and between them a flattened category tree
 * where each top-level entry is followed by its subcategories while expanded. Input from every row
 * goes into the shared DataHolder, and each change also stores a RESULT_CANCELED result with
 * analytics properties on the host Activity. Category taps toggle selection and arrow taps expand
 * or collapse, both mapping positions by walking the tree getItemCount counts. createCustomQuiz
 * validates input, builds the quiz, sets RESULT_OK and finishes.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubmitButtonStateCallback;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.ui.HeaderSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CustomQuizBuilderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Bundle key under which both the cancelled and the OK result store the analytics properties
     * map.
     */
    public static final String KEY_ANALYTICS_PROPERTIES = "key_analytics_properties";

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_FOOTER_LAYOUT = 1;
    private static final int TYPE_HEADER_LAYOUT = 0;
    private static final int TYPE_SECTION = 3;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * Current user input, written by the header, footer and category rows and read when building
     * results.
     */
    private final DataHolder mData = new DataHolder();

    /**
     * Bounds passed to the question count slider; the upper bound may be replaced in the
     * constructor.
     */
    private final int mQuestionsLimitLower = 1;
    private int mQuestionsLimitUpper = 50;

    /**
     * Optional listener told after each selection change; may be null.
     */
    private SubmitButtonStateCallback mSubmitButtonStateCallback;

    public CustomQuizBuilderAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;

        // The product variable replaces the default upper bound of 50 only when it is above the
        // lower bound of 1: 0 (also the fallback) or 1 keep 50, while 30 gives 30.
        int questionsLimit = AssetHelper.loadProductVar(context, context.getString(R.string.custom_quiz_questions_limit), 0);
        if (questionsLimit > mQuestionsLimitLower) {
            mQuestionsLimitUpper = questionsLimit;
        }
        Debug.v("questionsLimit: %d", mQuestionsLimitUpper);
    }

    private void bindCategoryViewHolder(@NonNull CategoryViewHolder holder, @NonNull CategoryInfo category) {
        holder.title.setText(category.getName());

        if (category.isPurchased()) {

            // Set current selection state.
            holder.checkbox.setChecked(category.selected);
            holder.checkbox.setEnabled(true);
        }
        else {
            // Unpurchased categories always show an unchecked, disabled box, whatever their
            // selected flag holds.
            holder.checkbox.setChecked(false);
            holder.checkbox.setEnabled(false);
        }

        // Top-level categories get a different background.
        if (isParent(category)) {
            holder.itemView.setBackgroundResource(R.color.secondary);
        }
        else {
            holder.itemView.setBackgroundResource(R.color.primary_10_transparent);
        }

        // Set arrow rotation and visibility.
        holder.arrow.setRotation(category.expanded ? 270 : 90);
        // Categories without subcategories have nothing to expand, so the arrow is hidden;
        // expanded arrows point at 270 degrees, collapsed at 90.
        holder.arrow.setVisibility(category.subcategoryInfos.isEmpty() ? View.GONE : View.VISIBLE);

        // Cache tags.
        holder.arrow.setTag(category);
        // Both tags let onClick cast the tapped view back to its CategoryInfo.
        holder.itemView.setTag(category);
    }

    private void bindHeaderViewHolder(@NonNull SectionViewHolder holder, @NonNull CategoriesSection categoriesSection) {
        holder.section.setText(categoriesSection.title);
    }

    private void expandCollapseCategoryInfoCell(@NonNull CategoryInfo parentCategoryInfo) {
        Debug.v();
        // The +1 turns the item's index in the flattened tree into an adapter position by skipping
        // the header row; a parent at tree index 2 sits at adapter position 3 and its children go
        // in from 4.
        int position = getCategoryInfoPosition(parentCategoryInfo) + 1;
        int size = parentCategoryInfo.subcategoryInfos.size();

        // Update parent expansion.
        parentCategoryInfo.expanded = !parentCategoryInfo.expanded;

        // Insert/remove children.
        if (parentCategoryInfo.expanded) {
            // The expanded flag was flipped first, so getItemCount and getItemViewType already
            // reflect the new row count when RecyclerView queries them after this notification.
            notifyItemRangeInserted(position + 1, size);
        }
        else {
            notifyItemRangeRemoved(position + 1, size);
        }

        // Refresh parent.
        notifyItemChanged(position);
    }

    /**
     * Builds the analytics map from the current DataHolder: the selected ids as a set string, the
     * requested question count, and the review setting mapped to after-test or after-question
     * text.
     */
    private HashMap<String, String> getAnalyticsProperties() {
        HashMap<String, String> analyticsProperties = new HashMap<>();
        analyticsProperties.put(mContext.getString(R.string.property_name_of_quiz), mData.quizName);
        analyticsProperties.put(mContext.getString(R.string.property_category_ids_selected), getSelectedCategoryIds().toString());
        analyticsProperties.put(mContext.getString(R.string.property_number_of_questions), String.valueOf(mData.numberOfFlashcards));
        analyticsProperties.put(mContext.getString(R.string.property_rationale_viewed_after_test_after_question),
                mContext.getString(mData.reviewAfterFinish ? R.string.value_after_test : R.string.value_after_question));
        return analyticsProperties;
    }

    /**
     * Convenience method to get an RecyclerView data item at a given adapter position.
     * @param position The adapter position.
     * @return The RecyclerView data item at the given adapter position or {@code null}.
     */
    private CategoryInfo getCategoryInfoItem(int position) {
        // Walks the same flattened order getItemCount counts: one slot per top-level entry, plus
        // its subcategories only while expanded. With A expanded over two children and then B,
        // position 0 is A, 1 and 2 are A's children, and 3 is B (after A, localPosition becomes 1,
        // then 3, and matches B). Positions past the end give null.
        int localPosition = 0;
        for (CategoryInfo parentCategoryInfo : mData.categoryData) {
            if (localPosition == position) {
                // Data item found, return parent.
                return parentCategoryInfo;
            }
            else {
                localPosition++;
                if (parentCategoryInfo.expanded) {
                    int nextLocalPosition = localPosition + parentCategoryInfo.subcategoryInfos.size();
                    // The position falls within this parent's children, so its offset from the
                    // first child picks the child.
                    if (nextLocalPosition > position) {
                        // Data item found, return child.
                        int childPosition = position - localPosition;
                        return parentCategoryInfo.subcategoryInfos.get(childPosition);
                    }
                    localPosition = nextLocalPosition;
                }
            }
        }

        // Not found.
        return null;
    }

    /**
     * Inverse of getCategoryInfoItem, matching by reference; children of collapsed parents are not
     * searched, and an item not found yields 0, the same value as the first entry.
     */
    private int getCategoryInfoPosition(@NonNull CategoryInfo categoryInfo) {
        int position = 0;
        for (CategoryInfo parentCategoryInfo : mData.categoryData) {
            if (categoryInfo == parentCategoryInfo) {
                return position;
            }
            else {
                position++;
                if (parentCategoryInfo.expanded) {
                    for (CategoryInfo childCategoryInfo : parentCategoryInfo.subcategoryInfos) {
                        if (categoryInfo == childCategoryInfo) {
                            return position;
                        }
                        else {
                            position++;
                        }
                    }
                }
            }
        }

        // Not found.
        return 0;
    }

    /**
     * Reduces selections to ids: a top-level entry whose own flag is set and whose every
     * subcategory is selected adds only its own id; otherwise each selected subcategory's id is
     * added. Parent 10 selected with children 11 and 12 selected gives {10}; with 12 unselected it
     * gives {11}. A parent with no subcategories adds its id exactly when it is selected.
     */
    private HashSet<Integer> getSelectedCategoryIds() {
        HashSet<Integer> categoryIds = new HashSet<>();

        for (CategoryInfo category : mData.categoryData) {
            boolean isParentSelected = category.selected;
            HashSet<Integer> subcategoryIds = new HashSet<>();

            for (CategoryInfo subcategory : category.subcategoryInfos) {
                if (subcategory.selected) {
                    subcategoryIds.add(subcategory.getId());
                }
                else {
                    isParentSelected = false;
                }
            }
            if (isParentSelected) {
                categoryIds.add(category.getId());
            }
            else {
                categoryIds.addAll(subcategoryIds);
            }
        }

        return categoryIds;
    }

    private boolean isParent(@NonNull CategoryInfo category) {
        // Top-level categories have a parent id of 0.
        return (category.getParentCategoryId() == 0);
    }

    /**
     * Stores a cancelled result so leaving the screen without creating a quiz still hands back the
     * current analytics properties; mContext must be an Activity.
     */
    private void setCancelledIntent() {
        Intent data = new Intent();

        Bundle extras = new Bundle();
        extras.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());

        // Same outer key as the OK result in createCustomQuiz.
        data.putExtra("key_intent_extra", extras);

        ((Activity) mContext).setResult(Activity.RESULT_CANCELED, data);
    }

    private void updateCategoryInfoCell(@NonNull CategoryInfo category) {
        Debug.v();
        // Taps on unpurchased categories change nothing.
        if (category.isPurchased()) {
            // The +1 skips the header row to get the adapter position.
            int categoryIndex = getCategoryInfoPosition(category) + 1;

            // Update selection.
            category.selected = !category.selected;

            if (isParent(category)) {
                // Parent.
                int childrenCount = category.subcategoryInfos.size();
                // Toggling a top-level entry copies its new state to each purchased child;
                // unpurchased children keep their flag.
                for (CategoryInfo child : category.subcategoryInfos) {
                    if (child.isPurchased()) {
                        child.selected = category.selected;
                    }
                }
                // The children occupy the rows right after the parent.
                notifyItemRangeChanged(categoryIndex + 1, childrenCount);
            }
            notifyItemChanged(categoryIndex);

            if (mSubmitButtonStateCallback != null) {
                mSubmitButtonStateCallback.updateSubmitButtonState();
            }

            // The stored result is refreshed after every selection change.
            setCancelledIntent();
        }
    }

    public void createCustomQuiz(View v) {
        Debug.v();
        // Disabled at once to block repeat taps; it is enabled again on each early return, but
        // stays disabled on success since the Activity finishes.
        v.setEnabled(false);
        if (TextUtils.isEmpty(mData.quizName)) {
            v.setEnabled(true);
            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.enter_a_name_for_your_quiz, Snackbar.LENGTH_SHORT).show();
            }
            return;
        }

        // Flashcards from all selected categories are gathered into one list before sampling.
        HashSet<Integer> selectedCategoryIds = getSelectedCategoryIds();

        ArrayList<FlashcardAsset> flashcards = new ArrayList<>();
        for (int categoryId : selectedCategoryIds) {
            flashcards.addAll(AssetHelper.loadFlashcardsForCategoryRecursive(mContext.getContentResolver(), categoryId));
        }

        final int flashcardCount = flashcards.size();
        Debug.v("flashcards: %d", flashcardCount);
        // No flashcards, whether nothing is selected or the selection holds none, stops here with
        // a message.
        if (flashcardCount == 0) {
            v.setEnabled(true);
            CoordinatorLayout coordinatorLayout = ((BaseActivity) mContext).getCoordinatorLayout();
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, R.string.no_categories_selected, Snackbar.LENGTH_SHORT).show();
            }
            return;
        }

        // The slider's requested count is passed to randomizeFlashcards, and the chosen flashcards
        // are reduced to an id array for storage.
        int[] flashcardIds = Utils.getAssetIdsArray(Utils.randomizeFlashcards(mContext, flashcards, mData.numberOfFlashcards));

        UserQuizAsset userQuizItem = UserHelper.createUserQuiz(mContext, mData.quizName, flashcardIds,
                mData.reviewAfterFinish);

        // Builds the navigation entry handed back to the caller; its destination depends on when
        // answers are reviewed.
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setId(userQuizItem.getId());
        navigationItemAsset.setName(userQuizItem.getQuizName());
        navigationItemAsset.setNavigationDestination(userQuizItem.isReviewAfterFinish() ? "internal_user_quiz_item_quiz_style" :
                "internal_user_quiz_item_questions_style");
        navigationItemAsset.setResourceId(userQuizItem.getCategoryId());

        // Carries the dashboard name over from this screen's asset, as CustomQuizAdapter does
        // before navigating.
        Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);

        Intent intent = new Intent();

        Bundle extras = new Bundle();
        extras.putParcelable("key_navigation_item_asset", navigationItemAsset);
        extras.putSerializable(KEY_ANALYTICS_PROPERTIES, getAnalyticsProperties());

        intent.putExtra("key_intent_extra", extras);

        Activity activity = (Activity) mContext;
        // RESULT_OK replaces any cancelled result set earlier.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        // Starts at 2 for the header and footer rows; with parent A expanded over three children
        // and parent B collapsed, the count is 2 + 1 + 3 + 1 = 7.
        int count = 2;
        for (CategoryInfo parentCategoryInfo : mData.categoryData) {
            count += 1;
            if (parentCategoryInfo.expanded) {
                count += parentCategoryInfo.subcategoryInfos.size();
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_LAYOUT;
        }
        else if (position == getItemCount() - 1) {
            return TYPE_FOOTER_LAYOUT;
        }

        CategoryInfo categoryInfo = getCategoryInfoItem(position - 1);
        // Section entries are CategoryInfo items of the CategoriesSection type and get a
        // title-only row.
        if (categoryInfo instanceof CategoriesSection) {
            return TYPE_SECTION;
        }
        else {
            return TYPE_CATEGORY;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            // Header and footer set up their listeners when created, so nothing is bound; footer
            // rows match no case in this switch.
            case TYPE_HEADER_LAYOUT:
                // Do nothing.
                break;

            case TYPE_SECTION: {
                // Null is only returned for positions outside the tree; such rows are left
                // unbound.
                CategoriesSection categoriesSection = (CategoriesSection) getCategoryInfoItem(position - 1);
                if (categoriesSection != null) {
                    bindHeaderViewHolder((SectionViewHolder) holder, categoriesSection);
                }
                break;
            }

            case TYPE_CATEGORY: {
                CategoryInfo category = getCategoryInfoItem(position - 1);
                if (category != null) {
                    bindCategoryViewHolder((CategoryViewHolder) holder, category);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        switch (v.getId()) {
            // Row taps toggle selection and arrow taps expand or collapse; both read the
            // CategoryInfo set as tag in bindCategoryViewHolder.
            case R.id.category_cell:
                updateCategoryInfoCell((CategoryInfo) v.getTag());
                break;

            case R.id.arrow:
                expandCollapseCategoryInfoCell((CategoryInfo) v.getTag());
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER_LAYOUT: {
                View view = mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_header, parent, false);
                return new HeaderLayoutViewHolder(view);
            }

            case TYPE_FOOTER_LAYOUT: {
                View view = mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_footer, parent, false);
                return new FooterLayoutViewHolder(view);
            }

            case TYPE_SECTION: {
                View view = mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category_section, parent, false);
                return new SectionViewHolder(view);
            }

            case TYPE_CATEGORY: {
                View view = mLayoutInflater.inflate(R.layout.view_custom_quiz_builder_category, parent, false);
                return new CategoryViewHolder(view);
            }

            default:
                // Any unknown view type gets an empty placeholder view.
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    public void setData(ArrayList<CategoryInfo> categoryData) {
        Debug.v();

        // Replaces the tree; selection and expansion flags live on the CategoryInfo objects
        // themselves.
        mData.categoryData = categoryData;

        notifyDataSetChanged();
    }

    public void setSubmitButtonStateCallback(SubmitButtonStateCallback submitButtonStateCallback) {
        mSubmitButtonStateCallback = submitButtonStateCallback;
    }

    /**
     * numberOfFlashcards is 0 and quizName is null until the header reports input; answers are
     * reviewed after the quiz unless the footer changes it.
     */
    private static class DataHolder {

        ArrayList<CategoryInfo> categoryData = new ArrayList<>();
        int numberOfFlashcards;
        String quizName;
        boolean reviewAfterFinish = true;

    }

    private class HeaderLayoutViewHolder extends RecyclerView.ViewHolder {

        EditText quizNameInput;
        HeaderSeekBar numberQuestionsSlider;

        HeaderLayoutViewHolder(View itemView) {
            super(itemView);

            quizNameInput = itemView.findViewById(R.id.quiz_name);
            quizNameInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do nothing.
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Do nothing.
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit updates the stored name and the cancelled result.
                    mData.quizName = s.toString();
                    setCancelledIntent();
                }

            });
            // Hides the keyboard when the name field loses focus.
            quizNameInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    Utils.hideKeyboard(mContext, v);
                }
            });

            numberQuestionsSlider = itemView.findViewById(R.id.header_seek_bar);
            // The slider runs from 1 to the upper bound worked out in the constructor.
            numberQuestionsSlider.setLimits(mQuestionsLimitLower, mQuestionsLimitUpper);

            numberQuestionsSlider.setSeekBarOnChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Reads the value from the HeaderSeekBar rather than the raw progress
                    // argument, shows it in the header text, and stores it as the requested
                    // question count.
                    int progressValue = numberQuestionsSlider.getSeekBarProgress();
                    numberQuestionsSlider.setHeaderText(Html.fromHtml(mContext.getString(R.string.how_many_questions, progressValue),
                            Html.FROM_HTML_MODE_LEGACY));
                    mData.numberOfFlashcards = progressValue;
                    setCancelledIntent();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Do nothing.
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Do nothing.
                }

            });
            // Starts at half of getSeekBarUpperLimit, rounded down by integer division, so 50
            // gives 25.
            numberQuestionsSlider.setSeekBarProgress(numberQuestionsSlider.getSeekBarUpperLimit() / 2);
        }

    }

    private class FooterLayoutViewHolder extends RecyclerView.ViewHolder {

        RadioGroup mRadioGroup;

        FooterLayoutViewHolder(View itemView) {
            super(itemView);

            mRadioGroup = itemView.findViewById(R.id.radio_group);
            // reviewAfterFinish is true only when after_quiz is checked; any other checked id
            // means review after each question.
            mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {

                // Review answers after the whole quiz or after each question.
                mData.reviewAfterFinish = (checkedId == R.id.after_quiz);
                setCancelledIntent();
            });
        }

    }

    private static class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView section;

        SectionViewHolder(View itemView) {
            super(itemView);
            // Section rows only show a title and take no clicks.
            section = itemView.findViewById(R.id.section);
        }

    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        CheckBox checkbox;
        ImageView arrow;

        CategoryViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.category_name);

            checkbox = itemView.findViewById(R.id.checkbox);
            // The checkbox takes no clicks itself, so its state changes only through row taps and
            // rebinding.
            checkbox.setClickable(false);

            arrow = itemView.findViewById(R.id.arrow);
            // Arrow and row both report to the adapter's onClick, which tells them apart by view
            // id.
            arrow.setOnClickListener(CustomQuizBuilderAdapter.this);

            itemView.setOnClickListener(CustomQuizBuilderAdapter.this);
        }

    }

}
