/*
 * Builds the card lists that dashboard carousel widgets show, as part of a background loader.
 * loadInBackground first runs the WidgetLoader load, then walks mData.navigationItemAssets and
 * picks a builder for each item by its navigation destination. Each builder loads categories,
 * quizzes, topics, attachments, user quizzes or grouped navigation items through AssetHelper and
 * checks them against PurchaseOrderHelper purchase data. From these it makes child
 * NavigationItemAsset cards that either open the content or lead to "upgrade". The cards go into
 * the item's extra bundle under EXTRA_WIDGET_CAROUSEL_CARDS, and setupItemData writes the item's
 * count description and owned flag. Items whose destination matches no case get no cards.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps no fields of its own; it reads and writes the WidgetLoader fields mData (the navigation
 * items and the refreshViews flag) and mNavigationItemAsset, which the superclass load must have
 * set before any builder runs.
 */
public class WidgetCarouselLoader extends WidgetLoader {

    /**
     * Bundle key for a card's or widget item's subtext. setupItemData writes it, and attachment
     * cards write it directly with a duration or null.
     */
    public static final String EXTRA_WIDGET_CAROUSEL_DESCRIPTION = "extra_widget_carousel_description";
    /**
     * Bundle key for the int array of owned category ids that "flashcards" and "terminology" cards
     * carry.
     */
    public static final String EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS = "extra_widget_carousel_category_ids";
    /**
     * Bundle key under which every builder stores its card list on the widget item it was given.
     */
    public static final String EXTRA_WIDGET_CAROUSEL_CARDS = "extra_widget_carousel_cards";
    /**
     * Bundle key for a boolean that createCustomQuizCards puts on the custom quiz item and on each
     * of its cards when the active user is in the tiered subscription classification.
     */
    public static final String EXTRA_WIDGET_CAROUSEL_IS_TIERED_SUBS = "extra_widget_carousel_is_tiered_subs";

    // ------------------------------------------------
    // Constructors
    // ------------------------------------------------

    public WidgetCarouselLoader(@NonNull Context context,
                                @NonNull NavigationItemAsset navigationItemAsset,
                                int layoutId,
                                boolean forceRefresh) {
        // Every argument goes straight to WidgetLoader.
        super(context, navigationItemAsset, layoutId, forceRefresh);
    }

    // ------------------------------------------------
    // Private Methods
    // ------------------------------------------------

