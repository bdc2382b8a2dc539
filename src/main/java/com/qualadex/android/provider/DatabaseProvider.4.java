package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

public class DatabaseProvider extends ContentProvider {
    private DatabaseHelper mOpenHelper;

    private DatabaseProviderUriMatcher mUriMatcher;

    // region Localized Constants

    private interface SelectExtendedModelQuery {

        String PREVIEWER_USER_QUERY = "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1";

        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID =
            "(" + Qualified.CATEGORIES_PUBLISHED + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_CATALOG_PAGE_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.CATALOG_PAGES_VISIBILITY + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_TODO_LISTS_ENABLED_OR_PREVIEWER_USER_ID =
            "(" + Qualified.TODO_LISTS_ENABLED + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_TODO_LIST_ITEMS_ENABLED_OR_PREVIEWER_USER_ID =
            "(" + Qualified.TODO_LIST_ITEMS_ENABLED + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_CHECKLIST_CLASSIFICATION_ID_NULL_OR_EQUALS_USER_CLASSIFICATION_ID_USER_ID_X =
            "(IFNULL(" + Qualified.CHECKLISTS_CLASSIFICATION_ID + ", '') IS '' OR " +
               Qualified.CHECKLISTS_CLASSIFICATION_ID + " IS (" +
               "SELECT " + Qualified.CLASSIFICATIONS_ID + " " +
                   "FROM user " +
                   "LEFT OUTER JOIN classifications " +
                   "ON " + Qualified.USER_CLASSIFICATION + "=" + Qualified.CLASSIFICATIONS_NAME + " " +
                   "WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X =
            "(IFNULL(" + Qualified.APP_DASHBOARDS_USER_CLASSIFICATION + ", '') IS (" +
                "SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') " +
                    "FROM user " +
                    "WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X =
            "(IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '') IS (" +
                "SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') " +
                    "FROM user " +
                    "WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X =
            "(IFNULL(" + Qualified.CLASSIFICATIONS_NAME + ", '') IS (" +
                "SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') " +
                    "FROM user " +
                    "WHERE " + Qualified.USER_ID + "=?))";

        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN + " IS 0 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_FLASHCARD_STATE_NOT_RESET =
            "(IFNULL(last_reset_at, 0) IS 0 OR last_reset_at < mobile_created_at)";

        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.PRODUCT_ASSOCIATIONS_VISIBILITY + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_CONTENT_SOURCES_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.CONTENT_SOURCES_VISIBILITY + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

    }

    private interface Qualified {

        String USER_ID = "user.id";

        String USER_CLASSIFICATION = "user.classification";

        String USER_QUIZZES_ID = "user_quizzes._id";

        String USER_QUIZZES_DELETED = "user_quizzes.deleted";

        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";

        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";

        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";

        String FLASHCARDS_ID = "flashcards.id";

        String FLASHCARDS_STATES_ID = "flashcard_states._id";

        String FLASHCARDS_STATES_CORRECT = "flashcard_states.correct";

        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";

        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";

        String FLASHCARD_STATES_USER_ID = "flashcard_states.user_id";

        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";

        String CATEGORIES_ID = "categories.id";

        String CATEGORIES_NUMBER = "categories.number";

        String CATEGORIES_NAME = "categories.name";

        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";

        String CATEGORIES_PUBLISHED = "categories.published";

        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";

        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";

        String CATEGORY_STATES_NUMBER = "category_states.number";

        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";

        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";

        String CATEGORY_TYPES_ID = "category_types.id";

        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";

        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";

        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";

        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";

        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";

        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";

        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";

        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";

        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments.attachment_id";

        String PURCHASE_ORDERS_APP_DASHBOARDS_PURCHASE_ORDER_ID = "purchase_orders_app_dashboards.purchase_order_id";

        String PURCHASE_ORDERS_APP_DASHBOARDS_APP_DASHBOARD_ID = "purchase_orders_app_dashboards.app_dashboard_id";

        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";

