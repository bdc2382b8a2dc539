package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

public class AssetHelper {

    // region Checklist Loaders

    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithAction(@NonNull Context context,
                                                                     String contextId,
                                                                     int actionId) {
        ArrayList<ChecklistAsset> checklistAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.ChecklistItems.buildChecklistItemActionUri(contextId, String.valueOf(actionId)),
                ChecklistAsset.PROJECTION_WITH_STATE_AND_CHECKLIST_ITEM_ID,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistAsset checklistAsset = new ChecklistAsset(cursor);
                checklistAssets.add(checklistAsset);
            }
            cursor.close();
        }
        return checklistAssets;
    }

    @NonNull
    public static ArrayList<ChecklistAsset> loadChecklistsWithContext(@NonNull Context context,
                                                                      String contextId) {
        ArrayList<ChecklistAsset> checklistAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Checklists.buildChecklistContextUri(contextId),
                ChecklistAsset.PROJECTION_WITH_STATE,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistAsset checklistAsset = new ChecklistAsset(cursor);
                loadChecklistItemsAndState(context, checklistAsset);
                checklistAssets.add(checklistAsset);
            }
            cursor.close();
        }
        return checklistAssets;
    }

    // endregion

    // region Classification Loaders

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context,
                                                         @NonNull UserAsset userAsset) {
        ClassificationAsset classificationAsset = null;
        if (!TextUtils.isEmpty(userAsset.getClassification())) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(
                    DatabaseContract.Classifications.CONTENT_URI,
                    null,
                    "name=?",
                    new String[]{ userAsset.getClassification() },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    classificationAsset = new ClassificationAsset(cursor);
                }
                cursor.close();
            }
        }
        return classificationAsset;
    }

    // endregion

    // region ContentSource Loaders

    @Nullable
    public static ContentSourceAsset loadContentSource(@NonNull Context context, int id) {
        Debug.v("id: %d", id);
        ContentSourceAsset contentSourceAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.ContentSource.buildContentSourceUri(String.valueOf(id)),
                ContentSourceAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contentSourceAsset = new ContentSourceAsset(cursor);
            }
            cursor.close();
        }
        return contentSourceAsset;
    }

    // endregion

    // region CrossSell Loaders

    @NonNull
    public static ArrayList<CrossSellAsset> loadCrossSellAssets(@NonNull ContentResolver contentResolver) {
        ArrayList<CrossSellAsset> crossSellAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                DatabaseContract.CrossSells.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CrossSellAsset crossSellAsset = new CrossSellAsset(cursor);
                crossSellAssets.add(crossSellAsset);
            }
            cursor.close();
        }
        return crossSellAssets;
    }

    // endregion

    // region DashboardWidget Loaders

    @Nullable
    public static DashboardWidgetAsset loadDashboardWidgetAssetByType(@NonNull Context context, String widgetType) {
        DashboardWidgetAsset dashboardWidgetAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.DashboardWidgets.CONTENT_URI,
                DashboardWidgetAsset.PROJECTION,
                "widget_type=?",
                new String[] { widgetType },
                "id LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dashboardWidgetAsset = new DashboardWidgetAsset(cursor);
            }
            cursor.close();
        }
        return dashboardWidgetAsset;
    }

    @NonNull
    public static ArrayList<DashboardWidgetAsset> loadDashboardWidgetAssets(@NonNull Context context) {
        return loadDashboardWidgetAssets(context, 0);
    }

    @NonNull
    public static ArrayList<DeckAsset> loadDashboardWidgetsDecks(@NonNull Context context, int dashboardWidgetId) {
        ArrayList<DeckAsset> deckAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckDecksUri(String.valueOf(dashboardWidgetId)),
                DeckAsset.PROJECTION,
                null,
                null,
                "dashboard_widgets_decks.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DeckAsset deckAsset = createDeckAsset(cursor);
                if (deckAsset != null) {
                    deckAssets.add(deckAsset);
                }
            }
            cursor.close();
        }
        return deckAssets;
    }

    @Nullable
    public static DeckAsset loadDeckAsset(@NonNull Context context, int deckId) {
        DeckAsset deckAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Decks.buildDeckUri(String.valueOf(deckId)),
                DeckAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                deckAsset = createDeckAsset(cursor);
            }
            cursor.close();
        }
        return deckAsset;
    }

    // endregion

    // region UserQuiz Loaders

    @NonNull
    public static ArrayList<UserQuizAsset> loadDeletedUserQuizzes(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset) {
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_DELETED;
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                UserQuizAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);
                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizAssets;
    }

    // endregion

    // region Flashcard and Flashcard State Loaders

    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, int flashcardId, int categoryId, boolean withState, boolean withHotspot, boolean withFlashcards, boolean withCases) {
        return loadFlashcard(context, null, flashcardId, categoryId, withState, withHotspot, withFlashcards, withCases);
    }

    @NonNull
    @VisibleForTesting
    public static FlashcardState loadFlashcardState(@NonNull Context context, int flashcardId, int categoryId) {
        return loadFlashcardState(context, null, flashcardId, categoryId);
    }

    public static HashSet<Integer> loadFlashcardCategoryIds(@NonNull Context context) {
        HashSet<Integer> flashcardCategoryIds = new HashSet<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Categories.buildCategoriesTypeFlashcardUri(),
                CategoryAsset.PROJECTION_CATEGORY_ID_DISTINCT,
                null,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                flashcardCategoryIds.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return flashcardCategoryIds;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcards(@NonNull Context context, int categoryId, boolean withState) {
        Debug.v();
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder = "scenario_order, flashcard_states._id";
        Cursor cursor = contentResolver.query(
                DatabaseContract.ProductAssociations.buildFlashcardsCategoryIdUri(String.valueOf(categoryId)),
                FlashcardAsset.getProjectionFilters(context),
                null,
                null,
                sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                if (withState) {
                    flashcardAsset.setFlashcardState(loadFlashcardState(context, flashcardAsset.getId(), categoryId));
                }
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryRecursive(@NonNull ContentResolver contentResolver, int categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Categories.buildCategoryRecursiveFlashcardsUri(String.valueOf(categoryId)),
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithFlashcardStatusId(@NonNull Context context, @Nullable String flashcardIdCommaSeparated, int categoryId, int flashcardStatusId, boolean onlyFreeTier) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                onlyFreeTier ?
                        DatabaseContract.Categories.buildFlashcardsDirStateUnansweredUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId)) :
                        DatabaseContract.Categories.buildFlashcardsDirStateUri(String.valueOf(categoryId), String.valueOf(flashcardStatusId)),
                FlashcardAsset.PROJECTION_FILTERS,
                flashcardIdCommaSeparated,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                if (onlyFreeTier) {
                    flashcardAsset.setFlashcardStatusId(FlashcardStatus.getInstance(context).unanswered);
                }
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsForCategoryWithSavedStatusId(@NonNull ContentResolver contentResolver, @Nullable String flashcardIdCommaSeparated, int categoryId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Categories.buildFlashcardsDirSavedStatusUri(String.valueOf(categoryId)),
                FlashcardAsset.PROJECTION_FILTERS,
                flashcardIdCommaSeparated,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    @NonNull
    public static ArrayList<FlashcardAsset> loadFlashcardsRateLimit(@NonNull Context context, int rateLimit) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Flashcards.buildRateLimitFlashcardsUri(String.valueOf(rateLimit)),
                FlashcardAsset.PROJECTION,
                null,
                null,
                "RANDOM()");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    public static ArrayList<FlashcardState> loadFlashcardStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<FlashcardState> flashcardStates = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (unsyncedOnly) {
            sb.append("synced").append("=0");
        }
        String where = sb.toString();
        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.FlashcardStates.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                where,
                null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardState flashcardState = new FlashcardState(cursor);
                loadAnswerIds(contentResolver, flashcardState);
                flashcardStates.add(flashcardState);
            }
            cursor.close();
        }
        return flashcardStates;
    }

    // endregion

    // region Hotspot Loaders

    @Nullable
    public static HotspotAsset loadHotspot(@NonNull ContentResolver contentResolver, int flashcardId) {
        HotspotAsset hotspotAsset = null;
        Cursor cursor = contentResolver.query(
                DatabaseContract.Hotspots.CONTENT_URI,
                null,
                "v3_flashcard_id=?",
                new String[]{String.valueOf(flashcardId)},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                hotspotAsset = new HotspotAsset(cursor);
            }
            cursor.close();
        }
        return hotspotAsset;
    }

    // endregion

    // region Exhibit Grouping Loaders

    @Nullable
    public static GroupingAsset loadExhibitGrouping(@NonNull Context context, int exhibitId) {
        GroupingAsset groupingAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeExhibitGroupingUri(String.valueOf(exhibitId)),
                GroupingAsset.PROJECTION_ASSET_ASSOCIATION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    // endregion

    // region Grouping Loaders

    @Nullable
    public static GroupingAsset loadGrouping(@NonNull Context context, int id) {
        GroupingAsset groupingAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Groupings.buildGroupingUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    @Nullable
    private static GroupingAsset loadFlashcardAssetTrayGrouping(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @NonNull String groupingType, @Nullable UserAsset userAsset) {
        GroupingAsset groupingAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = DatabaseContract.Groupings.buildAssetTrayGroupingUri(String.valueOf(flashcardAsset.getId()), groupingType);
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(
                uri,
                GroupingAsset.PROJECTION,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupingAsset = new GroupingAsset(cursor);
            }
            cursor.close();
        }
        return groupingAsset;
    }

    private static ArrayList<AssetAssociation> loadGroupingAssetAssociations(@NonNull ContentResolver contentResolver, int groupingId, @Nullable String... groupingTypes) {
        ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        if (groupingTypes != null) {
            for (String groupingType : groupingTypes) {
                sb.append("asset_associations");
                sb.append(".");
                sb.append("asset_b_type");
                sb.append("='");
                // Escape quotes so the value stays a single SQL literal
                sb.append(String.valueOf(groupingType).replace("'", "''"));
                sb.append("'");
                if (ArrayUtils.indexOf(groupingTypes, groupingType) < groupingTypes.length - 1) {
                    sb.append(" OR ");
                }
            }
        }
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeGroupingAssetAssociationUri(String.valueOf(groupingId)),
                AssetAssociation.PROJECTION_ASSETS_WITH_STATES,
                sb.toString(),
                null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                groupingAssetAssociations.add(assetAssociation);
            }
            cursor.close();
        }
        return groupingAssetAssociations;
    }

    @NonNull
    public static ArrayList<CategoryTypeAsset> loadGroupingCategoryTypeAssets(@NonNull Context context, int groupingId) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.AssetAssociations.buildTypeGroupingCategoryTypeUri(String.valueOf(groupingId)),
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                null,
                null,
                "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset(cursor);
                categoryTypeAssets.add(categoryTypeAsset);
            }
            cursor.close();
        }
        return categoryTypeAssets;
    }

    public static ArrayList<GroupingAsset> loadGroupings(@NonNull Context context, int categoryTypeId, @NonNull PurchaseOrderHelper.Data purchaseOrderData) {
        Debug.v();
        ArrayList<GroupingAsset> groupingAssets = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.ProductAssociations.buildGroupingCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                GroupingAsset.PROJECTION_CATEGORIES,
                null,
                null,
                "product_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("grouping_type");
                if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                    GroupingAsset groupingAsset = null;
                    String groupingType = cursor.getString(columnIndex);
                    switch (groupingType) {
                        case "Quiz": {
                            groupingAsset = new QuizGroupingAsset(cursor);
                            loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) groupingAsset);
                            break;
                        }
                        case "Case Study": {
                            groupingAsset = new GroupingAsset(cursor);
                            InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                            break;
                        }
                    }
                    if (groupingAsset != null) {
                        boolean purchased = purchaseOrderData.purchasedCategoryIds.contains(groupingAsset.getCategoryId());
                        boolean availableForPurchase = purchaseOrderData.availableCategoryIds.contains(groupingAsset.getCategoryId());
                        Debug.v("purchased: %b, available: %b", purchased, availableForPurchase);
                        // Only keep groupings that are purchased or available.
                        if (purchased || availableForPurchase) {
                            groupingAsset.setPurchased(purchased);
                            groupingAssets.add(groupingAsset);
                        }
                    }
                }
            }
            cursor.close();
        }
        return groupingAssets;
    }

    // endregion

    // region Topic Loaders

    @Nullable
    public static TopicAsset loadLastViewedTopicInTree(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                DatabaseContract.Topics.buildLastViewedTopicUri(String.valueOf(topicId)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    // endregion

    // region Highlight Loaders

    @NonNull
    public static HashMap<String, ArrayList<HighlightState>> loadHighlightStatesForHighlightableAsset(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull Syncable syncable) {
        HashMap<String, ArrayList<HighlightState>> highlightStateMap = new HashMap<>();
        String type = syncable.getType();
        if (type != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            Cursor cursor = contentResolver.query(
                    uri,
                    null,
                    "resource_id=? AND resource_type=? AND deleted=?",
                    new String[]{String.valueOf(syncable.getId()), type, "0"},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    ArrayList<HighlightState> highlightStates = highlightStateMap.get(highlightState.getSectionId());
                    if (highlightStates == null) {
                        highlightStates = new ArrayList<>();
                        highlightStateMap.put(highlightState.getSectionId(), highlightStates);
                    }
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }
        return highlightStateMap;
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStatesForHighlightableId(@NonNull ContentResolver contentResolver, @Nullable UserAsset userAsset, @NonNull Syncable syncable, @NonNull String sectionId) {
        ArrayList<HighlightState> highlightStates = new ArrayList<>();
        String type = syncable.getType();
        if (type != null) {
            Uri uri = DatabaseContract.Highlights.CONTENT_URI;
            if (userAsset != null) {
                uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
            }
            Cursor cursor = contentResolver.query(
                    uri,
                    null,
                    "resource_id=? AND resource_type=? AND section_id=? AND deleted=?",
                    new String[]{String.valueOf(syncable.getId()), type, sectionId, "0"},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HighlightState highlightState = new HighlightState(cursor);
                    highlightStates.add(highlightState);
                }
                cursor.close();
            }
        }
        return highlightStates;
    }

    @NonNull
    public static ArrayList<HighlightState> loadHighlightStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset userAsset, boolean unsyncedOnly) {
        ArrayList<HighlightState> highlightStates = new ArrayList<>();
        String where = null;
        String[] whereArgs = null;
        if (unsyncedOnly) {
            where = "synced=?";
            whereArgs = new String[]{"0"};
        }
        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.Highlights.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                where,
                whereArgs,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HighlightState highlightState = new HighlightState(cursor);
                highlightStates.add(highlightState);
            }
            cursor.close();
        }
        return highlightStates;
    }

    // endregion
}
