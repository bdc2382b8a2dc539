package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.CategoriesFragment;
import com.qualadex.android.fragment.CategoriesHeaderFragment;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FilterState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.ui.ProgressMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An adapter to show list of categories or subcategories.
 */
public class CategoriesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Define View Constants
     */
    private static final int TYPE_CATEGORY_ITEM = 0;
    private static final int TYPE_CATEGORY_SECTION = 1;
    static final int TYPE_HEADER = 2;

    /**
     * Store the context, layout inflater and progress cache so we don't keep making
     * them over and over again.
     */
    Context mContext;
    LayoutInflater mLayoutInflater;
    CategoryInfoHolder mCategoryInfoHolder = new CategoryInfoHolder();
    NavigationItemAsset mNavigationItemAsset;
    FilterState mFilterState;

    /**
     * CategoryAsset type (ex: dental terminology) singular and plural names.
     */
    String mNameSingular;
    String mNamePlural;

    /**
     * Cache for progress bar
     */
    private final SparseArray<int[]> mProgressCounts = new SparseArray<>();

    /**
     * FragmentManager for jumping between fragments
     */
    private final FragmentManager mFragmentManager;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param fragmentManager FragmentManager that lets us jump between fragments.
     * @param navigationItemAsset NavigationItemAsset for fragment.
     */
    public CategoriesItemAdapter(@NonNull Context context,
            @NonNull FragmentManager fragmentManager, @NonNull NavigationItemAsset navigationItemAsset,
            FilterState filterState) {
        Debug.v();

        mContext = context;
        mFragmentManager = fragmentManager;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        mFilterState = filterState;

        // Now that we have what type of category to deal with, get the name plural and singular.
        final int categorytypeId = navigationItemAsset.getResourceId();
        setupNames(context, categorytypeId);
    }

    /**
     * Load the list of questions in one or more categories.
     *
     * @param categories List of CategoriesAssets.
     * @param flashcards List of FlashcardAsset instances.  New ones will be added to this list.
     */
    private void loadFlashcards(@NonNull ArrayList<CategoryAsset> categories,
            @NonNull ArrayList<FlashcardAsset> flashcards) {
        Debug.v();

        int size = categories.size();
        // Recursion splits the list so that each query's IN list holds at most 70 ids. The tail is
        // loaded before the head, so with 150 categories the cards are appended in the order of
        // categories 140–149, then 70–139, then 0–69.
        if (size > 70) {
            ArrayList<CategoryAsset> extra = new ArrayList<>(categories.subList(70, size));
            loadFlashcards(extra, flashcards);

            categories = new ArrayList<>(categories.subList(0, 70));
            size = categories.size();
        }

        // Build the selection from the category ids.
        StringBuilder builder = new StringBuilder();
        // For categories with ids 3, 7 and 9 this builds "categories.id IN(3,7,9)". The ids are
        // written into the string directly, so an empty list would give "IN()". The only caller,
        // startFlashcards, returns before reaching here on an empty list.
        builder.append("categories.id");
        builder.append(" IN(");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(categories.get(i).getId());
        }
        String categorySelection = builder.append(")").toString();
        Debug.v("categorySelection: %s", categorySelection);

        // There is no default case, so a state not listed here adds nothing to flashcards. ALL is
        // the only case that passes true as the last argument.
        switch (mFilterState.state) {
            case ALL: {
                ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext, categorySelection, 0,
                        FlashcardStatus.getInstance(mContext).unanswered, true);
                flashcards.addAll(flashcardAssets);
            } break;

            case RED: {
                ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext, categorySelection, 0,
                        FlashcardStatus.getInstance(mContext).red, false);
                flashcards.addAll(flashcardAssets);
            } break;

            case YELLOW: {
                ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext, categorySelection, 0,
                        FlashcardStatus.getInstance(mContext).yellow, false);
                flashcards.addAll(flashcardAssets);
            } break;

            case GREEN: {
                ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForCategoryWithFlashcardStatusId(
                        mContext, categorySelection, 0,
                        FlashcardStatus.getInstance(mContext).green, false);
                flashcards.addAll(flashcardAssets);
            } break;

            case SAVED: {
                ArrayList<FlashcardAsset> flashcardAssets = AssetHelper.loadFlashcardsForCategoryWithSavedStatusId(
                        mContext.getContentResolver(), categorySelection, 0);
                flashcards.addAll(flashcardAssets);
            } break;
        }
    }

    /**
     * Fill the status bar in the category row.
     *
     * @param progressBar ProgressBar to fill.
     * @param position int Position of the item in the list.
     * @param aTotal int Total number of items.
     * @param red int Red count.
     * @param yellow int Yellow count.
     * @param green int Green count.
     */
    private void fillBar(@NonNull ProgressMeter progressBar,
            int position, int aTotal, int red, int yellow, int green) {

        // See if anything is in the cache.  If not, just clear the bar.
        int[] counts = mProgressCounts.get(position);
        // The bar is first set back to the counts last drawn at this position, or cleared if there
        // are none. It is then updated with the new counts using the true flag, so the change
        // starts from what the row showed before.
        if (counts == null) {
            progressBar.clearProgressBar();
        } else {
            progressBar.updateProgressBar(false, aTotal,
                    counts[0], counts[1], counts[2]);
        }

        // Now update the bar with the new values.
        progressBar.updateProgressBar(true, aTotal, red, yellow, green);

        // And finally update the cache for category for next time.
        counts = new int[3];
        counts[0] = red;
        counts[1] = yellow;
        counts[2] = green;
        // The cache is keyed by list position, not by category id. setCategoryInfo does not clear
        // it, so after a new list is set, a row starts from whatever counts were last drawn at
        // that position.
        mProgressCounts.put(position, counts);
    }

    /**
     * Set up view for default categories where it contains counts of the
     * status we're interested in displaying.
     *
     * Sets status and hides progress bar.
     *
     * @param holder ViewHolder for row.
     * @param categoryInfo CategoryInfo for category.
     * @param position Position in list.
     */
    private void setupAsDefault(@NonNull CategoryItemHolder holder,
            @NonNull CategoryInfo categoryInfo, int position) {
        Debug.v(position);

        // First hide the progress bar since it isn't needed.
        holder.progressBar.setVisibility(View.GONE);

        // Then set the status text.
        int available = categoryInfo.unansweredPurchased;
        int total = categoryInfo.unansweredTotal;
        holder.categoryStatus.setText(Utils.getStatusText(
               mContext, mNameSingular, mNamePlural,
                available, total));
    }

    /**
     * Set up view for a category where each item is a question.
     *
     * Sets the status and updates progress bar.
     *
     * @param holder ViewHolder for row.
     * @param categoryInfo CategoryInfo for whole category in list.
     * @param position Position in list.
     */
    private void setupAsQuestions(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo,
            int position) {
        Debug.v("state: %s, position: %d, categoryInfo: %s", mFilterState.state, position, categoryInfo);

        // The names look swapped (available holds the total, total holds the purchased count).
        // They are passed to getStatusText as (total, available), so the purchased count still
        // goes first, as in setupAsDefault. In RED, for example, the call gets (redPurchased,
        // red).
        int available = categoryInfo.unansweredTotal;
        int total = categoryInfo.unansweredPurchased;
        // Colours left at 0 are not drawn. The bar's total does not follow the filter: it is
        // always unansweredTotal + red + yellow + green, for example 10 + 3 + 4 + 5 = 22.
        int red = 0;
        int yellow = 0;
        int green = 0;

        // Now flush out the values depending on the filter state.
        // This will take the needed data from categoryInfo and use it in the
        // ProgressBar in the screen.
        switch (mFilterState.state) {
            case ALL:
                red = categoryInfo.red;
                yellow = categoryInfo.yellow;
                green = categoryInfo.green;
                break;

            case RED:
                available = categoryInfo.red;
                total = categoryInfo.redPurchased;
                red = categoryInfo.red;
                yellow = 0;
                green = 0;
                break;

            case YELLOW:
                available = categoryInfo.yellow;
                total = categoryInfo.yellowPurchased;
                red = 0;
                yellow = categoryInfo.yellow;
                green = 0;
                break;

            case GREEN:
                available = categoryInfo.green;
                total = categoryInfo.greenPurchased;
                red = 0;
                yellow = 0;
                green = categoryInfo.green;
                break;

            case SAVED:
                // SAVED is the only filter that shows all three colours, taken from the saved-only
                // counts, in place of the category-wide ones.
                available = categoryInfo.saved;
                total = categoryInfo.savedPurchased;
                red = categoryInfo.savedRed;
                yellow = categoryInfo.savedYellow;
                green = categoryInfo.savedGreen;
                break;
        }

        // Set up the status text.
        holder.categoryStatus.setText(Utils.getStatusText(
                mContext, mNameSingular, mNamePlural, total, available));

        // Set up the progress bar.
        fillBar(holder.progressBar, position, categoryInfo.unansweredTotal + categoryInfo.red +
                categoryInfo.yellow + categoryInfo.green, red, yellow, green);
    }

    /**
     * Set up view for quiz categories which have whether or not the quiz has been completed,
     * number of questions answered correctly and the total.  No progress bar is shown.
     *
     * Sets status and hides progress bar.
     *
     * @param holder ViewHolder for row.
     * @param categoryInfo CategoryInfo for category.
     * @param position Position in list.
     */
    private void setupAsQuiz(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo,
            int position) {
        Debug.v("position: %d, info: %s", position, categoryInfo);

        // First hide the progress bar since it isn't needed.
        holder.progressBar.setVisibility(View.GONE);

        int total = categoryInfo.quizTotal;
        int available = categoryInfo.quizFreeTotal;
        Debug.v("total: %d, available: %d", total, available);

        // If we have only one quiz for this category, then
        // use the result status text as the status since we want
        // to show the result without forcing the user to open
        // the quiz page just to see the results.
        if (total == 1 && categoryInfo.subcategoryInfos.size() == 0) {
            // This path is taken only for a single quiz with no subcategories. It shows that
            // quiz's result in place of a count, so the user can see it without opening the quiz
            // page.
            int statusId = categoryInfo.category_state_status_id;
            int quizNumber = categoryInfo.category_state_number;
            // The quiz's question count is the sum of the four status counts, for example 2
            // unanswered + 1 red + 3 yellow + 4 green = 10.
            int quizTotal = categoryInfo.unansweredTotal
                    + categoryInfo.red + categoryInfo.yellow + categoryInfo.green;
            int correct = categoryInfo.correct;
            int timeInSeconds = (int) categoryInfo.time;
            String statusText = QuizUtils.getQuizStatusText(mContext,
                    statusId, quizNumber, quizTotal, correct, timeInSeconds);
            holder.categoryStatus.setText(statusText);
        } else {
            // Unlike setupAsQuestions, here the free count goes first and the overall quiz count
            // second.
            holder.categoryStatus.setText(Utils.getStatusText(
                    mContext, mNameSingular, mNamePlural, available, total));
        }
    }

    /** Set up status and visibility of category lock.
     *
     * @param holder ViewHolder for row.
     * @param categoryInfo CategoryInfo for category.
     */
    private void setupCategoryLock(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo) {
        // If the category is purchased, then hide the lock button.
        if (categoryInfo.isPurchased()) {
            // Rows are recycled, so an earlier click listener may still be attached to the lock.
            // It cannot fire while the lock is GONE.
            holder.lock.setVisibility(View.GONE);
        } else {
            holder.lock.setVisibility(View.VISIBLE);

            // The listener is set only on locked rows, and it captures the categoryInfo bound at
            // this time.
            holder.lock.setOnClickListener(v -> showUpgradeScreen(categoryInfo));
        }
    }

    /**
     * Cache the plural and single names of the current category type.
     *
     * @param context Context.
     * @param categoryTypeId Resource id of the current category type.
     */
    private void setupNames(@NonNull Context context, int categoryTypeId) {
        Debug.v();

        // First get the CategoryType Singular and Plural names.
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(context.getContentResolver(), categoryTypeId);
        if (categoryTypeAsset != null) {
            mNameSingular = categoryTypeAsset.getDisplayNameSingular();
            mNamePlural = categoryTypeAsset.getDisplayNamePlural();
        }

        // If we didn't get the names successfully, then set them based on the
        // category type.
        if (TextUtils.isEmpty(mNameSingular) || TextUtils.isEmpty(mNamePlural)) {
            // If either name is empty, both are replaced, so the singular and plural always come
            // from the same source.
            String navigationName = mNavigationItemAsset.getNavigationDestination();
            if (NavigationDestination.isQuiz(navigationName)
                    || NavigationDestination.isUserQuiz(navigationName)
                    || NavigationDestination.isScenario(navigationName)) {
                // These branches follow the same destination groups as setupView and startContent.
                mNameSingular = mContext.getString(R.string.quiz);
                mNamePlural = mContext.getString(R.string.quizzes);

            } else if (NavigationDestination.isFlashcard(navigationName)
                    || NavigationDestination.isTerminology(navigationName)) {
                mNameSingular = mContext.getString(R.string.question);
                mNamePlural = mContext.getString(R.string.questions);

            } else if (NavigationDestination.isLearningModule(navigationName)) {
                mNameSingular = mContext.getString(R.string.learning_module);
                mNamePlural = mContext.getString(R.string.learning_modules);

            } else  {
                mNameSingular = mContext.getString(R.string.item);
                mNamePlural = mContext.getString(R.string.items);
            }
        }

        Debug.v("CategoryType NameSingular: %s, NamePlural: %s", mNameSingular, mNamePlural);
    }

    /**
     * Set up view for item, supporting both Flashcards and Quizzes.
     *
     * @param holder ViewHolder for row.
     * @param categoryInfo CategoryInfo for category.
     * @param position Position in list.
     */
    private void setupView(@NonNull CategoryItemHolder holder, @NonNull CategoryInfo categoryInfo,
            int position) {
        Debug.v();

        String navigationName = mNavigationItemAsset.getNavigationDestination();

        // Now set up the category status and progress if we need it.
        if (NavigationDestination.isFlashcard(navigationName)
                || NavigationDestination.isTerminology(navigationName)) {
            setupAsQuestions(holder, categoryInfo, position);
        } else
        if (NavigationDestination.isQuiz(navigationName)
                || NavigationDestination.isUserQuiz(navigationName)
                || NavigationDestination.isScenario(navigationName)) {
            setupAsQuiz(holder, categoryInfo, position);
        } else {
            setupAsDefault(holder, categoryInfo, position);
        }

        setupCategoryLock(holder, categoryInfo);
    }

    /** Display the upgrade screen for a purchase order.
     *
     * @param categoryInfo CategoriesInfo to purchase.
     */
    private void showUpgradeScreen(@NonNull CategoryInfo categoryInfo) {
        Bundle extra = new Bundle();

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        // The preferred purchase-order extras are added only for plain practice question
        // categories. Other destinations get an empty bundle.
        if (NavigationDestination.isPlainPracticeQuestion(navigationDestination)) {
            extra.putInt("key_extra_preferred_po_config_res",
                    R.string.preferred_po_via_question_category);
            // The item count is the sum of all four status counts, for example 10 + 3 + 4 + 5 =
            // 22.
            extra.putInt("key_extra_preferred_po_config_category_item_count",
                    categoryInfo.unansweredTotal + categoryInfo.red
                            + categoryInfo.yellow + categoryInfo.green);
            extra.putString("key_extra_preferred_po_config_category_name",
                    categoryInfo.getName());
        }

        FragmentFactory.showUpgradeScreen(mContext, categoryInfo,
                mContext.getString(R.string.property_upgrade_screen_source_locked_category),
                String.valueOf(categoryInfo.getId()),
                extra);
    }

    /**
     * Start the Attachments activity with the list of categories.
     *
     * @param categories List of categories.
     * @param categoryInfo CategoryInfo describing the category.
     */
    private void startAttachments(@NonNull ArrayList<CategoryAsset> categories,
            @NonNull CategoryInfo categoryInfo) {
        Debug.v();

        NavigationItemAsset navigationItemAsset  = new NavigationItemAsset();
        navigationItemAsset.setName(categoryInfo.getName());
        navigationItemAsset.setNavigationDestination(
                "attachments");

        // Load the attachments using the list of category ids.
        int size = categories.size();
        int[] categoryIds = new int[size];
        for (int i = 0; i < size; i++) {
            categoryIds[i] = categories.get(i).getId();
        }
        navigationItemAsset.getExtraBundle().putIntArray("extra_attachments_category_ids", categoryIds);
        // The cast requires the adapter's context to be an Activity. startFlashcards also requires
        // it to be a BaseActivity.
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Start the Flashcard activity with the list of categories.
     *
     * @param categories List of categories.
     * @param categoryInfo CategoryInfo for the category that triggered this call.
     */
    private void startFlashcards(@NonNull ArrayList<CategoryAsset> categories,
            @NonNull CategoryInfo categoryInfo) {
        Debug.v("filter: %s, categories: %s, categoryInfo: %s", mFilterState.state, categories.size(), categoryInfo);

        // Returning here keeps loadFlashcards from building an empty IN() selection.
        if (categories.size() == 0) {
            Debug.v("No categories selected");
            return;
        }

        // Get all the flashcards that pass the current filter state.
        int green = 0;
        int yellow = 0;
        int red = 0;
        boolean isAllStatuses = false;
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        // The status stays unanswered for ALL and SAVED. Only RED, YELLOW and GREEN replace it.
        int status = FlashcardStatus.getInstance(mContext).unanswered;
        switch (mFilterState.state) {
            case ALL:
                isAllStatuses = true;
                green = categoryInfo.green;
                yellow = categoryInfo.yellow;
                red = categoryInfo.red;
                break;

            case RED:
                status = FlashcardStatus.getInstance(mContext).red;
                red = categoryInfo.red;
                break;

            case YELLOW:
                status = FlashcardStatus.getInstance(mContext).yellow;
                yellow = categoryInfo.yellow;
                break;

            case GREEN:
                status = FlashcardStatus.getInstance(mContext).green;
                green = categoryInfo.green;
                break;

            // SAVED leaves isAllStatuses false, but like ALL it passes all three colours, using
            // the saved counts.
            case SAVED:
                green = categoryInfo.savedGreen;
                yellow = categoryInfo.savedYellow;
                red = categoryInfo.savedRed;
                break;
        }

        // Cards are loaded for every category passed in. The colour counts above come only from
        // the clicked categoryInfo.
        loadFlashcards(categories, flashcardAssets);

        if (flashcardAssets.size() > 0) {
            // Randomize the flashcards if needed.
            flashcardAssets = Utils.randomizeFlashcards(mContext, flashcardAssets);

            // The meter total is the number of cards actually loaded, not a sum of the colour
            // counts.
            int total = flashcardAssets.size();
            ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                    total, green, yellow, red, isAllStatuses, status);
            Debug.v("cards: %d, progressMeterData: %s", total, progressMeterData);

            Debug.v("Starting viewpager");
            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, flashcardAssets, progressMeterData);

        } else {
            // No flashcards match the filter, so tell the user.
            CoordinatorLayout coordinatorLayout =
                    ((BaseActivity) mContext).getCoordinatorLayout();
            // With no coordinator layout, the empty result is dropped without telling the user.
            if (coordinatorLayout != null) {
                Snackbar.make(coordinatorLayout, mContext.getString(
                        R.string.must_select_category_know_somewhatknow_dontknow),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Start the Learning Module activity with the list of categories.
     *
     * @param categories List of CategoryAsset instances.
     */
    private void startLearningModules(@NonNull ArrayList<CategoryAsset> categories) {
        Debug.v();

        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        int size = categories.size();
        // Only a single category with exactly one module opens that module directly. Every other
        // case falls through to the module list, including zero modules.
        if (size == 1) {
            ArrayList<LearningModuleAsset> learningModuleAssets =
                    AssetHelper.loadLearningModuleAssets(mContext.getContentResolver(),
                            0, new int[] { categories.get(0).getId() });
            int modules = learningModuleAssets.size();
            if (modules == 1) {
                navigationItemAsset.setNavigationDestination("learning_module");
                navigationItemAsset.setResourceId(learningModuleAssets.get(0).getId());
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                return;
            }
        }

        // There isn't just one module so we need to start the category selection page.
        // Collect the category ids.
        size = categories.size();
        int[] categoryIds = new int[size];
        for (int i = 0; i < size; i++) {
            categoryIds[i] = categories.get(i).getId();
        }
        navigationItemAsset.setNavigationDestination("learning_modules");
        navigationItemAsset.getExtraBundle().putIntArray("extra_learning_modules_category_ids",
                categoryIds);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Start the Quiz activity with the quiz for one category.
     *
     * @param categories List of categories.
     */
    private void startQuiz(@NonNull ArrayList<CategoryAsset> categories) {
        Debug.v();

        // Note that we don't do anything if there's more than one category selected.
        if (categories.size() == 1) {
            // Zero categories, or more than one, start nothing. A quiz is only ever started for
            // exactly one category.
            CategoryAsset categoryAsset = categories.get(0);

            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(mNavigationItemAsset.getNavigationDestination());
            navigationItemAsset.setName(categoryAsset.getName());
            navigationItemAsset.setResourceId(categoryAsset.getId());
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
            QuizUtils.checkForQuizStart(mContext, navigationItemAsset, categoryAsset.getId());
        }
    }

    /**
     * Sets up new instance of either CategoriesFragment or CategoriesHeaderFragment for next level of categories.
     *
     * @param categoryInfo CategoryInfo for the category that triggered this call.
     */
    private void startSubcategoryInstance(@NonNull CategoryInfo categoryInfo) {
        Debug.v();

        CategoriesFragment fragment = null;

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        Debug.v(navigationDestination);

        // Clone the NavigationItemAsset.
        NavigationItemAsset childNavigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);

        // Add the category id to the extended data.
        Bundle extra = childNavigationItemAsset.getExtraBundle();
        // The child fragment gets this category's id and name in its own navigation item, so the
        // next level lists this category's subcategories.
        extra.putInt("extra_categories_category_id", categoryInfo.getId());
        childNavigationItemAsset.setName(categoryInfo.getName());

        // Pick the fragment for the next layer of subcategories based on the destination.
        if (NavigationDestination.isFlashcard(navigationDestination)
                || NavigationDestination.isTerminology(navigationDestination)
                || NavigationDestination.isQuiz(navigationDestination)
                || NavigationDestination.isUserQuiz(navigationDestination)
                || NavigationDestination.isScenario(navigationDestination)) {

            // Question and quiz destinations get the header fragment, which also receives the
            // filter state. Attachments and learning modules differ only in the last flag. For any
            // other destination the fragment stays null.
            fragment = CategoriesHeaderFragment.newInstance(
                    childNavigationItemAsset, mFilterState, categoryInfo.getName(), false);
        } else if (NavigationDestination.isAttachment(navigationDestination)) {
            fragment = CategoriesFragment.newInstance(
                    childNavigationItemAsset, categoryInfo.getName(), false);
        } else if (NavigationDestination.isLearningModule(navigationDestination)) {
            fragment = CategoriesFragment.newInstance(
                    childNavigationItemAsset, categoryInfo.getName(), true);
        }

        FragmentFactory.commitFragment(mFragmentManager, fragment);
    }

    /**
     * Track about the user viewing a category for questions.
     *
     * @param categoryInfo CategoryInfo for the category selected.
     */
    private void trackViewedCategoryEvent(@NonNull CategoryInfo categoryInfo) {
        String navigationDestination = mNavigationItemAsset.getNavigationDestination();

        // 0 marks that no event applies. Only flashcard and terminology destinations are tracked.
        @StringRes int resourceId = 0;

        // If this is a category for questions, then track about the user viewing
        // the category.
        if (NavigationDestination.isFlashcard(navigationDestination)) {
            resourceId = R.string.event_viewed_question_category;
        } else if (NavigationDestination.isTerminology(navigationDestination)) {
            resourceId = R.string.event_viewed_terminology_category;
        }

        if (resourceId > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryInfo.getId()));
            params.put(mContext.getString(R.string.property_category_name), String.valueOf(categoryInfo.getName()));

            Analytics.getInstance().trackEvent(resourceId, params);
        }
    }

    /**
     * Get only the categories that are purchased.
     *
     * @param categoryInfoList A list of top-level CategoryInfo.
     * @return ArrayList of CategoryAsset instances for only those categories that were purchased.
     */
    ArrayList<CategoryAsset> getCategoriesToStart(@NonNull ArrayList<CategoryInfo> categoryInfoList) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();
        for (CategoryInfo categoryInfo : categoryInfoList) {
            // An unpurchased category is skipped along with its whole subtree, even if some of its
            // subcategories are purchased.
            if (categoryInfo.isPurchased()) {
                categoryAssets.addAll(getCategoriesToStart(categoryInfo));
            }
        }

        return categoryAssets;
    }

    /**
     * Get only the categories that are purchased.
     *
     * @param categoryInfo A CategoryInfo for a category.
     * @return ArrayList of CategoryAsset instances for only those categories that were purchased.
     */
    private ArrayList<CategoryAsset> getCategoriesToStart(@NonNull CategoryInfo categoryInfo) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<>();

        // Add this category if purchased.
        if (categoryInfo.isPurchased()) {
            // Each category is added before its subcategories, so the result is in depth-first
            // order with parents first.
            categoryAssets.add(categoryInfo);
        }

        // Also add the subcategories if purchased.
        categoryAssets.addAll(getCategoriesToStart(categoryInfo.subcategoryInfos));

        return categoryAssets;
    }

    /**
     * Check if CategoriesItemAdapter should have header layout.
     *
     * @return boolean
     */
    boolean hasHeader() {
        // When this returns true, bind shifts the adapter position down by one before indexing
        // categoryInfoList.
        return false;
    }

    /**
     * Get the count for the number of items for the RecyclerView.
     *
     * @return Count of items.
     */
    @Override
    public int getItemCount() {
        return mCategoryInfoHolder.categoryInfoList.size();
    }

    /**
     * Get the view type for an item at position.
     *
     * @param position int Position in list.
     * @return int: TYPE_CATEGORY_ITEM or TYPE_CATEGORY_SECTION
     */
    @Override
    public int getItemViewType(int position) {
        Object categoryInfo = mCategoryInfoHolder.categoryInfoList.get(position);
        // Only CategoriesSection entries get section rows. Every other entry is bound as a
        // CategoryInfo. TYPE_HEADER is never returned here.
        return (categoryInfo instanceof CategoriesSection) ? TYPE_CATEGORY_SECTION : TYPE_CATEGORY_ITEM;
    }

    /**
     * Bind an instance of CategoryInfo or String to a ViewHolder depending on the view holder type.
     *
     * @param viewHolder ViewHolder
     * @param position int Position in list.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast requires every bound holder to implement ViewHolderBinder. The item and section
        // holders both do.
        ViewHolderBinder viewHolderBinder = (ViewHolderBinder) viewHolder;
        viewHolderBinder.bind();
    }

    /**
     * Create RecyclerView.ViewHolder.
     *
     * @param parent ViewGroup
     * @param viewType int View Type: TYPE_CATEGORY_ITEM, TYPE_CATEGORY_SECTION.
     * @return RecyclerView.ViewHolder instance.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_CATEGORY_ITEM:
                View categoryView = mLayoutInflater.inflate(R.layout.category_row, parent, false);
                return new CategoryItemHolder(categoryView);

            case TYPE_CATEGORY_SECTION:
                View sectionView = mLayoutInflater.inflate(R.layout.category_row_section, parent, false);
                return new CategorySectionHolder(sectionView);

            // Any type other than item or section, such as TYPE_HEADER, gets an empty View with a
            // plain holder.
            default:
                View headerView = new View(mContext);
                return new RecyclerView.ViewHolder(headerView) {};
        }
    }

    /**
     * Store new list and display it.
     *
     * @param categoryInfoHolder CategoryInfoHolder
     */
    public void setCategoryInfo(CategoryInfoHolder categoryInfoHolder) {
        mCategoryInfoHolder = categoryInfoHolder;
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * Start the content for the selected categories based on the navigation destination.
     *
     * @param categories ArrayList of CategoryAsset instances to start.
     * @param categoryInfo CategoryInfo top level category object used to determine if the category is purchased.
     */
    void startContent(@NonNull ArrayList<CategoryAsset> categories, @NonNull CategoryInfo categoryInfo) {
        Debug.v();

        String navigationDestination = mNavigationItemAsset.getNavigationDestination();
        if (NavigationDestination.isFlashcard(navigationDestination)
                || NavigationDestination.isTerminology(navigationDestination)) {

            startFlashcards(categories, categoryInfo);

        } else if (NavigationDestination.isQuiz(navigationDestination)
                || NavigationDestination.isUserQuiz(navigationDestination)
                || NavigationDestination.isScenario(navigationDestination)) {

            // Quizzes.
            startQuiz(categories);

        } else if (NavigationDestination.isAttachment(navigationDestination)) {
            // Attachments.
            startAttachments(categories, categoryInfo);
        } else if (NavigationDestination.isLearningModule(navigationDestination)) {
            // Learning Modules.
            startLearningModules(categories);
        }
    }

    /**
     * A RecyclerView ViewHolder class used for rows that display a category.
     */
    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        /**
         * Define views needed for row.
         */
        TextView categoryTitle;
        TextView categoryStatus;
        ImageView lock;
        ProgressMeter progressBar;

        /**
         * Constructor.
         *
         * @param itemView View used for categories.
         */
        CategoryItemHolder(View itemView) {
            super(itemView);

            // Look up the views.
            categoryTitle = itemView.findViewById(R.id.category);
            categoryStatus = itemView.findViewById(R.id.status);
            lock = itemView.findViewById(R.id.btn_lock);
            progressBar = itemView.findViewById(R.id.bar);
        }

        /**
         * Bind CategoryInfo to CategoryItemHolder.
         */
        @Override
        public void bind() {
            int ourPosition = getBindingAdapterPosition();

            // Adjust the position if the adapter has a header.
            if (hasHeader()) {
                // Without this shift, a header row would offset every index into categoryInfoList
                // by one.
                --ourPosition;
            }

            CategoryInfo categoryInfo = mCategoryInfoHolder.categoryInfoList.get(ourPosition);
            // A ParentCategoryInfo row is titled "All <name>". The same title is used for the text
            // and for accessibility descriptions.
            String title = ((categoryInfo instanceof ParentCategoryInfo) ? mContext.getString(R.string.all) + " " : "") + categoryInfo.getName();
            Debug.v("title: %s", title);

            // Set up the status, lock and progress bar.
            setupView(this, categoryInfo, ourPosition);

            itemView.setContentDescription(title);
            categoryTitle.setText(title);
            categoryTitle.setContentDescription(title);
            if (categoryInfo.getPurchaseOrder() != null) {
                lock.setContentDescription(categoryInfo.getPurchaseOrder().getName());
            }

            // When a category is selected, do the correct action based on what
            // this category represents.
            itemView.setOnClickListener(v -> {
                Debug.v();

                // A ParentCategoryInfo row never opens the next level, even if it has
                // subcategories. It starts content for itself and its purchased subcategories
                // together.
                if (!(categoryInfo instanceof ParentCategoryInfo) && categoryInfo.subcategoryInfos.size() != 0) {
                    // Set up the next layer instance.
                    startSubcategoryInstance(categoryInfo);
                } else {
                    // This category is the last layer so kick off the activity.
                    if (categoryInfo.isPurchased()) {
                        // Only purchased categories are collected, this one first and then its
                        // subcategories, and they are started together.
                        ArrayList<CategoryAsset> categoryAssets = getCategoriesToStart(categoryInfo);
                        startContent(categoryAssets, categoryInfo);
                    } else {
                        // If they're blocked by not having a purchase order, then display
                        // the upgrade completion activity.
                        showUpgradeScreen(categoryInfo);
                    }
                }

                // Now track about the user viewing the category.
                trackViewedCategoryEvent(categoryInfo);
            });
        }
    }

    private class CategorySectionHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView sectionName;

        /**
         * Binds the ViewHolder to a section depending on the itemView.
         *
         * @param itemView Single row View.
         */
        CategorySectionHolder(View itemView) {
            super(itemView);

            // Section rows are disabled and have no click listener, so they serve only as titles
            // between category rows.
            itemView.setEnabled(false);

            sectionName = itemView.findViewById(R.id.section);
        }

        /**
         * Binds a CategoriesSection to a CategorySectionHolder. This gives the category row
         * a title.
         */
        @Override
        public void bind() {
            // Get the position of the current category section.
            int ourPosition = getBindingAdapterPosition();

            // Adjust the position if the adapter has a header.
            if (hasHeader()) {
                --ourPosition;
            }

            // Get the title of the section depending on the position.
            String title = ((CategoriesSection) mCategoryInfoHolder.categoryInfoList.get(ourPosition)).title;

            itemView.setContentDescription(title);
            sectionName.setText(title);
            sectionName.setContentDescription(title);
        }
    }
}
