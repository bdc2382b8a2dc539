/*
 * Builds, on a background thread, a CategoryInfoHolder that lists the categories for one
 * navigation item and sums progress, quiz and filter counts for each of them. loadInBackground
 * fetches purchase data first. setup then reads the navigation destination to choose the content
 * URIs and the stats flags, and loadCategoryData picks category ids from the item's extras or
 * destination and loads those categories. loadData attaches subcategories and streaks and sorts
 * the list, then loadCategoryInfoData queries flashcard states and item counts per category. The
 * flags, URIs and purchase data live in fields that later steps read, so the steps must run in
 * this order, and the finished holder is cached so later starts do not reload.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.model.CategoriesSection;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryInfoHolder;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ParentCategoryInfo;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loads the categories of a navigation item together with their subcategories and progress stats.
 */
public class CategoriesLoader extends AsyncTaskLoader<CategoryInfoHolder> {

    //--------------------------------------------------------------------------------------------
    // Constants: Public.
    //--------------------------------------------------------------------------------------------
    
    public static final String EXTRA_CATEGORIES_CATEGORY_ID = "extra_categories_category_id";
    /**
     * Extras key for a serialized HashSet<Integer> of category type ids; when present it takes
     * precedence over the destination and the resource id in choosing which categories load.
     */
    public static final String EXTRA_CATEGORIES_CATEGORY_TYPE_IDS = "extra_categories_category_type_ids";

    //--------------------------------------------------------------------------------------------
    // Constants: Private.
    //--------------------------------------------------------------------------------------------

    // Subcategory lists larger than this are processed in chunks of this size.
    private static final int MAX_SUBCATEGORIES = 70;

    //--------------------------------------------------------------------------------------------
    // Members: Private.
    //--------------------------------------------------------------------------------------------

    // Navigation flags.
    private final boolean mIncludeParentCategory;
    /**
     * Set by setup for quiz destinations; turns on per-category quiz counting and the
     * available-state pass, and passes true for the quiz argument of the category and subcategory
     * loads.
     */
    private boolean mGetQuizStats;
    /**
     * Set by setup for flashcard and progress destinations; the only flag that also runs the
     * second, purchased-only state query.
     */
    private boolean mGetFilterStats;
    /**
     * Set by setup for the two progress destinations; like the quiz flag it turns on the
     * available-state pass and the quiz argument of the category loads and category state reading,
     * but it adds no quiz counts.
     */
    private boolean mMyProgress;
    /**
     * Set only for internal quiz review; makes loadCategoryData load the category named by the
     * extras id even when no parent entry was requested.
     */
    private boolean mSingleCategory;
    
    // Constructor arguments.
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * Destinations whose navigation items supply resource ids. Used only when the item has no type
     * ids in its extras, no progress grouping destination and no resource id of its own; a caller
     * passing an explicit null skips that fallback.
     */
    private final String[] mSupportedDestinations;
    /**
     * Passed unchanged to AssetHelper.loadCategories for every category id set.
     */
    private final String mSearchText;

    // Load result and statuses.
    private CategoryInfoHolder mCategoryInfoHolder;
    /**
     * Supplies the completed status id that quiz counting compares against.
     */
    private CategoryStatus mCategoryStatus;
    /**
     * Supplies the red, yellow and green status ids that updateFilterStats compares each state
     * against.
     */
    private FlashcardStatus mFlashcardStatus;

    // Content URIs and purchase data.
    private Uri mModelUri;
    /**
     * Queried for flashcard states. It is null for attachment and learning module destinations,
     * which set no stats flag, so loadStates is never reached with it.
     */
    private Uri mStateUri;
    /**
     * Purchase data from the latest load; it is assigned before loadCategoryData and loadData read
     * its purchased and available id sets.
     */
    private PurchaseOrderHelper.Data mCategoryData;

    //--------------------------------------------------------------------------------------------
    // Classes.
    //--------------------------------------------------------------------------------------------

    private static class StatsHolder {

