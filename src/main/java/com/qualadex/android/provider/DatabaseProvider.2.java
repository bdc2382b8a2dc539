package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Picks the table and the where clauses for the matched uri.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();

        final DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);

        switch(uriEnum) {
            case PURCHASE_ORDERS:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_APP_DASHBOARDS:
            case PURCHASE_ORDERS_FEATURES:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case PURCHASE_ORDERS_LEARNING_MODULES:
            case FLASHCARDS:
            case CATEGORIES:
            case CATEGORY_TYPES:
            case ANSWERS:
            case MATHML_IMAGES:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case APP:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case FLASHCARDS_ATTACHMENTS:
            case HOTSPOTS:
            case THEMES:
            case TOPICS:
            case ANNOTATIONS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case APP_DASHBOARDS_DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case CARDS:
            case DECKS:
            case DASHBOARD_WIDGETS_DECKS:
            case CHECKLISTS:
            case CHECKLIST_ITEMS:
            case TAGS:
            case TAGS_ASSETS:
            case LIBRARY_TAGGINGS:
            case CATALOGS:
            case CATALOG_SECTIONS:
            case CATALOG_PAGES:
            case CATALOG_PAGES_CATALOG_SECTIONS:
            case CATALOG_RECOMMENDED_PAGES:
            case CATALOG_PAGE_MARQUEES:
            case CATALOG_PAGE_REVIEWS:
            case DIFFICULTY_LEVELS:
            case CONTENT_SOURCES:
            case QUESTION_OF_THE_DAYS:
            case TODO_LISTS:
            case TODO_LIST_ITEMS:
            case QUESTIONNAIRE_STATES:
                return builder.table(uriEnum.table);
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return builder.table("purchase_orders")
                        .where("id=?", purchaseOrderId);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardsId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("flashcards_attachments").where("flashcard_id=?", flashcardsId);
            }
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return builder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                final String userId = getCurrentUserId(uri);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case USER_ID: {
                final String userId = DatabaseContract.User.getUserId(uri);
                return builder.table("user")
                        .where("id=?", userId);
            }
            case NAVIGATION_ICONS_ID: {
                final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return builder.table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return builder.table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return builder.table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS_ID: {
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                return builder.table("attachments")
                        .where("id=?", attachmentId);
            }
            case USER_QUIZZES: {
                final String userId = getCurrentUserId(uri);
                return builder.table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }
            case USER_QUIZZES_FLASHCARDS:
                return builder.table("user_quizzes_flashcards");
            case THEMES_ID:
                return builder.table("themes")
                        .where("id=?", DatabaseContract.Themes.getThemeId(uri));
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            case USER_PROFILE_STATE: {
                final String userId = getCurrentUserId(uri);
                return builder.table("user_profile_states")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID:
                return builder.table("user_profile_states")
                        .where("_id=?", DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri));
            case POSSIBILITY_OF_PASSING: {
                final String userId = getCurrentUserId(uri);
                return builder.table("possibility_of_passing")
                        .where("user_id=?", userId);
            }
            case TODO_LIST_ITEM_STATES: {
                final String userId = getCurrentUserId(uri);
                return builder.table("todo_list_item_states")
                        .where("user_id=?", userId);
            }
            case CATEGORIES_ID:
                return builder.table("categories")
                        .where("id=?", DatabaseContract.Categories.getCategoryId(uri));
            case CATEGORY_TYPES_ID:
                return builder.table("category_types")
                        .where("id=?", DatabaseContract.CategoryTypes.getCategoryTypeId(uri));
            case ANSWERS_ID:
                return builder.table("answers")
                        .where("id=?", DatabaseContract.Answers.getAnswerId(uri));
            case MATHML_IMAGES_NAME:
                return builder.table("mathml_images")
                        .where("name=?", DatabaseContract.MathmlImages.getMathmlImageName(uri));
            case PRODUCT_VAR_TYPES_ID:
                return builder.table("product_var_types")
                        .where("id=?", DatabaseContract.ProductVarTypes.getProductVarTypeId(uri));
            case PRODUCT_VARS_ID:
                return builder.table("product_vars")
                        .where("id=?", DatabaseContract.ProductVars.getProductVarId(uri));
            case PURCHASE_ORDER_TYPES_ID:
                return builder.table("purchase_order_types")
                        .where("id=?", DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri));
            case PURCHASE_RECEIPTS:
                return builder.table("purchase_receipts");
            case PURCHASE_RECEIPT_ID:
                return builder.table("purchase_receipts")
                        .where("_id=?", DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri));
            case FLASHCARD_STATES:
                return builder.table("flashcard_states");
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return builder.table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(IFNULL(last_reset_at, 0) IS 0 OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", currentUserId);
            }
            case FLASHCARD_STATE_ID:
                return builder.table("flashcard_states")
                        .where("_id=?", DatabaseContract.FlashcardStates.getFlashcardStateId(uri));
            case FLASHCARD_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("flashcard_states")
                        .where("user_id=?", currentUserId);
            }
            case FLASHCARD_STATES_ANSWERS:
                return builder.table("flashcard_states_answers");
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID:
                return builder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri));
            case CATEGORY_STATE_CATEGORY_ID: {
                final String categoryStatesCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return builder.table("category_states")
                        .where("category_id=?", categoryStatesCategoryId);
            }
            case CATEGORY_STATES:
                return builder.table("category_states");
            case CATEGORY_STATE_ID:
                return builder.table("category_states")
                        .where("_id=?", DatabaseContract.CategoryStates.getCategoryStateId(uri));
            case CATEGORY_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("category_states")
                        .where("user_id=?", currentUserId);
            }
            case USER_STATES:
                return builder.table("user_states");
            case USER_STATE_ID:
                return builder.table("user_states")
                        .where("_id=?", DatabaseContract.UserStates.getUserStateId(uri));
            case USER_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("user_states")
                        .where("user_id=?", currentUserId);
            }
            case HOTSPOTS_ID:
                return builder.table("hotspots")
                        .where("id=?", DatabaseContract.Hotspots.getHotspotId(uri));
            case USER_QUIZZES_ALL:
                return builder.table("user_quizzes");
            case USER_QUIZZES_ID:
                return builder.table("user_quizzes")
                        .where("_id=?", DatabaseContract.UserQuiz.getUserQuizId(uri));
            case BOOKMARKS:
                return builder.table("bookmarks");
            case HIGHLIGHTS:
                return builder.table("highlights");
            case NOTES:
                return builder.table("notes");
            case FLASHCARDS_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardsId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return builder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardsId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", currentUserId);
            }
            case BOOKMARK_ID:
                return builder.table("bookmarks")
                        .where("_id=?", DatabaseContract.Bookmarks.getBookmarkId(uri));
            case BOOKMARKS_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("bookmarks")
                        .where("user_id=?", currentUserId);
            }
            case HIGHLIGHT_ID:
                return builder.table("highlights")
                        .where("_id=?", DatabaseContract.Highlights.getHighlightId(uri));
            case NOTE_ID:
                return builder.table("notes")
                        .where("_id=?", DatabaseContract.Notes.getNoteId(uri));
            case NOTES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("notes")
                        .where("user_id=?", currentUserId);
            }
            case TOPIC_STATES:
                return builder.table("topic_states");
            case TOPIC_STATE_ID:
                return builder.table("topic_states")
                        .where("_id=?", DatabaseContract.TopicStates.getTopicStateId(uri));
            case TOPIC_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("topic_states")
                        .where("user_id=?", currentUserId);
            }
            case ASSET_ASSOCIATION_STATES:
                return builder.table("asset_association_states");
            case ASSET_ASSOCIATION_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("asset_association_states")
                        .where("user_id=?", currentUserId);
            }
            case ASSET_ASSOCIATION_STATE_ID:
                return builder.table("asset_association_states")
                        .where("_id=?", DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri));
            case QUESTIONS_ANSWERED_COUNT_STATES:
                return builder.table("questions_answered_count_states");
            case ATTACHMENT_STATES:
                return builder.table("attachment_states");
            case ATTACHMENT_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("attachment_states")
                        .where("user_id=?", currentUserId);
            }
            case ATTACHMENT_STATES_ID:
                return builder.table("attachment_states")
                        .where("_id=?", DatabaseContract.AttachmentStates.getAttachmentStateId(uri));
            case RATING_STATES:
                return builder.table("rating_states");
            case RATING_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("rating_states")
                        .where("user_id=?", currentUserId);
            }
            case RATING_STATES_ID:
                return builder.table("rating_states")
                        .where("_id=?", DatabaseContract.RatingStates.getRatingStateId(uri));
            case CHECKLIST_STATES:
                return builder.table("checklist_states");
            case CHECKLIST_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("checklist_states")
                        .where("user_id=?", currentUserId);
            }
            case CHECKLIST_STATES_ID:
                return builder.table("checklist_states")
                        .where("_id=?", DatabaseContract.ChecklistStates.getChecklistStateId(uri));
            case ANNOTATIONS_ID:
                return builder.table("annotations")
                        .where("id=?", DatabaseContract.Annotations.getAnnotationId(uri));
            case TOPICS_ID:
                return builder.table("topics")
                        .where("id=?", DatabaseContract.Topics.getTopicId(uri));
            case APP_DASHBOARDS_ID:
                return builder.table("app_dashboards")
                        .where("id=?", DatabaseContract.AppDashboards.getAppDashboardId(uri));
            case DASHBOARD_WIDGETS_ID:
                return builder.table("dashboard_widgets")
                        .where("id=?", DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri));
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return builder.table("questionnaire_state")
                        .where("hlt_user_id=?",hltUserId)
                        .where("questionnaire_id=?", questionnaireId)
                        .where("question_id=?", questionId);
            }
            case GROUPINGS_ID:
                return builder.table("groupings")
                        .where("id=?", DatabaseContract.Groupings.getGroupingId(uri));
            case CLASSIFICATIONS_ID:
                return builder.table("classifications")
                        .where("id=?", DatabaseContract.Classifications.getClassificationId(uri));
            case USER_PROFILE_CONFIGURATIONS_ID:
                return builder.table("user_profile_configuration")
                        .where("id=?", DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri));
            case LEARNING_MODULE_ID:
                return builder.table("learning_modules")
                        .where("id=?", DatabaseContract.LearningModules.getLearningModuleId(uri));
            case MODULE_SECTION_ID:
                return builder.table("module_sections")
                        .where("id=?", DatabaseContract.ModuleSections.getModuleSectionId(uri));
            case CARDS_ID:
                return builder.table("cards")
                        .where("id=?", DatabaseContract.Cards.getCardId(uri));
            case DECKS_ID:
                return builder.table("decks")
                        .where("id=?", DatabaseContract.Decks.getDeckId(uri));
            case DASHBOARD_WIDGETS_DECKS_ID:
                return builder.table("dashboard_widgets_decks")
                        .where("id=?", DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri));
            case CHECKLISTS_ID:
                return builder.table("checklists")
                        .where("id=?", DatabaseContract.Checklists.getChecklistId(uri));
            case CHECKLIST_ITEMS_ID:
                return builder.table("checklist_items")
                        .where("id=?", DatabaseContract.ChecklistItems.getChecklistItemId(uri));
            case TAGS_ID:
                return builder.table("tags")
                        .where("id=?", DatabaseContract.Tags.getTagId(uri));
            case LIBRARY_TAGGINGS_ID:
                return builder.table("library_taggings")
                        .where("id=?", DatabaseContract.LibraryTaggings.getLibraryTaggingId(uri));
            case CATALOG_ID:
                return builder.table("catalogs")
                        .where("id=?", DatabaseContract.Catalogs.getCatalogId(uri));
            case CATALOG_SECTION_ID:
                return builder.table("catalog_sections")
                        .where("id=?", DatabaseContract.CatalogSections.getCatalogSectionId(uri));
            case CATALOG_PAGE_ID:
                return builder.table("catalog_pages")
                        .where("id=?", DatabaseContract.CatalogPages.getCatalogPageId(uri));
            case CATALOG_RECOMMENDED_PAGE_ID:
                return builder.table("catalog_recommended_pages")
                        .where("id=?", DatabaseContract.CatalogRecommendedPages.getCatalogRecommendedPageId(uri));
            case CATALOG_PAGE_MARQUEE_ID:
                return builder.table("catalog_page_marquees")
                        .where("id=?", DatabaseContract.CatalogPageMarquees.getCatalogPageMarqueeId(uri));
            case CATALOG_PAGE_REVIEW_ID:
                return builder.table("catalog_page_reviews")
                        .where("id=?", DatabaseContract.CatalogPageReviews.getCatalogPageReviewId(uri));
            case DIFFICULTY_LEVEL_ID:
                return builder.table("difficulty_levels")
                        .where("id=?", DatabaseContract.DifficultyLevels.getDifficultyLevelId(uri));
            case CONTENT_SOURCE_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String contentSourceId = DatabaseContract.ContentSource.getContentSourceId(uri);
                return builder.table("content_sources")
                        .where("id=?", contentSourceId)
                        .where("(content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", currentUserId);
            }
            case QUESTION_OF_THE_DAYS_ID:
                return builder.table("question_of_the_days")
                        .where("id=?", DatabaseContract.QuestionOfTheDays.getQuestionOfTheDayId(uri));
            case TODO_LISTS_ID:
                return builder.table("todo_lists")
                        .where("id=?", DatabaseContract.TodoLists.getTodoListId(uri));
            case TODO_LIST_ITEMS_ID:
                return builder.table("todo_list_items")
                        .where("id=?", DatabaseContract.TodoListItems.getTodoListItemId(uri));
            case TODO_LIST_ITEM_STATES_RESET: {
                final String currentUserId = getCurrentUserId(uri);
                return builder.table("todo_list_item_states")
                        .where("user_id=?", currentUserId);
            }
            case TODO_LIST_ITEM_STATES_ID:
                return builder.table("todo_list_item_states")
                        .where("_id=?", DatabaseContract.TodoListItemStates.getTodoListItemStateId(uri));
            default:
                throw new UnsupportedOperationException("Unknown uri for " + uri);
        }
    }

}