        String PURCHASE_ORDERS_FEATURES_FEATURE = "purchase_orders_features.feature";

        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";

        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";

        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";

        String PURCHASE_ORDERS_LEARNING_MODULES_LEARNING_MODULE_ID = "purchase_orders_learning_modules.learning_module_id";

        String PURCHASE_RECEIPT_PURCHASE_ORDER_ID = "purchase_receipts.purchase_order_id";

        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";

        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";

        String PURCHASE_RECEIPT_USER_ID = "purchase_receipts.user_id";

        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";

        String BOOKMARKS_ID = "bookmarks._id";

        String CATALOG_PAGES_PURCHASE_ENABLED = "catalog_pages.purchase_enabled";

        String CATALOG_PAGES_VISIBILITY = "catalog_pages.visibility";

        String CATALOG_PAGES_ID = "catalog_pages.id";

        String CATALOG_SECTIONS_ID = "catalog_sections.id";

        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";

        String CATALOG_RECOMMENDED_PAGES_CATALOG_ID = "catalog_recommended_pages.catalog_id";

        String CATALOGS_ID = "catalogs.id";

        String TODO_LISTS_ID = "todo_lists.id";

        String TODO_LISTS_ENABLED = "todo_lists.enabled";

        String TODO_LIST_ITEMS_ID = "todo_list_items.id";

        String TODO_LIST_ITEMS_ENABLED = "todo_list_items.enabled";

        String TODO_LIST_ITEMS_TODO_LIST_ID = "todo_list_items.todo_list_id";

        String TODO_LIST_ITEMS_TODO_ITEM_TYPE = "todo_list_items.todo_item_type";

        String TODO_LIST_ITEMS_PROBABILITY = "todo_list_items.probability";

        String TODO_LIST_ITEMS_MAX_COMPLETIONS = "todo_list_items.max_completions";

        String TODO_LIST_ITEMS_MAX_OCCURRENCES = "todo_list_items.max_occurrences";

        String TODO_LIST_ITEMS_INITIAL_EXPERIENCE = "todo_list_items.initial_experience";

        String TODO_LIST_ITEM_STATES_ID = "todo_list_item_states._id";

        String TODO_LIST_ITEM_STATES_TODO_LIST_ITEM_ID = "todo_list_item_states.todo_list_item_id";

        String TODO_LIST_ITEM_STATES_USER_ID = "todo_list_item_states.user_id";

        String TODO_LIST_ITEM_STATES_COMPLETED_AT = "todo_list_item_states.completed_at";

        String TODO_LIST_ITEM_STATES_EXPIRES_AT = "todo_list_item_states.expires_at";

        String CHECKLISTS_CLASSIFICATION_ID = "checklists.classification_id";

        String CHECKLISTS_CONTEXT = "checklists.context";

        String ATTACHMENTS_ID = "attachments.id";

        String LEARNING_MODULES_ID = "learning_modules.id";

        String NAVIGATION_ITEMS_ID = "navigation_items.id";

        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";

        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";

        String APP_DASHBOARD_ID = "app_dashboards.id";

        String PURCHASE_ORDERS_SHOW_ON_MOBILE = "purchase_orders.show_on_mobile";

        String PURCHASE_ORDERS_USER_CLASSIFICATION = "purchase_orders.user_classification";

        String PURCHASE_ORDERS_ID = "purchase_orders.id";

        String PURCHASE_ORDER_TYPES_NAME = "purchase_order_types.name";

        String PRODUCT_VARS_ID = "product_vars.id";

        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";

        String CLASSIFICATIONS_ID = "classifications.id";

        String CLASSIFICATIONS_NAME = "classifications.name";

        String TOPIC_STATES_USER_ID = "topic_states.user_id";

        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";

        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";

        String TOPIC_STATES_STATUS = "topic_states.status";

        String TOPIC_STATES_DELETED = "topic_states.deleted";

        String TOPICS_ID = "topics.id";

        String TOPICS_PARENT_ID = "topics.parent_id";

