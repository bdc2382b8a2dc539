/*
 * Serves the app's SQLite data through the Android ContentProvider API by turning content URIs
 * into SQL. DatabaseProviderUriMatcher resolves each URI to a DatabaseUriEnum constant. query then
 * either runs one of four hand-written statements or gets a SelectionBuilder from
 * buildExpandedSelection, which adds joins, per-user filters and visible-or-previewer rules.
 * update and delete use buildSimpleSelection, which names a single table. insert upserts into the
 * constant's table, then branches on its ordinal to stamp user ids and pick the URI it returns.
 * onCreate must set mOpenHelper and mUriMatcher first, and writes notify observers unless the URI
 * marks a sync-adapter call.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import com.qualadex.android.TodoListHelper;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import java.util.ArrayList;
import android.database.Cursor;
import android.text.TextUtils;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;
import org.apache.commons.lang3.ArrayUtils;

/**
 * onCreate builds the helper and the matcher. After that, every read or write asks mOpenHelper for
 * a database on each call instead of keeping one, which lets deleteDatabase swap the helper out
 * between calls without leaving stale handles in this class.
 */
public class DatabaseProvider extends ContentProvider {

    /**
     * Replaced, not just reopened, when the base content URI is deleted. Code that takes a
     * SQLiteDatabase from it should not keep that object past such a delete, because the old
     * helper has been closed by then.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * As this class uses it, it holds no per-request state. matchUri turns a Uri into a
     * DatabaseUriEnum, and matchCode turns a constant's integer code back into the constant.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Builds the {@link SelectionBuilder} for the given uri. It resolves the table or joins that are passed to
     * {@link SelectionBuilder#table} and adds any filtering required.
     *
     * @param uri The uri to build the selection for.
     * @param match An integer representing the {@link Uri} that matches (see {@link DatabaseProviderUriMatcher}).
     * @return A ready {@link SelectionBuilder}.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        // A new builder per call, because table, where and groupBy all accumulate into it and each
        // request needs its own clauses and bound arguments.
        SelectionBuilder selectionBuilder = new SelectionBuilder();

        // query passes uriEnum.code here, so this lookup normally yields the same constant query
        // already matched. A null result means the code has no constant, and the request is
        // rejected before any SQL is built.
        final DatabaseUriEnum databaseUriEnum = mUriMatcher.matchCode(match);
        if (databaseUriEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        switch (databaseUriEnum) {
            case CATEGORY_STATES: {
                String userId = getCurrentUserId(uri);
                // The current user's category_states rows, joined with their category and any user
                // quizzes on the same category. Both categories and category_states have a number
                // column (see Qualified), so mapToTable tells SelectionBuilder that a bare number
                // means category_states. The second clause keeps a row when its category is
                // published, when the user is a previewer, or when a joined quiz has deleted 0.
                // For example, an unpublished category with an undeleted quiz still appears for an
                // ordinary user.
                return selectionBuilder
                        .table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                        .mapToTable("number", "category_states")
                        .where("category_states.user_id=?", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?", userId, "0");
            }
            case FLASHCARD_STATES: {
                String userId = getCurrentUserId(uri);
                // Only the current user's rows. getCurrentUserId lets a URI carry an override user
                // id, so this path can also read another user's states when the URI names one.
                return selectionBuilder
                        .table("flashcard_states")
                        .where("user_id=?", userId);
            }
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                // The state for one flashcard in one category, ignoring states wiped by a reset. A
                // row is kept when last_reset_at is NULL or 0, or when it is earlier than
                // mobile_created_at. With last_reset_at 500, a state created at 600 is kept and
                // one created at 400 is hidden. buildSimpleSelection repeats these clauses word
                // for word, so an update lands on the same row a read returns.
                return selectionBuilder
                        .table("flashcard_states")
                        .where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
                        .where("(IFNULL(last_reset_at, 0) IS 0 OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId);
            }
            case PURCHASE_ORDERS: {
                String userId = getCurrentUserId(uri);
                // Purchase orders whose user_classification matches the current user's
                // classification, with type and receipt columns joined on. IFNULL turns NULL on
                // either side into an empty string and IS compares the results. So an order with
                // no classification matches a user with none, and an order for A never matches a
                // user in B. The receipts join has no user condition, so receipts of every user
                // are joined.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
            }
            case PURCHASE_ORDER_ID: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                // One order by id, without the classification filter used for the list. The two
                // mapTo calls register purchase_order_type_name and purchase_order_type_id as
                // columns backed by purchase_order_types.name and purchase_order_types.id. That
                // lets callers read the type's name and id apart from the order's own columns,
                // which share those names in this join.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                // Orders linked to one navigation item. The link table
                // purchase_orders_navigation_items drives the join, so an item with no links
                // yields no rows, and a link whose order is missing yields a row with NULL order
                // columns.
                return selectionBuilder
                        .table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDERS_OWNED: {
                String userId = getCurrentUserId(uri);
                // Taken once as epoch milliseconds and bound as a string to both time comparisons,
                // so starts_at and expires_at are tested against the same instant.
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Receipts the current user holds right now, each with its order and order type. A
                // receipt counts when starts_at is at or before now and expires_at is either 0 (no
                // expiry) or later than now. At now 1000, a receipt with starts_at 900 and
                // expires_at 0 or 1500 passes; expires_at 950 or starts_at 1200 fails.
                // purchase_order_id is on both receipts and orders, hence mapToTable.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Like the owned query, with two more conditions. trial_mode must be 0, which
                // leaves out trial receipts, and the order's classification must match the user's,
                // by the same IFNULL comparison the order list uses. Unlike the owned query, it
                // registers no type name or id mapping.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.trial_mode=?", "0")
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                String userId = getCurrentUserId(uri);
                // Every receipt of the current user, with no start or expiry test. Expired
                // purchases and purchases that have not started yet are therefore included.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                String nowDate = String.valueOf(System.currentTimeMillis());
                String userId = getCurrentUserId(uri);
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                // Orders linked to a navigation item that the current user owns now. Receipts are
                // LEFT-joined, but the where clauses on purchase_receipts columns drop any order
                // without a matching active receipt: for such an order starts_at is NULL, and a
                // comparison with NULL is never true.
                return selectionBuilder
                        .table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Plain tables without extra filtering
            case FLASHCARDS:
            case CATEGORY_TYPES:
            case ANSWERS:
            case MATHML_IMAGES:
            case SYNC_HISTORY:
            case SYNC_USER_HISTORY:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case PURCHASE_ORDERS_CATEGORIES:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_ATTACHMENTS:
            case PURCHASE_ORDERS_LEARNING_MODULES:
            case PURCHASE_ORDERS_APP_DASHBOARDS:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case THEMES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case DECKS:
            case DASHBOARD_WIDGETS_DECKS:
            case CHECKLISTS:
            case TAGS:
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
            case CATEGORY_TYPES_NAVIGATION_DESTINATION: {
                // The listed constants take their table name straight from DatabaseUriEnum.table
                // with no clause added. Any constant added to this list must therefore carry a
                // non-null table, and the caller's selection is the only narrowing the result
                // gets.
                return selectionBuilder.table(databaseUriEnum.table);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Attachments linked to one flashcard through the flashcards_attachments link
                // table. attachment_id is on both the link table and attachments, hence
                // mapToTable.
                return selectionBuilder
                        .table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                        .mapToTable("attachment_id", "attachments")
                        .where("flashcards_attachments.flashcard_id=?", flashcardId);
            }
            case CATEGORIES: {
                String userId = getCurrentUserId(uri);
                // Published categories, or every category when the current user's row has
                // previewer 1. Using IS instead of = means a missing user row, which makes the
                // subquery NULL, counts as not a previewer, because NULL IS 1 is false.
                return selectionBuilder
                        .table("categories")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case SYNC_HISTORY_ASSET_URI: {
                String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                // Sync history has no user column filter, so only the asset URI from the path
                // narrows it. The per-user history branch below adds the current user id.
                return selectionBuilder.table("sync_history").where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                String userId = getCurrentUserId(uri);
                String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                // Same asset URI match, limited to the current user's history rows.
                return selectionBuilder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                String key = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
                // Variables belonging to the product variable type with the given key. The LEFT
                // JOIN followed by product_vars.id IS NOT NULL behaves as an inner join: a type
                // with no variables gives no row instead of one row of NULL variable columns.
                return selectionBuilder
                        .table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .where("product_vars.id IS NOT NULL")
                        .where("product_var_types.key=?", key);
            }
            case APP: {
                // The app row with its theme and purchase order type columns. Nothing filters it;
                // a missing theme or type leaves those columns NULL.
                return selectionBuilder
                        .table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            }
            case PURCHASE_ORDER_ID_FEATURES: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                // Feature rows of one purchase order, with no user or ownership test.
                return selectionBuilder.table("purchase_orders_features")
                        .where("purchase_orders_features.purchase_order_id=?", purchaseOrderId);
            }
            case USER_ID: {
                // Unlike most branches, the user id comes from the path itself and
                // getCurrentUserId is not consulted. So this reads whichever user row the URI
                // names, including one that is not the active user.
                String userIdUri = DatabaseContract.User.getUserId(uri);
                return selectionBuilder.table("user")
                        .where("id=?", userIdUri);
            }
            case PURCHASE_RECEIPTS: {
                String userId = getCurrentUserId(uri);
                // The per-user state branches from here through CHECKLIST_STATES filter only by
                // user_id. That id comes from getCurrentUserId: an override in the URI if present,
                // otherwise the active user.
                return selectionBuilder.table("purchase_receipts")
                        .where("user_id=?", userId);
            }
            case USER_STATES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_states")
                        .where("user_id=?", userId);
            }
            case BOOKMARKS: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case HIGHLIGHTS: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("highlights")
                        .where("user_id=?", userId);
            }
            case NOTES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("notes")
                        .where("user_id=?", userId);
            }
            case TOPIC_STATES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                String userId = getCurrentUserId(uri);
                // Answered-count rows for the current user across all dates. The insert side keeps
                // one count per date and user.
                return selectionBuilder.table("questions_answered_count_states")
                        .where("user_id=?", userId);
            }
            case ATTACHMENT_STATES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("attachment_states")
                        .where("user_id=?", userId);
            }
            case RATING_STATES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("rating_states")
                        .where("user_id=?", userId);
            }
            case CHECKLIST_STATES: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder.table("checklist_states")
                        .where("user_id=?", userId);
            }
            case FLASHCARD_STATES_ANSWERS: {
                // No user filter: answers are reached through their flashcard state, and callers
                // narrow them with their own selection.
                return selectionBuilder.table("flashcard_states_answers");
            }
            case NAVIGATION_ICONS_ID: {
                String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                // Id branches like this one read the key from the path through the matching
                // DatabaseContract helper and bind it as a string argument, so the value never
                // enters the SQL text.
                return selectionBuilder
                        .table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return selectionBuilder
                        .table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return selectionBuilder
                        .table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS_ID: {
                String userId = getCurrentUserId(uri);
                String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                // The user condition sits in the join's ON clause, not in where. So the attachment
                // row is returned even when the user has no attachment_states row, and the state
                // columns are then NULL. The user id passed with the table string fills that ON
                // clause's question mark.
                return selectionBuilder
                        .table("attachments LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                        .where("id=?", attachmentId);
            }
            case USER_QUIZZES: {
                String userId = getCurrentUserId(uri);
                // Only the current user's quizzes; the column is written with its table prefix,
                // user_quizzes.user_id.
                return selectionBuilder
                        .table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }
            case USER_QUIZZES_FLASHCARDS: {
                // Link rows between user quizzes and flashcards, returned unfiltered. The user's
                // quizzes are chosen through the user_quizzes branches, not here.
                return selectionBuilder.table("user_quizzes_flashcards");
            }
            case THEMES_ID: {
                String themeId = DatabaseContract.Themes.getThemeId(uri);
                return selectionBuilder
                        .table("themes")
                        .where("id=?", themeId);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                // Questionnaire state is keyed by hlt_user_id taken from the path, not by the
                // active user, so this branch never calls getCurrentUserId.
                return selectionBuilder
                        .table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            case USER_PROFILE_STATE: {
                String userId = getCurrentUserId(uri);
                // The user's profile states, each joined to the configuration whose
                // user_profile_column_name equals the state's key, then to that configuration's
                // classification. A state whose key has no configuration keeps NULL configuration
                // and classification columns.
                return selectionBuilder
                        .table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                // A single profile state by its local _id, with the same joins as the per-user
                // list but no user test.
                return selectionBuilder
                        .table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("_id=?", userProfileStateEntryId);
            }
            case CARDS: {
                // One row per card, with columns from whichever asset table its asset_type names.
                // Each join has its own asset_type test in ON. For a card with asset_type 'Deck',
                // only the decks columns are filled; the attachment, topic, grouping and learning
                // module columns stay NULL. The single bound user id fills the question mark in
                // the attachment_states join.
                return selectionBuilder
                        .table("cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck' LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND asset_type='Grouping' LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND asset_type='LearningModule'",
                                getCurrentUserId(uri));
            }
            case POSSIBILITY_OF_PASSING: {
                String userId = getCurrentUserId(uri);
                // The current user's pass-possibility rows. The insert side stamps user_id on each
                // such row.
                return selectionBuilder.table("possibility_of_passing")
                        .where("user_id=?", userId);
            }
            case CHECKLIST_ITEMS: {
                // Checklist items with their navigation item columns. An item without a navigation
                // item keeps NULL navigation columns rather than being dropped.
                return selectionBuilder
                        .table("checklist_items LEFT OUTER JOIN navigation_items ON checklist_items.navigation_item_id=navigation_items.id");
            }
            case LIBRARY_TAGGINGS: {
                // visibility 1 is tested in the ON clause and tags.id IS NOT NULL in where. A
                // tagging whose tag is missing or not visible is therefore dropped, not returned
                // with NULL tag columns.
                return selectionBuilder
                        .table("library_taggings LEFT OUTER JOIN tags ON library_taggings.tag_id=tags.id AND tags.visibility=1")
                        .where("tags.id IS NOT NULL");
            }
            case TODO_LISTS: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("todo_lists")
                        .where("(todo_lists.enabled IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case TODO_LIST_ITEMS: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("todo_list_items")
                        .where("(todo_list_items.enabled IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case TODO_LIST_ITEM_STATES:
            case TODO_LIST_ITEM_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("todo_list_item_states")
                        .where("todo_list_item_states.user_id=?", userId);
            }
            case FLASHCARDS_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // One flashcard, seen through its product associations. The flashcards join
                // matches only 'V3Flashcard' associations whose category_id is 0. Associations
                // tied to a real category leave the flashcard columns NULL and fail
                // flashcards.id=?. The visibility rule then applies to that category-0
                // association.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATEGORIES_ID: {
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                // Category by id with no published or previewer test, unlike the CATEGORIES list.
                return selectionBuilder
                        .table("categories")
                        .where("id=?", categoryId);
            }
            case CATEGORY_TYPES_ID: {
                String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return selectionBuilder
                        .table("category_types")
                        .where("id=?", categoryTypeId);
            }
            case ANSWERS_ID: {
                String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return selectionBuilder.table("answers")
                        .where("id=?", answerId);
            }
            case MATHML_IMAGES_NAME: {
                String mathmlImageName = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return selectionBuilder.table("mathml_images")
                        .where("name=?", mathmlImageName);
            }
            case PRODUCT_VAR_TYPES_ID: {
                String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return selectionBuilder
                        .table("product_var_types")
                        .where("id=?", productVarTypeId);
            }
            case PRODUCT_VARS_ID: {
                String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return selectionBuilder
                        .table("product_vars")
                        .where("id=?", productVarId);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return selectionBuilder
                        .table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeId);
            }
            case PURCHASE_RECEIPT_ID: {
                String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                // Receipts are looked up by the local _id column rather than by id.
                return selectionBuilder
                        .table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            case FLASHCARD_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                // A state row by its local _id, returned only when it belongs to the current user.
                return selectionBuilder
                        .table("flashcard_states")
                        .where("_id=?", flashcardStateId)
                        .where("user_id=?", userId);
            }
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return selectionBuilder
                        .table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateId);
            }
            case CATEGORY_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                // Same owner check as the flashcard state lookup, for category states.
                return selectionBuilder
                        .table("category_states")
                        .where("_id=?", categoryStateId)
                        .where("user_id=?", userId);
            }
            case CATEGORY_STATE_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String categoryStateCategoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                // The user's state rows for one category, looked up by category id rather than by
                // _id.
                return selectionBuilder
                        .table("category_states")
                        .where("category_id=?", categoryStateCategoryId)
                        .where("user_id=?", userId);
            }
            case USER_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                // One user state by _id, returned only when it belongs to the current user.
                return selectionBuilder
                        .table("user_states")
                        .where("_id=?", userStateId)
                        .where("user_id=?", userId);
            }
            case HOTSPOTS_ID: {
                String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return selectionBuilder
                        .table("hotspots")
                        .where("id=?", hotspotId);
            }
            case USER_QUIZZES_ALL: {
                // Every user's quizzes, with no user filter, unlike USER_QUIZZES above.
                return selectionBuilder.table("user_quizzes");
            }
            case USER_QUIZZES_ID: {
                String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                // A quiz by its local _id, with no owner test.
                return selectionBuilder
                        .table("user_quizzes")
                        .where("user_quizzes._id=?", userQuizId);
            }
            case BOOKMARK_ID: {
                String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                // One bookmark by _id with no owner test. The reset branch below selects by user
                // instead.
                return selectionBuilder
                        .table("bookmarks")
                        .where("_id=?", bookmarkId);
            }
            case BOOKMARKS_RESET: {
                String userId = getCurrentUserId(uri);
                // The reset path selects all of the current user's bookmarks. The note, topic,
                // attachment, rating and checklist reset branches below follow the same pattern
                // for their tables.
                return selectionBuilder
                        .table("bookmarks")
                        .where("user_id=?", userId);
            }
            case HIGHLIGHT_ID: {
                String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return selectionBuilder
                        .table("highlights")
                        .where("_id=?", highlightId);
            }
            case NOTE_ID: {
                String noteId = DatabaseContract.Notes.getNoteId(uri);
                return selectionBuilder
                        .table("notes")
                        .where("_id=?", noteId);
            }
            case NOTES_RESET: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("notes")
                        .where("user_id=?", userId);
            }
            case TOPIC_STATE_ID: {
                String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                // A topic state by _id with no owner test.
                return selectionBuilder
                        .table("topic_states")
                        .where("_id=?", topicStateId);
            }
            case TOPIC_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                // Every topic state of the current user.
                return selectionBuilder
                        .table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                // An asset association state by _id, with no owner test.
                return selectionBuilder
                        .table("asset_association_states")
                        .where("_id=?", assetAssociationStateId);
            }
            case ATTACHMENT_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("attachment_states")
                        .where("user_id=?", userId);
            }
            case ATTACHMENT_STATES_ID: {
                String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return selectionBuilder
                        .table("attachment_states")
                        .where("_id=?", attachmentStateId);
            }
            case RATING_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("rating_states")
                        .where("user_id=?", userId);
            }
            case RATING_STATES_ID: {
                String ratingStateId = DatabaseContract.RatingStates.getRatingStateId(uri);
                return selectionBuilder
                        .table("rating_states")
                        .where("_id=?", ratingStateId);
            }
            case CHECKLIST_STATES_RESET: {
                String userId = getCurrentUserId(uri);
                return selectionBuilder
                        .table("checklist_states")
                        .where("user_id=?", userId);
            }
            case CHECKLIST_STATES_ID: {
                String checklistStateId = DatabaseContract.ChecklistStates.getChecklistStateId(uri);
                return selectionBuilder
                        .table("checklist_states")
                        .where("_id=?", checklistStateId);
            }
            case ANNOTATIONS_ID: {
                String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
                return selectionBuilder
                        .table("annotations")
                        .where("id=?", annotationId);
            }
            case TOPICS_ID: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.Topics.getTopicId(uri);
                // The topic, plus the current user's non-deleted 'viewed' state when one exists.
                // All of those tests sit in ON, so a topic the user has not viewed still comes
                // back, with NULL state columns.
                return selectionBuilder
                        .table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("id=?", topicId);
            }
            case APP_DASHBOARDS_ID: {
                String dashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return selectionBuilder
                        .table("app_dashboards")
                        .where("id=?", dashboardId);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                // The two-key questionnaire lookup plus a question id. Here questionnaire_id is
                // matched with LIKE, which ignores case for ASCII letters and treats % and _ in
                // the value as wildcards. buildSimpleSelection compares the same key with =.
                return selectionBuilder
                        .table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id LIKE ?", questionnaireId)
                        .where("question_id=?", questionId);
            }
            case GROUPINGS_ID: {
                String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
                return selectionBuilder
                        .table("groupings")
                        .where("id=?", groupingId);
            }
            case CLASSIFICATIONS_ID: {
                String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
                return selectionBuilder
                        .table("classifications")
                        .where("id=?", classificationId);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return selectionBuilder
                        .table("user_profile_configuration")
                        .where("id=?", userProfileConfigurationId);
            }
            case LEARNING_MODULE_ID: {
                String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return selectionBuilder
                        .table("learning_modules")
                        .where("id=?", learningModuleId);
            }
            case MODULE_SECTION_ID: {
                String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return selectionBuilder
                        .table("module_sections")
                        .where("id=?", moduleSectionId);
            }
            case CARDS_ID: {
                String cardId = DatabaseContract.Cards.getCardId(uri);
                return selectionBuilder
                        .table("cards")
                        .where("cards.id=?", cardId);
            }
            case DECKS_ID: {
                String deckId = DatabaseContract.Decks.getDeckId(uri);
                return selectionBuilder
                        .table("decks")
                        .where("decks.id=?", deckId);
            }
            case DASHBOARD_WIDGETS_DECKS_ID: {
                String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return selectionBuilder
                        .table("dashboard_widgets_decks")
                        .where("dashboard_widgets_decks.id=?", dashboardWidgetsDeckId);
            }
            case CHECKLISTS_ID: {
                String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
                return selectionBuilder
                        .table("checklists")
                        .where("id=?", checklistId);
            }
            case CHECKLIST_ITEMS_ID: {
                String checklistItemId = DatabaseContract.ChecklistItems.getChecklistItemId(uri);
                return selectionBuilder
                        .table("checklist_items")
                        .where("id=?", checklistItemId);
            }
            case TAGS_ID: {
                String tagId = DatabaseContract.Tags.getTagId(uri);
                return selectionBuilder
                        .table("tags")
                        .where("id=?", tagId);
            }
            case LIBRARY_TAGGINGS_ID: {
                String libraryTaggingId = DatabaseContract.LibraryTaggings.getLibraryTaggingId(uri);
                return selectionBuilder
                        .table("library_taggings")
                        .where("id=?", libraryTaggingId);
            }
            case CATALOG_ID: {
                String catalogId = DatabaseContract.Catalogs.getCatalogId(uri);
                return selectionBuilder
                        .table("catalogs")
                        .where("id=?", catalogId);
            }
            case CATALOG_SECTION_ID: {
                String catalogSectionId = DatabaseContract.CatalogSections.getCatalogSectionId(uri);
                return selectionBuilder
                        .table("catalog_sections")
                        .where("id=?", catalogSectionId);
            }
            case CATALOG_PAGE_ID: {
                String userId = getCurrentUserId(uri);
                String catalogPageId = DatabaseContract.CatalogPages.getCatalogPageId(uri);
                // A catalog page by id, returned only when visible or when the user is a
                // previewer.
                return selectionBuilder
                        .table("catalog_pages")
                        .where("id=?", catalogPageId)
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_RECOMMENDED_PAGE_ID: {
                String userId = getCurrentUserId(uri);
                String catalogRecommendedPageId = DatabaseContract.CatalogRecommendedPages.getCatalogRecommendedPageId(uri);
                // A recommended-page entry whose visibility is judged by the catalog page it
                // points to. An entry with no page has NULL visibility and therefore shows only to
                // previewers.
                return selectionBuilder
                        .table("catalog_recommended_pages LEFT OUTER JOIN catalog_pages ON catalog_recommended_pages.catalog_page_id=catalog_pages.id")
                        .where("catalog_recommended_pages.id=?", catalogRecommendedPageId)
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGE_MARQUEE_ID: {
                String catalogPageMarqueeId = DatabaseContract.CatalogPageMarquees.getCatalogPageMarqueeId(uri);
                return selectionBuilder
                        .table("catalog_page_marquees")
                        .where("id=?", catalogPageMarqueeId);
            }
            case CATALOG_PAGE_REVIEW_ID: {
                String catalogPageReviewId = DatabaseContract.CatalogPageReviews.getCatalogPageReviewId(uri);
                return selectionBuilder
                        .table("catalog_page_reviews")
                        .where("id=?", catalogPageReviewId);
            }
            case DIFFICULTY_LEVEL_ID: {
                String difficultyLevelId = DatabaseContract.DifficultyLevels.getDifficultyLevelId(uri);
                return selectionBuilder
                        .table("difficulty_levels")
                        .where("id=?", difficultyLevelId);
            }
            case CONTENT_SOURCE_ID: {
                String userId = getCurrentUserId(uri);
                String contentSourceId = DatabaseContract.ContentSource.getContentSourceId(uri);
                // A content source by id, returned when its visibility is 1 or the user is a
                // previewer.
                return selectionBuilder
                        .table("content_sources")
                        .where("id=?", contentSourceId)
                        .where("(content_sources.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case TODO_LISTS_ID: {
                String todoListId = DatabaseContract.TodoLists.getTodoListId(uri);
                return selectionBuilder
                        .table("todo_lists")
                        .where("todo_lists.id=?", todoListId);
            }
            case TODO_LIST_ITEMS_ID: {
                String todoListItemId = DatabaseContract.TodoListItems.getTodoListItemId(uri);
                return selectionBuilder
                        .table("todo_list_items")
                        .where("todo_list_items.id=?", todoListItemId);
            }
            case TODO_LIST_ITEM_STATES_ID: {
                String todoListItemStateId = DatabaseContract.TodoListItemStates.getTodoListItemStateId(uri);
                return selectionBuilder
                        .table("todo_list_item_states")
                        .where("todo_list_item_states._id=?", todoListItemStateId);
            }
            case PURCHASE_ORDERS_ADDON: {
                // Every purchase order with its type columns. Unlike other order branches, there
                // is no classification match and no show_on_mobile test.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id");
            }
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Category ids granted by the user's active receipts, in the chain receipt to
                // purchase_orders_categories to order. The NOT NULL test keeps only receipts whose
                // order grants a category, with one row per granted category, so an order granting
                // three categories yields three rows.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN purchase_orders ON purchase_orders_categories.purchase_order_id=purchase_orders.id")
                        .where("purchase_orders_categories.category_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // The navigation item counterpart of the category list: one row per navigation
                // item granted by an active receipt of the user.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Attachment ids granted by the user's active receipts, one row per link.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                        .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Feature names granted by the user's active receipts. A receipt whose order lists
                // no feature drops out.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                        .where("purchase_orders_features.feature IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Topic ids reachable from the user's active receipts: receipt to granted
                // categories, then to 'Topic' product associations in those categories. A topic in
                // two owned categories appears once per category, and each association must be
                // visible unless the user is a previewer.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PURCHASE_ORDERS_OWNED_FLASHCARD_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Flashcard ids reached the same way as topic ids, through 'V3Flashcard'
                // associations, with the order row also joined for its columns.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Learning module ids granted by the user's active receipts, one row per link.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                        .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS: {
                String userId = getCurrentUserId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // Dashboard ids granted by the user's active receipts, one row per link.
                return selectionBuilder
                        .table("purchase_receipts LEFT OUTER JOIN purchase_orders_app_dashboards ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id")
                        .where("purchase_orders_app_dashboards.app_dashboard_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_RECEIPT_ADDON: {
                String userId = getCurrentUserId(uri);
                // Orders with type and receipt columns, kept only where the receipt belongs to the
                // current user. The test on a LEFT-joined column drops orders the user never
                // bought. No time window applies, so expired receipts are included.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_RECEIPT_ACTIVE: {
                String userId = getCurrentUserId(uri);
                String purchaseOrderId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptPurchaseOrderId(uri);
                String nowDate = String.valueOf(System.currentTimeMillis());
                // The user's currently active receipts for one order, using the same time window
                // as the owned queries. An empty cursor means the user has no active purchase of
                // that order.
                return selectionBuilder
                        .table("purchase_receipts")
                        .where("purchase_receipts.purchase_order_id=?", purchaseOrderId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)", nowDate, "0", nowDate)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // Flashcards in one category, or in all categories for id "0", whose state for the
                // current user has the status id from the path. Product associations drive the
                // joins. flashcard_states, category_states and bookmarks are each joined for the
                // current user, so the table string binds the user id three times, in the order
                // those joins appear.
                selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
                // A category id of "0" means all categories
                if (!categoryId.equals("0")) {
                    // Added only for a real category id. The id is bound as a string like every
                    // other path value.
                    selectionBuilder.where("categories.id=?", categoryId);
                }
                return selectionBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                // Same joins as the status query, but it keeps flashcards the user has bookmarked.
                // bookmarks._id IS NOT NULL keeps only rows where the bookmark join found a match;
                // that join takes only the user's non-deleted 'Flashcard' bookmarks in a
                // 'Category' context for the same category.
                selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("bookmarks._id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }
                return selectionBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // Flashcards the user has not answered in the category, or whose state has the
                // given status. A missing state row leaves flashcard_states.flashcard_id NULL,
                // which satisfies the first half of that test.
                selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
                if (!categoryId.equals("0")) {
                    selectionBuilder.where("categories.id=?", categoryId);
                }
                return selectionBuilder;
            }
            case CATEGORIES_SUBCATEGORIES: {
                String userId = getCurrentUserId(uri);
                // Categories self-joined to their children under the alias categories_child.
                // groupBy categories.id folds the child rows back into one row per parent, so a
                // category with three children yields one row, not three.
                return selectionBuilder
                        .table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("categories.id");
            }
            case CATEGORIES_TYPE_FLASHCARD: {
                // Categories whose category type is the resource of a navigation item pointing at
                // one of seven flashcard-style destinations. A category type linked from two such
                // items yields the category twice.
                return selectionBuilder
                        .table("categories LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id")
                        .where("navigation_items.navigation_destination IN (?,?,?,?,?,?,?)",
                                "flashcard_categories",
                                "flashcards",
                                "quiz_categories",
                                "quizzes",
                                "scenario_categories",
                                "term_categories",
                                "terminology");
            }
            case FLASHCARDS_ID_ANSWERS: {
                String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Answers of one flashcard, taken from the path, without joining the flashcard
                // itself.
                return selectionBuilder
                        .table("answers")
                        .where("answers.flashcard_id=?", flashcardId);
            }
            case PURCHASE_ORDER_ID_CATEGORIES: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                // Link rows for one purchase order. The navigation item, attachment, learning
                // module and dashboard branches below read their own link tables the same way.
                return selectionBuilder.table("purchase_orders_categories")
                        .where("purchase_orders_categories.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                // Unlike the other link branches, this one also joins the navigation items
                // themselves, so their columns come back with each link.
                return selectionBuilder
                        .table("purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("purchase_orders_navigation_items.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_ATTACHMENTS: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_attachments")
                        .where("purchase_orders_attachments.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_LEARNING_MODULES: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_learning_modules")
                        .where("purchase_orders_learning_modules.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_APP_DASHBOARDS: {
                String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_app_dashboards")
                        .where("purchase_orders_app_dashboards.purchase_order_id=?", purchaseOrderId);
            }
            case USER_QUIZZES_CATEGORY_STATES: {
                String userId = getCurrentUserId(uri);
                // Non-deleted quizzes of the current user, joined to category_states on category
                // id. The category_states join has no user condition.
                return selectionBuilder
                        .table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                        .where("user_quizzes.user_id=?", userId)
                        .where("deleted=?", "0");
            }
            case USER_QUIZZES_UNSYNCED: {
                String userId = getCurrentUserId(uri);
                // The user's quizzes whose synced flag is 0, compared against the bound string
                // "0".
                return selectionBuilder
                        .table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("synced=?", "0");
            }
            case USER_QUIZZES_DELETED: {
                String userId = getCurrentUserId(uri);
                // The user's quizzes whose deleted flag is 1.
                return selectionBuilder
                        .table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("deleted=?", "1");
            }
            case USER_QUIZZES_ID_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                // Flashcards in one user quiz, each with the current user's state for that
                // flashcard in the quiz's own category. mapToTable hands SelectionBuilder
                // flashcards as the table for flashcard_id.
                return selectionBuilder
                        .table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?", userId)
                        .mapToTable("flashcard_id", "flashcards")
                        .where("user_quizzes_flashcards.user_quiz_id=?", userQuizId);
            }
            case FLASHCARDS_FTS: {
                String userId = getCurrentUserId(uri);
                // sanitizeQuery doubles every single quote because the text is pasted into a
                // quoted LIKE literal below. A search for O'Neil becomes O''Neil and reaches
                // SQLite as '%O''Neil%'.
                String searchQuery = sanitizeQuery(DatabaseContract.FlashcardsFts.getSearchText(uri));
                // Ids of the flashcards whose text matches the search
                SQLiteQueryBuilder flashcardsFtsQueryBuilder = new SQLiteQueryBuilder();
                // Full-text search tables are queried only for their docid column.
                flashcardsFtsQueryBuilder.setTables("flashcards_fts");
                // buildQuery only renders SQL text and runs nothing. The result is a subquery
                // string of the form SELECT docid FROM flashcards_fts WHERE ..., spliced into the
                // IN clause below, so it needs no bound arguments of its own.
                String flashcardIds = flashcardsFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "question LIKE '%" + searchQuery + "%' OR rationale LIKE '%" + searchQuery + "%'",
                        null, null, null, null);
                // Matching flashcards reached through their product associations, with the same
                // three per-user joins as the category flashcard queries. The subquery's docid
                // values are compared with flashcards.id, so full-text rows must carry the
                // flashcard id as their docid for a match.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("flashcards.id IN (" + flashcardIds + ")");
            }
            case ATTACHMENT_FTS: {
                String userId = getCurrentUserId(uri);
                // Same quote doubling as the flashcard search, for attachment names.
                String searchQuery = sanitizeQuery(DatabaseContract.AttachmentsFts.getSearchText(uri));
                SQLiteQueryBuilder attachmentsFtsQueryBuilder = new SQLiteQueryBuilder();
                attachmentsFtsQueryBuilder.setTables("attachments_fts");
                // Searches only the name column of attachments_fts.
                String attachmentIds = attachmentsFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "name LIKE '%" + searchQuery + "%'",
                        null, null, null, null);
                // Matching attachments reached through product associations, with the current
                // user's attachment state in the join's ON clause.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                        .where("attachments.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("attachments.id IN (" + attachmentIds + ")");
            }
            case TOPICS_FTS: {
                String userId = getCurrentUserId(uri);
                // Same quote doubling, for topic title and content.
                String searchQuery = sanitizeQuery(DatabaseContract.TopicsFts.getSearchText(uri));
                SQLiteQueryBuilder topicsFtsQueryBuilder = new SQLiteQueryBuilder();
                topicsFtsQueryBuilder.setTables("topics_fts");
                String topicIds = topicsFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + searchQuery + "%' OR content LIKE '%" + searchQuery + "%'",
                        null, null, null, null);
                // Matches are tested on each topic, but visibility and publication come from the
                // topic's root. product_associations and categories are joined on root_id, so a
                // child topic takes its root topic's association; topics_root supplies the root's
                // own columns.
                return selectionBuilder
                        .table("topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("topics.id IN (" + topicIds + ")");
            }
            case CATEGORIES_FTS: {
                String userId = getCurrentUserId(uri);
                // Same quote doubling, for category names.
                String searchQuery = sanitizeQuery(DatabaseContract.CategoriesFts.getSearchText(uri));
                SQLiteQueryBuilder categoriesFtsQueryBuilder = new SQLiteQueryBuilder();
                categoriesFtsQueryBuilder.setTables("categories_fts");
                String categoryIds = categoriesFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "name LIKE '%" + searchQuery + "%'",
                        null, null, null, null);
                // Matching categories, self-joined to their children and grouped back to one row
                // per category, as in the subcategory branch.
                return selectionBuilder
                        .table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("categories.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("categories.id IN (" + categoryIds + ")")
                        .groupBy("categories.id");
            }
            case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                // The bookmark search reuses sanitizeQuery for the bookmarkable search text taken
                // from the URI.
                String query = sanitizeQuery(DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri));
                SQLiteQueryBuilder topicsFtsQueryBuilder = new SQLiteQueryBuilder();
                topicsFtsQueryBuilder.setTables("topics_fts");
                // Topic ids whose title or content matches, rendered as subquery text.
                String topicIds = topicsFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + query + "%' OR content LIKE '%" + query + "%'",
                        null, null, null, null);
                // The user's non-deleted topic bookmarks whose topic text matches. Ownership and
                // deletion are tested in the topics join. A bookmark of another user, or a deleted
                // one, leaves topics.id NULL and is removed by the NOT NULL test.
                return selectionBuilder
                        .table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId, userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("topics.id IN (" + topicIds + ")");
            }
            case BOOKMARKS_BOOKMARKABLE_ASSET: {
                String userId = getCurrentUserId(uri);
                String query = sanitizeQuery(DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri));
                SQLiteQueryBuilder topicsFtsQueryBuilder = new SQLiteQueryBuilder();
                topicsFtsQueryBuilder.setTables("topics_fts");
                // Topic part of the mixed bookmark search.
                String topicIds = topicsFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "title LIKE '%" + query + "%' OR content LIKE '%" + query + "%'",
                        null, null, null, null);
                SQLiteQueryBuilder attachmentsFtsQueryBuilder = new SQLiteQueryBuilder();
                attachmentsFtsQueryBuilder.setTables("attachments_fts");
                // Attachment part of the mixed bookmark search, matched on name only.
                String attachmentIds = attachmentsFtsQueryBuilder.buildQuery(
                        new String[]{"docid"},
                        "name LIKE '%" + query + "%'",
                        null, null, null, null);
                // Topic and attachment bookmarks together. Each kind gets its own
                // product_associations alias, pt for topics and pa for attachments, so the two
                // visibility tests stay separate, and a row survives when either kind matches.
                // Four user ids fill the question marks in the order of the topic bookmark,
                // topic_states, attachment bookmark and attachment_states joins.
                return selectionBuilder
                        .table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations AS pt ON topics.id=pt.asset_id AND pt.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0 LEFT OUTER JOIN attachments ON bookmarks.bookmarkable_id=attachments.id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations AS pa ON attachments.id=pa.asset_id AND pa.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId, userId, userId, userId)
                        .where("topics.id IS NOT NULL OR attachments.id IS NOT NULL")
                        .where("(pa.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR (pt.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId, userId)
                        .where("topics.id IN (" + topicIds + ") OR attachments.id IN (" + attachmentIds + ")");
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                // Top-level topics, those with parent_id 0, reached through visible product
                // associations. Unlike the two variants below, no published test is applied to the
                // category here.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // Top-level topics in categories of one category type, subject to both the
                // association visibility rule and the category published rule.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                // Top-level topics of one category, with the same two rules.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0", userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                // Attachments reached through visible product associations, with the user's
                // attachment state joined in ON. No category published test is applied.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // Attachments in categories of one category type, adding the published rule.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                        .where("attachments.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                // Attachments of one category, adding the published rule.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?", userId)
                        .where("attachments.id IS NOT NULL")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                // Every visible flashcard in a published category, with the per-user state,
                // category state and bookmark joins of the category flashcard queries.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                // The same, limited to one category id from the path. This branch has no "0"
                // meaning all categories.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("categories.id=?", categoryId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri);
                String categoryIdUri = DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri);
                // One flashcard in one category, both ids taken from the path. The result can
                // still be empty when either visibility rule fails.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("categories.id=?", categoryIdUri)
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE: {
                String userId = getCurrentUserId(uri);
                // Learning modules reached through visible associations in published categories.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES: {
                String userId = getCurrentUserId(uri);
                // Learning modules with the user's progress rows: each module to its sections,
                // each section to its 'ModuleSection' asset associations, 'Grouping' targets one
                // level deeper that hold flashcards or topics, then the user's
                // asset_association_states matching either level. A module with many sections and
                // states expands to many rows, which groupBy learning_modules.id collapses to one
                // per module.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?", userId)
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("learning_modules.id");
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // The same module progress join, limited to categories of one category type.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?", userId)
                        .where("learning_modules.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .groupBy("learning_modules.id");
            }
            case PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS: {
                String userId = getCurrentUserId(uri);
                String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // Groupings in categories of one category type, with the category type columns
                // joined on.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                        .where("groupings.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);
                // A topic with its category-0 product association. A topic without one has NULL
                // visibility and is returned only to previewers.
                return selectionBuilder
                        .table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0", userId)
                        .where("topics.id=?", topicId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
                String userId = getCurrentUserId(uri);
                String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);
                // An attachment with its category-0 product association, under the same visibility
                // rule.
                return selectionBuilder
                        .table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("attachments.id=?", attachmentId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                // A flashcard with its category-0 product association, under the same visibility
                // rule.
                return selectionBuilder
                        .table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                // Like the category-0 lookup above, but any association of the flashcard counts. A
                // flashcard in two categories returns one row for each association that is
                // visible, or for every association when the user is a previewer.
                return selectionBuilder
                        .table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard'")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Attachments linked to a flashcard's question. The flashcards join carries the
                // type, 'question' context and 'Attachment' target tests, and COLLATE NOCASE makes
                // the context test ignore case, so 'Question' matches too. Visibility comes from
                // the attachment's category-0 association.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Same as the question attachments, for the 'rationale' context.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Topics linked to a flashcard's question, with visibility from the topic's
                // category-0 association.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Topics linked to a flashcard's rationale.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Flashcards linked from another flashcard's question. Here the joined flashcard
                // is the association's asset_b, and the source flashcard is matched by asset_a_id
                // in where rather than through a join.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Flashcards linked from another flashcard's rationale, built the same way.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Associations from a topic whose context is NULL or 'primary action', in any
                // case. No visibility rule applies to the linked assets.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Associations from a topic in the 'asset tray' context, in any case.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Attachments in a topic's 'content' context, with the attachment's category-0
                // visibility.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Flashcards in a topic's 'content' context.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Topics linked from a topic's content. The linked topic is asset_b, and the
                // source topic is matched by asset_a_id.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", topicId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                String userId = getCurrentUserId(uri);
                String exhibitFlashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
                // Groupings of type 'Exhibit' attached to a flashcard's question. The type name is
                // bound as an argument rather than written into the SQL.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", exhibitFlashcardId)
                        .where("groupings.id IS NOT NULL")
                        .where("groupings.grouping_type=?", "Exhibit")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // Topics in a grouping. Visibility is judged on the grouping's category-0
                // association, not on each topic's.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id=?", groupingId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                String userId = getCurrentUserId(uri);
                String moduleId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
                // A module section's own associations, each with the current user's state. The
                // user test sits in ON, so associations the user has not touched still come back,
                // with NULL state.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_association_states.user_id=?", userId)
                        .where("asset_associations.asset_a_id=?", moduleId)
                        .where("asset_associations.asset_a_type=?", "ModuleSection")
                        .where("asset_associations.asset_a_context IS NULL")
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // A grouping's own associations with the user's state, built like the module
                // section branch.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_association_states.user_id=?", userId)
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.asset_a_type=?", "Grouping")
                        .where("asset_associations.asset_a_context IS NULL")
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // Flashcards in a grouping, with the current user's state. The state join compares
                // flashcard_states.category_id with asset_associations.id, so these states are
                // keyed by the association row rather than by a category.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=asset_associations.id AND flashcard_states.user_id=?", userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.asset_a_type=?", "Grouping")
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                // Every association from a 'Standard' grouping to a flashcard with both contexts
                // NULL, whose grouping has a category-0 product association. The three NOT NULL
                // tests turn each LEFT JOIN into a required match.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL AND groupings.grouping_type='Standard' LEFT OUTER JOIN product_associations ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id IS NOT NULL")
                        .where("asset_associations.id IS NOT NULL")
                        .where("product_associations.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_TYPES: {
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // Category types linked from a grouping with a NULL context.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN category_types ON asset_associations.asset_b_id=category_types.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='CategoryType'")
                        .where("category_types.id IS NOT NULL")
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.asset_a_type=?", "Grouping");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_GROUPING: {
                String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // Groupings of type 'Asset Tray Tab' linked from a grouping.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id AND asset_associations.asset_b_type='Grouping' AND groupings.grouping_type='Asset Tray Tab'")
                        .where("groupings.id IS NOT NULL")
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.asset_a_type=?", "Grouping");
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO: {
                String scenarioFlashcardId = DatabaseContract.AssetAssociations.getScenarioFlashcardId(uri);
                // Topics shown as a scenario box for a flashcard question; the association must
                // have display_type 'scenario_box'. This context test has no COLLATE NOCASE, so it
                // is case-sensitive, unlike the other question-context joins.
                return selectionBuilder
                        .table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' AND asset_associations.asset_b_type='Topic' AND asset_associations.display_type='scenario_box'")
                        .where("topics.id IS NOT NULL")
                        .where("asset_associations.asset_a_id=?", scenarioFlashcardId);
            }
            case TOPICS_SCENARIO: {
                String userId = getCurrentUserId(uri);
                String categoryIdUri = DatabaseContract.Topics.getScenarioCategoryId(uri);
                // Scenario-box topics of one category. Topics reach 'Scenario Box' groupings
                // through scenario_box associations, and the grouping's product association must
                // be in the category from the path.
                return selectionBuilder
                        .table("topics LEFT OUTER JOIN asset_associations ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Grouping' AND asset_associations.display_type='scenario_box' LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND groupings.grouping_type='Scenario Box' LEFT OUTER JOIN product_associations ON product_associations.asset_id=groupings.id")
                        .where("topics.id IS NOT NULL")
                        .where("product_associations.category_id=?", categoryIdUri)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                // All mobile dashboards for the user's classification, with their widgets. A
                // widget link marked hidden 1 drops out for ordinary users but stays for
                // previewers. The where clauses bind, in order, 'mobile' and then the user id
                // twice.
                return selectionBuilder
                        .table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                String dashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                // One mobile dashboard's widgets, with no classification match.
                return selectionBuilder
                        .table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.id=?", dashboardId)
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME: {
                String configurationName = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri);
                String userId = getCurrentUserId(uri);
                // The configuration for one profile column that applies to the user's
                // classification. A configuration with no classification matches only a user whose
                // classification is NULL or empty, since IFNULL turns both sides into ''.
                return selectionBuilder
                        .table("user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_profile_column_name=?", configurationName)
                        .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId);
            }
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
                // Decks of one dashboard widget. Links to missing decks are dropped by the NOT
                // NULL test.
                return selectionBuilder
                        .table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id")
                        .where("decks.id IS NOT NULL")
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            case CATEGORIES_RESUME: {
                String userId = getCurrentUserId(uri);
                // Categories in which the user has flashcard states, limited to flashcard, quiz
                // and scenario destinations. flashcard_states is joined without a user test, so
                // the where clause on flashcard_states.user_id does the user filtering. A category
                // with several states returns several rows.
                return selectionBuilder
                        .table("categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id")
                        .where("categories.id IS NOT NULL")
                        .where("flashcard_states.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("navigation_items.navigation_destination=? OR navigation_items.navigation_destination=? OR navigation_items.navigation_destination=?",
                                "flashcard_categories",
                                "quiz_categories",
                                "scenario_categories");
            }
            case CHECKLISTS_ID_CLASSIFICATION: {
                String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
                String userId = getCurrentUserId(uri);
                // A checklist by id with the user's state. It is returned when its
                // classification_id is NULL or empty, or when it equals the id of the
                // classifications row whose name matches user.classification.
                return selectionBuilder
                        .table("checklists LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?", userId)
                        .where("id=?", checklistId)
                        .where("(IFNULL(checklists.classification_id, '') IS '' OR checklists.classification_id IS (SELECT classifications.id FROM user LEFT OUTER JOIN classifications ON user.classification=classifications.name WHERE user.id=?))", userId);
            }
            case CHECKLISTS_CHECKLIST_CONTEXT: {
                String checklistContext = DatabaseContract.Checklists.getChecklistContext(uri);
                String userId = getCurrentUserId(uri);
                // Checklists for one context, under the same classification rule.
                return selectionBuilder
                        .table("checklists LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?", userId)
                        .where("checklists.context=?", checklistContext)
                        .where("(IFNULL(checklists.classification_id, '') IS '' OR checklists.classification_id IS (SELECT classifications.id FROM user LEFT OUTER JOIN classifications ON user.classification=classifications.name WHERE user.id=?))", userId);
            }
            case CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT: {
                String action = DatabaseContract.ChecklistItems.getChecklistItemAction(uri);
                String actionCompletedCount = DatabaseContract.ChecklistItems.getActionCompletedCount(uri);
                String userId = getCurrentUserId(uri);
                // Checklist items for an action whose threshold value is at or below the completed
                // count from the path. With count 4, items with value 3 and 4 qualify and 5 does
                // not. The user's checklist state is joined in ON for its columns.
                return selectionBuilder
                        .table("checklist_items LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?", userId)
                        .where("action=?", action)
                        .where("value<=?", actionCompletedCount);
            }
            case TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG: {
                String primaryTag = DatabaseContract.TagsAssets.getPrimaryTagId(uri);
                String secondaryTag = DatabaseContract.TagsAssets.getSecondaryTagId(uri);
                // Unlike most branches, both tag ids come from the path, and the user id is read
                // last.
                String userId = getCurrentUserId(uri);
                // Assets that also carry the secondary tag
                SQLiteQueryBuilder tagsAssetsQueryBuilder = new SQLiteQueryBuilder();
                tagsAssetsQueryBuilder.setTables("tags_assets");
                // This subquery's tag_id=? is filled by secondaryTag, which is passed as the
                // argument of the where clause that embeds it. buildQuery only produces the SQL
                // text.
                String tagsAssetsIds = tagsAssetsQueryBuilder.buildQuery(
                        new String[]{"tags_assets.asset_id", "tags_assets.asset_type"},
                        "tags_assets.tag_id=?",
                        null, null, null, null);
                // Assets carrying both tags. Rows start from the primary tag's tags_assets
                // entries, and the row-value IN test keeps only those whose (asset_id, asset_type)
                // pair also appears under the secondary tag. With primary 5 and secondary 9, an
                // attachment tagged 5 and 9 stays and one tagged only 5 drops. The two state joins
                // each bind the user id.
                return selectionBuilder
                        .table("tags_assets LEFT OUTER JOIN attachments ON tags_assets.asset_id=attachments.id AND tags_assets.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON tags_assets.asset_id=topics.id AND tags_assets.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? LEFT OUTER JOIN decks ON tags_assets.asset_id=decks.id AND tags_assets.asset_type='Deck' LEFT OUTER JOIN product_associations ON tags_assets.asset_id=product_associations.asset_id AND tags_assets.asset_type=product_associations.asset_type",
                                userId, userId)
                        .where("tags_assets.tag_id=?", primaryTag)
                        .where("(tags_assets.asset_id, tags_assets.asset_type) IN (" + tagsAssetsIds + ")", secondaryTag)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_RECOMMENDED: {
                String userId = getCurrentUserId(uri);
                String catalogId = DatabaseContract.CatalogPages.getCatalogRecommendedPagesCatalogId(uri);
                // Recommended pages of a catalog for the user's classification, whose target page
                // is visible or the user is a previewer. An entry with no classification matches
                // only users without one.
                return selectionBuilder
                        .table("catalog_recommended_pages LEFT OUTER JOIN catalog_pages ON catalog_recommended_pages.catalog_page_id=catalog_pages.id LEFT OUTER JOIN classifications ON catalog_recommended_pages.classification_id=classifications.id")
                        .where("catalog_recommended_pages.catalog_id=?", catalogId)
                        .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))", userId)
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_CATALOG_SECTION_ID: {
                String userId = getCurrentUserId(uri);
                String catalogSectionId = DatabaseContract.CatalogPagesCatalogSections.getCatalogSectionId(uri);
                // Pages in one catalog section. Pages not linked to any section are removed by the
                // section id test.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id")
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_sections.id=?", catalogSectionId)
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PURCHASE_ORDERS_CATALOG_PAGES: {
                String userId = getCurrentUserId(uri);
                String catalogId = DatabaseContract.PurchaseOrders.getCatalogPageActivePurchaseOrderId(uri);
                // Add-on orders offered on a catalog's pages. Orders are walked out to catalog
                // pages, sections and the catalog, and kept when the page allows purchase, the
                // order type is named 'Add On' and the order is shown on mobile. The value from
                // the path is compared with catalogs.id.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN catalog_pages ON purchase_orders.id=catalog_pages.purchase_order_id LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN catalogs ON catalogs.id=catalog_sections.catalog_id")
                        .where("catalogs.id=?", catalogId)
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("purchase_orders.id IS NOT NULL")
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_ASSET_TYPE_CATEGORY: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
                // Purchasable add-on pages whose order grants the given category. The catalog page
                // asset branches below differ only in the link and asset tables joined at the end,
                // plus, for topics and flashcards, the product association and category rules.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id")
                        .where("categories.id=?", assetId)
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
                // Pages whose add-on order grants the given learning module.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id")
                        .where("learning_modules.id=?", assetId)
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
                // Pages whose add-on order grants the given navigation item.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("navigation_items.id=?", assetId)
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_ASSET_TYPE_ATTACHMENT: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
                // Pages whose add-on order grants the given attachment.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id")
                        .where("attachments.id=?", assetId)
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_ASSET_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
                // Topics are reached indirectly: the order's categories, then 'Topic' product
                // associations in those categories. A page is found when its order grants any
                // category containing the topic, and the association, page and category must each
                // pass their visibility rule.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id")
                        .where("topics.id=?", assetId)
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_ASSET_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.CatalogPages.getAssetId(uri);
                // Flashcards are reached the same way as topics, through 'V3Flashcard'
                // associations.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id LEFT OUTER JOIN purchase_orders ON catalog_pages.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id")
                        .where("flashcards.id=?", assetId)
                        .where("catalog_pages.id IS NOT NULL")
                        .where("catalog_pages.purchase_enabled=?", "1")
                        .where("purchase_order_types.name=?", "Add On")
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(catalog_pages.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case CATALOG_PAGES_APP_DASHBOARD: {
                String catalogPageAppDashboardId = DatabaseContract.CatalogPages.getCatalogPageAppDashboardId(uri);
                // Mobile dashboards unlocked by the order behind one catalog page.
                return selectionBuilder
                        .table("catalog_pages LEFT OUTER JOIN purchase_orders_app_dashboards ON catalog_pages.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id LEFT OUTER JOIN app_dashboards ON purchase_orders_app_dashboards.app_dashboard_id=app_dashboards.id")
                        .where("catalog_pages.id=?", catalogPageAppDashboardId)
                        .where("app_dashboards.id IS NOT NULL")
                        .where("app_dashboards.platform=?", "mobile");
            }
            case PURCHASE_ORDERS_ASSET_TYPE_CATEGORY: {
                String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
                // Orders granting one category and shown on mobile, without the catalog page or
                // 'Add On' tests of the catalog branches.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id")
                        .where("categories.id=?", assetId)
                        .where("purchase_orders.show_on_mobile=?", "1");
            }
            case PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE: {
                String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
                // Orders granting one learning module.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id")
                        .where("learning_modules.id=?", assetId)
                        .where("purchase_orders.show_on_mobile=?", "1");
            }
            case PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM: {
                String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
                // Orders granting one navigation item.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("navigation_items.id=?", assetId)
                        .where("purchase_orders.show_on_mobile=?", "1");
            }
            case PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT: {
                String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
                // Orders granting one attachment.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id")
                        .where("attachments.id=?", assetId)
                        .where("purchase_orders.show_on_mobile=?", "1");
            }
            case PURCHASE_ORDERS_ASSET_TYPE_TOPIC: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
                // Orders whose categories contain the topic, with the association visibility and
                // category published rules.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id")
                        .where("topics.id=?", assetId)
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD: {
                String userId = getCurrentUserId(uri);
                String assetId = DatabaseContract.PurchaseOrders.getAssetId(uri);
                // Orders whose categories contain the flashcard, with the same two rules.
                return selectionBuilder
                        .table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id")
                        .where("flashcards.id=?", assetId)
                        .where("purchase_orders.show_on_mobile=?", "1")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case QUESTION_OF_THE_DAYS_FLASHCARDS: {
                String userId = getCurrentUserId(uri);
                // Questions of the day with their flashcard, category and the user's state for
                // that flashcard in that category. The product association must match both the
                // flashcard and the question's category.
                return selectionBuilder
                        .table("question_of_the_days LEFT OUTER JOIN product_associations ON question_of_the_days.v3_flashcard_id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND question_of_the_days.category_id=product_associations.category_id LEFT OUTER JOIN categories ON question_of_the_days.category_id=categories.id LEFT OUTER JOIN flashcards ON question_of_the_days.v3_flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON question_of_the_days.v3_flashcard_id=flashcard_states.flashcard_id AND question_of_the_days.category_id=flashcard_states.category_id AND flashcard_states.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case FLASHCARDS_RATE_LIMIT: {
                String userId = getCurrentUserId(uri);
                String rateLimitFlashcardsId = DatabaseContract.Flashcards.getRateLimitFlashcardsId(uri);
                // Flashcards in categories of one category type that the user has no state for, or
                // whose state has correct NULL, subject to the usual visibility and published
                // rules.
                return selectionBuilder
                        .table("product_associations LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=categories.id AND flashcard_states.user_id=?", userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states._id IS NULL OR flashcard_states.correct IS NULL")
                        .where("categories.category_type_id=?", rateLimitFlashcardsId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case GROUPINGS_ASSET_TRAY: {
                String userId = getCurrentUserId(uri);
                String flashcardId = DatabaseContract.Groupings.getAssetTrayGroupingFlashcardId(uri);
                String contextType = DatabaseContract.Groupings.getAssetTrayGroupingContextType(uri);
                // Asset-tray groupings attached to a flashcard in the given context. The context
                // is compared exactly, without the COLLATE NOCASE used by other context joins.
                return selectionBuilder
                        .table("flashcards LEFT OUTER JOIN asset_associations ON flashcards.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='V3Flashcard' LEFT OUTER JOIN groupings ON groupings.id=asset_associations.asset_b_id AND asset_associations.asset_b_type='Grouping' AND groupings.grouping_type='Asset Tray' LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping'")
                        .where("flashcards.id=?", flashcardId)
                        .where("groupings.id IS NOT NULL")
                        .where("asset_associations.asset_a_context=?", contextType)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case TODO_LIST_ITEMS_TODO_LIST_ID_INITIAL_EXPERIENCE: {
                String userId = getCurrentUserId(uri);
                String todoListId = DatabaseContract.TodoListItems.getTodoListId(uri);
                // Items of one list flagged for the initial experience, enabled or shown to
                // previewers.
                return selectionBuilder
                        .table("todo_list_items")
                        .where("todo_list_items.todo_list_id=?", todoListId)
                        .where("todo_list_items.initial_experience=1")
                        .where("(todo_list_items.enabled IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case TODO_LIST_ITEMS_TODO_LIST_ID: {
                String userId = getCurrentUserId(uri);
                String todoListId = DatabaseContract.TodoListItems.getTodoListId(uri);
                String formattedDate = TodoListHelper.getFormattedDate();
                // Items of a list that can still be offered to the user. probability must be above
                // 0. max_occurrences must be 0 (no limit) or exceed the user's state count.
                // max_completions must be 0 or exceed the count of states with a non-empty
                // completed_at. No state of the user may expire after today. With max_occurrences
                // 3 and three existing states, the item is excluded.
                return selectionBuilder
                        .table("todo_list_items")
                        .where("todo_list_items.todo_list_id=?", todoListId)
                        .where("todo_list_items.probability>0")
                        .where("todo_list_items.max_occurrences=0 OR todo_list_items.max_occurrences>(SELECT COUNT(*) FROM todo_list_item_states WHERE todo_list_item_states.todo_list_item_id=todo_list_items.id AND todo_list_item_states.user_id=?)", userId)
                        .where("todo_list_items.max_completions=0 OR todo_list_items.max_completions>(SELECT COUNT(*) FROM todo_list_item_states WHERE todo_list_item_states.todo_list_item_id=todo_list_items.id AND todo_list_item_states.user_id=? AND IFNULL(todo_list_item_states.completed_at, '')!='')", userId)
                        .where("(SELECT COUNT(*) FROM todo_list_item_states WHERE todo_list_item_states.todo_list_item_id=todo_list_items.id AND todo_list_item_states.user_id=? AND todo_list_item_states.expires_at>?)=0", userId, formattedDate)
                        .where("(todo_list_items.enabled IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case TODO_LIST_ITEM_STATES_ACTIVE: {
                String userId = getCurrentUserId(uri);
                String formattedDate = TodoListHelper.getFormattedDate();
                // Read from the URI; decides whether states completed today also count as active.
                boolean completedToday = DatabaseContract.TodoListItemStates.getIncludeCompletedToday(uri);
                // The user's unexpired states whose completed_at is empty, plus, when the URI asks
                // for it, those completed today. The extra OR clause and its date argument are
                // added together. When they are not wanted, the args passed are null, matching a
                // clause with no question mark. The user id sits in the join's ON clause.
                return selectionBuilder
                        .table("todo_list_item_states LEFT OUTER JOIN todo_list_items ON todo_list_item_states.todo_list_item_id=todo_list_items.id AND todo_list_item_states.user_id=?", userId)
                        .where("todo_list_item_states.expires_at>?", formattedDate)
                        .where("todo_list_item_states.completed_at=''" +
                                (completedToday ? " OR todo_list_item_states.completed_at=?" : ""), completedToday ?
                                new String[]{formattedDate} : null)
                        .where("(todo_list_items.enabled IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            default: {
                // Reached by constants this switch does not list, such as write-only paths and
                // those query handles with raw SQL.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Picks the table and the where clauses for the matched uri.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        // Builds the selections update and delete use. SQLite's UPDATE and DELETE act on a single
        // table, so the joins used for reading are left out here, and a user filter applies only
        // where a branch adds one.
        final SelectionBuilder builder = new SelectionBuilder();

        // Looks the URI up directly, whereas buildExpandedSelection receives the code from query.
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
                // Same table-from-enum rule as the plain-table list in buildExpandedSelection. The
                // caller's selection is the only filter, so a selection-less delete empties the
                // table.
                return builder.table(uriEnum.table);
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                // Only purchase_orders is involved, so the bare id column is unambiguous here.
                return builder.table("purchase_orders")
                        .where("id=?", purchaseOrderId);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardsId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Writes touch the link table only. The attachments themselves are not joined as
                // they are on the read side.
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
                // Keeps the user filter of the read side, so writes affect only the current user's
                // history rows.
                return builder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case USER_ID: {
                final String userId = DatabaseContract.User.getUserId(uri);
                // Updates the user row named in the path.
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
                // Write access to quizzes is limited to the current user, as on the read side.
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
                // Writes to profile states go to the bare table, without the configuration and
                // classification joins used for reads.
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
                // No user filter, unlike the read side, so an update or delete here reaches every
                // user's receipts that match the caller's selection.
                return builder.table("purchase_receipts");
            case PURCHASE_RECEIPT_ID:
                return builder.table("purchase_receipts")
                        .where("_id=?", DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri));
            case FLASHCARD_STATES:
                // Likewise unfiltered by user on the write side.
                return builder.table("flashcard_states");
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                // Repeats the read-side clauses exactly, so an update lands on the same non-reset
                // state a read would return.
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
                // Reset paths select every row of the current user in their table, so a delete
                // sent here clears that user's rows. The reset branches for the other state tables
                // below do the same.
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
                // Category states by category id, with no user filter on the write side.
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
                // Same join and visibility rule as the read side for a single flashcard.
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
                // Write-side questionnaire lookup. questionnaire_id is compared with = here, while
                // the read side uses LIKE.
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
                // Keeps the visibility-or-previewer rule of the read side.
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
                // Paths with no single table to write, such as the joined read-only ones, are
                // rejected here.
                throw new UnsupportedOperationException("Unknown uri for " + uri);
        }
    }

    /**
     * Deletes the entire database.  Also, closes and reopens the the database connection before and after the delete, respectively.
     */
    private void deleteDatabase()
    {
        // Logged at verbose level before anything is touched.
        Debug.v("Deleting and recreating database.");
        
        // The helper is closed first, so its connection is released before the file is removed.
        mOpenHelper.close();
        
        DatabaseHelper.deleteDatabase(getContext());
        // Later calls go through a helper created after the delete rather than the closed one.
        mOpenHelper = new DatabaseHelper(getContext());
    }
    