    private void createAttachmentCards(@NonNull Context context,
                                       @NonNull NavigationItemAsset navigationItemAsset) {
        // Makes one card per attachment of the item's category type, using only media types
        // supported in categories. A purchased attachment opens "attachment" with the asset in its
        // bundle. One listed only as available leads to "upgrade". One in neither set gets no
        // card. The card list is stored at the end even when it is empty or the category type
        // fails to load, so the item always carries a list under EXTRA_WIDGET_CAROUSEL_CARDS.
        ArrayList<NavigationItemAsset> cardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // The widget item's resource id is used as the category type id.
        int resourceId = navigationItemAsset.getResourceId();
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(contentResolver, resourceId);
        Debug.v("categoryType: %s", categoryTypeAsset);
        if (categoryTypeAsset != null) {
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
            ArrayList<AttachmentAsset> attachmentAssets = AssetHelper.loadAttachmentsForCategoryTypeId(context, categoryTypeAsset.getId());
            // totalAvailableCount counts owned attachments and totalPaidCount counts those that
            // must be bought; setupItemData later takes them as its available and paid counts.
            int totalAvailableCount = 0;
            int totalPaidCount = 0;
            for (AttachmentAsset attachmentAsset : attachmentAssets) {
                NavigationItemAsset cardAsset = null;
                if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                    // The purchased set is checked before the available set, so an id found in
                    // both becomes an owned card.
                    if (purchaseData.purchasedAttachmentsIds.contains(attachmentAsset.getId())) {
                        totalAvailableCount++;
                        // Purchased.
                        cardAsset = new NavigationItemAsset();
                        cardAsset.setNavigationDestination("attachment");
                        Bundle cardBundle = cardAsset.getExtraBundle();
                        cardBundle.putParcelable("key_extra_bundle_asset", attachmentAsset);
                        cardAsset.setResourceId(attachmentAsset.getId());
                        cardAsset.setPurchased(true);
                    } else if (purchaseData.availableAttachmentsIds.contains(attachmentAsset.getId())) {
                        // Not purchased.
                        totalPaidCount++;
                        cardAsset = new NavigationItemAsset();
                        cardAsset.setNavigationDestination("upgrade");
                        Bundle cardBundle = cardAsset.getExtraBundle();
                        cardBundle.putString(
                                context.getString(R.string.property_source_type),
                                context.getString(
                                        R.string.property_upgrade_screen_source_home_screen_attachment_x,
                                        attachmentAsset.getId()));
                        cardAsset.setPurchased(false);
                    }
                }
                // cardAsset is still null when the media type is unsupported or the id is in
                // neither purchase set; such attachments get no card and are not counted.
                if (cardAsset != null) {
                    String name = MediaHelper.getMediaTitle(attachmentAsset);
                    String subText = null;
                    // Only audio and video attachments get a duration subtext; other cards still
                    // store the key, with a null value.
                    if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                        subText = Utils.getAttachmentDurationString(attachmentAsset.getDuration());
                    }
                    cardAsset.setName(name);
                    Bundle bundle = cardAsset.getExtraBundle();
                    bundle.putString(EXTRA_WIDGET_CAROUSEL_DESCRIPTION, subText);
                    cardAssets.add(cardAsset);
                }
            }
            Debug.v("totalAvailableCount: %d, totalPaidCount: %d", totalAvailableCount, totalPaidCount);
            // Example: 3 owned and 2 paid attachments give a total of 5. setupItemData then takes
            // the partial branch with 3, 5 and the plural name. setOwnedStatus is false, so the
            // widget item's purchased flag is left as it is.
            int totalItemCount = totalAvailableCount + totalPaidCount;
            if (totalItemCount > 0) {
                setupItemData(
                        context,
                        navigationItemAsset,
                        navigationItemAsset,
                        categoryTypeAsset,
                        totalItemCount,
                        totalAvailableCount,
                        totalPaidCount,
                        true,
                        false,
                        false
                );
            }
        }
        // Reached even when the category type is null, in which case an empty list is stored.
        Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
        navigationItemBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                cardAssets
        );
    }

    /**
     * Handles every category-based destination. It loads the category type's categories (or, for
     * "quizzes", its quizzes) and, for each selected category, gathers the category and possibly
     * its subcategories. It splits them into purchased and available, counts owned and unowned
     * items in a way that depends on the destination, and builds one card whose destination
     * depends on ownership and on whether subcategories were found. The per-category counts are
     * then summed for the widget item's own description, and the cards are reordered so owned ones
     * come first.
     */
    private void createCategoriesCards(@NonNull Context context,
                                       @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        // Used only for the timing lines in the debug log.
        long startTimeMillis = System.currentTimeMillis();
        ArrayList<NavigationItemAsset> cardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        int resourceId = navigationItemAsset.getResourceId();
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(contentResolver, resourceId);
        Debug.v("categoryType: %s", categoryTypeAsset);
        if (categoryTypeAsset != null) {
            Debug.v("Setup time: %s", System.currentTimeMillis() - startTimeMillis);

            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
            Debug.v("Purchase orders time: %s", System.currentTimeMillis() - startTimeMillis);

            ArrayList<CategoryAsset> allSelectedCategoryAssets = new ArrayList<>();
            // Both flags stay false for "quizzes". Quiz cards therefore get no subcategory lookup
            // and no description text, and the widget item's total description is skipped as well.
            boolean showCorrectlyWorded = false;
            boolean createOneCardPerCategory = false;
            switch (navigationItemAsset.getNavigationDestination()) {
                case "scenario_categories":
                case "quiz_categories":
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                case "attachment_categories":
                case "topic_categories":
                    // The anonymous HashSet with an instance initializer holds just this category
                    // type's id. Capturing categoryTypeAsset there needs it to be effectively
                    // final, which it is.
                    allSelectedCategoryAssets.addAll(AssetHelper.loadCategories(
                            context.getContentResolver(),
                            new HashSet<Integer>() {{ add(categoryTypeAsset.getId()); }},
                            "0",
                            null,
                            null,
                            null,
                            false,
                            false,
                            false));
                    showCorrectlyWorded = true;
                    createOneCardPerCategory = true;
                    break;
                case "quizzes":
                    // Replaces the list with the category type's quizzes, each treated as a
                    // CategoryAsset, so every later step works on quizzes the same way.
                    allSelectedCategoryAssets = AssetHelper.loadQuizzes(context.getContentResolver(), categoryTypeAsset);
                    break;
            }

            int totalOwnedItemCount = 0;
            int totalUnownedItemCount = 0;
            for (CategoryAsset selectedCategoryAsset : allSelectedCategoryAssets) {
                Debug.v("Category: %s", selectedCategoryAsset.getName());
                int subcategoryCount = 0;
                int paidItemCount = 0;
                int totalItemCount;

                // The selected category is always the first element, so size() - 1 is the number
                // of subcategories loaded. The card-building switch uses this to choose between a
                // drill-down card and a leaf card.
                ArrayList<CategoryAsset> categoryAndSubcategoryAssets = new ArrayList<>();
                categoryAndSubcategoryAssets.add(selectedCategoryAsset);

                if (createOneCardPerCategory) {
                    String navigationDestination = navigationItemAsset.getNavigationDestination();
                    // Quiz and scenario categories load their subcategory tree through the
                    // CategoryInfo overload with the purchase data. The other destinations load
                    // the whole subtree whatever its ownership.
                    if (!"quiz_categories".equals(navigationDestination) &&
                        !"scenario_categories".equals(navigationDestination)) {
                        // Add for all categories, whether owned or not.
                        ArrayList<CategoryAsset> allSubcategoryAssets = AssetHelper.loadCategorySubcategoriesRecursive(
                                context.getContentResolver(),
                                selectedCategoryAsset.getId()
                        );
                        categoryAndSubcategoryAssets.addAll(allSubcategoryAssets);
                    } else {
                        // Subcategories loaded against the purchase data.
                        CategoryInfo categoryInfo = new CategoryInfo(selectedCategoryAsset);
                        ArrayList<CategoryInfo> allSubcategoryAssets = AssetHelper.loadCategorySubcategoriesRecursive(
                                context.getContentResolver(),
                                categoryInfo,
                                purchaseData,
                                true
                        );
                        categoryAndSubcategoryAssets.addAll(allSubcategoryAssets);
                    }
                }
                int allCategoryIdsCount = categoryAndSubcategoryAssets.size();
                // The array is as long as the full category list, but only purchased positions get
                // an id; the others keep the int default 0. Cards that open flashcards,
                // terminology or attachments receive this array.
                int[] allCategoryIds = new int[allCategoryIdsCount];
                ArrayList<CategoryAsset> purchasedCategoryAndSubcategoryAssets = new ArrayList<>();
                ArrayList<CategoryAsset> availableCategoryAndSubcategoryAssets = new ArrayList<>();
                for (int i = 0; i < allCategoryIdsCount; i++) {
                    CategoryAsset categoryAsset = categoryAndSubcategoryAssets.get(i);
                    // Purchased wins over available. A category in neither set goes into neither
                    // list and adds nothing to any count.
                    if (purchaseData.purchasedCategoryIds.contains(categoryAsset.getId())) {
                        // Purchased.
                        purchasedCategoryAndSubcategoryAssets.add(categoryAsset);
                        allCategoryIds[i] = categoryAsset.getId();
                    } else if (purchaseData.availableCategoryIds.contains(categoryAsset.getId())) {
                        // Not purchased.
                        availableCategoryAndSubcategoryAssets.add(categoryAsset);
                    }
                }
                switch (navigationItemAsset.getNavigationDestination()) {
                    case "quiz_categories":
                    case "scenario_categories":
                        // The selected category itself is subtracted so the counts cover
                        // subcategories only. Example: a purchased category with 2 purchased and 1
                        // available subcategory gives subcategoryCount 2 and paidItemCount 1.
                        boolean isPurchasedContainsCategoryAsset = purchasedCategoryAndSubcategoryAssets.contains(selectedCategoryAsset);
                        subcategoryCount = purchasedCategoryAndSubcategoryAssets.size() - (isPurchasedContainsCategoryAsset ? 1 : 0);
                        totalOwnedItemCount += subcategoryCount;
                        boolean isAvailableContainsCategoryAsset = availableCategoryAndSubcategoryAssets.contains(selectedCategoryAsset);
                        paidItemCount = availableCategoryAndSubcategoryAssets.size() - (isAvailableContainsCategoryAsset ? 1 : 0);
                        totalUnownedItemCount += paidItemCount;
                        // A category with no counted subcategories adds itself once to the widget
                        // totals. Its own card counts stay 0, though, so its card gets no
                        // description text.
                        if (isPurchasedContainsCategoryAsset && subcategoryCount == 0 && paidItemCount == 0) {
                            // Category without subcategories counts itself.
                            totalOwnedItemCount++;
                        } else if (isAvailableContainsCategoryAsset && paidItemCount == 0 && subcategoryCount == 0) {
                            // Category without subcategories counts itself.
                            totalUnownedItemCount++;
                        }
                        break;
                    // Each quiz counts as one item: 1 owned if purchased, 1 paid if only
                    // available. A quiz in neither set stays at 0 and later gets no card.
                    case "quizzes":
                        if (purchasedCategoryAndSubcategoryAssets.contains(selectedCategoryAsset)) {
                            // Purchased.
                            subcategoryCount = 1;
                            totalOwnedItemCount++;
                        } else if (availableCategoryAndSubcategoryAssets.contains(selectedCategoryAsset)) {
                            // Not purchased.
                            paidItemCount = 1;
                            totalUnownedItemCount++;
                        }
                        break;
                    // Here the counts are rows of flashcards, attachments or topics linked to the
                    // categories, not category counts. The purchased and available lists are
                    // queried separately.
                    case "flashcard_categories":
                    case "flashcards":
                    case "term_categories":
                    case "attachment_categories":
                    case "topic_categories":
                        subcategoryCount = getCategoryFlashcardCounts(context, navigationItemAsset, purchasedCategoryAndSubcategoryAssets);
                        paidItemCount = getCategoryFlashcardCounts(context, navigationItemAsset, availableCategoryAndSubcategoryAssets);
                        totalUnownedItemCount += paidItemCount;
                        totalOwnedItemCount += subcategoryCount;
                        break;
                }
                // The per-card total is owned plus paid. For example, 12 flashcards in purchased
                // categories and 8 in available ones give 20.
                totalItemCount = subcategoryCount + paidItemCount;
                NavigationItemAsset cardAsset = new NavigationItemAsset();
                // The card takes the widget item's id, not the category's id. The category itself
                // travels in the bundle.
                cardAsset.setId(navigationItemAsset.getId());
                cardAsset.setName(selectedCategoryAsset.getName());
                Bundle cardBundle = cardAsset.getExtraBundle();
                cardBundle.putParcelable(
                        "key_extra_bundle_asset",
                        selectedCategoryAsset
                );

                switch (navigationItemAsset.getNavigationDestination()) {
                    case "quiz_categories":
                    case "scenario_categories":
                        // A category with subcategories gets a card that reopens the same
                        // categories screen scoped by extra_categories_category_id. Its
                        // description uses the subcategory counts in bold.
                        if (categoryAndSubcategoryAssets.size() - 1 > 0) {
                            cardAsset.setNavigationDestination(navigationItemAsset.getNavigationDestination());
                            cardAsset.setResourceId(navigationItemAsset.getResourceId());
                            cardBundle.putInt(
                                    "extra_categories_category_id",
                                    selectedCategoryAsset.getId()
                            );
                            setupItemData(
                                    context,
                                    cardAsset,
                                    navigationItemAsset,
                                    categoryTypeAsset,
                                    totalItemCount,
                                    subcategoryCount,
                                    paidItemCount,
                                    showCorrectlyWorded && totalItemCount > 0,
                                    true,
                                    true
                            );
                        } else {
                            // A leaf category's ownership comes from the category alone: a total
                            // of 1 and an owned count of 1 or 0. For example, an available but
                            // unpurchased leaf passes (1, 0, 0), so setupItemData returns false
                            // and marks the card unowned. Its per-category total is 0, so no
                            // description is written.
                            boolean owned = setupItemData(
                                    context,
                                    cardAsset,
                                    navigationItemAsset,
                                    categoryTypeAsset,
                                    1,
                                    purchasedCategoryAndSubcategoryAssets.contains(selectedCategoryAsset) ? 1 : 0,
                                    0,
                                    showCorrectlyWorded && totalItemCount > 0,
                                    true,
                                    true
                            );

                            switch (navigationItemAsset.getNavigationDestination()) {
                                case "scenario_categories":
                                    if (owned) {
                                        cardAsset.setNavigationDestination("scenario");
                                    } else {
                                        cardAsset.setNavigationDestination("upgrade");
                                        Bundle cardBundle2 = cardAsset.getExtraBundle();
                                        cardBundle2.putString(
                                                context.getString(R.string.property_source_type),
                                                context.getString(
                                                        R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                        selectedCategoryAsset.getId()));
                                    }
                                    // For a scenario or quiz leaf the resource id is the category
                                    // id on both the open and the upgrade path.
                                    cardAsset.setResourceId(selectedCategoryAsset.getId());
                                    break;
                                case "quiz_categories":
                                    if (owned) {
                                        cardAsset.setNavigationDestination("quiz");
                                    } else {
                                        cardAsset.setNavigationDestination("upgrade");
                                        Bundle cardBundle2 = cardAsset.getExtraBundle();
                                        cardBundle2.putString(
                                                context.getString(R.string.property_source_type),
                                                context.getString(
                                                        R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                        selectedCategoryAsset.getId()));
                                    }
                                    cardAsset.setResourceId(selectedCategoryAsset.getId());
                                    break;
                            }
                        }
                        // Quiz and scenario category cards are added whatever their counts. Every
                        // other destination adds a card only when its total is positive.
                        cardAssets.add(cardAsset);
                        break;
                    case "quizzes":
                        if (totalItemCount > 0) {
                            // With a total of 1, owned is true only when the quiz was purchased.
                            // An owned quiz opens "quiz" with the quiz's id as the resource id;
                            // the upgrade branch leaves the resource id unset.
                            boolean owned = setupItemData(
                                    context,
                                    cardAsset,
                                    navigationItemAsset,
                                    categoryTypeAsset,
                                    totalItemCount,
                                    subcategoryCount,
                                    paidItemCount,
                                    showCorrectlyWorded,
                                    true,
                                    true
                            );
                            if (owned) {
                                cardAsset.setNavigationDestination("quiz");
                                cardAsset.setResourceId(selectedCategoryAsset.getId());
                            } else {
                                cardAsset.setNavigationDestination("upgrade");
                                Bundle cardBundle2 = cardAsset.getExtraBundle();
                                cardBundle2.putString(
                                        context.getString(R.string.property_source_type),
                                        context.getString(
                                                R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                selectedCategoryAsset.getId()));
                            }
                            cardAssets.add(cardAsset);
                        }
                        break;
                    case "flashcards":
                        if (totalItemCount > 0) {
                            // owned is true when the purchased categories hold at least one
                            // flashcard. The owned card opens "flashcards" with the widget item's
                            // category type id and the array of owned category ids.
                            boolean owned = setupItemData(
                                    context,
                                    cardAsset,
                                    navigationItemAsset,
                                    categoryTypeAsset,
                                    totalItemCount,
                                    subcategoryCount,
                                    paidItemCount,
                                    showCorrectlyWorded,
                                    true,
                                    true
                            );
                            if (owned) {
                                cardAsset.setNavigationDestination("flashcards");
                                cardAsset.setResourceId(navigationItemAsset.getResourceId());
                                cardBundle.putIntArray(
                                        EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS,
                                        allCategoryIds
                                );
                            } else {
                                cardAsset.setNavigationDestination("upgrade");
                                Bundle cardBundle2 = cardAsset.getExtraBundle();
                                cardBundle2.putString(
                                        context.getString(R.string.property_source_type),
                                        context.getString(
                                                R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                selectedCategoryAsset.getId()));
                            }
                            cardAssets.add(cardAsset);
                        }
                        break;
                    case "flashcard_categories":
                    case "topic_categories":
                    case "term_categories":
                    case "attachment_categories":
                        if (totalItemCount > 0) {
                            boolean owned = setupItemData(
                                    context,
                                    cardAsset,
                                    navigationItemAsset,
                                    categoryTypeAsset,
                                    totalItemCount,
                                    subcategoryCount,
                                    paidItemCount,
                                    showCorrectlyWorded,
                                    true,
                                    true
                            );

                            // A category with subcategories drills into the same destination.
                            // Topic categories scope the next screen with
                            // extra_search_category_id, the others with
                            // extra_categories_category_id.
                            if (categoryAndSubcategoryAssets.size() - 1 > 0) {
                                cardAsset.setNavigationDestination(navigationItemAsset.getNavigationDestination());
                                cardAsset.setResourceId(navigationItemAsset.getResourceId());
                                cardBundle.putInt(
                                        "topic_categories".equals(
                                                navigationItemAsset.getNavigationDestination()) ?
                                                "extra_search_category_id" :
                                                "extra_categories_category_id",
                                        selectedCategoryAsset.getId()
                                );
                            } else {
                                // Topic categories never go straight to the upgrade screen here.
                                boolean isShowUpgradePage = !owned
                                        && !"topic_categories".equalsIgnoreCase(navigationItemAsset.getNavigationDestination());

                                if (isShowUpgradePage) {
                                    cardAsset.setNavigationDestination("upgrade");
                                    Bundle cardBundle2 = cardAsset.getExtraBundle();
                                    cardBundle2.putString(
                                            context.getString(R.string.property_destination_type), navigationItemAsset.getNavigationDestination());
                                    // Besides the source type, the upgrade extras here carry the
                                    // parent destination and the card's item count, for example 20
                                    // for 12 owned and 8 paid flashcards.
                                    cardBundle2.putInt(
                                            context.getString(R.string.property_item_count), totalItemCount);
                                    cardBundle2.putString(
                                            context.getString(R.string.property_source_type),
                                            context.getString(
                                                    R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                    selectedCategoryAsset.getId()));
                                } else {
                                    // Reached for owned leaves and for every topic-category leaf,
                                    // owned or not, since topic categories never take the upgrade
                                    // branch above.
                                    switch (navigationItemAsset.getNavigationDestination()) {
                                        case "flashcard_categories":
                                            cardAsset.setNavigationDestination("flashcards");
                                            cardBundle.putIntArray(
                                                    EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS,
                                                    allCategoryIds
                                            );
                                            break;
                                        case "topic_categories":
                                            cardAsset.setNavigationDestination("topics");
                                            cardBundle.putInt(
                                                    "extra_search_category_id",
                                                    selectedCategoryAsset.getId()
                                            );
                                            // A topic-category leaf with exactly one topic can
                                            // skip the topics list. If that topic is owned and
                                            // loading the category's topics returns exactly one
                                            // purchased topic, the card opens it directly. If the
                                            // single topic is unowned, the card goes to upgrade.
                                            // In every other case it stays "topics".
                                            if (totalItemCount == 1) {
                                                if (subcategoryCount == 1) {
                                                    ArrayList<TopicAsset> topicAssets = AssetHelper.loadTopicsForCategoryId(context, selectedCategoryAsset.getId(), purchaseData, UserHelper.getActiveUser(context));
                                                    if (topicAssets.size() == 1) {
                                                        TopicAsset topicAsset = topicAssets.get(0);
                                                        if (topicAsset.isPurchased()) {
                                                            // The topic gets this category's id before it
                                                            // replaces the category under
                                                            // key_extra_bundle_asset.
                                                            topicAsset.setCategoryId(selectedCategoryAsset.getId());
                                                            cardAsset.setNavigationDestination("topic");
                                                            cardBundle.putParcelable(
                                                                    "key_extra_bundle_asset",
                                                                    topicAsset);
                                                        }
                                                    }
                                                } else {
                                                    cardAsset.setNavigationDestination("upgrade");
                                                    Bundle cardBundle2 = cardAsset.getExtraBundle();
                                                    cardBundle2.putString(
                                                            context.getString(R.string.property_source_type),
                                                            context.getString(
                                                                    R.string.property_upgrade_screen_source_home_screen_category_item_x,
                                                                    selectedCategoryAsset.getId()));
                                                }
                                            }
                                            break;
                                        case "term_categories":
                                            cardAsset.setNavigationDestination("terminology");
                                            cardBundle.putIntArray(
                                                    EXTRA_WIDGET_CAROUSEL_CATEGORY_IDS,
                                                    allCategoryIds
                                            );
                                            break;
                                        case "attachment_categories":
                                            cardAsset.setNavigationDestination("attachments");
                                            cardBundle.putIntArray(
                                                    "extra_attachments_category_ids",
                                                    allCategoryIds
                                            );
                                            break;
                                    }
                                }
                            }
                            cardAssets.add(cardAsset);
                        }
                        break;
                }
            }

            // The widget item's own description sums all categories. Example: owned 5 and unowned
            // 3 give the partial status with 5 of 8. setOwnedStatus is false, so the item's
            // purchased flag is kept.
            int totalItemCount = totalOwnedItemCount + totalUnownedItemCount;
            if (totalItemCount > 0) {
                setupItemData(
                        context,
                        navigationItemAsset,
                        navigationItemAsset,
                        categoryTypeAsset,
                        totalItemCount,
                        totalOwnedItemCount,
                        totalUnownedItemCount,
                        showCorrectlyWorded,
                        false,
                        false
                );
            }
        }
        // Sort cards, purchased first.
        ArrayList<NavigationItemAsset> purchasedCardAssets = new ArrayList<>();
        // Split into two lists and then refilled, so the same list object is stored, owned cards
        // come first, and each group keeps the order in which it was built.
        ArrayList<NavigationItemAsset> unpurchasedCardAssets = new ArrayList<>();
        for (NavigationItemAsset cardAsset : cardAssets) {
            // Copy the dashboard extras from the widget item.
            Utils.copyDashboardNameBundleExtra(
                    mNavigationItemAsset, cardAsset);
            if (cardAsset.isPurchased()) {
                purchasedCardAssets.add(cardAsset);
            } else {
                unpurchasedCardAssets.add(cardAsset);
            }
        }
        cardAssets.clear();
        cardAssets.addAll(purchasedCardAssets);
        cardAssets.addAll(unpurchasedCardAssets);
        Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
        navigationItemBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                cardAssets
        );
        // Elapsed time since startTimeMillis, covering loading and sorting.
        Debug.v("Loading time: %dms", System.currentTimeMillis() - startTimeMillis);
    }

    /**
     * Builds one card per user quiz, all sharing one ownership value. That value is the widget
     * item's purchased flag, or, for a user in the tiered subscription classification, whether the
     * "Custom Quizzes" feature was purchased. Owned cards open the user quiz and unowned ones lead
     * to "upgrade". The item's description counts every quiz as owned or as paid.
     */
    private void createCustomQuizCards(@NonNull Context context,
                                       @NonNull NavigationItemAsset navigationItemAsset) {
        // Get cards.
        ArrayList<NavigationItemAsset> cardAssets = new ArrayList<>();
        boolean navigationItemPurchased = navigationItemAsset.isPurchased();
        boolean isTieredSubscriptions = false;

        // Users of the tiered subscription classification need the custom quizzes feature.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // The product variable is read only when a user was loaded, and it defaults to 0. A value
        // of 0 or below turns the tiered check off.
        int tieredSubscriptionClassificationId = userAsset != null
                ? AssetHelper.loadProductVar(context, context.getString(R.string.tiered_subscription_classification_id), 0)
                : 0;
        if (userAsset != null && tieredSubscriptionClassificationId > 0 && userAsset.getClassificationId() == tieredSubscriptionClassificationId) {
            // Check for purchase of custom quizzes feature if tiered subscription is enabled.
            Debug.v("Check for custom quiz feature ownership");
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
            navigationItemPurchased = purchaseData.purchasedFeatures.contains("Custom Quizzes");
            // In the tiered case the feature purchase overwrites the item's own purchased flag,
            // and every card then inherits it.
            navigationItemAsset.setPurchased(navigationItemPurchased);
            // Mark the carousel item as a tiered subscription item.
            Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
            navigationItemBundle.putBoolean(EXTRA_WIDGET_CAROUSEL_IS_TIERED_SUBS, true);
            isTieredSubscriptions = true;
        }

        Debug.v("isPurchased: %b; isTieredSubs: %b", navigationItemPurchased, isTieredSubscriptions);

        ArrayList<UserQuizAsset> userQuizAssets = AssetHelper.loadUserQuizzesWithStates(context, false);
        for (UserQuizAsset userQuizAsset : userQuizAssets) {
            NavigationItemAsset cardAsset = new NavigationItemAsset();
            cardAsset.setId(userQuizAsset.getId());
            cardAsset.setName(userQuizAsset.getQuizName());
            // Per-quiz purchases are not checked; each card copies the single ownership value.
            cardAsset.setPurchased(navigationItemPurchased);
            Bundle cardBundle = cardAsset.getExtraBundle();
            cardBundle.putBoolean(EXTRA_WIDGET_CAROUSEL_IS_TIERED_SUBS, isTieredSubscriptions);
            if (navigationItemPurchased) {
                // Quizzes reviewed after finishing use the quiz-style destination and the others
                // the questions style. The resource id is the user quiz's category id.
                String destination = userQuizAsset.isReviewAfterFinish() ?
                        "internal_user_quiz_item_quiz_style" :
                        "internal_user_quiz_item_questions_style";
                cardAsset.setNavigationDestination(destination);
                cardAsset.setResourceId(userQuizAsset.getCategoryId());
            } else {
                cardAsset.setNavigationDestination("upgrade");
                cardBundle.putString(
                        context.getString(R.string.property_source_type),
                        context.getString(
                                R.string.property_upgrade_screen_source_home_screen_user_quiz_x,
                                cardAsset.getId()));
            }
            // Copy the dashboard extras from the widget item.
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, cardAsset);
            cardAssets.add(cardAsset);
        }

        // Format carousel item count and description.
        int totalItemCount = userQuizAssets.size();
        // Every quiz counts in exactly one bucket. Example: 4 quizzes while unowned gives (4, 0,
        // 4), and setupItemData writes the plain status with 4 and the plural name.
        int totalAvailableCount = navigationItemPurchased ? totalItemCount : 0;
        int totalPaidCount = navigationItemPurchased ? 0 : totalItemCount;
        // A blank category type is passed. If its display names are empty, setupItemData falls
        // back through the "custom_quiz" case of the parent destination to the quiz strings.
        CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset();

        // Called even with no user quizzes. With a total of 0 no branch matches, so a null
        // description is stored, and the item's purchased flag is left unchanged.
        setupItemData(
                context,
                navigationItemAsset,
                navigationItemAsset,
                categoryTypeAsset,
                totalItemCount,
                totalAvailableCount,
                totalPaidCount,
                true,
                false,
                false
        );

        // This builder alone, among this class's builders, sets mData.refreshViews.
        mData.refreshViews = true;

        // Add cards as widget item extra bundle data.
        Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
        navigationItemBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                cardAssets
        );
    }

    /**
     * The cards are the navigation items of the group whose id is the widget item's resource id,
     * minus the ids hidden for tiered users. AssetHelper supplies their ownership. An unowned
     * card's own destination is replaced with "upgrade" and an upgrade source naming the card's
     * id. No count description is written for the group item.
     */
    private void createNavigationGroupCards(@NonNull Context context,
                                            @NonNull NavigationItemAsset navigationItemAsset) {
        // Get cards.
        List<Integer> hiddenNavigationItemIds = Utils.getHiddenNavItemIdsTieredUsers(context);
        ArrayList<NavigationItemAsset> cardAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                context,
                navigationItemAsset.getResourceId(),
                hiddenNavigationItemIds // Exclude any hidden navigation item ids
        );
        for (NavigationItemAsset cardAsset : cardAssets) {
            // Copy the dashboard extras from the widget item.
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, cardAsset);
            if (!cardAsset.isPurchased()) {
                cardAsset.setNavigationDestination("upgrade");
                Bundle cardBundle = cardAsset.getExtraBundle();
                cardBundle.putString(
                        context.getString(R.string.property_source_type),
                        context.getString(
                                R.string.property_upgrade_screen_source_home_screen_navigation_item_x,
                                cardAsset.getId()));
            }
        }
        // Add cards as widget item extra bundle data.
        Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
        navigationItemBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                cardAssets
        );
    }

    /**
     * Unlike attachments, every topic the loader returns gets a card. An owned topic opens "topic"
     * with the topic in the bundle, and an unowned one leads to "upgrade". The counts feed the
     * item's description, for example 2 owned and 0 paid giving the all-owned status with 2.
     */
    private void createTopicsCards(@NonNull Context context,
                                   @NonNull NavigationItemAsset navigationItemAsset) {
        ArrayList<NavigationItemAsset> cardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        int resourceId = navigationItemAsset.getResourceId();
        CategoryTypeAsset categoryTypeAsset = AssetHelper.loadCategoryType(contentResolver, resourceId);
        Debug.v("categoryType: %s", categoryTypeAsset);
        // A null category type leaves the list empty, and the empty list is still stored below.
        if (categoryTypeAsset != null) {
            PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
            ArrayList<TopicAsset> topicAssets = AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeAsset.getId(), purchaseData, UserHelper.getActiveUser(context));
            int totalAvailableCount = 0;
            int totalPaidCount = 0;
            for (TopicAsset topicAsset : topicAssets) {
                NavigationItemAsset cardAsset = new NavigationItemAsset();
                if (topicAsset.isPurchased()) {
                    totalAvailableCount++;
                    // Purchased.
                    cardAsset.setNavigationDestination("topic");
                    Bundle cardBundle = cardAsset.getExtraBundle();
                    cardBundle.putParcelable("key_extra_bundle_asset", topicAsset);
                    cardAsset.setPurchased(true);
                } else {
                    // Not purchased.
                    totalPaidCount++;
                    cardAsset.setNavigationDestination("upgrade");
                    Bundle cardBundle = cardAsset.getExtraBundle();
                    cardBundle.putString(
                            context.getString(R.string.property_source_type),
                            context.getString(
                                    R.string.property_upgrade_screen_source_home_screen_topic_x,
                                    topicAsset.getId()));
                    cardAsset.setPurchased(false);
                }
                // The topic title names the card on both paths.
                cardAsset.setName(topicAsset.getTitle());
                cardAssets.add(cardAsset);
            }
            int totalItemCount = totalAvailableCount + totalPaidCount;
            if (totalItemCount > 0) {
                setupItemData(
                        context,
                        navigationItemAsset,
                        navigationItemAsset,
                        categoryTypeAsset,
                        totalItemCount,
                        totalAvailableCount,
                        totalPaidCount,
                        true,
                        false,
                        false
                );
            }
        }
        // Add cards as widget item extra bundle data.
        Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
        navigationItemBundle.putParcelableArrayList(
                EXTRA_WIDGET_CAROUSEL_CARDS,
                cardAssets
        );
    }

    /**
     * Counts the flashcard, attachment or topic rows linked to the given categories. It builds a
     * parameterised "column IN(?,...)" selection for each chunk, with the ids as bind arguments,
     * and sums the chunk counts. Example: 120 categories give chunks of 50, 50 and 20, so three
     * queries whose results are added.
     */
    private int getCategoryFlashcardCounts(@NonNull Context context,
                                           NavigationItemAsset navigationItemAsset,
                                           ArrayList<CategoryAsset> categoryAndSubcategoryAssets) {
        int totalCount = 0;
        String categoryQuerySelection;
        // Attachment and topic associations filter on category_id, and the flashcard query filters
        // on categories.id.
        switch (navigationItemAsset.getNavigationDestination()) {
            case "attachment_categories":
            case "topic_categories":
                categoryQuerySelection = "category_id";
                break;
            default:
                categoryQuerySelection = "categories.id";
                break;
        }
        // Query in chunks of 50 category ids.
        for (List<CategoryAsset> categoryAndSubcategoryAssetSet : Utils.split(
                categoryAndSubcategoryAssets,
                50)) {
            int setCount = categoryAndSubcategoryAssetSet.size();
            StringBuilder categoryIdsSelection = new StringBuilder();
            categoryIdsSelection.append(categoryQuerySelection).append(" IN(");
            String[] categoryIdsArray = new String[setCount];
            for (int i = 0; i < setCount; i++) {
                CategoryAsset categoryAsset = categoryAndSubcategoryAssetSet.get(i);
                categoryIdsArray[i] = String.valueOf(categoryAsset.getId());
                // A comma goes before every placeholder but the first, so 3 ids give "IN(?,?,?)"
                // and bind arguments such as {"4", "9", "12"}.
                if (i != 0) {
                    categoryIdsSelection.append(",");
                }
                categoryIdsSelection.append("?");
            }
            categoryIdsSelection.append(")");
            int count = getFlashcardCount(
                    context,
                    navigationItemAsset,
                    categoryIdsSelection.toString(),
                    categoryIdsArray);
            totalCount += count;
        }
        Debug.v("count: %d", totalCount);
        return totalCount;
    }

    /**
     * Runs one count(*) query against the ProductAssociations URI that matches the widget item's
     * destination. Flashcards are the default for every destination not named in the switch.
     */
    private int getFlashcardCount(@NonNull Context context,
                                  NavigationItemAsset navigationItemAsset,
                                  String categoryIdsSelection,
                                  String[] categoryIdsArray) {
        int count = 0;

        Uri contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_FLASHCARDS;
        switch (navigationItemAsset.getNavigationDestination()) {
            case "attachment_categories":
                contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_ATTACHMENTS;
                // Attachments are further limited to media types supported in categories, matching
                // the filter used by createAttachmentCards.
                categoryIdsSelection += " AND " + MediaHelper.getCategoriesSupportedAttachmentsQuerySelection();
                break;
            case "topic_categories":
                contentUri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS;
                break;
        }

        Cursor cursor = context.getContentResolver().query(
                contentUri,
                new String[] {"count(*) AS count"},
                categoryIdsSelection,
                categoryIdsArray,
                null
        );
        // A null cursor or a cursor with no rows leaves the count at 0. Otherwise the single
        // aggregate column is read from the first row and the cursor is closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Writes a count description onto navigationItemAsset and may set its purchased flag. It
     * returns whether availableItemCount, the owned count, is positive, even when the flag is not
     * set. The display names come from the category type, and if either is empty they are chosen
     * by the parent item's destination.
     */
    private boolean setupItemData(@NonNull Context context,
                                  @NonNull NavigationItemAsset navigationItemAsset,
                                  @NonNull NavigationItemAsset parentNavigationItemAsset,
                                  @NonNull CategoryTypeAsset categoryTypeAsset,
                                  int totalItemCount,
                                  int availableItemCount,
                                  int paidItemCount,
                                  boolean showCorrectlyWorded,
                                  boolean showSpecialized,
                                  boolean setOwnedStatus) {
        String itemSingular = categoryTypeAsset.getDisplayNameSingular();
        String itemPlural = categoryTypeAsset.getDisplayNamePlural();
        // Both names are replaced when either one is empty. Destinations not listed fall back to
        // the generic item strings.
        if (TextUtils.isEmpty(itemSingular) || TextUtils.isEmpty(itemPlural)) {
            switch (parentNavigationItemAsset.getNavigationDestination()) {
                case "scenario_categories":
                    itemSingular = context.getString(R.string.scenario);
                    itemPlural = context.getString(R.string.scenarios);
                    break;
                case "custom_quiz":
                case "quiz_categories":
                case "quizzes":
                    itemSingular = context.getString(R.string.quiz);
                    itemPlural = context.getString(R.string.quizzes);
                    break;
                case "flashcard_categories":
                case "flashcards":
                case "term_categories":
                    itemSingular = context.getString(R.string.question);
                    itemPlural = context.getString(R.string.questions);
                    break;
                default:
                    itemSingular = context.getString(R.string.item);
                    itemPlural = context.getString(R.string.items);
                    break;
            }
        }

        // Ownership means at least one owned item. Example: (total 5, owned 0, paid 5) gives
        // false, and (5, 1, 4) gives true.
        boolean isPurchased = availableItemCount > 0;
        if (showCorrectlyWorded) {
            String subtext = null;
            // Nothing owned: the status shows the total, for example "5" with the plural name.
            // showSpecialized picks the bold variant of each string.
            if (availableItemCount == 0 && totalItemCount > 0) {
                subtext = context.getString(
                        showSpecialized ?
                                R.string.category_status_bold :
                                R.string.category_status,
                        totalItemCount,
                        totalItemCount == 1 ?
                                itemSingular :
                                itemPlural);
            } else if (paidItemCount == 0 && availableItemCount > 0) {
                // Everything owned: the status shows the owned count, for example 1 with the
                // singular name.
                subtext = context.getString(
                        showSpecialized ?
                                R.string.category_status_bold :
                                R.string.category_status,
                        availableItemCount,
                        availableItemCount == 1 ?
                                itemSingular :
                                itemPlural);
            } else if (totalItemCount > 0) {
                // Mixed: the partial status gets the owned count, the total and a name chosen by
                // the total. Example: 3 owned of 5 uses the plural name.
                int statusStringId = showSpecialized ?
                        R.string.category_status_partial_free_bold :
                        R.string.category_status_partial_free;
                subtext = context.getString(
                        statusStringId,
                        availableItemCount,
                        totalItemCount,
                        totalItemCount == 1 ?
                                itemSingular :
                                itemPlural);
            }
            // When no branch matches, which happens with a total of 0, null is written here and
            // clears any earlier description. Without showCorrectlyWorded the bundle is not
            // touched.
            Bundle navigationItemBundle = navigationItemAsset.getExtraBundle();
            navigationItemBundle.putString(
                    EXTRA_WIDGET_CAROUSEL_DESCRIPTION,
                    subtext
            );
        }

        // The flag changes only when asked and when there is something to count, so a total of 0
        // never marks an item unowned.
        if (setOwnedStatus && totalItemCount > 0) {
            navigationItemAsset.setPurchased(isPurchased);
        }

        Debug.v("subtext: %s", navigationItemAsset.getExtraBundle().getString(EXTRA_WIDGET_CAROUSEL_DESCRIPTION));
        return isPurchased;
    }

    // ------------------------------------------------
    // Public Methods
    // ------------------------------------------------

    @Nullable
    @Override
    public Data loadInBackground() {
        // The superclass load must run first because it fills mData. Its return value is ignored,
        // and the loop reads mData.navigationItemAssets.
        super.loadInBackground();

        Context context = getContext();
        // Each item is handled once, in list order, and cards are written into that item's own
        // bundle. Destinations not listed fall through without a card list.
        for (NavigationItemAsset navigationItemAsset : mData.navigationItemAssets) {
            switch (navigationItemAsset.getNavigationDestination()) {
                case "flashcards":
                case "flashcard_categories":
                case "topic_categories":
                case "term_categories":
                case "attachment_categories":
                case "quizzes":
                case "scenario_categories":
                case "quiz_categories":
                    createCategoriesCards(context, navigationItemAsset);
                    break;
                case "topics":
                    createTopicsCards(context, navigationItemAsset);
                    break;
                case "attachments":
                    createAttachmentCards(context, navigationItemAsset);
                    break;
                case "navigation_group":
                    createNavigationGroupCards(context, navigationItemAsset);
                    break;
                case "custom_quiz":
                    createCustomQuizCards(context, navigationItemAsset);
                    break;
            }
        }
        // Returns the same mData whose items now carry their card lists and descriptions.
        return mData;
    }

}