        String TOPICS_PATH = "topics.path";

        String TOPICS_TOPIC_TYPE = "topics.topic_type";

        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";

        String ASSET_ASSOCIATIONS_DISPLAY_TYPE = "asset_associations.display_type";

        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ASSET_A_TYPE = "asset_associations.asset_a_type";
        String ASSET_ASSOCIATIONS_ASSET_B_TYPE = "asset_associations.asset_b_type";
        String ASSET_ASSOCIATIONS_ASSET_A_CONTEXT = "asset_associations.asset_a_context";

        String TAGS_ID = "tags.id";

        String TAGS_ASSETS_ASSET_ID = "tags_assets.asset_id";

        String TAGS_ASSETS_ASSET_TYPE = "tags_assets.asset_type";

        String TAGS_ASSETS_TAG_ID = "tags_assets.tag_id";

        String CATEGORY_STATES_USER_ID = "category_states.user_id";

        String CONTENT_SOURCES_VISIBILITY = "content_sources.visibility";

        String GROUPINGS_ID = "groupings.id";

        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";

        String NAVIGATION_ITEMS_NAVIGATION_DESTINATION = "navigation_items.navigation_destination";

    }

    // endregion

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SelectionBuilder builder;
        boolean distinct;
        Context context;
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        final Cursor cursor;