        /**
         * Counts of states whose correctness is known; a null correctness adds to neither.
         */
        int incorrect = 0;
        int correct = 0;

        /**
         * One count per colored status id; a state with any other status adds to none of the
         * three.
         */
        int red = 0;
        int yellow = 0;
        int green = 0;

        /**
         * Counts every bookmarked state, so it can exceed savedRed plus savedYellow plus
         * savedGreen when a bookmarked state has no colored status.
         */
        int saved = 0;
        int savedRed = 0;
        int savedYellow = 0;
        int savedGreen = 0;

    }

    //--------------------------------------------------------------------------------------------
    // Constructor.
    //--------------------------------------------------------------------------------------------

    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, boolean includeParentCategory) {
        // The empty varargs list gives mSupportedDestinations an empty array, not null, so the
        // supported-destinations fallback in loadCategoryData still runs when the item's resource
        // id is 0.
        this(context, navigationItemAsset, null, includeParentCategory);
    }

    /**
     * Stores arguments only; the flags and URIs that depend on the destination stay unset until
     * setup runs inside loadInBackground.
     */
    public CategoriesLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @Nullable String searchText, boolean includeParentCategory, @Nullable String... supportedDestinations) {
        super(context);

        Debug.v("navigation: %s", navigationItemAsset);

        mNavigationItemAsset = navigationItemAsset;

        mSearchText = searchText;
        mIncludeParentCategory = includeParentCategory;
        mSupportedDestinations = supportedDestinations;
    }

    //--------------------------------------------------------------------------------------------
    // AsyncTaskLoader Methods.
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onStartLoading() {
        // Once loadInBackground has cached a holder, starting again does not reload; this method
        // does not deliver the cached holder itself.
        if (mCategoryInfoHolder == null) {
            forceLoad();
        }
    }

    /**
     * Runs the whole load on a worker thread: purchase data, then setup, the category list and the
     * per-category data. After each stage it logs the milliseconds elapsed since one shared start
     * time.
     */
    @Override
    public CategoryInfoHolder loadInBackground() {
        Debug.v();

        long updateTime = System.currentTimeMillis();

        // Load data for purchases.
        PurchaseOrderHelper.Data purchaseOrderData = PurchaseOrderHelper.getInstance(getContext()).getPurchaseData();

        // Must be assigned before loadCategoryData, which filters the parent category against
        // these id sets, and before loadData, which passes it to the subcategory loader and the
        // sort.
        mCategoryData = purchaseOrderData;

        Debug.v("typeName: %s, available: %s", purchaseOrderData.purchaseOrderTypeName, purchaseOrderData.availableOrderAssets.size());
        Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - updateTime);

        // Runs before loadCategoryData because that method reads mGetQuizStats, mMyProgress and
        // mSingleCategory, which setup assigns.
        CategoryInfoHolder categoryInfoHolder = setup();

        // Load the category list.
        loadCategoryData(categoryInfoHolder.categoryInfoList);

        // Time category load.
        Debug.v("Loading category time: %dms", System.currentTimeMillis() - updateTime);

        // Load data.
        loadData(categoryInfoHolder);

        // Time total load.
        Debug.v("Total loading time: %dms", System.currentTimeMillis() - updateTime);

        // Cached so onStartLoading skips forceLoad on later starts.
        mCategoryInfoHolder = categoryInfoHolder;

        return categoryInfoHolder;
    }

    //--------------------------------------------------------------------------------------------
    // Public Methods.
    //--------------------------------------------------------------------------------------------

    public static String[] buildCategoryInfoSelections(@NonNull CategoryInfo categoryInfo, @NonNull ArrayList<CategoryInfo> subcategoryList, boolean all) {
        // Builds two SQL fragments, purchased first and available second, each of the form
        // "categories.id IN(...)". When all is true the category's own id leads the lists, and it
        // enters the purchased list only if it is purchased. Example: category 5 not purchased,
        // subcategory 7 purchased and 9 not, all true: purchased is "categories.id IN(7)",
        // available is "categories.id IN(5,7,9)". With all false and an empty subcategory list,
        // both strings are empty.
        StringBuilder purchasedSelection = new StringBuilder();
        StringBuilder availableSelection = new StringBuilder();

        // True once any id has been written to the purchased list, so each later purchased id gets
        // a leading comma and the first one does not. If nothing is purchased, the purchased list
        // stays "categories.id IN()".
        boolean first = false;

        // Build the purchased and available selections.
        if (all || subcategoryList.size() != 0) {
            purchasedSelection.append("categories.id");
            purchasedSelection.append(" IN(");

            availableSelection.append("categories.id");
            availableSelection.append(" IN(");
        }

        // Current category info.
        if (all) {
            int id = categoryInfo.getId();

            // Add current category id to purchased selection.
            if (categoryInfo.isPurchased()) {
                purchasedSelection.append(id);
                first = true;
            }

            // Add current category id to available selection.
            availableSelection.append(id);
        }

        // Append subcategory ids.
        for (int i = 0; i < subcategoryList.size(); i++) {
            CategoryInfo subcategoryInfo = subcategoryList.get(i);
            // The available list skips the separator only for the first subcategory, and only when
            // the category's own id was not written ahead of it.
            String separator = (!all && i == 0) ? "" : ",";

            // The purchased list skips unpurchased ids, so its separator depends on whether an
            // earlier purchased id was written, not on the index.
            if (first && subcategoryInfo.isPurchased()) {
                purchasedSelection.append(separator);
            }

            availableSelection.append(separator);

            int id = subcategoryInfo.getId();

            if (subcategoryInfo.isPurchased()) {
                purchasedSelection.append(id);
                first = true;
            }

            availableSelection.append(id);
        }

        if (all || subcategoryList.size() != 0) {
            purchasedSelection.append(")");
            availableSelection.append(")");
        }

        return new String[]{purchasedSelection.toString(), availableSelection.toString()};
    }

    /**
     * Returns the row count at uri matching selection, or 0 when the query returns no cursor or no
     * row. For the four known association URIs it counts the entity id column passed through
     * DatabaseContractHelper.formatQueryDistinctParameter; any other URI counts "*".
     */
    public static int getCategoryInfo(@NonNull Context context, @NonNull Uri uri, @Nullable String selection) {

        int categoryInfo = 0;

        // Calculate the projection and information to group by.
        String distinctColumn = "*";

        if (uri.equals(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS)) {
            distinctColumn = DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id");
        } else if (uri.equals(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS)) {
            distinctColumn = DatabaseContractHelper.formatQueryDistinctParameter("topics.id");
        } else if (uri.equals(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS)) {
            distinctColumn = DatabaseContractHelper.formatQueryDistinctParameter("attachments.id");
        } else if (uri.equals(DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES)) {
            distinctColumn = DatabaseContractHelper.formatQueryDistinctParameter("learning_modules.id");
        }

        // A single projection aliased as count; the value is read by column index 0 below.
        distinctColumn = "count(" + distinctColumn + ") AS count";

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{distinctColumn}, selection, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryInfo = cursor.getInt(0);
            }
            // Closed whether or not a row was read.
            cursor.close();
        }

        return categoryInfo;
    }

    //--------------------------------------------------------------------------------------------
    // Private Methods.
    //--------------------------------------------------------------------------------------------

    private void loadCategoryData(@NonNull ArrayList<CategoryInfo> categoryList) {
        Debug.v();
        
        Context context = getContext();
        
        // Bundle.getInt yields 0 when the key is absent. This id picks the parent category and is
        // also passed as a string to every loadCategories call.
        int categoryId = mNavigationItemAsset.getExtraBundle().getInt(EXTRA_CATEGORIES_CATEGORY_ID);
        String categoryIdsString = String.valueOf(categoryId);
        
        // Handle categories screen parameters.
        ArrayList<HashSet<Integer>> categoryIdSetList = new ArrayList<>();
        
        // Sources are tried in order: type ids in the extras, a progress grouping destination, the
        // item's resource id, then the supported destinations. Only the first that applies is
        // used, and if none applies the set list stays empty.
        if (mNavigationItemAsset.getExtraBundle().containsKey(EXTRA_CATEGORIES_CATEGORY_TYPE_IDS)) {
            // Use the category type ids passed in the extras.
            HashSet<Integer> categoryIdSet = new HashSet<>();
            // The serialized set is copied into a new set rather than used directly.
            categoryIdSet.addAll((HashSet<Integer>) mNavigationItemAsset.getExtraBundle().getSerializable(EXTRA_CATEGORIES_CATEGORY_TYPE_IDS));
            categoryIdSetList.add(categoryIdSet);
        } else if (mNavigationItemAsset.getNavigationDestination().equalsIgnoreCase("progress_grouping")) {
            // For progress grouping, load the grouping's category type assets and use one set per type.
            ArrayList<CategoryTypeAsset> categoryTypeAssets = AssetHelper.loadGroupingCategoryTypeAssets(context, mNavigationItemAsset.getResourceId());
            
            // One set per type asset, so each type is loaded by its own loadCategories call and
            // its categories are appended in the grouping's type order.
            for (CategoryTypeAsset categoryTypeAsset : categoryTypeAssets) {
                HashSet<Integer> categoryTypIds = new HashSet<>();
                categoryTypIds.add(categoryTypeAsset.getId());
                categoryIdSetList.add(categoryTypIds);
            }
        } else {
            // A nonzero resource id alone becomes the only category id.
            if (mNavigationItemAsset.getResourceId() != 0) {
                // Load content based on the navigation item's resource id.
                HashSet<Integer> categoryIdSet = new HashSet<>();
                categoryIdSet.add(mNavigationItemAsset.getResourceId());
                categoryIdSetList.add(categoryIdSet);
            } else if (mSupportedDestinations != null) {
                // Obtain a list of all nav items that should be included.
                ArrayList<NavigationItemAsset> navigationItemAssets = AssetHelper.loadNavigationItems(context, mSupportedDestinations);
                HashSet<Integer> categoryIdSet = new HashSet<>();
                
                // Resource ids of all matching navigation items merge into one set, so duplicates
                // collapse and a single query covers them.
                for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                    categoryIdSet.add(navigationItemAsset.getResourceId());
                }
                
                categoryIdSetList.add(categoryIdSet);
            }
        }
        
        // The extras category is loaded both for single-category review and for parent display;
        // the quiz argument is true when quiz or progress stats are on.
        if (mSingleCategory || mIncludeParentCategory) {
            // Load the category from the extra bundle's category id.
            CategoryInfo parentCategoryInfo = new CategoryInfo(AssetHelper.loadCategory(context.getContentResolver(), categoryId, false, mGetQuizStats || mMyProgress));

            // The category is listed only if its id is in the purchased or the available set.
            if (mCategoryData.purchasedCategoryIds.contains(parentCategoryInfo.getId()) || mCategoryData.availableCategoryIds.contains(parentCategoryInfo.getId())) {
                // As a ParentCategoryInfo it gets no stats pass of its own in loadData but
                // collects the totals of the categories after it. As a plain CategoryInfo it is
                // processed like any other category.
                categoryList.add(mIncludeParentCategory ? new ParentCategoryInfo(parentCategoryInfo) : parentCategoryInfo);
            }
        }
        
        // Load category list based on the category ids set.
        if (categoryIdSetList.size() != 0) {

            // With an empty set list, only the parent category, if any, ends up in the list.
            for (HashSet<Integer> categoryIdSet : categoryIdSetList) {
                boolean quiz = mGetQuizStats || mMyProgress;
                ArrayList<CategoryInfo> categoryInfoList = AssetHelper.loadCategories(context.getContentResolver(),
                                                                                      categoryIdSet,
                                                                                      categoryIdsString,
                                                                                      mSearchText,
                                                                                      mCategoryData.purchasedCategoryIds,
                                                                                      mCategoryData.availableCategoryIds,
                                                                                      quiz,
                                                                                      false,
                                                                                      false);

                categoryList.addAll(categoryInfoList);
            }
        }
    }

    /**
     * Adds one category's counts to the holder totals, to the category itself, and to
     * parentCategoryInfo when it is not null. loadData calls it with includeInfo true and the full
     * subcategory list. It calls itself with includeInfo false for each overflow chunk, so the
     * category's own id enters only the top-level selection and its own quiz count is taken once.
     */
    private void loadCategoryInfoData(CategoryInfoHolder categoryInfoHolder, CategoryInfo parentCategoryInfo, CategoryInfo categoryInfo, ArrayList<CategoryInfo> subcategoryList, boolean includeInfo) {
        Debug.v("topLevel: %b", includeInfo);

        // Track quiz totals for single category screens.
        if (includeInfo) {

            // Uses the category's full subcategoryInfos rather than the possibly chunked list, so
            // a category that has subcategories is never counted here as a quiz of its own.
            int subcategoryInfoSize = categoryInfo.subcategoryInfos.size();
            Debug.v("subcategory (title: %s, size: %d)", categoryInfo.getName(), subcategoryInfoSize);

            // A quiz category with no subcategories counts as one quiz itself: quizFreeTotal rises
            // when it is purchased, and quizCompleted rises when its status id equals the
            // completed id.
            if (mGetQuizStats && subcategoryInfoSize == 0) {
                // Single category screen (must track parent only).
                ++categoryInfoHolder.quizTotal;
                ++categoryInfo.quizTotal;

                if (categoryInfo.isPurchased()) {
                    ++categoryInfo.quizFreeTotal;
                }

                if (categoryInfo.category_state_status_id == mCategoryStatus.completed) {
                    ++categoryInfoHolder.quizCompleted;
                }
            }
        }

        int size = subcategoryList.size();
        // With 150 subcategories, this call recurses on items 70 to 149, and that call recurses on
        // 140 to 149 and keeps 70 to 139. The queries therefore run on chunks of 10, 70 and 70,
        // and each selection holds at most 70 subcategory ids plus the category id in the
        // top-level call. Every subcategory is still counted exactly once.
        if (size > MAX_SUBCATEGORIES) {
            // Process the subcategories beyond the limit in a separate pass.
            ArrayList<CategoryInfo> maxSubcategoryList = new ArrayList<>(subcategoryList.subList(MAX_SUBCATEGORIES, size));
            loadCategoryInfoData(categoryInfoHolder, parentCategoryInfo, categoryInfo, maxSubcategoryList, false);
            subcategoryList = new ArrayList<>(subcategoryList.subList(0, MAX_SUBCATEGORIES));
            size = subcategoryList.size();
        }

        // Track quiz totals for the subcategories.
        for (int i = 0; i < size; ++i) {
            // Each subcategory in this chunk counts as one quiz, with the same purchased and
            // completed rules as above.
            if (mGetQuizStats) {
                CategoryInfo subcategoryInfo = subcategoryList.get(i);

                ++categoryInfoHolder.quizTotal;
                ++categoryInfo.quizTotal;

                if (subcategoryInfo.isPurchased()) {
                    ++categoryInfo.quizFreeTotal;
                }

                if (subcategoryInfo.category_state_status_id == mCategoryStatus.completed) {
                    ++categoryInfoHolder.quizCompleted;
                }
            }
        }

        // Build the purchased and available selections.
        String[] selections = buildCategoryInfoSelections(categoryInfo, subcategoryList, includeInfo);

        // If no category ids were returned, then don't add the clauses otherwise it will break the query.
        if (includeInfo || subcategoryList.size() > 0) {
            // Both fragments get the same attachment filter. The guard passes on every path,
            // because overflow chunks are never empty and a top-level call always includes the
            // category id.
            if (NavigationDestination.isAttachment(mNavigationItemAsset.getNavigationDestination())) {
                String attachmentQuerySelection = MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();

                selections[0] += " AND " + attachmentQuerySelection;
                selections[1] += " AND " + attachmentQuerySelection;
            }
        }

        int availablePurchasedTotal = 0;
        int availableTotal = 0;

        // Attachment and learning module destinations set none of these flags, so they skip the
        // state queries and their unanswered counts equal the plain item counts.
        if (mGetFilterStats || mMyProgress || mGetQuizStats) {
            StatsHolder availableStatsHolder = new StatsHolder();

            // Load states based on the available selection.
            ArrayList<FlashcardState> availableFlashcardStateList = loadStates(selections[1]);

            // Fill all available states.
            for (FlashcardState flashcardState : availableFlashcardStateList) {
                updateFilterStats(availableStatsHolder, flashcardState);

                // Time is summed over all available states in seconds, whether colored or not.
                categoryInfoHolder.allTime += flashcardState.getTimeInSeconds();
                categoryInfo.time += flashcardState.getTimeInSeconds();
            }

            // Only states with a colored status count as answered for the unanswered figure below.
            availableTotal = availableStatsHolder.red + availableStatsHolder.yellow + availableStatsHolder.green;

            categoryInfoHolder.allIncorrectTotal += availableStatsHolder.incorrect;
            categoryInfoHolder.allCorrectTotal += availableStatsHolder.correct;

            categoryInfoHolder.allRedTotal += availableStatsHolder.red;
            categoryInfoHolder.allYellowTotal += availableStatsHolder.yellow;
            categoryInfoHolder.allGreenTotal += availableStatsHolder.green;

            categoryInfo.incorrect += availableStatsHolder.incorrect;
            categoryInfo.correct += availableStatsHolder.correct;

            categoryInfo.red += availableStatsHolder.red;
            categoryInfo.yellow += availableStatsHolder.yellow;
            categoryInfo.green += availableStatsHolder.green;

            categoryInfo.saved += availableStatsHolder.saved;
            categoryInfo.savedRed += availableStatsHolder.savedRed;
            categoryInfo.savedYellow += availableStatsHolder.savedYellow;
            categoryInfo.savedGreen += availableStatsHolder.savedGreen;

            // parentCategoryInfo is the most recent ParentCategoryInfo ahead of this category in
            // the sorted list, so its totals sum every category after it.
            if (parentCategoryInfo != null) {
                parentCategoryInfo.incorrect += availableStatsHolder.incorrect;
                parentCategoryInfo.correct += availableStatsHolder.correct;

                parentCategoryInfo.red += availableStatsHolder.red;
                parentCategoryInfo.yellow += availableStatsHolder.yellow;
                parentCategoryInfo.green += availableStatsHolder.green;

                parentCategoryInfo.saved += availableStatsHolder.saved;
                parentCategoryInfo.savedRed += availableStatsHolder.savedRed;
                parentCategoryInfo.savedYellow += availableStatsHolder.savedYellow;
                parentCategoryInfo.savedGreen += availableStatsHolder.savedGreen;
            }

            // Purchased stats are only needed for filter stats.
            if (mGetFilterStats) {
                StatsHolder purchasedStatsHolder = new StatsHolder();

                // Load states based on the purchased selection.
                ArrayList<FlashcardState> purchasedFlashcardStateList = loadStates(selections[0]);

                // Fill all purchased states.
                for (FlashcardState flashcardState : purchasedFlashcardStateList) {
                    updateFilterStats(purchasedStatsHolder, flashcardState);
                }

                availablePurchasedTotal = purchasedStatsHolder.red + purchasedStatsHolder.yellow + purchasedStatsHolder.green;

                categoryInfoHolder.allRedPurchased += purchasedStatsHolder.red;
                categoryInfoHolder.allYellowPurchased += purchasedStatsHolder.yellow;
                categoryInfoHolder.allGreenPurchased += purchasedStatsHolder.green;

                categoryInfoHolder.allSavedPurchased += purchasedStatsHolder.saved;

                categoryInfo.redPurchased += purchasedStatsHolder.red;
                categoryInfo.yellowPurchased += purchasedStatsHolder.yellow;
                categoryInfo.greenPurchased += purchasedStatsHolder.green;

                categoryInfo.savedPurchased += purchasedStatsHolder.saved;

                if (parentCategoryInfo != null) {
                    parentCategoryInfo.redPurchased += purchasedStatsHolder.red;
                    parentCategoryInfo.yellowPurchased += purchasedStatsHolder.yellow;
                    parentCategoryInfo.greenPurchased += purchasedStatsHolder.green;

                    parentCategoryInfo.savedPurchased += purchasedStatsHolder.saved;
                }
            }
        }

        // Count total items using the purchased selection.
        int unansweredPurchased = getCategoryInfo(getContext(), mModelUri, selections[0]) - availablePurchasedTotal;
        // Count total items using the available selection.
        int unansweredTotal = getCategoryInfo(getContext(), mModelUri, selections[1]) - availableTotal;

        // Unanswered is matching items minus states with a colored status. For example, 40
        // available flashcards and 25 red, yellow or green states give 15; a state with any other
        // status is not subtracted.
        categoryInfoHolder.allUnansweredPurchased += unansweredPurchased;
        categoryInfoHolder.allUnansweredTotal += unansweredTotal;

        categoryInfo.unansweredPurchased += unansweredPurchased;
        categoryInfo.unansweredTotal += unansweredTotal;

        if (parentCategoryInfo != null) {
            parentCategoryInfo.unansweredPurchased += unansweredPurchased;
            parentCategoryInfo.unansweredTotal += unansweredTotal;
        }
    }

    /**
     * Loads subcategories, streaks and stats for every loaded category.
     *
     * @param categoryInfoHolder CategoryInfoHolder
     */
    private void loadData(CategoryInfoHolder categoryInfoHolder) {
        Debug.v();

        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            Debug.v("Loading category info: %s", categoryInfo);

            // Starts from the category's own streak column, then the loop below raises it to the
            // largest subcategory streak.
            categoryInfo.longestStreak = categoryInfo.category_state_longest_streak;
            
            // This will recursively add all subcategories under a category to the list.
            ArrayList<CategoryInfo> subcategoryInfoList = AssetHelper.loadCategorySubcategoriesRecursive(getContext().getContentResolver(), categoryInfo, mCategoryData, mGetQuizStats);
            // Stored on the category because the stats pass later reads subcategoryInfos both as
            // the list to query and for the quiz check.
            categoryInfo.subcategoryInfos = subcategoryInfoList;

            for (CategoryInfo subcategoryInfo : subcategoryInfoList) {
                Debug.v("Adding subcategory (id: %d, name: %s)", subcategoryInfo.getId(), subcategoryInfo.getName());
                
                if (categoryInfo.longestStreak < subcategoryInfo.category_state_longest_streak) {
                    categoryInfo.longestStreak = subcategoryInfo.category_state_longest_streak;
                }
            }
            
            // When a category state exists, its values overwrite the state columns and
            // longestStreak, so the subcategory maximum found above is replaced by the state's own
            // streak.
            if (mGetQuizStats || mMyProgress) {
                CategoryState categoryState = categoryInfo.getCategoryState();
                
                if (categoryState != null) {
                    categoryInfo.category_state_status_id = categoryState.getCategoryStatusId();
                    categoryInfo.category_state_longest_streak = categoryState.getLongestStreak();
                    categoryInfo.category_state_number = categoryState.getNumber();
                    categoryInfo.longestStreak = categoryState.getLongestStreak();
                }
            }
            
            // The holder keeps the largest streak over every entry in the list.
            if (categoryInfoHolder.allLongestStreak < categoryInfo.longestStreak) {
                categoryInfoHolder.allLongestStreak = categoryInfo.longestStreak;
            }
        }

        // Sorting must come before the stats pass, since a parent entry collects totals only from
        // categories placed after it.
        PurchaseOrderHelper.sortCategoryInfos(categoryInfoHolder.categoryInfoList, mCategoryData, mIncludeParentCategory, false);

        // Null until a ParentCategoryInfo is reached, so categories before any parent add to no
        // parent.
        CategoryInfo parentCategoryInfo = null;
        
        for (CategoryInfo categoryInfo : categoryInfoHolder.categoryInfoList) {
            // Parent entries and section entries get no stats call of their own.
            if (categoryInfo instanceof ParentCategoryInfo) {
                parentCategoryInfo = categoryInfo;
            } else if (!(categoryInfo instanceof CategoriesSection)) {
                loadCategoryInfoData(categoryInfoHolder, parentCategoryInfo, categoryInfo, categoryInfo.subcategoryInfos, true);
            }
        }
    }

    /**
     * Returns an empty list, with no query, for an empty or null selection. Otherwise it returns
     * one FlashcardState per row read from mStateUri with the bookmark projection.
     */
    private ArrayList<FlashcardState> loadStates(String selection) {
        ArrayList<FlashcardState> flashcardStateList = new ArrayList<>();

        if (!TextUtils.isEmpty(selection)) {

            ContentResolver contentResolver = getContext().getContentResolver();
            Cursor cursor = contentResolver.query(mStateUri, FlashcardState.PROJECTION_BOOKMARKS, selection, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FlashcardState flashcardState = new FlashcardState(cursor);
                    flashcardStateList.add(flashcardState);
                }
                cursor.close();
            }
        }

        return flashcardStateList;
    }

    /**
     * Creates an empty holder, fetches the status singletons and sets the URIs and flags from the
     * destination string. A destination that matches no case leaves both URIs null and every flag
     * false.
     */
    private CategoryInfoHolder setup() {
        Debug.v();

        Context context = getContext();
        CategoryInfoHolder categoryInfoHolder = new CategoryInfoHolder();
        mFlashcardStatus = FlashcardStatus.getInstance(context);
        mCategoryStatus = CategoryStatus.getInstance(context);

        if (mNavigationItemAsset != null) {
            switch (mNavigationItemAsset.getNavigationDestination()) {

                case "progress":
                case "progress_grouping":
                    // Progress destinations also take the flashcard URIs and filter stats set
                    // below.
                    mMyProgress = true;
                    // Fall through.

                case "flashcard_categories":
                case "term_categories":
                case "terminology":
                case "flashcards":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = mModelUri;
                    mGetFilterStats = true;
                    break;

                // Single category review.
                case "internal_quiz_review":
                    // Review screens also take the quiz settings set below.
                    mSingleCategory = true;
                    // Fall through.

                case "quiz_categories":
                case "quizzes":
                case "scenario_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
                    mStateUri = mModelUri;
                    mGetQuizStats = true;
                    break;

                case "attachment_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                    // No state URI here; these destinations set no stats flag, so no state query
                    // runs.
                    mStateUri = null;
                    break;

                case "learning_module_categories":
                    mModelUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES;
                    mStateUri = null;
                    break;
            }
        }

        return categoryInfoHolder;
    }

    /**
     * Adds one state to stats. Any bookmark raises saved, at most one color counter rises along
     * with its saved color counter, and correct or incorrect rises only when correctness is not
     * null.
     */
    private void updateFilterStats(StatsHolder stats, FlashcardState state) {
        if (state.getBookmarked()) {
            ++stats.saved;
        }

        if (state.getFlashcardStatusId() == mFlashcardStatus.red) {
            ++stats.red;

            if (state.getBookmarked()) {
                ++stats.savedRed;
            }
        } else if (state.getFlashcardStatusId() == mFlashcardStatus.yellow) {
            ++stats.yellow;

            if (state.getBookmarked()) {
                ++stats.savedYellow;
            }
        } else if (state.getFlashcardStatusId() == mFlashcardStatus.green) {
            ++stats.green;

            if (state.getBookmarked()) {
                ++stats.savedGreen;
            }
        }

        // getCorrect returns a Boolean, so unboxing waits until after the null check.
        Boolean correct = state.getCorrect();

        if (correct != null) {
            if (correct) {
                ++stats.correct;
            } else {
                ++stats.incorrect;
            }
        }
    }

}