    /**
     * Gets the current user's id.  If the underlying Uri specified a userId, use it instead.
     *
     * @param uri The uri that may have a user id specified.
     * @return The user id.
     */
    private String getCurrentUserId(Uri uri)
    {
        // An override user id carried in the URI wins. Without one, the active user from
        // UserHelper is used, turned into a string because every caller binds it as a SQL
        // argument.
        String currentUserId = DatabaseContractHelper.getOverrideUserId(uri);
        if (currentUserId == null) {
            currentUserId = String.valueOf(UserHelper.getActiveUser(getContext()));
        }
        return currentUserId;
    }
    
    /**
     * Tells listeners on that particular uri that its data has changed.
     *
     * @param uri URI for which the listeners will be notified.
     */
    private void notifyChange(Uri uri) {
        // Sync-adapter writes skip notification, so observers are not told about each row a sync
        // applies. getContext can return null, hence the check.
        if (!DatabaseContractHelper.isUriCalledFromSyncAdapter(uri)) {
            final Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }
    
    /**
     * Sanitizes a query by escaping its single quotes.
     * @param query The query to sanitize
     * @return The sanitized query
     */
    private String sanitizeQuery(@Nullable String query) {
        // Escapes only single quotes, the one character that would end a quoted SQL literal: it's
        // becomes it''s. A null argument comes back as null.
        if (query != null) {
            query = query.replace("'", "''");
        }
        
        return query;
    }
    
    @Override
    public boolean onCreate() {
        // Both fields are set here because every other method dereferences them.
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        // Reports that the provider loaded.
        return true;
    }
    
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        
        // Each operation's insert, update or delete fetches a database from this same helper.
        // Those statements run inside the transaction begun below as long as they get the same
        // database object.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        
        ContentProviderResult[] results;
        
        // All operations share one transaction. If any apply throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every earlier operation.
        db.beginTransaction();
        
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // results is passed in so an operation can use back-references to earlier results,
                // for example the URI of the row inserted by operation 0.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        return results;
    }
    
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        // Deleting the base content URI wipes the whole database rather than rows. The 1 returned
        // is a fixed value, not a row count.
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) {
            deleteDatabase();
            notifyChange(uri);
            return 1;
        } else
        {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            
            // The caller's selection narrows the single-table selection for the path. affectedRows
            // is the number of rows deleted.
            int affectedRows = buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
            // Listeners are told even when no row was deleted.
            notifyChange(uri);
            return affectedRows;
        }
    }
    
    @Override
    public String getType(@NonNull Uri uri)
    {
        // The MIME type is read from the matched constant's contentType.
        return mUriMatcher.matchUri(uri).contentType;
    }
    
    /**
     * Gives callers outside the URI API the same writable database the provider uses.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }
    
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        // Every listed branch assigns this. It is what the caller gets back.
        Uri outUri = null;
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        
        // Upsert straight into the table mapped to this uri, if it has one.
        final String table = uriEnum.table;
        if (table != null) {
            // CONFLICT_REPLACE removes any row that clashes on a unique or primary key and inserts
            // the new one, so writing the same key twice overwrites instead of failing.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }
        
        // Cases are DatabaseUriEnum ordinals.
        switch (uriEnum.ordinal()) {
            case 234:
                // Writes user_id into the caller's ContentValues, so that object carries the user
                // id after the call.
                values.put("user_id", getCurrentUserId(uri));
                
                // _id is declared in this first branch and reused by later ones, since a Java
                // switch shares one scope. Removing this branch would stop the others from
                // compiling.
                long _id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                // The URI uses the new row id, which insertWithOnConflict reports as -1 when the
                // insert fails.
                outUri = DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(_id));
                break;
            case 228:
                values.put("user_id", getCurrentUserId(uri));
                
                // Same stamping and upsert as category states, for flashcard states.
                _id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(_id));
                break;
            case 30:
                // Branches like this one only choose the URI to return. They write nothing
                // themselves and rely on the generic upsert above.
                outUri = DatabaseContract.PurchaseOrders.CONTENT_URI;
                break;
            case 68:
                // Built from the id value the caller supplied in values.
                outUri = DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
                break;
            case 0:
                outUri = DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
                break;
            case 3:
                // Uses attachment_id from values, not id.
                outUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
                break;
            case 5:
                outUri = DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
                break;
            case 27:
                outUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
                break;
            case 17:
                outUri = DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
                break;
            case 61:
                outUri = DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
                break;
            case 20:
            case 19:
                // Two ordinals share this result URI.
                outUri = DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
                break;
            case 74:
            case 73:
                // Two ordinals share this result URI too.
                outUri = DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
                break;
            case 21:
                // Product variable types are addressed by key rather than id.
                String productVarTypeKey = values.getAsString("key");
                
                outUri = DatabaseContract.ProductVarTypes.buildProductVarTypeUri(productVarTypeKey);
                break;
            case 24:
                String productVarId = values.getAsString("id");
                
                outUri = DatabaseContract.ProductVars.buildProductVarUri(productVarId);
                break;
            case 22:
                outUri = DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
                break;
            case 26:
                outUri = DatabaseContract.App.CONTENT_URI;
                break;
            case 171: {
                outUri = DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
                break;
            }
            case 172: {
                outUri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
                break;
            }
            case 173: {
                outUri = DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
                break;
            }
            case 53:
                outUri = DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
                break;
            case 175: {
                outUri = DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
                break;
            }
            case 176: {
                outUri = DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(values.getAsString("app_dashboard_id"));
                break;
            }
            case 57:
                outUri = DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
                break;
            case 59:
                outUri = DatabaseContract.CategoryStatuses.CONTENT_URI;
                break;
            case 60:
                outUri = DatabaseContract.FlashcardStatuses.CONTENT_URI;
                break;
            case 63:
            case 64:
                notifyChange(uri);
                // These two ordinals notify once more before returning, on top of any notification
                // from the generic upsert.
                outUri = DatabaseContract.User.CONTENT_URI;
                break;
            case 241:
                values.put("user_id", getCurrentUserId(uri));
                
                // Receipts are stamped with the current user, like the state tables.
                _id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(_id));
                break;
            case 238:
                values.put("user_id", getCurrentUserId(uri));
    
                _id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.UserStates.buildUserStateUri(String.valueOf(_id));
                break;
            case 244:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(_id));
                break;
            case 249:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(_id));
                break;
            case 251:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.Notes.buildNoteUri(String.valueOf(_id));
                break;
            case 255:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(_id));
                break;
            case 258:
                values.put("user_id", getCurrentUserId(uri));
    
                _id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(_id));
                break;
            case 261:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(_id));
                break;
            case 262:
                // The row is keyed by date and user, both taken from the URI. values is not used.
                String currentUserId = getCurrentUserId(uri);
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
    
                // Update questions answered count state for the given date.
                db.execSQL("INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states WHERE date=? AND user_id=?), 0) + 1)",
                        new String[] {
                        date, currentUserId,
                        date, currentUserId
                });
    
                notifyChange(uri);
    
                // Returns the request URI itself, since no row id is produced.
                outUri = uri;
                break;
            case 265:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("attachment_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(_id));
                break;
            case 268:
                values.put("user_id", getCurrentUserId(uri));
    
                _id = db.insertWithOnConflict("rating_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.RatingStates.buildRatingStateUri(String.valueOf(_id));
                break;
            case 272:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("checklist_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.ChecklistStates.buildChecklistStateUri(String.valueOf(_id));
                break;
            case 232:
                String flashcardStateId = values.getAsString("flashcard_state_id");
                
                // String.valueOf turns the value into text before building the answers URI for
                // that flashcard state.
                outUri = DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(String.valueOf(flashcardStateId));
                break;
            case 65:
                outUri = DatabaseContract.NavigationIcons.CONTENT_URI;
                break;
            case 66:
                outUri = DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
                break;
            case 71:
                outUri = DatabaseContract.NavigationGroups.CONTENT_URI;
                break;
            case 72:
                outUri = DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
                break;
            case 67:
                outUri = DatabaseContract.NavigationItems.CONTENT_URI;
                break;
            case 70:
                outUri = DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
                break;
            case 75:
                outUri = DatabaseContract.Attachments.CONTENT_URI;
                break;
            case 77:
                outUri = DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
                break;
            case 78: {
                outUri = DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
                break;
            }
            case 80: {
                outUri = DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
                break;
            }
            case 81: {
                values.put("user_id", getCurrentUserId(uri));
                // CONFLICT_IGNORE leaves an existing quiz untouched when the new row conflicts,
                // unlike the REPLACE used elsewhere. The returned URI uses the caller's _id, so it
                // names the existing quiz in that case.
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                outUri = DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
                break;
            }
            case 177: {
                outUri = DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
                break;
            }
            case 88: {
                outUri = DatabaseContract.Themes.CONTENT_URI;
                break;
            }
            case 89: {
                outUri = DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
                break;
            }
            case 91: {
                outUri = DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
                break;
            }
            case 95:
                outUri = DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
                break;
            case 202: {
                outUri = DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
                break;
            }
            case 203: {
                outUri = DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
                break;
            }
            case 96:
                outUri = DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
                break;
            case 100:
                outUri = DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
                break;
            case 204:
                outUri = DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
                break;
            case 103: {
                outUri = DatabaseContract.QuestionnaireState.CONTENT_URI;
                break;
            }
            case 105:
                outUri = DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
                break;
            case 263:
            case 264:
                values.put("user_id", getCurrentUserId(uri));
                
                // Two ordinals write profile states for the current user.
                _id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                outUri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(_id));
                // The URI notified is the new row's own URI, not the request URI.
                notifyChange(outUri);
                break;
            case 109: {
                outUri = DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
                break;
            }
            case 112:
                outUri = DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
                break;
            case 113: {
                outUri = DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
                break;
            }
            case 115: {
                outUri = DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
                break;
            }
            case 119: {
                outUri = DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
                break;
            }
            case 117: {
                outUri = DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
                break;
            }
            case 121: {
                outUri = DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
                break;
            }
            case 271:
                values.put("user_id", getCurrentUserId(uri));
                
                _id = db.insertWithOnConflict("possibility_of_passing", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                
                outUri = DatabaseContract.PossibilityOfPassingState.buildPossibilityOfPassingUri(String.valueOf(_id));
                break;
            case 124:
                outUri = DatabaseContract.Checklists.buildChecklistUri(values.getAsString("id"));
                break;
            case 128:
                outUri = DatabaseContract.ChecklistItems.buildChecklistItemUri(values.getAsString("id"));
                break;
            case 131: {
                outUri = DatabaseContract.Tags.buildTagUri(values.getAsString("id"));
                break;
            }
            case 134: {
                outUri = DatabaseContract.LibraryTaggings.buildLibraryTaggingUri(values.getAsString("id"));
                break;
            }
            case 206: {
                outUri = DatabaseContract.TagsAssets.buildTagUri(values.getAsString("tag_id"));
                break;
            }
            case 136: {
                outUri = DatabaseContract.Catalogs.buildCatalogUri(values.getAsString("id"));
                break;
            }
            case 138: {
                outUri = DatabaseContract.CatalogSections.buildCatalogSectionUri(values.getAsString("id"));
                break;
            }
            case 140: {
                outUri = DatabaseContract.CatalogPages.buildCatalogPageUri(values.getAsString("id"));
                break;
            }
            case 150: {
                outUri = DatabaseContract.CatalogPagesCatalogSections.buildCatalogPagesCatalogSectionsUri(values.getAsString("id"));
                break;
            }
            case 151: {
                outUri = DatabaseContract.CatalogRecommendedPages.buildCatalogRecommendedPageUri(values.getAsString("id"));
                break;
            }
            case 153: {
                outUri = DatabaseContract.CatalogPageMarquees.buildCatalogPageMarqueeUri(values.getAsString("id"));
                break;
            }
            case 155: {
                outUri = DatabaseContract.CatalogPageReviews.buildCatalogPageReviewUri(values.getAsString("id"));
                break;
            }
            case 157:
                outUri = DatabaseContract.DifficultyLevels.buildDifficultyLevelUri(values.getAsString("id"));
                break;
            case 159:
                outUri = DatabaseContract.ContentSource.buildContentSourceUri(values.getAsString("id"));
                break;
            case 161:
                outUri = DatabaseContract.QuestionOfTheDays.buildQuestionOfTheDayUri(values.getAsString("id"));
                break;
            case 164: {
                outUri = DatabaseContract.TodoLists.buildTodoListUri(values.getAsString("id"));
                break;
            }
            case 166: {
                outUri = DatabaseContract.TodoListItems.buildTodoListItemUri(values.getAsString("id"));
                break;
            }
            case 275: {
                values.put("user_id", getCurrentUserId(uri));
                _id = db.insertWithOnConflict("todo_list_item_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                outUri = DatabaseContract.TodoListItemStates.buildTodoListItemStateIdUri(String.valueOf(_id));
                break;
            }
            default:
                // Reached for ordinals with no branch.
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
        }
        
        return outUri;
    }

    // region Localized Constants

    private interface SelectExtendedModelQuery {

        /**
         * One question mark for the user id. IS 1 makes a missing user row, which yields NULL,
         * count as not a previewer.
         */
        String PREVIEWER_USER_QUERY = "(SELECT previewer FROM user WHERE " + Qualified.USER_ID + "=?) IS 1";

        /**
         * Used by the raw SQL in query. It needs one user id argument, placed after the arguments
         * of any earlier question marks.
         */
        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID =
            "(" + Qualified.CATEGORIES_PUBLISHED + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        /**
         * Same shape as the category rule, for catalog page visibility.
         */
        String SELECT_CATALOG_PAGE_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.CATALOG_PAGES_VISIBILITY + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_TODO_LISTS_ENABLED_OR_PREVIEWER_USER_ID =
            "(" + Qualified.TODO_LISTS_ENABLED + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        String SELECT_TODO_LIST_ITEMS_ENABLED_OR_PREVIEWER_USER_ID =
            "(" + Qualified.TODO_LIST_ITEMS_ENABLED + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        /**
         * True for checklists with a NULL or empty classification_id, or whose classification_id
         * equals the id of the classifications row named by user.classification. It takes one user
         * id argument.
         */
        String SELECT_CHECKLIST_CLASSIFICATION_ID_NULL_OR_EQUALS_USER_CLASSIFICATION_ID_USER_ID_X =
            "(IFNULL(" + Qualified.CHECKLISTS_CLASSIFICATION_ID + ", '') IS '' OR " +
               Qualified.CHECKLISTS_CLASSIFICATION_ID + " IS (" +
               "SELECT " + Qualified.CLASSIFICATIONS_ID + " " +
                   "FROM user " +
                   "LEFT OUTER JOIN classifications " +
                   "ON " + Qualified.USER_CLASSIFICATION + "=" + Qualified.CLASSIFICATIONS_NAME + " " +
                   "WHERE " + Qualified.USER_ID + "=?))";

        /**
         * Dashboard classification must equal the user's, with NULL on either side read as ''. It
         * takes one user id argument.
         */
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X =
            "(IFNULL(" + Qualified.APP_DASHBOARDS_USER_CLASSIFICATION + ", '') IS (" +
                "SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') " +
                    "FROM user " +
                    "WHERE " + Qualified.USER_ID + "=?))";

        /**
         * The same equality rule for purchase order classification.
         */
        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X =
            "(IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '') IS (" +
                "SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') " +
                    "FROM user " +
                    "WHERE " + Qualified.USER_ID + "=?))";

        /**
         * The same equality rule, keyed on a joined classification's name.
         */
        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X =
            "(IFNULL(" + Qualified.CLASSIFICATIONS_NAME + ", '') IS (" +
                "SELECT IFNULL(" + Qualified.USER_CLASSIFICATION + ", '') " +
                    "FROM user " +
                    "WHERE " + Qualified.USER_ID + "=?))";

        /**
         * Unlike the other rules, visible here means hidden IS 0.
         */
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN + " IS 0 OR " +
                PREVIEWER_USER_QUERY + ")";

        /**
         * Binds nothing. A state counts when never reset, or when created after its last reset.
         */
        String SELECT_FLASHCARD_STATE_NOT_RESET =
            "(IFNULL(last_reset_at, 0) IS 0 OR last_reset_at < mobile_created_at)";

        /**
         * Product association visibility or previewer, with one user id argument.
         */
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.PRODUCT_ASSOCIATIONS_VISIBILITY + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

        /**
         * Content source visibility or previewer, with one user id argument.
         */
        String SELECT_CONTENT_SOURCES_VISIBLE_OR_PREVIEWER_USER_ID =
            "(" + Qualified.CONTENT_SOURCES_VISIBILITY + " IS 1 OR " +
                PREVIEWER_USER_QUERY + ")";

    }

    /**
     * Table-qualified column names for the hand-written SQL in query. Qualifying them keeps names
     * unambiguous when several joined tables share a column such as id or user_id.
     */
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
        // Four constants get hand-written SQL with recursive CTEs or NOT IN subqueries. Every
        // other constant goes through buildExpandedSelection.
        SelectionBuilder builder;
        boolean distinct;
        Context context;
        // Reads only, so the readable database is enough.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final DatabaseUriEnum uriEnum = mUriMatcher.matchUri(uri);
        final Cursor cursor;

        switch (uriEnum) {
            case CATEGORIES_STATS_CATEGORY_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                final String currentUserId = getCurrentUserId(uri);
                // Every category below the requested one, at any depth, with the user's state. The
                // CTE's anchor takes the direct children (parent_category_id IS ?), and each
                // recursion step adds their children, so the requested category itself is not in
                // the result. For category 1 with children 2 and 3, and 4 under 3, the rows are 2,
                // 3 and 4.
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

                // Argument order follows the question marks in the SQL: the parent id in the CTE
                // anchor, the user id in the category_states join, then the user id in the
                // previewer subquery.
                final String[] subQueries = {categoryId, currentUserId, currentUserId};
                // The caller's selection is appended after the built where clause with AND. An
                // empty or null selection adds nothing.
                final String completeSelection = TextUtils.isEmpty(selection)
                    ? ""
                    : " AND " + selection;
                // Rows always come back in categories.number order; the caller's sortOrder is not
                // used here.
                final String sortQuery = " ORDER BY " + Qualified.CATEGORIES_NUMBER + " " + "ASC";

                // ArrayUtils.addAll puts the caller's arguments after the built ones, matching the
                // selection's place at the end, and accepts a null selectionArgs.
                cursor = db.rawQuery(rawQuery + completeSelection + sortQuery, ArrayUtils.addAll(subQueries, selectionArgs));

                break;
            }
            case CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                final String currentUserId = getCurrentUserId(uri);
                // Flashcard ids in a category and all its descendants, each with the category it
                // sits in. Here the anchor is the category itself (categories.id IS ?). So for
                // category 1 with children 2 and 3, flashcards of 1, 2 and 3 are all listed, and a
                // flashcard in two of them appears twice.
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

                // The category id for the anchor, then the user id for the published rule and
                // again for the product association rule. The caller's selection and sort are not
                // applied.
                final String[] subQueries = {categoryId, currentUserId, currentUserId};

                cursor = db.rawQuery(rawQuery, subQueries);

                break;
            }
            case CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                final String categoryTypeId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsTypeUri(uri);
                final String currentUserId = getCurrentUserId(uri);
                // Every category descending from the root categories (parent_category_id 0) of a
                // category type, together with those roots, kept when it has a visible product
                // association of the requested asset type. A category with several such
                // associations appears once per association.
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

                // The value from getCategoryTypeRecursiveAssetsIdUri fills the category_type_id
                // test in the anchor, and the value from getCategoryTypeRecursiveAssetsTypeUri
                // fills product_associations.asset_type. The two user ids between them serve the
                // published and visibility rules.
                final String[] subQueries = {categoryId, currentUserId, currentUserId, String.valueOf(categoryTypeId)};

                cursor = db.rawQuery(rawQuery, subQueries);

                break;
            }
            case CATEGORIES_QUIZZES_CATEGORY_TYPE_ID: {
                final String categoryTypeId = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);
                final String currentUserId = getCurrentUserId(uri);
                // Leaf categories of one type that have a parent. The first NOT IN drops any
                // category that is some category's parent; the second drops categories whose
                // parent_category_id is NULL. The IS NOT NULL filter in the first subquery
                // matters: NOT IN against a list containing NULL is never true and would return no
                // rows.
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

                // The category type id, then the user id for the published rule.
                final String[] subQueries = {categoryTypeId, currentUserId};

                cursor = db.rawQuery(rawQuery, subQueries);

                break;
            }
            case TOPICS_LAST_VIEWED_TOPIC_ROOT_ID: {
                final String currentUserId = getCurrentUserId(uri);
                final String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);

                // The most recently viewed topic within a topic and its descendants. The CTE
                // starts at the root topic and adds children by parent_id. topic_states is
                // LEFT-joined for the user's non-deleted 'viewed' states, sorted newest first and
                // cut to one row. SQLite sorts NULL lowest, so never-viewed topics come last and
                // are returned only when nothing in the tree was viewed.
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
                // The root topic id for the CTE anchor, then the user id for the state join.
                cursor = db.rawQuery(sql, new String[]{rootTopicId, currentUserId});

                break;
            }
            default: {
                // Passes the matched constant's integer code, which buildExpandedSelection maps
                // back to the constant.
                builder = buildExpandedSelection(uri, uriEnum.code);
                // A flag carried in the URI selects SELECT DISTINCT, which collapses the duplicate
                // rows the joins can produce.
                distinct = DatabaseContractHelper.isQueryDistinct(uri);

                switch (uriEnum) {
                    case PURCHASE_ORDERS_CATALOG_PAGES: {
                        // Order-and-page queries fall back to the column list declared on
                        // PurchaseOrderAsset when the caller gives none.
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION;
                        }

                        break;
                    }
                }

                final SQLiteDatabase.CursorFactory cursorFactory = null;
                // The caller's selection and args go in last, after the branch's own clauses.
                cursor = builder
                    .where(selection, selectionArgs)
                    .query(db, distinct, projection, sortOrder, cursorFactory);

                context = getContext();

                if (context != null) {
                    // Registers the cursor for change notices on the request URI, which
                    // notifyChange fires after writes.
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
        // Uses the single-table selection because SQLite updates one table at a time.
        final SelectionBuilder builder = buildSimpleSelection(uri);
        final int count = builder
            .where(selection, selectionArgs)
            .update(db, values);

        // Listeners are told even when zero rows changed. count is the number of rows the update
        // touched.
        notifyChange(uri);

        return count;
    }

}