        switch (uriEnum) {
            case RECURSIVE_CATEGORIES_FLASHCARDS_COUNTS_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                final String currentUserId = getCurrentUserId(uri);
                final String rawQuery =
                    // recursively get every category id within the requested category with ids descending from that category
                    "WITH RECURSIVE " +
                        "categoriesCTE(id) AS ( " +
                            "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories " +
                                "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS ? " +
                                "UNION ALL " +
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                    "FROM categories, " +
                                        "categoriesCTE " +
                                    "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=" + "categoriesCTE.id" + " " +
                        ") " +
                    "SELECT " +
                        // categories
                        Qualified.CATEGORIES_ID + ", " +
                        Qualified.CATEGORIES_PARENT_CATEGORY_ID + ", " +
                        Qualified.CATEGORIES_NAME + ", " +
                        Qualified.CATEGORIES_NUMBER + ", " +
                        Qualified.CATEGORIES_CATEGORY_TYPE_ID + ", " +

                        // category_states
                        Qualified.CATEGORY_STATES_CATEGORY_STATUS_ID + " " +
                            "AS category_state_status_id" + ", " +

                        Qualified.CATEGORY_STATES_NUMBER + " " +
                            "AS category_state_number" + ", " +

                        Qualified.CATEGORY_STATES_LONGEST_STREAK + " " +
                            "AS category_state_longest_streak" + " " +

                    "FROM categoriesCTE " +
                            "LEFT OUTER JOIN categories " +
                            "ON categoriesCTE.id=" + Qualified.CATEGORIES_ID + " " +

                            "LEFT OUTER JOIN category_states " +
                            "ON " + Qualified.CATEGORIES_ID + "=" + Qualified.CATEGORY_STATES_CATEGORY_ID + " AND " +
                                Qualified.CATEGORY_STATES_USER_ID + "=? " +

                    "WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;

                final String[] subQueries = {categoryId, currentUserId, currentUserId};
                final String completeSelection = TextUtils.isEmpty(selection)
                    ? ""
                    : " AND " + selection;
                final String sortQuery = " ORDER BY " + Qualified.CATEGORIES_NUMBER + " " + "ASC";

                cursor = db.rawQuery(rawQuery + completeSelection + sortQuery, ArrayUtils.addAll(subQueries, selectionArgs));

                break;
            }
            case RECURSIVE_CATEGORY_RECURSIVE_FLASHCARDS_IDS: {
                final String categoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                final String currentUserId = getCurrentUserId(uri);
                final String rawQuery =
                    // recursively get every category id within the requested category with ids descending from that category
                    "WITH RECURSIVE " +
                        "categoriesCTE(id) AS ( " +
                            "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories " +
                                 "WHERE " + Qualified.CATEGORIES_ID + " IS ? " +
                                 "UNION ALL " +
                                 "SELECT " + Qualified.CATEGORIES_ID + " " +
                                 "FROM categories, " +
                                         "categoriesCTE " +
                                         "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=" + "categoriesCTE.id" + " " +
                            ") " +
                                 "SELECT " + Qualified.FLASHCARDS_ID + " " +
                                 "AS id, " + Qualified.CATEGORIES_ID + " " +
                                 "AS category_id " +
                                 "FROM " + "categoriesCTE " +
                                 "LEFT OUTER JOIN categories " +
                                 "ON categoriesCTE.id=" + Qualified.CATEGORIES_ID + " " +
                                 "LEFT OUTER JOIN product_associations " +
                                 "ON " + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID + " " +
                                 "LEFT OUTER JOIN flashcards " +
                                 "ON " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_ID + "=" + Qualified.FLASHCARDS_ID + " " +
                                 "AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "='V3Flashcard' " +
                                 "WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID + " " +
                                 "AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID + " " +
                                 "AND " + Qualified.FLASHCARDS_ID + " IS NOT NULL"; // flashcard ends up being null if the category has no associated flashcard ids

                final String[] subQueries = {categoryId, currentUserId, currentUserId};

                cursor = db.rawQuery(rawQuery, subQueries);

                break;
            }
            case RECURSIVE_ROOT_CATEGORY_ID_RECURSIVE_FLASHCARDS_CATEGORY_IDS: {
                final String categoryId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                final String categoryTypeId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsTypeUri(uri);
                final String currentUserId = getCurrentUserId(uri);
                final String rawQuery =
                    // recursively get every category id descending from the root categories of the requested type
                    "WITH RECURSIVE " +
                        "categoriesCTE(id) AS ( " +
                            "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories " +
                                "WHERE " + Qualified.CATEGORIES_CATEGORY_TYPE_ID + " IS ? " +
                                "AND " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS 0 " +
                                "UNION ALL " +
                                "SELECT " + Qualified.CATEGORIES_ID + " " +
                                "FROM categories, " +
                                        "categoriesCTE " +
                                "WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=" + "categoriesCTE.id" + " " +
                        ") " +
                        "SELECT " + Qualified.CATEGORIES_ID + " " +
                            "AS category_id " +
                            
                        "FROM " + "categoriesCTE " +
                            "LEFT OUTER JOIN categories " +
                                "ON categoriesCTE.id=" + Qualified.CATEGORIES_ID + " " +
                             
                            "LEFT OUTER JOIN product_associations " +
                                "ON " + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID + " " +
                                
                        "WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID + " " +
                            "AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID + " " +
                            "AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "=?";

                final String[] subQueries = {categoryId, currentUserId, currentUserId, String.valueOf(categoryTypeId)};

                cursor = db.rawQuery(rawQuery, subQueries);

                break;
            }
            case LEAF_CATEGORIES_IDS: {
                final String categoryTypeId = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);
                final String currentUserId = getCurrentUserId(uri);
                final String rawQuery =
                    "SELECT * FROM categories " +
                        "WHERE id " +
                            "NOT IN (" +
                            "SELECT parent_category_id " +
                                "FROM categories " +
                                "WHERE parent_category_id IS NOT NULL)" + " " +
                        "AND id " +
                            "NOT IN (" +
                                "SELECT id " +
                                "FROM categories " +
                                "WHERE parent_category_id IS NULL)" + " " +
                        "AND category_type_id = ?" + " " +
                        "AND " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;

                final String[] subQueries = {categoryTypeId, currentUserId};

                cursor = db.rawQuery(rawQuery, subQueries);

