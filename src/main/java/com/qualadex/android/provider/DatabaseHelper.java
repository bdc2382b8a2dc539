/*
 * Builds the app's SQLite database the first time it is opened, from two fixed lists. One list
 * holds complete CREATE TABLE statements for the synced content, the user's states and the sync
 * bookkeeping. The other names content tables whose text columns get a full-text search copy.
 * onCreate runs every table statement first, then for each searchable table creates an fts4
 * virtual table and three triggers that copy inserts, updates and deletes into it.
 * SQLiteOpenHelper calls onCreate only when no database file exists yet, and onUpgrade only when
 * the stored version is lower than DATABASE_VERSION.
 */
package com.qualadex.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualadex.android.Debug;

/**
 * Creates the database behind the {@link DatabaseProvider}: the content synced from the server, the user's states,
 * the sync bookkeeping and the search tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper and to Context.deleteDatabase, so the database that
     * gets opened and the one that gets deleted are always the same file.
     */
    private static final String DATABASE_NAME = "qualadex.db";
    /**
     * SQLiteOpenHelper stores this number in the database. A higher number makes it call onUpgrade
     * on an existing file instead of onCreate, so a new table added to the lists below reaches
     * only fresh installs unless onUpgrade also creates it.
     */
    private static final int DATABASE_VERSION = 1;

    // Content: one row per server id, replaced when synced again.
    private static final String ID = "id INTEGER PRIMARY KEY, ";
    // States: local row id, owner, and sync bookkeeping.
    private static final String STATE = "_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, synced INTEGER DEFAULT 0, mobile_created_at INTEGER, ";

    /**
     * Each entry is run as written by onCreate, in array order. The ID and STATE fragments end in
     * ", " so the table's own columns follow them directly. In the state tables, a UNIQUE key
     * makes a second row with the same key values conflict with the first. For example, a
     * flashcard_states row for user 5, flashcard 10 and category 3 clashes with an existing row
     * that has those three values. SQLite treats NULLs in a UNIQUE key as distinct, so rows whose
     * user_id is null never conflict with each other. Tables with neither a primary key nor a
     * UNIQUE key accept duplicate rows.
     */
    private static final String[] CREATE_TABLES = {
            // content
            "CREATE TABLE app (" + ID + "name TEXT, product_name TEXT, product_email TEXT, product_phone TEXT, product_website TEXT, google_play_link TEXT, facebook_link TEXT, twitter_link TEXT, default_trial_duration INTEGER, last_forced_mobile_data_reset_at INTEGER, purchase_order_type_id INTEGER, theme_id INTEGER, rate_limiting_cycle_day INTEGER, rate_limiting_cycle_credits INTEGER)",
            "CREATE TABLE cross_sells (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, app_icon_url TEXT, app_promotional_image_url TEXT, cta_link TEXT)",
            "CREATE TABLE themes (" + ID + "content_css TEXT)",
            "CREATE TABLE annotations (" + ID + "body TEXT)",
            "CREATE TABLE navigation_icons (" + ID + "name TEXT, url TEXT)",
            "CREATE TABLE navigation_groups (" + ID + "name TEXT, created_at INTEGER, updated_at INTEGER)",
            "CREATE TABLE navigation_items (" + ID + "name TEXT, active_name TEXT, navigation_icon_id INTEGER, active_navigation_icon_id INTEGER, resource_id INTEGER, navigation_destination TEXT, navigation_group_id INTEGER, sort_order INTEGER, theme_color_key TEXT, created_at INTEGER, updated_at INTEGER)",
            "CREATE TABLE product_var_types (" + ID + "key TEXT)",
            "CREATE TABLE product_vars (" + ID + "product_var_type_id INTEGER, value TEXT)",
            "CREATE TABLE classifications (" + ID + "name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER)",
            "CREATE TABLE user_profile_configuration (" + ID + "classification_id INTEGER, user_profile_column_name TEXT, display_name TEXT, sort_order INTEGER, data_type TEXT)",
            "CREATE TABLE category_types (" + ID + "display_name_singular TEXT, display_name_plural TEXT)",
            "CREATE TABLE category_statuses (" + ID + "name TEXT)",
            "CREATE TABLE flashcard_statuses (" + ID + "name TEXT)",
            "CREATE TABLE categories (" + ID + "name TEXT, number INTEGER, parent_category_id INTEGER, category_type_id INTEGER, randomize_answers INTEGER, large_image_url TEXT, small_image_url TEXT, published INTEGER)",
            "CREATE TABLE flashcards (" + ID + "v2_flashcard_id INTEGER, question TEXT, rationale TEXT, question_type TEXT, blank_text_columns INTEGER, seconds_per_question_delta INTEGER, column_headers TEXT)",
            "CREATE TABLE flashcards_attachments (flashcard_id INTEGER, attachment_id INTEGER)",
            "CREATE TABLE answers (" + ID + "flashcard_id INTEGER, v2_answer_id INTEGER, text TEXT, raw_content TEXT, correct INTEGER, sort_order INTEGER, raw_rationale TEXT, correct_order INTEGER, navigation_item_id INTEGER, matrix_grid_correct TEXT, drop_down_identifier TEXT)",
            "CREATE TABLE hotspots (" + ID + "v3_flashcard_id INTEGER, attachment_id INTEGER, x1 INTEGER, y1 INTEGER, x2 INTEGER, y2 INTEGER, width INTEGER)",
            "CREATE TABLE attachments (" + ID + "name TEXT, content_file_name TEXT, content_content_type TEXT, content_file_size INTEGER, content_updated_at TEXT, content_meta TEXT, created_at INTEGER, updated_at INTEGER, url TEXT, small_content_url TEXT, large_content_url TEXT, small_preserved_ratio_url TEXT, large_custom_preview_url TEXT, content_source_id INTEGER, display_attachment_id INTEGER, display_title TEXT, display_description TEXT, difficulty_lower_bound INTEGER, difficulty_upper_bound INTEGER)",
            "CREATE TABLE topics (" + ID + "parent_id INTEGER, title TEXT, content TEXT, sort_order INTEGER, path TEXT, topic_type TEXT, featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER, content_source_id INTEGER, display_attachment_id INTEGER, display_title TEXT, display_description TEXT, difficulty_lower_bound INTEGER, difficulty_upper_bound INTEGER)",
            "CREATE TABLE decks (" + ID + "title TEXT, icon_id INTEGER, deck_type TEXT, created_at INTEGER, updated_at INTEGER, content_source_id INTEGER, display_attachment_id INTEGER, display_title TEXT, display_description TEXT, difficulty_lower_bound INTEGER, difficulty_upper_bound INTEGER)",
            "CREATE TABLE cards (" + ID + "deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER)",
            "CREATE TABLE tags (" + ID + "name TEXT, visibility INTEGER)",
            "CREATE TABLE tags_assets (tag_id INTEGER, asset_id INTEGER, asset_type TEXT, asset_title TEXT, asset_last_updated_at INTEGER)",
            "CREATE TABLE library_taggings (" + ID + "tag_id INTEGER, sort_order INTEGER, parent_id INTEGER)",
            "CREATE TABLE groupings (" + ID + "name TEXT, grouping_type TEXT, created_at INTEGER, updated_at INTEGER, completion_time INTEGER)",
            "CREATE TABLE asset_associations (" + ID + "asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER, display_type TEXT)",
            "CREATE TABLE product_associations (" + ID + "category_id INTEGER, asset_id INTEGER, asset_type TEXT, sort_order INTEGER, visibility INTEGER, created_at INTEGER, updated_at INTEGER)",
            "CREATE TABLE learning_modules (" + ID + "title TEXT, description TEXT, additional_information_html TEXT, completion_page_html TEXT, learning_module_type TEXT, featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER, completion_time INTEGER)",
            "CREATE TABLE module_sections (" + ID + "title TEXT, description TEXT, completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER)",
            "CREATE TABLE app_dashboards (" + ID + "name TEXT, platform TEXT, user_classification TEXT, hidden_show_on_purchase INTEGER)",
            "CREATE TABLE app_dashboards_dashboard_widgets (app_dashboard_id INTEGER, dashboard_widget_id INTEGER, sort_order INTEGER, hidden INTEGER)",
            "CREATE TABLE dashboard_widgets (" + ID + "name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER, config TEXT)",
            "CREATE TABLE dashboard_widgets_decks (" + ID + "dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE checklists (" + ID + "context TEXT, display_name TEXT, classification_id INTEGER, created_at INTEGER, updated_at INTEGER)",
            "CREATE TABLE checklist_items (" + ID + "checklist_id INTEGER, display_name TEXT, action TEXT, value INTEGER, navigation_item_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER)",
            "CREATE TABLE purchase_order_types (" + ID + "name TEXT)",
            "CREATE TABLE purchase_orders (" + ID + "app_id INTEGER, name TEXT, description TEXT, google_product_id TEXT, sort_order INTEGER, tagline TEXT, background_color_red INTEGER, background_color_green INTEGER, background_color_blue INTEGER, background_color_alpha REAL, number_of_questions INTEGER, number_of_quizzes INTEGER, purchase_order_type_id INTEGER, parent_id INTEGER, is_free INTEGER, tagline_html TEXT, description_html TEXT, upgrade_image_url TEXT, show_on_mobile INTEGER, user_classification TEXT, days_until_expiration INTEGER, extend_banner_show_days INTEGER, extend_banner_action_text TEXT, extend_banner_text_template TEXT, expired_banner_show_days INTEGER, expired_banner_action_text TEXT, expired_banner_text_template TEXT, one_time_sub INTEGER)",
            "CREATE TABLE purchase_orders_categories (purchase_order_id INTEGER, category_id INTEGER)",
            "CREATE TABLE purchase_orders_navigation_items (purchase_order_id INTEGER, navigation_item_id INTEGER)",
            "CREATE TABLE purchase_orders_attachments (purchase_order_id INTEGER, attachment_id INTEGER)",
            "CREATE TABLE purchase_orders_features (purchase_order_id INTEGER, feature TEXT)",
            "CREATE TABLE purchase_orders_learning_modules (purchase_order_id INTEGER, learning_module_id INTEGER)",
            "CREATE TABLE purchase_orders_app_dashboards (purchase_order_id INTEGER, app_dashboard_id INTEGER)",
            "CREATE TABLE catalogs (id INTEGER PRIMARY KEY)",
            "CREATE TABLE catalog_sections (" + ID + "catalog_id INTEGER, sort_order INTEGER, title TEXT)",
            "CREATE TABLE catalog_pages (" + ID + "icon_id INTEGER, purchase_order_id INTEGER, title TEXT, description TEXT, short_description TEXT, rating REAL, purchase_enabled INTEGER, questionnaire_id INTEGER, hero_image_id INTEGER, add_icon_id INTEGER, add_title TEXT, add_description TEXT, add_affirmative_button_text TEXT, add_negative_button_text TEXT, remove_icon_id INTEGER, remove_title TEXT, remove_description TEXT, remove_affirmative_button_text TEXT, remove_negative_button_text TEXT, visibility INTEGER, enable_button_prefix TEXT, enable_button_text TEXT, disable_button_text TEXT, rate_limit_title TEXT, rate_limit_subtitle TEXT, rate_limit_affirmative_button_text TEXT, rate_limit_negative_button_text TEXT)",
            "CREATE TABLE catalog_pages_catalog_sections (" + ID + "catalog_section_id INTEGER, catalog_page_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE catalog_recommended_pages (" + ID + "catalog_id INTEGER, catalog_page_id INTEGER, classification_id INTEGER, sort_order INTEGER)",
            "CREATE TABLE catalog_page_marquees (" + ID + "catalog_page_id INTEGER, title TEXT, description TEXT, icon_url TEXT, image_url TEXT, sort_order INTEGER)",
            "CREATE TABLE catalog_page_reviews (" + ID + "catalog_page_id INTEGER, title TEXT, by_line TEXT, review_date TEXT, review_text TEXT, sort_order INTEGER)",
            "CREATE TABLE difficulty_levels (" + ID + "difficulty_level INTEGER, label TEXT)",
            "CREATE TABLE content_sources (" + ID + "name TEXT, description_html TEXT, featured_attachment_id INTEGER, preview_attachment_id INTEGER, visibility INTEGER)",
            "CREATE TABLE question_of_the_days (" + ID + "date TEXT, v3_flashcard_id INTEGER, category_id INTEGER)",
            "CREATE TABLE todo_lists (" + ID + "display_name TEXT, type TEXT, max_active_todo_list_items INTEGER, enabled INTEGER)",
            "CREATE TABLE todo_list_items (" + ID + "todo_list_id INTEGER, display_name TEXT, todo_item_type TEXT, probability INTEGER, initial_experience INTEGER, max_occurrences INTEGER, max_completions INTEGER, expires_in_days INTEGER, attachment_ids TEXT, num INTEGER, navigation_destination TEXT, asset_id INTEGER, category_id INTEGER, enabled INTEGER, sort_order INTEGER)",
            // user
            "CREATE TABLE user (" + ID + "email TEXT, first_name TEXT, last_name TEXT, authentication_token TEXT, reset_password_token TEXT, longest_streak INTEGER, last_reset_at INTEGER, tester INTEGER, previewer INTEGER, sign_in_count INTEGER, ab_test_opt_out INTEGER, estimated_test_date TEXT, expected_graduation_date TEXT, classification TEXT, facebook_authentication_token TEXT, google_authentication_token TEXT, account_type TEXT, institution TEXT, last_forced_mobile_data_reset_at INTEGER, phone TEXT, last_shown_share_message INTEGER, zip_code TEXT, catalog_pricing_enabled INTEGER, banned_from_discussions INTEGER, marketing_segment TEXT, rate_limiting_enabled INTEGER, current_credits INTEGER, credits_updated_at INTEGER, credits_reset_at INTEGER, created_at INTEGER)",
            "CREATE TABLE questionnaire_state (hlt_user_id INTEGER, questionnaire_id TEXT, question_id INTEGER, timestamp INTEGER, response TEXT)",
            // states; the unique keys let a saved or downloaded state replace the one it updates
            "CREATE TABLE user_quizzes (" + STATE + "quiz_id INTEGER, category_id INTEGER, quiz_name TEXT, review_after_finish INTEGER, deleted INTEGER DEFAULT 0)",
            "CREATE TABLE user_quizzes_flashcards (user_quiz_id INTEGER, flashcard_id INTEGER)",
            "CREATE TABLE flashcard_states (" + STATE + "flashcard_id INTEGER, category_id INTEGER, flashcard_status_id INTEGER, raw_answer_data TEXT, time_in_seconds INTEGER, correct INTEGER, last_reset_at INTEGER, UNIQUE (user_id, flashcard_id, category_id))",
            "CREATE TABLE flashcard_states_answers (flashcard_state_id INTEGER, answer_id INTEGER, UNIQUE (flashcard_state_id, answer_id))",
            "CREATE TABLE category_states (" + STATE + "category_id INTEGER, category_status_id INTEGER, number INTEGER, longest_streak INTEGER, UNIQUE (user_id, category_id))",
            "CREATE TABLE user_states (" + STATE + "longest_streak INTEGER, UNIQUE (user_id))",
            "CREATE TABLE purchase_receipts (" + STATE + "purchase_order_id INTEGER, platform TEXT, platform_receipt TEXT, payment_method TEXT, purchased_price REAL, purchased_currency TEXT, purchased_at INTEGER, trial_mode INTEGER, starts_at INTEGER, expires_at INTEGER, subscription_data TEXT, auto_renew INTEGER, unrealized INTEGER, UNIQUE (user_id, platform_receipt))",
            "CREATE TABLE bookmarks (" + STATE + "bookmarkable_id INTEGER, bookmarkable_type TEXT, context_id INTEGER, context_type TEXT, deleted INTEGER DEFAULT 0, UNIQUE (user_id, bookmarkable_id, bookmarkable_type, context_id, context_type))",
            "CREATE TABLE highlights (" + STATE + "resource_id INTEGER, resource_type TEXT, highlight_text TEXT, occurrence INTEGER, section_id TEXT, deleted INTEGER DEFAULT 0, UNIQUE (user_id, resource_id, resource_type, section_id, occurrence, highlight_text))",
            "CREATE TABLE notes (" + STATE + "notable_id INTEGER, notable_type TEXT, context_id INTEGER, context_type TEXT, content TEXT, created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, UNIQUE (user_id, notable_id, notable_type, context_id, context_type))",
            "CREATE TABLE topic_states (" + STATE + "topic_id INTEGER, status TEXT, deleted INTEGER DEFAULT 0, UNIQUE (user_id, topic_id, status))",
            "CREATE TABLE asset_association_states (" + STATE + "asset_association_id INTEGER, state TEXT, timestamp INTEGER, UNIQUE (user_id, asset_association_id))",
            "CREATE TABLE questions_answered_count_states (" + STATE + "date TEXT, count INTEGER, UNIQUE (user_id, date))",
            "CREATE TABLE user_profile_states (" + STATE + "key TEXT, value TEXT, UNIQUE (user_id, key))",
            "CREATE TABLE attachment_states (" + STATE + "attachment_id INTEGER, elapsed_seconds INTEGER, current_timestamp INTEGER, total_time INTEGER, UNIQUE (user_id, attachment_id))",
            "CREATE TABLE rating_states (" + STATE + "rateable_id INTEGER, rateable_type TEXT, rating_type TEXT, rating INTEGER, UNIQUE (user_id, rateable_id, rateable_type, rating_type))",
            "CREATE TABLE possibility_of_passing (" + STATE + "calculated_at INTEGER, confidence INTEGER, next_adjustment INTEGER, possibility_of_passing INTEGER, questions_answered INTEGER, questions_considered INTEGER, total_adjustments INTEGER, segments TEXT, UNIQUE (user_id))",
            "CREATE TABLE checklist_states (" + STATE + "checklist_id INTEGER, completed_checklist_item_ids TEXT, completed INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (user_id, checklist_id))",
            "CREATE TABLE todo_list_item_states (" + STATE + "todo_list_item_id INTEGER, display_name TEXT, progress INTEGER, expires_at TEXT, completed_at TEXT, created_at INTEGER, updated_at INTEGER)",
            // bookkeeping
            "CREATE TABLE sync_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, asset_uri TEXT UNIQUE, updated_at INTEGER, priority INTEGER)",
            "CREATE TABLE sync_user_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, asset_uri TEXT, updated_at INTEGER, UNIQUE (user_id, asset_uri))",
            "CREATE TABLE mathml_images (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url_content TEXT, content TEXT)",
    };

    // Search tables, kept in step with their content tables; the docid is the content row's id.
    private static final String[][] FTS_TABLES = {
            {"flashcards", "question", "rationale"},
            {"attachments", "name"},
            {"topics", "title", "content"},
            {"categories", "name"},
    };

    /**
     * Passing null as the cursor factory selects the platform's default cursors. The constructor
     * only records the name and version: the file is opened, and onCreate or onUpgrade runs, on
     * the first call to getReadableDatabase or getWritableDatabase.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Context.deleteDatabase removes the database file together with its journal and returns
     * whether a file was deleted; that result is ignored here. The next helper to open the
     * database finds no file and runs onCreate again, so all synced content and local states are
     * lost.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * SQLiteOpenHelper runs onCreate inside a transaction. If any statement throws, the whole
     * creation is rolled back and no half-built schema is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Debug.v("Creating database.");
        // The content tables must exist before the loop below, because each trigger is declared ON
        // a content table and names its columns through new and old.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
        // Each FTS_TABLES entry needs its table name and at least one column. With no column,
        // columns stays empty and substring(2) throws StringIndexOutOfBoundsException. The listed
        // columns must exist in the named content table, or the trigger statements fail.
        for (String[] fts : FTS_TABLES) {
            String table = fts[0];
            // Both builders put ", " before every item. That leading separator is cut off for the
            // table definition but kept where the list follows docid or new.id. For {"topics",
            // "title", "content"}, columns becomes ", title, content" and values becomes ",
            // new.title, new.content".
            StringBuilder columns = new StringBuilder();
            StringBuilder values = new StringBuilder();
            for (int i = 1; i < fts.length; i++) {
                columns.append(", ").append(fts[i]);
                values.append(", new.").append(fts[i]);
            }
            // For the topics entry this runs "CREATE VIRTUAL TABLE topics_fts USING fts4 (title,
            // content)". Only the listed columns are copied, and each search row's docid holds the
            // content row's id, so search hits map back to content rows by id.
            db.execSQL("CREATE VIRTUAL TABLE " + table + "_fts USING fts4 (" + columns.substring(2) + ")");
            // Shared by the update and delete triggers. It drops the search row of the content row
            // as it was before the change, found through old.id.
            String delete = "DELETE FROM " + table + "_fts WHERE docid=old.id; ";
            // The insert trigger first deletes any search row already stored under the new id,
            // then inserts the new one. An fts4 docid must be unique, and a replaced content row
            // can leave its old search row behind: SQLite fires delete triggers for rows removed
            // by REPLACE conflict resolution only when recursive triggers are on. Without the
            // delete, inserting the same id twice would fail on the docid.
            db.execSQL("CREATE TRIGGER " + table + "_fts_insert AFTER INSERT ON " + table + " BEGIN "
                    + "DELETE FROM " + table + "_fts WHERE docid=new.id; "
                    + "INSERT INTO " + table + "_fts (docid" + columns + ") VALUES (new.id" + values + "); END");
            // An update rewrites the search row instead of patching it. The row is deleted under
            // old.id and inserted under new.id, so a change to the id itself also moves the search
            // row. Each updated row is copied in full, whichever columns changed.
            db.execSQL("CREATE TRIGGER " + table + "_fts_update AFTER UPDATE ON " + table + " BEGIN " + delete
                    + "INSERT INTO " + table + "_fts (docid" + columns + ") VALUES (new.id" + values + "); END");
            // Removes the search row whenever its content row is deleted, so search never returns
            // an id that is no longer in the content table.
            db.execSQL("CREATE TRIGGER " + table + "_fts_delete AFTER DELETE ON " + table + " BEGIN " + delete + "END");
        }
    }

    /**
     * This method has an empty body, so when DATABASE_VERSION is raised, an existing database
     * keeps its current tables and SQLiteOpenHelper just records the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists so far.
    }
}
