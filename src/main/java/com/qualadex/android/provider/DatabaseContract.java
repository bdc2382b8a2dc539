/*
 * Builds and parses the content uris for the app's database provider. Every uri starts from
 * BASE_CONTENT_URI, the nested classes add fixed and variable path segments with build, and their
 * get methods read a variable back by its position with segment. A builder and the getter meant
 * for it must agree on positions, counted from 0 at the first path segment after the authority, so
 * changing a path's shape means updating the matching getter. makeContentType and
 * makeContentItemType form the MIME types for list results and single-row results.
 */
package com.qualadex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;

import com.qualadex.android.model.QuestionsAnsweredCountState;

import java.util.Calendar;

/**
 * The uris of the {@link DatabaseProvider}; each path matches an entry of {@link DatabaseUriEnum}.
 */
public class DatabaseContract {

    /**
     * The content resolver routes these uris to the provider that declares this authority, so the
     * value has to match that declaration.
     */
    private static final String CONTENT_AUTHORITY = "com.qualadex.dearbornstatespecific.provider.DatabaseProvider";

    /**
     * Parsed once. Because it has no path, a table name appended to it becomes path segment 0.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * MIME type for a set of rows: the cursor dir base type, followed by a vendor prefix and the
     * id.
     */
    public static String makeContentType(String id) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.qualadex." + id;
    }

    /**
     * MIME type for a single row, built the same way from the cursor item base type.
     */
    public static String makeContentItemType(String id) {
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.qualadex." + id;
    }

    /**
     * appendPath encodes each value, so text with spaces or slashes stays one segment, and
     * getPathSegments later returns it decoded.
     */
    private static Uri build(Uri uri, String... segments) {
        Uri.Builder builder = uri.buildUpon();
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /**
     * Shorthand for building from the provider root.
     */
    private static Uri build(String... segments) {
        return build(BASE_CONTENT_URI, segments);
    }

    /**
     * Index 0 is the table name; an index beyond the end of the path makes List.get throw
     * IndexOutOfBoundsException.
     */
    private static String segment(Uri uri, int index) {
        return uri.getPathSegments().get(index);
    }

    /**
     * Uris for annotations: the table itself, or one row by its id.
     */
    public static class Annotations {
        public static final Uri CONTENT_URI = build("annotations");
        /**
         * buildAnnotationUri("7") yields annotations/7 after the authority, so getAnnotationId
         * reads 7 back from index 1.
         */
        public static Uri buildAnnotationUri(String id) { return build(CONTENT_URI, id); }
        public static String getAnnotationId(Uri uri) { return segment(uri, 1); }
    }

    public static class Answers {
        public static final Uri CONTENT_URI = build("answers");
        public static Uri buildAnswerUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Same row pattern as annotations: answers is at index 0 and the id at index 1.
         */
        public static String getAnswerId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * A single table uri with no id form.
     */
    public static class App {
        public static final Uri CONTENT_URI = build("app");
    }

    public static class AppDashboards {
        public static final Uri CONTENT_URI = build("app_dashboards");
        /**
         * The fixed path app_dashboards/all/dashboard_widgets covers the widgets of every
         * dashboard.
         */
        public static final Uri CONTENT_URI_ALL_DASHBOARD_WIDGETS = build(CONTENT_URI, "all", "dashboard_widgets");
        public static Uri buildAppDashboardUri(String id) { return build(CONTENT_URI, id); }
        /**
         * For id 3 this gives app_dashboards/3/dashboard_widgets; the id still sits at index 1, so
         * getAppDashboardId works on both forms.
         */
        public static Uri buildAppDashboardDashboardWidgetsUri(String id) { return build(CONTENT_URI, id, "dashboard_widgets"); }
        public static String getAppDashboardId(Uri uri) { return segment(uri, 1); }
    }

    public static class AppDashboardsDashboardWidgets {
        public static final Uri CONTENT_URI = build("app_dashboards_dashboard_widgets");
        /**
         * Delegates to AppDashboards, so the uri sits under app_dashboards rather than under this
         * join table's own path.
         */
        public static Uri buildAppDashboardUri(String appDashboardId) { return AppDashboards.buildAppDashboardUri(appDashboardId); }
    }

    public static class AssetAssociationStates {
        public static final Uri CONTENT_URI = build("asset_association_states");
        /**
         * The reset form puts reset at index 1, the position where the id form puts an id.
         */
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildAssetAssociationStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getAssetAssociationStateId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Most builders here place the owning asset type at index 1 (exhibits, flashcards, groupings,
     * module_sections or topics), and the id is read back by position.
     */
    public static class AssetAssociations {
        public static final Uri CONTENT_URI = build("asset_associations");
        public static Uri buildAssetAssociationUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Builds asset_associations/exhibits/groupings/<flashcard id>, so the flashcard id lands
         * at index 3.
         */
        public static Uri buildTypeExhibitGroupingUri(String flashcardId) { return build(CONTENT_URI, "exhibits", "groupings", flashcardId); }
        /**
         * For flashcard 12 the path is asset_associations, flashcards, context_question, 12,
         * attachments; the id stays at index 3 whatever context or trailing type follows.
         */
        public static Uri buildTypeFlashcardContextQuestionIdAttachmentsUri(String flashcardId) { return build(CONTENT_URI, "flashcards", "context_question", flashcardId, "attachments"); }
        public static Uri buildTypeFlashcardContextRationaleIdAttachmentsUri(String flashcardId) { return build(CONTENT_URI, "flashcards", "context_rationale", flashcardId, "attachments"); }
        public static Uri buildTypeFlashcardContextQuestionIdTopicsUri(String flashcardId) { return build(CONTENT_URI, "flashcards", "context_question", flashcardId, "topics"); }
        public static Uri buildTypeFlashcardContextRationaleIdTopicsUri(String flashcardId) { return build(CONTENT_URI, "flashcards", "context_rationale", flashcardId, "topics"); }
        public static Uri buildTypeFlashcardContextQuestionIdFlashcardsUri(String flashcardId) { return build(CONTENT_URI, "flashcards", "context_question", flashcardId, "flashcards"); }
        public static Uri buildTypeFlashcardContextRationaleIdFlashcardsUri(String flashcardId) { return build(CONTENT_URI, "flashcards", "context_rationale", flashcardId, "flashcards"); }
        /**
         * A fixed path with no id: asset_associations/groupings/flashcards.
         */
        public static Uri buildTypeGroupingAssetAssociationTypeFlashcardUri() { return build(CONTENT_URI, "groupings", "flashcards"); }
        /**
         * The grouping id sits at index 2, where getGroupingId reads it, and the trailing segment
         * picks which kind of association is listed.
         */
        public static Uri buildTypeGroupingAssetAssociationUri(String groupingId) { return build(CONTENT_URI, "groupings", groupingId, "asset_associations"); }
        public static Uri buildTypeQuizGroupingFlashcardUri(String groupingId) { return build(CONTENT_URI, "groupings", groupingId, "flashcards"); }
        public static Uri buildTypeGroupingTopicUri(String groupingId) { return build(CONTENT_URI, "groupings", groupingId, "topics"); }
        public static Uri buildTypeGroupingCategoryTypeUri(String groupingId) { return build(CONTENT_URI, "groupings", groupingId, "category_types"); }
        public static Uri buildTypeGroupingGroupingUri(String groupingId) { return build(CONTENT_URI, "groupings", groupingId, "groupings"); }
        /**
         * The module section id sits at index 2, where getModuleSectionId reads it.
         */
        public static Uri buildTypeModuleSectionAssetAssociationUri(String moduleSectionId) { return build(CONTENT_URI, "module_sections", moduleSectionId, "asset_associations"); }
        /**
         * The topic forms put the context at index 2 and the topic id at index 3, where getTopicId
         * reads it.
         */
        public static Uri buildTypeTopicContextContentIdAttachmentsUri(String topicId) { return build(CONTENT_URI, "topics", "context_content", topicId, "attachments"); }
        public static Uri buildTypeTopicContextContentIdTopicsUri(String topicId) { return build(CONTENT_URI, "topics", "context_content", topicId, "topics"); }
        public static Uri buildTypeTopicContextContentIdFlashcardsUri(String topicId) { return build(CONTENT_URI, "topics", "context_content", topicId, "flashcards"); }
        /**
         * The primary action and asset tray paths end at the topic id, which is still at index 3.
         */
        public static Uri buildTypeTopicPrimaryActionUri(String topicId) { return build(CONTENT_URI, "topics", "context_primary_action", topicId); }
        public static Uri buildTypeTopicAssetTrayUri(String topicId) { return build(CONTENT_URI, "topics", "context_asset_tray", topicId); }
        /**
         * Although the path sits under topics, the value at index 3 is a flashcard id, read back
         * by getScenarioFlashcardId.
         */
        public static Uri buildTypeTopicScenarioUri(String flashcardId) { return build(CONTENT_URI, "topics", "scenario", flashcardId); }
        /**
         * getFlashcardId, getExhibitFlashcardId, getScenarioFlashcardId and getTopicId all read
         * index 3; which one applies depends on the builder that made the uri.
         */
        public static String getFlashcardId(Uri uri) { return segment(uri, 3); }
        public static String getExhibitFlashcardId(Uri uri) { return segment(uri, 3); }
        public static String getScenarioFlashcardId(Uri uri) { return segment(uri, 3); }
        public static String getTopicId(Uri uri) { return segment(uri, 3); }
        /**
         * getGroupingId and getModuleSectionId read index 2, matching the groupings/<id> and
         * module_sections/<id> forms.
         */
        public static String getGroupingId(Uri uri) { return segment(uri, 2); }
        public static String getModuleSectionId(Uri uri) { return segment(uri, 2); }
    }

    public static class AttachmentStates {
        public static final Uri CONTENT_URI = build("attachment_states");
        /**
         * Same reset form as the other state tables, with the label at index 1.
         */
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildAttachmentStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getAttachmentStateId(Uri uri) { return segment(uri, 1); }
    }

    public static class Attachments {
        public static final Uri CONTENT_URI = build("attachments");
        /**
         * For attachment 15 this gives attachments/15, and getAttachmentId returns 15 from index
         * 1.
         */
        public static Uri buildAttachmentUri(String id) { return build(CONTENT_URI, id); }
        public static String getAttachmentId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Full-text search uris have no table uri, only attachments_fts followed by the query.
     */
    public static class AttachmentsFts {
        /**
         * A query such as heart rate is encoded into one segment and comes back decoded from index
         * 1.
         */
        public static Uri buildAttachmentFts(String searchQuery) { return build("attachments_fts", searchQuery); }
        public static String getSearchText(Uri uri) { return segment(uri, 1); }
    }

    public static class Bookmarks {
        public static final Uri CONTENT_URI = build("bookmarks");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildBookmarksUri(String id) { return build(CONTENT_URI, id); }
        /**
         * The topics form and the asset form both put the query at index 2, so
         * getBookmarkableSearchQuery serves either one.
         */
        public static Uri buildBookmarkableTypeTopic(String searchQuery) { return build(CONTENT_URI, "topics", searchQuery); }
        public static Uri buildBookmarkableAsset(String searchQuery) { return build(CONTENT_URI, "asset", searchQuery); }
        public static String getBookmarkId(Uri uri) { return segment(uri, 1); }
        public static String getBookmarkableSearchQuery(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Card rows use the table-then-id shape, with the id at index 1.
     */
    public static class Cards {
        public static final Uri CONTENT_URI = build("cards");
        public static Uri buildCardUri(String id) { return build(CONTENT_URI, id); }
        public static String getCardId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Marquees and reviews below share the shape of a table uri plus an id at index 1.
     */
    public static class CatalogPageMarquees {
        public static final Uri CONTENT_URI = build("catalog_page_marquees");
        public static Uri buildCatalogPageMarqueeUri(String id) { return build(CONTENT_URI, id); }
        public static String getCatalogPageMarqueeId(Uri uri) { return segment(uri, 1); }
    }

    public static class CatalogPageReviews {
        public static final Uri CONTENT_URI = build("catalog_page_reviews");
        public static Uri buildCatalogPageReviewUri(String id) { return build(CONTENT_URI, id); }
        public static String getCatalogPageReviewId(Uri uri) { return segment(uri, 1); }
    }

    public static class CatalogPages {
        public static final Uri CONTENT_URI = build("catalog_pages");
        public static Uri buildCatalogPageUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Builds app_dashboards/<catalog page id> under catalog_pages; the id sits at index 2,
         * where getCatalogPageAppDashboardId reads it.
         */
        public static Uri buildCatalogPageAppDashboardUri(String catalogPageId) { return build(CONTENT_URI, "app_dashboards", catalogPageId); }
        /**
         * The catalog id lands at index 2, where getCatalogRecommendedPagesCatalogId reads it.
         */
        public static Uri buildCatalogRecommendedPagesUri(String catalogId) { return build(CONTENT_URI, "catalog_recommended_pages", catalogId); }
        /**
         * The asset-type forms name the asset table at index 1 and put its id at index 2, which
         * getAssetId reads; catalog_pages/topics/9, for example, gives 9.
         */
        public static Uri buildCatalogPagesAssetTypeAttachmentUri(String id) { return build(CONTENT_URI, "attachments", id); }
        public static Uri buildCatalogPagesAssetTypeCategoryUri(String id) { return build(CONTENT_URI, "categories", id); }
        public static Uri buildCatalogPagesAssetTypeFlashcardUri(String id) { return build(CONTENT_URI, "flashcards", id); }
        public static Uri buildCatalogPagesAssetTypeLearningModuleUri(String id) { return build(CONTENT_URI, "learning_modules", id); }
        public static Uri buildCatalogPagesAssetTypeNavigationItemUri(String id) { return build(CONTENT_URI, "navigation_items", id); }
        public static Uri buildCatalogPagesAssetTypeTopicUri(String id) { return build(CONTENT_URI, "topics", id); }
        public static String getCatalogPageId(Uri uri) { return segment(uri, 1); }
        public static String getAssetId(Uri uri) { return segment(uri, 2); }
        public static String getCatalogPageAppDashboardId(Uri uri) { return segment(uri, 2); }
        public static String getCatalogRecommendedPagesCatalogId(Uri uri) { return segment(uri, 2); }
    }

    public static class CatalogPagesCatalogSections {
        public static final Uri CONTENT_URI = build("catalog_pages_catalog_sections");
        public static Uri buildCatalogPagesCatalogSectionsUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Under this join table, catalog_sections/<id> puts the section id at index 2.
         */
        public static Uri buildCatalogSectionUri(String catalogSectionId) { return build(CONTENT_URI, "catalog_sections", catalogSectionId); }
        public static String getCatalogSectionId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Recommended pages are addressed by row id at index 1.
     */
    public static class CatalogRecommendedPages {
        public static final Uri CONTENT_URI = build("catalog_recommended_pages");
        public static Uri buildCatalogRecommendedPageUri(String id) { return build(CONTENT_URI, id); }
        public static String getCatalogRecommendedPageId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Section rows have their id at index 1, unlike the join table's form above, which uses index
     * 2.
     */
    public static class CatalogSections {
        public static final Uri CONTENT_URI = build("catalog_sections");
        public static Uri buildCatalogSectionUri(String id) { return build(CONTENT_URI, id); }
        public static String getCatalogSectionId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * For catalog 2 this gives catalogs/2, which getCatalogId reads back from index 1.
     */
    public static class Catalogs {
        public static final Uri CONTENT_URI = build("catalogs");
        public static Uri buildCatalogUri(String id) { return build(CONTENT_URI, id); }
        public static String getCatalogId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Category uris mix fixed second segments, such as subcategories, resume, category_stats and
     * quizzes, with the id form, where the category id sits at index 1.
     */
    public static class Categories {
        public static final Uri CONTENT_URI = build("categories");
        public static final Uri CATEGORIES_SUBCATEGORIES = build(CONTENT_URI, "subcategories");
        public static final Uri RESUME = build(CONTENT_URI, "resume");
        public static Uri buildCategoryUri(String id) { return build(CONTENT_URI, id); }
        /**
         * A fixed path with no variable: categories/categories_type_flashcard.
         */
        public static Uri buildCategoriesTypeFlashcardUri() { return build(CONTENT_URI, "categories_type_flashcard"); }
        /**
         * category_stats/<id> moves the id to index 2, where getCategoryStatsIdUri reads it.
         */
        public static Uri buildCategoryStatsUri(String categoryId) { return build(CONTENT_URI, "category_stats", categoryId); }
        /**
         * For type 5 and asset type topics the path is categories, category_recursive_assets,
         * category_type_id, 5, asset_type, topics, so the two getters read index 3 and index 5.
         */
        public static Uri buildCategoryTypeRecursiveAssetsUri(String categoryTypeId, String assetType) { return build(CONTENT_URI, "category_recursive_assets", "category_type_id", categoryTypeId, "asset_type", assetType); }
        /**
         * The category id sits at index 3, after the category_id label.
         */
        public static Uri buildCategoryRecursiveFlashcardsUri(String categoryId) { return build(CONTENT_URI, "category_recursive_flashcards", "category_id", categoryId); }
        /**
         * quizzes/<category type id> places the id at index 2.
         */
        public static Uri buildQuizzesUri(String categoryTypeId) { return build(CONTENT_URI, "quizzes", categoryTypeId); }
        /**
         * For category 4 and status 2 the path is categories/4/flashcards/flashcard_status_id/2,
         * so the category is at index 1 and the status at index 4.
         */
        public static Uri buildFlashcardsDirStateUri(String categoryId, String flashcardStatusId) { return build(CONTENT_URI, categoryId, "flashcards", "flashcard_status_id", flashcardStatusId); }
        /**
         * Same positions as the status form, with a different label at index 3.
         */
        public static Uri buildFlashcardsDirStateUnansweredUri(String categoryId, String flashcardStatusId) { return build(CONTENT_URI, categoryId, "flashcards", "flashcard_state_unanswered", flashcardStatusId); }
        /**
         * Only the category id varies here; index 4 holds the fixed saved-status label.
         */
        public static Uri buildFlashcardsDirSavedStatusUri(String categoryId) { return build(CONTENT_URI, categoryId, "flashcards", "flashcard_saved_status"); }
        public static String getCategoryId(Uri uri) { return segment(uri, 1); }
        public static String getFlashcardStatusId(Uri uri) { return segment(uri, 4); }
        public static String getCategoryStatsIdUri(Uri uri) { return segment(uri, 2); }
        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) { return segment(uri, 3); }
        public static String getCategoryTypeRecursiveAssetsTypeUri(Uri uri) { return segment(uri, 5); }
        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) { return segment(uri, 3); }
        public static String getQuizzesCategoryTypeId(Uri uri) { return segment(uri, 2); }
    }

    public static class CategoriesFts {
        /**
         * Same shape as the attachment search: categories_fts followed by the encoded query at
         * index 1.
         */
        public static Uri buildCategoriesFts(String searchQuery) { return build("categories_fts", searchQuery); }
        public static String getSearchText(Uri uri) { return segment(uri, 1); }
    }

    public static class CategoryStates {
        public static final Uri CONTENT_URI = build("category_states");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildCategoryStateUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Looks a state up by category id rather than by row id: category_states/category_id/<id>,
         * read back from index 2.
         */
        public static Uri buildCategoryStateCategoryIdUri(String categoryId) { return build(CONTENT_URI, "category_id", categoryId); }
        public static String getCategoryStateId(Uri uri) { return segment(uri, 1); }
        public static String getCategoryStateCategoryId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Only the table uri exists for statuses.
     */
    public static class CategoryStatuses {
        public static final Uri CONTENT_URI = build("category_statuses");
    }

    public static class CategoryTypes {
        public static final Uri CONTENT_URI = build("category_types");
        /**
         * A fixed path: category_types/navigation_destination.
         */
        public static final Uri CONTENT_NAVIGATION_DESTINATION_URI = build(CONTENT_URI, "navigation_destination");
        public static Uri buildCategoryTypeUri(String id) { return build(CONTENT_URI, id); }
        public static String getCategoryTypeId(Uri uri) { return segment(uri, 1); }
    }

    public static class ChecklistItems {
        public static final Uri CONTENT_URI = build("checklist_items");
        public static Uri buildChecklistItemUri(String id) { return build(CONTENT_URI, id); }
        /**
         * For action x and count 3 the path is checklist_items, checklist_item_action, x,
         * checklist_item_action_completed_count, 3, so the getters read index 2 and index 4.
         */
        public static Uri buildChecklistItemActionUri(String action, String actionCompletedCount) { return build(CONTENT_URI, "checklist_item_action", action, "checklist_item_action_completed_count", actionCompletedCount); }
        public static String getChecklistItemId(Uri uri) { return segment(uri, 1); }
        public static String getChecklistItemAction(Uri uri) { return segment(uri, 2); }
        public static String getActionCompletedCount(Uri uri) { return segment(uri, 4); }
    }

    /**
     * The reset label and the state id share index 1.
     */
    public static class ChecklistStates {
        public static final Uri CONTENT_URI = build("checklist_states");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildChecklistStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getChecklistStateId(Uri uri) { return segment(uri, 1); }
    }

    public static class Checklists {
        public static final Uri CONTENT_URI = build("checklists");
        public static Uri buildChecklistUri(String id) { return build(CONTENT_URI, id); }
        /**
         * classifications follows the id, so getChecklistId still reads index 1.
         */
        public static Uri buildChecklistClassificationUri(String id) { return build(CONTENT_URI, id, "classifications"); }
        /**
         * checklist_context/<context> puts the context at index 2, where getChecklistContext reads
         * it.
         */
        public static Uri buildChecklistContextUri(String context) { return build(CONTENT_URI, "checklist_context", context); }
        public static String getChecklistId(Uri uri) { return segment(uri, 1); }
        public static String getChecklistContext(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Classification rows have their id at index 1.
     */
    public static class Classifications {
        public static final Uri CONTENT_URI = build("classifications");
        public static Uri buildClassificationUri(String id) { return build(CONTENT_URI, id); }
        public static String getClassificationId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * The path segment is content_sources; the id sits at index 1.
     */
    public static class ContentSource {
        public static final Uri CONTENT_URI = build("content_sources");
        public static Uri buildContentSourceUri(String id) { return build(CONTENT_URI, id); }
        public static String getContentSourceId(Uri uri) { return segment(uri, 1); }
    }

    public static class CrossSells {
        public static final Uri CONTENT_URI = build("cross_sells");
        /**
         * The id form has a builder but no matching getter.
         */
        public static Uri buildCrossSellUri(String id) { return build(CONTENT_URI, id); }
    }

    /**
     * Widget rows have their id at index 1.
     */
    public static class DashboardWidgets {
        public static final Uri CONTENT_URI = build("dashboard_widgets");
        public static Uri buildDashboardWidgetUri(String id) { return build(CONTENT_URI, id); }
        public static String getDashboardWidgetId(Uri uri) { return segment(uri, 1); }
    }

    public static class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = build("dashboard_widgets_decks");
        public static Uri buildDashboardWidgetsDeckUri(String id) { return build(CONTENT_URI, id); }
        /**
         * decks/<dashboard widget id> puts the widget id at index 2, while the row id form keeps
         * its id at index 1.
         */
        public static Uri buildDashboardWidgetsDeckDecksUri(String dashboardWidgetId) { return build(CONTENT_URI, "decks", dashboardWidgetId); }
        public static String getDashboardWidgetsDeckId(Uri uri) { return segment(uri, 1); }
        public static String getDashboardWidgetId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Deck and difficulty level rows below both take their id at index 1.
     */
    public static class Decks {
        public static final Uri CONTENT_URI = build("decks");
        public static Uri buildDeckUri(String id) { return build(CONTENT_URI, id); }
        public static String getDeckId(Uri uri) { return segment(uri, 1); }
    }

    public static class DifficultyLevels {
        public static final Uri CONTENT_URI = build("difficulty_levels");
        public static Uri buildDifficultyLevelUri(String id) { return build(CONTENT_URI, id); }
        public static String getDifficultyLevelId(Uri uri) { return segment(uri, 1); }
    }

    public static class FlashcardStates {
        public static final Uri CONTENT_URI = build("flashcard_states");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        /**
         * There are two overloads: a single id selects a state row, while a flashcard id with a
         * category id selects a state by that pair.
         */
        public static Uri buildFlashcardStateUri(String id) { return build(CONTENT_URI, id); }
        /**
         * For flashcard 12 in category 4 this gives
         * flashcard_states/flashcard_id/12/category_id/4, so getFlashcardId reads index 2 and
         * getCategoryId reads index 4.
         */
        public static Uri buildFlashcardStateUri(String flashcardId, String categoryId) { return build(CONTENT_URI, "flashcard_id", flashcardId, "category_id", categoryId); }
        /**
         * Reads index 1, which fits only the single-id form.
         */
        public static String getFlashcardStateId(Uri uri) { return segment(uri, 1); }
        public static String getFlashcardId(Uri uri) { return segment(uri, 2); }
        public static String getCategoryId(Uri uri) { return segment(uri, 4); }
    }

    public static class FlashcardStatesAnswers {
        public static final Uri CONTENT_URI = build("flashcard_states_answers");
        /**
         * flashcard_state/<state id> puts the state id at index 2.
         */
        public static Uri buildFlashcardStateDirUri(String flashcardStateId) { return build(CONTENT_URI, "flashcard_state", flashcardStateId); }
        public static String getFlashcardStateId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Only the table uri exists for statuses.
     */
    public static class FlashcardStatuses {
        public static final Uri CONTENT_URI = build("flashcard_statuses");
    }

    public static class Flashcards {
        public static final Uri CONTENT_URI = build("flashcards");
        public static Uri buildFlashcardUri(String id) { return build(CONTENT_URI, id); }
        /**
         * The answers and attachments dirs are appended after the id, so getFlashcardId at index 1
         * works on them too.
         */
        public static Uri buildAnswersDirUri(String flashcardId) { return build(CONTENT_URI, flashcardId, "answers"); }
        public static Uri buildAttachmentsDirUri(String flashcardId) { return build(CONTENT_URI, flashcardId, "attachments"); }
        /**
         * rate_limit/<category type id> puts the id at index 2, where getRateLimitFlashcardsId
         * reads it.
         */
        public static Uri buildRateLimitFlashcardsUri(String categoryTypeId) { return build(CONTENT_URI, "rate_limit", categoryTypeId); }
        public static String getFlashcardId(Uri uri) { return segment(uri, 1); }
        public static String getRateLimitFlashcardsId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Only the table uri exists for this join table.
     */
    public static class FlashcardsAttachments {
        public static final Uri CONTENT_URI = build("flashcards_attachments");
    }

    /**
     * The flashcard search query sits encoded at index 1.
     */
    public static class FlashcardsFts {
        public static Uri buildFlashcardFts(String searchQuery) { return build("flashcards_fts", searchQuery); }
        public static String getSearchText(Uri uri) { return segment(uri, 1); }
    }

    public static class Groupings {
        public static final Uri CONTENT_URI = build("groupings");
        public static Uri buildGroupingUri(String id) { return build(CONTENT_URI, id); }
        /**
         * For flashcard 12 and a context type this gives groupings/asset_tray/12/<context>, read
         * back from index 2 and index 3.
         */
        public static Uri buildAssetTrayGroupingUri(String flashcardId, String contextType) { return build(CONTENT_URI, "asset_tray", flashcardId, contextType); }
        public static String getGroupingId(Uri uri) { return segment(uri, 1); }
        public static String getAssetTrayGroupingFlashcardId(Uri uri) { return segment(uri, 2); }
        public static String getAssetTrayGroupingContextType(Uri uri) { return segment(uri, 3); }
    }

    /**
     * Highlights and hotspots below keep their id at index 1.
     */
    public static class Highlights {
        public static final Uri CONTENT_URI = build("highlights");
        public static Uri buildHighlightsUri(String id) { return build(CONTENT_URI, id); }
        public static String getHighlightId(Uri uri) { return segment(uri, 1); }
    }

    public static class Hotspots {
        public static final Uri CONTENT_URI = build("hotspots");
        public static Uri buildHotspotUri(String id) { return build(CONTENT_URI, id); }
        public static String getHotspotId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Learning module rows have their id at index 1.
     */
    public static class LearningModules {
        public static final Uri CONTENT_URI = build("learning_modules");
        public static Uri buildLearningModuleUri(String id) { return build(CONTENT_URI, id); }
        public static String getLearningModuleId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Tagging rows have their id at index 1.
     */
    public static class LibraryTaggings {
        public static final Uri CONTENT_URI = build("library_taggings");
        public static Uri buildLibraryTaggingUri(String id) { return build(CONTENT_URI, id); }
        public static String getLibraryTaggingId(Uri uri) { return segment(uri, 1); }
    }

    public static class MathmlImages {
        public static final Uri CONTENT_URI = build("mathml_images");
        /**
         * Rows are addressed by image name rather than by numeric id, with the name at index 1.
         */
        public static Uri buildMathmlImageUri(String name) { return build(CONTENT_URI, name); }
        public static String getMathmlImageName(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Module section rows have their id at index 1.
     */
    public static class ModuleSections {
        public static final Uri CONTENT_URI = build("module_sections");
        public static Uri buildModuleSectionUri(String id) { return build(CONTENT_URI, id); }
        public static String getModuleSectionId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Navigation groups and icons below keep their id at index 1.
     */
    public static class NavigationGroups {
        public static final Uri CONTENT_URI = build("navigation_groups");
        public static Uri buildNavigationGroupUri(String id) { return build(CONTENT_URI, id); }
        public static String getNavigationGroupId(Uri uri) { return segment(uri, 1); }
    }

    public static class NavigationIcons {
        public static final Uri CONTENT_URI = build("navigation_icons");
        public static Uri buildNavigationIconUri(String id) { return build(CONTENT_URI, id); }
        public static String getNavigationIconId(Uri uri) { return segment(uri, 1); }
    }

    public static class NavigationItems {
        public static final Uri CONTENT_URI = build("navigation_items");
        public static Uri buildNavigationItemUri(String id) { return build(CONTENT_URI, id); }
        /**
         * purchase_orders follows the item id, which leaves it at index 1.
         */
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) { return build(CONTENT_URI, navigationItemId, "purchase_orders"); }
        public static String getNavigationItemId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * The reset label and the note id share index 1.
     */
    public static class Notes {
        public static final Uri CONTENT_URI = build("notes");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildNoteUri(String id) { return build(CONTENT_URI, id); }
        public static String getNoteId(Uri uri) { return segment(uri, 1); }
    }

    public static class PossibilityOfPassingState {
        public static final Uri CONTENT_URI = build("possibility_of_passing_state");
        /**
         * Has a builder but no getter.
         */
        public static Uri buildPossibilityOfPassingUri(String id) { return build(CONTENT_URI, id); }
    }

    /**
     * Product association uris start from typed roots at index 1 (topics, attachments, flashcards
     * or learning_modules). Several getters read the same index and differ only in which builder's
     * uri they are given.
     */
    public static class ProductAssociations {
        public static final Uri CONTENT_URI = build("product_associations");
        public static final Uri CONTENT_URI_TYPE_TOPICS = build(CONTENT_URI, "topics");
        public static final Uri CONTENT_URI_TYPE_ATTACHMENTS = build(CONTENT_URI, "attachments");
        public static final Uri CONTENT_URI_TYPE_FLASHCARDS = build(CONTENT_URI, "flashcards");
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES = build(CONTENT_URI, "learning_modules");
        /**
         * A fixed path: product_associations/learning_modules/states.
         */
        public static final Uri CONTENT_URI_TYPE_LEARNING_MODULES_STATES = build(CONTENT_URI_TYPE_LEARNING_MODULES, "states");
        public static Uri buildProductAssociationUri(String id) { return build(CONTENT_URI, id); }
        /**
         * For type 5 this gives product_associations/topics/category_types/5, so getCategoryTypeId
         * reads 5 at index 3.
         */
        public static Uri buildTopicsCategoryTypeIdUri(String categoryTypeId) { return build(CONTENT_URI_TYPE_TOPICS, "category_types", categoryTypeId); }
        /**
         * The categories form has the same shape, so getCategoryId also reads index 3.
         */
        public static Uri buildTopicsCategoryIdUri(String categoryId) { return build(CONTENT_URI_TYPE_TOPICS, "categories", categoryId); }
        /**
         * topics/<id> puts the topic id at index 2, where getTopicIdUri reads it.
         */
        public static Uri buildTopicIdUri(String topicId) { return build(CONTENT_URI_TYPE_TOPICS, topicId); }
        /**
         * The attachment forms mirror the topic forms: a filter label at index 2 with its id at
         * index 3, or an attachment id directly at index 2.
         */
        public static Uri buildAttachmentsCategoryTypeIdUri(String categoryTypeId) { return build(CONTENT_URI_TYPE_ATTACHMENTS, "category_types", categoryTypeId); }
        public static Uri buildAttachmentsCategoryIdUri(String categoryId) { return build(CONTENT_URI_TYPE_ATTACHMENTS, "categories", categoryId); }
        public static Uri buildAttachmentIdUri(String attachmentId) { return build(CONTENT_URI_TYPE_ATTACHMENTS, attachmentId); }
        /**
         * For category 4 this gives product_associations/flashcards/categories/4/flashcards, with
         * the category at index 3.
         */
        public static Uri buildFlashcardsCategoryIdUri(String categoryId) { return build(CONTENT_URI_TYPE_FLASHCARDS, "categories", categoryId, "flashcards"); }
        /**
         * The flashcard id is the first argument but lands last: for flashcard 12 in category 4
         * the path is product_associations/flashcards/category_id/4/flashcard_id/12, so the
         * category is at index 3 and the flashcard at index 5.
         */
        public static Uri buildFlashcardIdCategoryIdUri(String flashcardId, String categoryId) { return build(CONTENT_URI_TYPE_FLASHCARDS, "category_id", categoryId, "flashcard_id", flashcardId); }
        /**
         * flashcards/<id>/category_null and flashcards/<id> both keep the flashcard id at index 2
         * for getFlashcardIdUri.
         */
        public static Uri buildFlashcardIdCategoryNullUri(String flashcardId) { return build(CONTENT_URI_TYPE_FLASHCARDS, flashcardId, "category_null"); }
        public static Uri buildFlashcardIdCategoryIndifferentUri(String flashcardId) { return build(CONTENT_URI_TYPE_FLASHCARDS, flashcardId); }
        /**
         * The category type id sits at index 3, as in the topic and attachment type forms.
         */
        public static Uri buildLearningModulesCategoryTypeIdUri(String categoryTypeId) { return build(CONTENT_URI_TYPE_LEARNING_MODULES, "category_types", categoryTypeId); }
        /**
         * Built from the table root rather than a typed root:
         * product_associations/groupings/category_types/<id>, again with the id at index 3.
         */
        public static Uri buildGroupingCategoryTypeIdUri(String categoryTypeId) { return build(CONTENT_URI, "groupings", "category_types", categoryTypeId); }
        public static String getCategoryTypeId(Uri uri) { return segment(uri, 3); }
        public static String getCategoryId(Uri uri) { return segment(uri, 3); }
        public static String getTopicIdUri(Uri uri) { return segment(uri, 2); }
        public static String getAttachmentIdUri(Uri uri) { return segment(uri, 2); }
        public static String getFlashcardIdUri(Uri uri) { return segment(uri, 2); }
        public static String getFlashcardCategoryCategoryId(Uri uri) { return segment(uri, 3); }
        public static String getFlashcardCategoryFlashcardId(Uri uri) { return segment(uri, 5); }
    }

    public static class ProductVarTypes {
        public static final Uri CONTENT_URI = build("product_var_types");
        /**
         * Addressed by key at index 1; the product vars dir appends product_vars after the key.
         */
        public static Uri buildProductVarTypeUri(String key) { return build(CONTENT_URI, key); }
        public static Uri buildProductVarDirUri(String key) { return build(CONTENT_URI, key, "product_vars"); }
        /**
         * getProductVarTypeId and getProductVarTypeKey both read index 1.
         */
        public static String getProductVarTypeId(Uri uri) { return segment(uri, 1); }
        public static String getProductVarTypeKey(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Product var rows have their id at index 1.
     */
    public static class ProductVars {
        public static final Uri CONTENT_URI = build("product_vars");
        public static Uri buildProductVarUri(String id) { return build(CONTENT_URI, id); }
        public static String getProductVarId(Uri uri) { return segment(uri, 1); }
    }

    /**
     * Order type rows have their id at index 1.
     */
    public static class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = build("purchase_order_types");
        public static Uri buildPurchaseOrderTypeUri(String id) { return build(CONTENT_URI, id); }
        public static String getPurchaseOrderTypeId(Uri uri) { return segment(uri, 1); }
    }

    public static class PurchaseOrders {
        public static final Uri CONTENT_URI = build("purchase_orders");
        /**
         * These filter uris each add one label at index 1, such as addon, owned or
         * owned_category_ids, and carry no id.
         */
        public static final Uri PURCHASE_ORDERS_ADDON = build(CONTENT_URI, "addon");
        public static final Uri PURCHASE_ORDERS_OWNED = build(CONTENT_URI, "owned");
        public static final Uri PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED = build(CONTENT_URI, "owned_expired");
        public static final Uri PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL = build(CONTENT_URI, "owned_trial");
        public static final Uri PURCHASE_ORDERS_OWNED_CATEGORY_IDS = build(CONTENT_URI, "owned_category_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS = build(CONTENT_URI, "owned_navigation_item_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS = build(CONTENT_URI, "owned_attachment_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_TOPIC_IDS = build(CONTENT_URI, "owned_topic_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_FEATURES = build(CONTENT_URI, "owned_features");
        public static final Uri PURCHASE_ORDERS_OWNED_FLASHCARD_IDS = build(CONTENT_URI, "owned_flashcard_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS = build(CONTENT_URI, "owned_learning_module_ids");
        public static final Uri PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS = build(CONTENT_URI, "owned_app_dashboard_ids");
        public static Uri buildPurchaseOrderUri(String id) { return build(CONTENT_URI, id); }
        /**
         * catalog_pages/<catalog id> places the id at index 2, where
         * getCatalogPageActivePurchaseOrderId reads it.
         */
        public static Uri buildCatalogPageActivePurchaseOrderDirUri(String catalogId) { return build(CONTENT_URI, "catalog_pages", catalogId); }
        /**
         * For category 8 this gives purchase_orders/catalogs/categories/8, so getAssetId reads
         * index 3; the other asset types differ only at index 2.
         */
        public static Uri buildAssetTypeCategoryUri(String id) { return build(CONTENT_URI, "catalogs", "categories", id); }
        public static Uri buildAssetTypeLearningModuleUri(String id) { return build(CONTENT_URI, "catalogs", "learning_modules", id); }
        public static Uri buildAssetTypeNavigationItemUri(String id) { return build(CONTENT_URI, "catalogs", "navigation_items", id); }
        public static Uri buildAssetTypeAttachmentUri(String id) { return build(CONTENT_URI, "catalogs", "attachments", id); }
        public static Uri buildAssetTypeTopicUri(String id) { return build(CONTENT_URI, "catalogs", "topics", id); }
        public static Uri buildAssetTypeFlashcardUri(String id) { return build(CONTENT_URI, "catalogs", "flashcards", id); }
        /**
         * The dir forms follow the purchase order id with the related table name, keeping the id
         * at index 1 for getPurchaseOrderId.
         */
        public static Uri buildCategoriesDirUri(String id) { return build(CONTENT_URI, id, "categories"); }
        public static Uri buildNavigationItemsDirUri(String id) { return build(CONTENT_URI, id, "navigation_items"); }
        public static Uri buildAttachmentsDirUri(String id) { return build(CONTENT_URI, id, "attachments"); }
        public static Uri buildFeaturesDirUri(String id) { return build(CONTENT_URI, id, "features"); }
        public static Uri buildLearningModulesDirUri(String id) { return build(CONTENT_URI, id, "learning_modules"); }
        public static Uri buildAppDashboardsDirUri(String id) { return build(CONTENT_URI, id, "app_dashboards"); }
        public static String getPurchaseOrderId(Uri uri) { return segment(uri, 1); }
        public static String getCatalogPageActivePurchaseOrderId(Uri uri) { return segment(uri, 2); }
        public static String getAssetId(Uri uri) { return segment(uri, 3); }
    }

    /**
     * The join tables from here down to the receipts have a table uri only, with no id form or
     * getter.
     */
    public static class PurchaseOrdersAppDashboards {
        public static final Uri CONTENT_URI = build("purchase_orders_app_dashboards");
    }

    public static class PurchaseOrdersAttachments {
        public static final Uri CONTENT_URI = build("purchase_orders_attachments");
    }

    public static class PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = build("purchase_orders_categories");
    }

    public static class PurchaseOrdersFeatures {
        public static final Uri CONTENT_URI = build("purchase_orders_features");
    }

    public static class PurchaseOrdersLearningModules {
        public static final Uri CONTENT_URI = build("purchase_orders_learning_modules");
    }

    public static class PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = build("purchase_orders_navigation_items");
    }

    public static class PurchaseReceipts {
        public static final Uri CONTENT_URI = build("purchase_receipts");
        /**
         * The addon label sits at index 1.
         */
        public static final Uri PURCHASE_RECEIPT_ADDON = build(CONTENT_URI, "addon");
        public static Uri buildPurchaseReceiptUri(String id) { return build(CONTENT_URI, id); }
        /**
         * active/<purchase order id> places the order id at index 2, where
         * getPurchaseReceiptPurchaseOrderId reads it.
         */
        public static Uri buildPurchaseReceiptActiveUri(String purchaseOrderId) { return build(CONTENT_URI, "active", purchaseOrderId); }
        public static String getPurchaseReceiptId(Uri uri) { return segment(uri, 1); }
        public static String getPurchaseReceiptPurchaseOrderId(Uri uri) { return segment(uri, 2); }
    }

    public static class QuestionOfTheDays {
        public static final Uri CONTENT_URI = build("question_of_the_days");
        /**
         * A fixed flashcards path under this table, beside the id form at index 1.
         */
        public static final Uri CONTENT_URI_FLASHCARDS = build(CONTENT_URI, "flashcards");
        public static Uri buildQuestionOfTheDayUri(String id) { return build(CONTENT_URI, id); }
        public static String getQuestionOfTheDayId(Uri uri) { return segment(uri, 1); }
    }

    public static class QuestionnaireState {
        public static final Uri CONTENT_URI = build("questionnaire_state");
        /**
         * For user u and questionnaire q this gives questionnaire_state/user/u/questionnaire/q, so
         * the two ids sit at index 2 and index 4.
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId) { return build(CONTENT_URI, "user", hltUserId, "questionnaire", questionnaireId); }
        /**
         * Extends the two-id form with question/<id>, which puts the question id at index 6;
         * getQuestionId needs this longer form.
         */
        public static Uri buildStateUri(String hltUserId, String questionnaireId, String questionId) { return build(buildStateUri(hltUserId, questionnaireId), "question", questionId); }
        public static String getHltUserId(Uri uri) { return segment(uri, 2); }
        public static String getQuestionnaireId(Uri uri) { return segment(uri, 4); }
        public static String getQuestionId(Uri uri) { return segment(uri, 6); }
    }

    public static class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = build("questions_answered_count_states");
        public static Uri buildQuestionsAnsweredCountStateUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Keyed by date rather than by id: date/<text>, where the text comes from
         * QuestionsAnsweredCountState.getFormattedDate and is read back from index 2.
         */
        public static Uri buildIncrementDateCountUri(Calendar date) { return build(CONTENT_URI, "date", QuestionsAnsweredCountState.getFormattedDate(date)); }
        public static String getQuestionsAnsweredCountStateDate(Uri uri) { return segment(uri, 2); }
    }

    /**
     * The reset label and the rating state id share index 1.
     */
    public static class RatingStates {
        public static final Uri CONTENT_URI = build("rating_states");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildRatingStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getRatingStateId(Uri uri) { return segment(uri, 1); }
    }

    public static class SyncHistory {
        public static final Uri CONTENT_URI = build("sync_history");
        public static Uri buildSyncHistoryUri(String id) { return build(CONTENT_URI, id); }
        /**
         * asset_uri/<value> puts the asset uri at index 2; because appendPath encodes it, a value
         * that holds slashes still stays one segment.
         */
        public static Uri buildSyncHistoryAssetUri(String assetUri) { return build(CONTENT_URI, "asset_uri", assetUri); }
        public static String getAssetUri(Uri uri) { return segment(uri, 2); }
    }

    public static class SyncUserHistory {
        public static final Uri CONTENT_URI = build("sync_user_history");
        public static Uri buildSyncUserHistoryUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Same shape as the sync history lookup, under sync_user_history.
         */
        public static Uri buildSyncUserHistoryAssetUri(String assetUri) { return build(CONTENT_URI, "asset_uri", assetUri); }
        public static String getAssetUri(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Tag rows have their id at index 1.
     */
    public static class Tags {
        public static final Uri CONTENT_URI = build("tags");
        public static Uri buildTagUri(String id) { return build(CONTENT_URI, id); }
        public static String getTagId(Uri uri) { return segment(uri, 1); }
    }

    public static class TagsAssets {
        public static final Uri CONTENT_URI = build("tags_assets");
        /**
         * Delegates to Tags, so the result is tags/<id> rather than a path under tags_assets.
         */
        public static Uri buildTagUri(String tagId) { return Tags.buildTagUri(tagId); }
        /**
         * For tags 3 and 6 this gives tags_assets/tag_primary/3/tag_secondary/6, read back from
         * index 2 and index 4.
         */
        public static Uri buildAssetsDirUri(String primaryTagId, String secondaryTagId) { return build(CONTENT_URI, "tag_primary", primaryTagId, "tag_secondary", secondaryTagId); }
        public static String getPrimaryTagId(Uri uri) { return segment(uri, 2); }
        public static String getSecondaryTagId(Uri uri) { return segment(uri, 4); }
    }

    /**
     * Theme rows have their id at index 1.
     */
    public static class Themes {
        public static final Uri CONTENT_URI = build("themes");
        public static Uri buildThemeUri(String id) { return build(CONTENT_URI, id); }
        public static String getThemeId(Uri uri) { return segment(uri, 1); }
    }

    public static class TodoListItemStates {
        public static final Uri CONTENT_URI = build("todo_list_item_states");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildTodoListItemStateIdUri(String id) { return build(CONTENT_URI, id); }
        /**
         * The flag is stored inverted: activeOnly set to true writes false at index 3, so
         * completed-today items are included only when activeOnly is false.
         */
        public static Uri buildTodoListItemStatesActive(boolean activeOnly) { return build(CONTENT_URI, "active", "completed_today", String.valueOf(!activeOnly)); }
        public static String getTodoListItemStateId(Uri uri) { return segment(uri, 1); }
        /**
         * Boolean.parseBoolean returns true only for the word true in any letter case, so any
         * other text reads as false.
         */
        public static boolean getIncludeCompletedToday(Uri uri) { return Boolean.parseBoolean(segment(uri, 3)); }
    }

    public static class TodoListItems {
        public static final Uri CONTENT_URI = build("todo_list_items");
        public static Uri buildTodoListItemUri(String id) { return build(CONTENT_URI, id); }
        public static Uri buildTodoListItemsUri(int todoListId) { return build(CONTENT_URI, "todo_lists", String.valueOf(todoListId)); }
        /**
         * Appends initial_experience at index 3, which leaves the list id where getTodoListId
         * finds it.
         */
        public static Uri buildTodoListItemsInitialExperienceUri(int todoListId) { return build(buildTodoListItemsUri(todoListId), "initial_experience"); }
        public static String getTodoListItemId(Uri uri) { return segment(uri, 1); }
        public static String getTodoListId(Uri uri) { return segment(uri, 2); }
    }

    public static class TodoLists {
        public static final Uri CONTENT_URI = build("todo_lists");
        public static Uri buildTodoListUri(String id) { return build(CONTENT_URI, id); }
        public static String getTodoListId(Uri uri) { return segment(uri, 1); }
    }

    public static class TopicStates {
        public static final Uri CONTENT_URI = build("topic_states");
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildTopicStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getTopicStateId(Uri uri) { return segment(uri, 1); }
    }

    public static class Topics {
        public static final Uri CONTENT_URI = build("topics");
        public static Uri buildTopicUri(String id) { return build(CONTENT_URI, id); }
        /**
         * scenario/<category id> places the id at index 2.
         */
        public static Uri buildScenarioUri(String categoryId) { return build(CONTENT_URI, "scenario", categoryId); }
        /**
         * last_viewed_topic/<root topic id> also uses index 2, so getScenarioCategoryId and
         * getRootTopicId read the same position.
         */
        public static Uri buildLastViewedTopicUri(String rootTopicId) { return build(CONTENT_URI, "last_viewed_topic", rootTopicId); }
        public static String getTopicId(Uri uri) { return segment(uri, 1); }
        public static String getScenarioCategoryId(Uri uri) { return segment(uri, 2); }
        public static String getRootTopicId(Uri uri) { return segment(uri, 2); }
    }

    /**
     * The topic search query sits encoded at index 1.
     */
    public static class TopicsFts {
        public static Uri buildTopicsFts(String searchQuery) { return build("topics_fts", searchQuery); }
        public static String getSearchText(Uri uri) { return segment(uri, 1); }
    }

    /**
     * The user row id sits at index 1.
     */
    public static class User {
        public static final Uri CONTENT_URI = build("user");
        public static Uri buildUserIdUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserId(Uri uri) { return segment(uri, 1); }
    }

    public static class UserProfileConfigurations {
        public static final Uri CONTENT_URI = build("user_profile_configuration");
        public static Uri buildUserProfileConfigurationUri(String id) { return build(CONTENT_URI, id); }
        /**
         * Looks a configuration up by profile column name at index 2, beside the id form at index
         * 1.
         */
        public static Uri buildUserProfileConfigurationColumnNameUri(String columnName) { return build(CONTENT_URI, "user_profile_column_name", columnName); }
        public static String getUserProfileConfigurationId(Uri uri) { return segment(uri, 1); }
        public static String getUserProfileConfigurationUserProfileColumnName(Uri uri) { return segment(uri, 2); }
    }

    /**
     * Entry rows have their id at index 1.
     */
    public static class UserProfileStateEntries {
        public static final Uri CONTENT_URI = build("user_profile_state_entry");
        public static Uri buildUserProfileStateEntryUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserProfileStateEntryId(Uri uri) { return segment(uri, 1); }
    }

    public static class UserQuiz {
        public static final Uri CONTENT_URI = build("user_quizzes");
        /**
         * Fixed paths with a label at index 1: category_states, unsynced and deleted, plus all
         * from buildUserQuizzesAllUri.
         */
        public static final Uri CONTENT_URI_JOIN_CATEGORY_STATE_URI = build(CONTENT_URI, "category_states");
        public static final Uri CONTENT_URI_UNSYNCED = build(CONTENT_URI, "unsynced");
        public static final Uri CONTENT_URI_DELETED = build(CONTENT_URI, "deleted");
        public static Uri buildUserQuizzesAllUri() { return build(CONTENT_URI, "all"); }
        public static Uri buildUserQuizUri(String id) { return build(CONTENT_URI, id); }
        /**
         * flashcards follows the quiz id, which keeps it at index 1 for getUserQuizId.
         */
        public static Uri buildFlashcardsDirUri(String id) { return build(CONTENT_URI, id, "flashcards"); }
        public static String getUserQuizId(Uri uri) { return segment(uri, 1); }
    }

    public static class UserQuizzesFlashcards {
        public static final Uri CONTENT_URI = build("user_quizzes_flashcards");
        /**
         * Delegates to UserQuiz, which gives user_quizzes/<id> rather than a path under this join
         * table.
         */
        public static Uri buildUserQuizUri(String userQuizId) { return UserQuiz.buildUserQuizUri(userQuizId); }
    }

    public static class UserStates {
        public static final Uri CONTENT_URI = build("user_states");
        /**
         * The reset label and the user state id share index 1.
         */
        public static final Uri CONTENT_URI_RESET = build(CONTENT_URI, "reset");
        public static Uri buildUserStateUri(String id) { return build(CONTENT_URI, id); }
        public static String getUserStateId(Uri uri) { return segment(uri, 1); }
    }
}