                break;
            }
            case TOPIC_PROGRESS: {
                final String currentUserId = getCurrentUserId(uri);
                final String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);

                final String sql =
                    "WITH RECURSIVE " +
                        "topicsCTE(id, parent_id, path, topic_type) AS ( " +
                            "SELECT " +
                                Qualified.TOPICS_ID + ", " +
                                Qualified.TOPICS_PARENT_ID + ", " +
                                Qualified.TOPICS_PATH + ", " +
                                Qualified.TOPICS_TOPIC_TYPE + " " +
                                "FROM topics " +
                                "WHERE " + Qualified.TOPICS_ID + " " + "IS ? " +
                                "UNION ALL " +
                                "SELECT " +
                                    Qualified.TOPICS_ID + ", " +
                                    Qualified.TOPICS_PARENT_ID + ", " +
                                    Qualified.TOPICS_PATH + ", " +
                                    Qualified.TOPICS_TOPIC_TYPE + " " +
                                    "FROM topics, " +
                                            "topicsCTE " +
                                        "WHERE " + Qualified.TOPICS_PARENT_ID + "=" + "topicsCTE.id" + " " +
                        ") " +

                        "SELECT " +
                            Qualified.TOPICS_ID + ", " +
                            Qualified.TOPICS_PATH + ", " +
                            Qualified.TOPICS_TOPIC_TYPE + ", " +
                            Qualified.TOPIC_STATES_MOBILE_CREATED_AT + " " +

                        "FROM topicsCTE AS topics " +

                        "LEFT OUTER JOIN topic_states " +
                        "ON " + Qualified.TOPICS_ID + "=" + Qualified.TOPIC_STATES_TOPIC_ID + " " +
                        "AND " + Qualified.TOPIC_STATES_USER_ID + "=? " +
                        "AND " + Qualified.TOPIC_STATES_STATUS + "=" + "'viewed'" + " " +
                        "AND " + Qualified.TOPIC_STATES_DELETED + "=" + "0" + " " +
                        "ORDER BY " + Qualified.TOPIC_STATES_MOBILE_CREATED_AT + " " + "DESC" + " " +
                        "LIMIT " + "1";
                cursor = db.rawQuery(sql, new String[]{rootTopicId, currentUserId});

                break;
            }
            default: {
                builder = buildExpandedSelection(uri, uriEnum.code);
                distinct = DatabaseContractHelper.isQueryDistinct(uri);

                switch (uriEnum) {
                    case USER_QUIZZES_WITH_FLASHCARDS_COUNT: {
                        if (projection == null) {
                            projection = CategoryState.PROJECTION;
                        }

                        break;
                    }
                    case FLASHCARDS_CORRECT:
                    case FLASHCARDS_CORRECT_BY_GROUPING_ID: {
                        if (projection == null) {
                            projection = FlashcardState.PROJECTION;
                        }

                        break;
                    }
                    case PURCHASE_ORDERS_CATALOG_PAGES:
                    case PURCHASE_ORDERS_CATALOG_PAGES_BY_ID:
                    case PURCHASE_ORDERS_PURCHASE_LEARNING_MODULES: {
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION;
                        }

                        break;
                    }
                    case PURCHASE_ORDERS_JOIN_PURCHASE_RECEIPT_AND_LEARNING_MODULE:
                    case PURCHASE_ORDERS_JOIN_PURCHASE_RECEIPT_BY_CATALOG_PAGES:
                    case PURCHASE_ORDERS_JOIN_PURCHASE_RECEIPT_BY_CATALOG_PAGES_AND_ORDER_ID:
                    case PURCHASE_ORDERS_JOIN_PURCHASE_RECEIPT_FEATURE_LEARNING_MODULES_AND_ORDER_IDS: {
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        }

                        break;
                    }
                }

                final SQLiteDatabase.CursorFactory cursorFactory = null;
                cursor = builder
                    .where(selection, selectionArgs)
                    .query(db, distinct, projection, sortOrder, cursorFactory);

                context = getContext();

                if (context != null) {
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }

                break;
            }
        }

        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        final int count = builder
            .where(selection, selectionArgs)
            .update(db, values);

        notifyChange(uri);

        return count;
    }

}
