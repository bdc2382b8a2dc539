/*
 * Defines a fixed table of content routes, one per constant, each pairing an integer code with a
 * slash-separated path pattern, a content type string and an optional table expression. The
 * constructor turns a short content name and an item flag into the content type by calling one of
 * two DatabaseContract helpers, so every type string is computed once, when the enum class is
 * initialized. Path patterns may contain * segments as placeholders, and the table field holds a
 * plain table name, a SQL join expression, or null.
 */
package com.qualadex.android.provider;

/**
 * Constants are grouped by resource, with codes in small blocks below 1000 and wider blocks from
 * 2000 upward. No two constants share a code, so the code alone identifies a constant. Several
 * constants do share a content name and a table.
 */
public enum DatabaseUriEnum {

    /**
     * The arguments are code, path pattern, content name, item flag and table. Here the flag is
     * false, so contentType comes from DatabaseContract.makeContentType("flashcard") and table is
     * "flashcards". The content name is singular while the table is plural, so one cannot be used
     * in place of the other.
     */
    FLASHCARDS(100, "flashcards", "flashcard", false, "flashcards"),
    /**
     * The literal rate_limit segment is followed by a placeholder. This route reuses the flashcard
     * content name and the flashcards table, so its contentType and table equal those of
     * FLASHCARDS.
     */
    FLASHCARDS_RATE_LIMIT(101, "flashcards/rate_limit/*", "flashcard", false, "flashcards"),
    /**
     * A null table, here and in many later routes, means this enum gives no table expression for
     * the route. Code reading table for such a constant receives null.
     */
    FLASHCARDS_ID_ANSWERS(102, "flashcards/*/answers", "answer", false, null),
    /**
     * Its content name is the plural "attachments", unlike its neighbours. Its table is the link
     * table flashcards_attachments, the same table that FLASHCARDS_ATTACHMENTS carries further
     * down.
     */
    FLASHCARDS_ID_ATTACHMENTS(103, "flashcards/*/attachments", "attachments", false, "flashcards_attachments"),
    /**
     * This is the only route in the flashcard group with the item flag set, so its contentType is
     * built by makeContentItemType. As an example, flashcards/42 has the two-segment shape of this
     * pattern, while flashcards/42/answers has three segments and fits FLASHCARDS_ID_ANSWERS.
     */
    FLASHCARDS_ID(104, "flashcards/*", "flashcard", true, null),

    CATEGORIES(110, "categories", "category", false, "categories"),
    CATEGORIES_TYPE_FLASHCARD(111, "categories/categories_type_flashcard", "category", false, "categories"),
    CATEGORIES_SUBCATEGORIES(112, "categories/subcategories", "category", false, null),
    CATEGORIES_RESUME(113, "categories/resume", "category", false, null),
    /**
     * Routes carrying a category id or type id as their last placeholder set the item flag, so
     * they get the item content type, while their table stays null.
     */
    CATEGORIES_STATS_CATEGORY_ID(114, "categories/category_stats/*", "category", true, null),
    /**
     * This pattern has two placeholders. In
     * categories/category_recursive_assets/category_type_id/7/asset_type/3, the category type id 7
     * sits in segment four and the asset type 3 in segment six.
     */
    CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID(115, "categories/category_recursive_assets/category_type_id/*/asset_type/*", "category", true, null),
    CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID(116, "categories/category_recursive_flashcards/category_id/*", "category", true, null),
    CATEGORIES_QUIZZES_CATEGORY_TYPE_ID(117, "categories/quizzes/*", "category", true, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID(118, "categories/*/flashcards/flashcard_status_id/*", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED(119, "categories/*/flashcards/flashcard_state_unanswered/*", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS(120, "categories/*/flashcards/flashcard_saved_status", "flashcard", false, null),
    CATEGORIES_ID(121, "categories/*", "category", true, null),

    ANSWERS(130, "answers", "answer", false, "answers"),
    ANSWERS_ID(131, "answers/*", "answer", true, null),

    /**
     * The collection route and the asset_uri route both name the sync_history table.
     */
    SYNC_HISTORY(150, "sync_history", "sync_history", false, "sync_history"),
    /**
     * Unlike most item routes, this one sets the item flag and also names a table, so it carries
     * an item content type together with a table.
     */
    SYNC_HISTORY_ASSET_URI(151, "sync_history/asset_uri/*", "sync_history", true, "sync_history"),

    PRODUCT_VAR_TYPES(180, "product_var_types", "product_var_type", false, "product_var_types"),
    /**
     * The nested product_vars list keeps the product_var_type content name of its parent path
     * rather than product_var.
     */
    PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS(181, "product_var_types/*/product_vars", "product_var_type", false, null),
    PRODUCT_VAR_TYPES_ID(182, "product_var_types/*", "product_var_type", true, null),

    PRODUCT_VARS(190, "product_vars", "product_var", false, "product_vars"),
    PRODUCT_VARS_ID(191, "product_vars/*", "product_var", true, null),

    APP(200, "app", "app", false, "app"),

    CATEGORY_TYPES(210, "category_types", "category_type", false, "category_types"),
    /**
     * Here table is a join expression rather than a table name. Each category type row is joined
     * to navigation_items where category_types.id equals navigation_items.resource_id. Because the
     * join is a left outer join, category types with no matching navigation item still appear,
     * with null navigation columns.
     */
    CATEGORY_TYPES_NAVIGATION_DESTINATION(211, "category_types/navigation_destination", "category_type", false, "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id"),
    CATEGORY_TYPES_ID(212, "category_types/*", "category_type", true, null),

    PURCHASE_ORDERS(250, "purchase_orders", "purchase_order", false, "purchase_orders"),
    /**
     * The addon and owned routes name the same purchase_orders table as the collection route and
     * share its contentType; only the path tells them apart.
     */
    PURCHASE_ORDERS_ADDON(251, "purchase_orders/addon", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_OWNED(252, "purchase_orders/owned", "purchase_order", false, "purchase_orders"),
    /**
     * These two owned variants name the link table purchase_orders_categories instead of
     * purchase_orders. That is the same table named by PURCHASE_ORDER_ID_CATEGORIES and
     * PURCHASE_ORDERS_CATEGORIES.
     */
    PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED(253, "purchase_orders/owned_expired", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL(254, "purchase_orders/owned_trial", "purchase_order", false, "purchase_orders_categories"),
    /**
     * The owned_*_ids routes, from category ids through app dashboard ids, all have the item flag
     * false and a null table, and differ only in their literal last segment.
     */
    PURCHASE_ORDERS_OWNED_CATEGORY_IDS(255, "purchase_orders/owned_category_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS(256, "purchase_orders/owned_navigation_item_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS(257, "purchase_orders/owned_attachment_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_TOPIC_IDS(258, "purchase_orders/owned_topic_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_FEATURES(259, "purchase_orders/owned_features", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_FLASHCARD_IDS(260, "purchase_orders/owned_flashcard_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS(261, "purchase_orders/owned_learning_module_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS(262, "purchase_orders/owned_app_dashboard_ids", "purchase_order", false, null),
    /**
     * The table string is joined at compile time from pieces that each begin with a space, which
     * keeps the clauses apart. The chain is: purchase orders joined to their order type, then to
     * catalog pages by purchase_order_id, then through the catalog_pages_catalog_sections link
     * table to catalog sections, and from there to catalogs. Left outer joins keep purchase orders
     * that have no page or catalog. The item flag is false even though the path ends in a
     * placeholder.
     */
    PURCHASE_ORDERS_CATALOG_PAGES(263, "purchase_orders/catalog_pages/*", "purchase_order", false, "purchase_orders" +
            " LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id" +
            " LEFT OUTER JOIN catalog_pages ON purchase_orders.id=catalog_pages.purchase_order_id" +
            " LEFT OUTER JOIN catalog_pages_catalog_sections ON catalog_pages.id=catalog_pages_catalog_sections.catalog_page_id" +
            " LEFT OUTER JOIN catalog_sections ON catalog_sections.id=catalog_pages_catalog_sections.catalog_section_id" +
            " LEFT OUTER JOIN catalogs ON catalogs.id=catalog_sections.catalog_id"),
    PURCHASE_ORDERS_ASSET_TYPE_CATEGORY(264,"purchase_orders/catalogs/categories/*", "purchase_order", true, null),
    PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE(265, "purchase_orders/catalogs/learning_modules/*", "purchase_order", true, null),
    PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM(266, "purchase_orders/catalogs/navigation_items/*", "purchase_order", true, null),
    PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT(267, "purchase_orders/catalogs/attachments/*", "purchase_order", true, null),
    PURCHASE_ORDERS_ASSET_TYPE_TOPIC(268, "purchase_orders/catalogs/topics/*", "purchase_order", true, null),
    PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD(269, "purchase_orders/catalogs/flashcards/*", "purchase_order", true, null),
    PURCHASE_ORDER_ID_CATEGORIES(270, "purchase_orders/*/categories", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDER_ID_NAVIGATION_ITEMS(271, "purchase_orders/*/navigation_items", "purchase_order", false, "purchase_orders_navigation_items"),
    PURCHASE_ORDER_ID_ATTACHMENTS(272, "purchase_orders/*/attachments", "purchase_order", false, "purchase_orders_attachments"),
    PURCHASE_ORDER_ID_FEATURES(273, "purchase_orders/*/features", "purchase_order", false, "purchase_orders_features"),
    PURCHASE_ORDER_ID_LEARNING_MODULES(274, "purchase_orders/*/learning_modules", "purchase_order", false, "purchase_orders_learning_modules"),
    PURCHASE_ORDER_ID_APP_DASHBOARDS(275, "purchase_orders/*/app_dashboards", "purchase_order", false, "purchase_orders_app_dashboards"),
    /**
     * With a single placeholder after purchase_orders, a path like purchase_orders/9 has this
     * shape. Paths with a further segment fit the longer routes above.
     */
    PURCHASE_ORDER_ID(276, "purchase_orders/*", "purchase_order", true, null),

    PURCHASE_ORDER_TYPES(277, "purchase_order_types", "purchase_order_type", false, "purchase_order_types"),
    PURCHASE_ORDER_TYPES_ID(278, "purchase_order_types/*", "purchase_order_type", true, null),

    /**
     * The status resources have a collection route only, with no item or placeholder route.
     */
    CATEGORY_STATUSES(290, "category_statuses", "category_status", false, "category_statuses"),
    FLASHCARD_STATUSES(295, "flashcard_statuses", "flashcard_status", false, "flashcard_statuses"),

    MATHML_IMAGES(300, "mathml_images", "mathml_image", false, "mathml_images"),
    /**
     * The placeholder here is a name segment, but the route is otherwise built like the other item
     * routes: item flag true, table null.
     */
    MATHML_IMAGES_NAME(301, "mathml_images/*", "mathml_image", true, null),

    USER(310, "user", "user", false, "user"),
    USER_ID(311, "user/*", "user", false, "user"),

    NAVIGATION_ICONS(320, "navigation_icons", "navigation_icon", false, "navigation_icons"),
    NAVIGATION_ICONS_ID(321, "navigation_icons/*", "navigation_icon", true, null),

    NAVIGATION_ITEMS(330, "navigation_items", "navigation_item", false, "navigation_items"),
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS(331, "navigation_items/*/purchase_orders", "purchase_order", false, null),
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED(332, "navigation_items/*/purchase_orders/owned", "purchase_order", false, null),
    NAVIGATION_ITEMS_ID(333, "navigation_items/*", "navigation_item", true, null),

    NAVIGATION_GROUPS(340, "navigation_groups", "navigation_group", false, "navigation_groups"),
    NAVIGATION_GROUPS_ID(341, "navigation_groups/*", "navigation_group", true, null),

    SYNC_USER_HISTORY(350, "sync_user_history", "sync_user_history", false, "sync_user_history"),
    /**
     * Like SYNC_HISTORY_ASSET_URI, this route sets the item flag and still names its table.
     */
    SYNC_USER_HISTORY_ASSET_URI(351, "sync_user_history/asset_uri/*", "sync_user_history", true, "sync_user_history"),

    ATTACHMENTS(360, "attachments", "attachments", false, "attachments"),
    ATTACHMENTS_CATEGORY_TYPE_ID(361, "attachments/category_types/*", "attachments", false, null),
    ATTACHMENTS_ID(362, "attachments/*", "attachments", true, null),

    CROSS_SELLS(370, "cross_sells", "cross_sells", false, "cross_sells"),

    /**
     * In this group the item route is declared before the collection route and has the lower code,
     * the reverse of most groups.
     */
    HOTSPOTS_ID(380, "hotspots/*", "hotspot", true, null),
    HOTSPOTS(381, "hotspots", "hotspot", false, "hotspots"),

    /**
     * Every user_quizzes route except the flashcards link route has a null table, including the
     * plain collection route.
     */
    USER_QUIZZES(410, "user_quizzes", "user_quizzes", false, null),
    USER_QUIZZES_CATEGORY_STATES(411, "user_quizzes/category_states", "user_quizzes", false, null),
    USER_QUIZZES_UNSYNCED(412, "user_quizzes/unsynced", "user_quizzes", false, null),
    USER_QUIZZES_DELETED(413, "user_quizzes/deleted", "user_quizzes", false, null),
    USER_QUIZZES_ALL(414, "user_quizzes/all", "user_quizzes", false, null),
    /**
     * This route names the user_quizzes_flashcards link table, which USER_QUIZZES_FLASHCARDS also
     * names. Its item flag is false, so its contentType equals the collection's.
     */
    USER_QUIZZES_ID_FLASHCARDS(415, "user_quizzes/*/flashcards", "user_quizzes", false, "user_quizzes_flashcards"),
    USER_QUIZZES_ID(416, "user_quizzes/*", "user_quizzes", true, null),

    THEMES(420, "themes", "theme", false, "themes"),
    THEMES_ID(421, "themes/*", "theme", true, null),

    ANNOTATIONS_ID(470, "annotations/*", "annotation", true, null),
    ANNOTATIONS(471, "annotations", "annotation", false, "annotations"),

    /**
     * The scenario and last_viewed_topic routes set the item flag, so they share the item
     * contentType of TOPICS_ID.
     */
    TOPICS_SCENARIO(480, "topics/scenario/*", "topic", true, null),
    TOPICS_LAST_VIEWED_TOPIC_ROOT_ID(481, "topics/last_viewed_topic/*", "topic", true, null),
    TOPICS_ID(482, "topics/*", "topic", true, null),
    TOPICS(483, "topics", "topic", false, "topics"),

    APP_DASHBOARDS(490, "app_dashboards", "app_dashboard", false, "app_dashboards"),
    APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS(491, "app_dashboards/all/dashboard_widgets", "app_dashboard", false, null),
    APP_DASHBOARD_ID_DASHBOARD_WIDGETS(492, "app_dashboards/*/dashboard_widgets", "app_dashboard", false, null),
    APP_DASHBOARDS_ID(493, "app_dashboards/*", "app_dashboard", true, null),

    DASHBOARD_WIDGETS(500, "dashboard_widgets", "dashboard_widgets", false, "dashboard_widgets"),
    DASHBOARD_WIDGETS_ID(501, "dashboard_widgets/*", "dashboard_widgets", true, null),

    QUESTIONNAIRE_STATES(510, "questionnaire_state", "questionnaire_state", false, "questionnaire_state"),
    /**
     * The three questionnaire_state routes all name the questionnaire_state table and set no item
     * flag. In questionnaire_state/user/5/questionnaire/9/question/2 the values 5, 9 and 2 fill
     * the three placeholders of the longest pattern.
     */
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID(511, "questionnaire_state/user/*/questionnaire/*", "questionnaire_state", false, "questionnaire_state"),
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID(512, "questionnaire_state/user/*/questionnaire/*/question/*", "questionnaire_state", false, "questionnaire_state"),

    GROUPINGS(520, "groupings", "groupings", false, "groupings"),
    /**
     * The path ends in two adjacent placeholders, so a matching path has four segments, for
     * example groupings/asset_tray/3/8.
     */
    GROUPINGS_ASSET_TRAY(521, "groupings/asset_tray/*/*", "groupings", false, "groupings"),
    GROUPINGS_ID(522, "groupings/*", "groupings", true, null),

    CLASSIFICATIONS_ID(530, "classifications/*", "classification_entry", true, null),
    CLASSIFICATIONS(531, "classifications", "classification_entry", false, "classifications"),

    /**
     * The user_profile_configuration routes use the content name user_profile_configuration_entry,
     * and only the collection route names a table.
     */
    USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME(532, "user_profile_configuration/user_profile_column_name/*", "user_profile_configuration_entry", false, null),
    USER_PROFILE_CONFIGURATIONS_ID(533, "user_profile_configuration/*", "user_profile_configuration_entry", true, null),
    USER_PROFILE_CONFIGURATIONS(534, "user_profile_configuration", "user_profile_configuration_entry", false, "user_profile_configuration"),

    LEARNING_MODULES(540, "learning_modules", "learning_modules", false, "learning_modules"),
    LEARNING_MODULE_ID(541, "learning_modules/*", "learning_modules", true, null),

    MODULE_SECTIONS(550, "module_sections", "module_sections", false, "module_sections"),
    MODULE_SECTION_ID(551, "module_sections/*", "module_sections", true, null),

    DECKS(560, "decks", "deck", false, "decks"),
    DECKS_ID(561, "decks/*", "deck", true, null),

    CARDS(570, "cards", "card", false, "cards"),
    CARDS_ID(571, "cards/*", "card", true, null),

    /**
     * This content name is written in camel case, dashboardWidgetsDeck, unlike the snake-case
     * names elsewhere, so the contentType text differs in form from its table name.
     */
    DASHBOARD_WIDGETS_DECKS(580, "dashboard_widgets_decks", "dashboardWidgetsDeck", false, "dashboard_widgets_decks"),
    DASHBOARD_WIDGETS_DECKS_DECKS(581, "dashboard_widgets_decks/decks/*", "dashboardWidgetsDeck", true, null),
    DASHBOARD_WIDGETS_DECKS_ID(582, "dashboard_widgets_decks/*", "dashboardWidgetsDeck", true, null),

    CHECKLISTS(590, "checklists", "checklists", false, "checklists"),
    CHECKLISTS_CHECKLIST_CONTEXT(591, "checklists/checklist_context/*", "checklists", true, null),
    /**
     * This nested classifications route sets the item flag, as do the checklist_context and id
     * routes, so all three share one item contentType.
     */
    CHECKLISTS_ID_CLASSIFICATION(592, "checklists/*/classifications", "checklists", true, null),
    CHECKLISTS_ID(593, "checklists/*", "checklists", true, null),

    CHECKLIST_ITEMS(600, "checklist_items", "checklist_items", false, "checklist_items"),
    /**
     * The two placeholders follow checklist_item_action and checklist_item_action_completed_count,
     * giving a five-segment path.
     */
    CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT(601, "checklist_items/checklist_item_action/*/checklist_item_action_completed_count/*", "checklist_items", false, null),
    CHECKLIST_ITEMS_ID(602, "checklist_items/*", "checklist_items", true, null),

    TAGS(610, "tags", "tags", false, "tags"),
    /**
     * Although grouped with tags, this route's path and content name start with tags_assets. Its
     * contentType therefore equals that of TAGS_ASSETS, code 2140.
     */
    TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG(611, "tags_assets/tag_primary/*/tag_secondary/*", "tags_assets", false, null),
    TAGS_ID(612, "tags/*", "tags", true, null),

    LIBRARY_TAGGINGS(620, "library_taggings", "library_taggings", false, "library_taggings"),
    LIBRARY_TAGGINGS_ID(621, "library_taggings/*", "library_taggings", true, null),

    CATALOGS(700, "catalogs", "catalogs", false, "catalogs"),
    CATALOG_ID(701, "catalogs/*", "catalogs", true, null),

    CATALOG_SECTIONS(710, "catalog_sections", "catalog_sections", false, "catalog_sections"),
    CATALOG_SECTION_ID(711, "catalog_sections/*", "catalog_sections", true, null),

    CATALOG_PAGES(720, "catalog_pages", "catalog_pages", false, "catalog_pages"),
    /**
     * The catalog_pages asset-type routes and the app_dashboards route all set the item flag and
     * leave table null. Each adds a literal asset segment before its placeholder.
     */
    CATALOG_PAGES_RECOMMENDED(721, "catalog_pages/catalog_recommended_pages/*", "catalog_pages", true, null),
    CATALOG_PAGES_ASSET_TYPE_CATEGORY(722, "catalog_pages/categories/*", "catalog_pages", true, null),
    CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE(723, "catalog_pages/learning_modules/*", "catalog_pages", true, null),
    CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM(724, "catalog_pages/navigation_items/*", "catalog_pages", true, null),
    CATALOG_PAGES_ASSET_TYPE_ATTACHMENT(725, "catalog_pages/attachments/*", "catalog_pages", true, null),
    CATALOG_PAGES_ASSET_TYPE_TOPIC(726,"catalog_pages/topics/*", "catalog_pages", true, null),
    CATALOG_PAGES_ASSET_TYPE_FLASHCARD(727, "catalog_pages/flashcards/*", "catalog_pages", true, null),
    CATALOG_PAGES_APP_DASHBOARD(728, "catalog_pages/app_dashboards/*", "catalog_pages", true, null),
    CATALOG_PAGE_ID(729, "catalog_pages/*", "catalog_pages", true, null),

    /**
     * This link table route pairs catalog pages with catalog sections. The table is also named by
     * CATALOG_PAGES_CATALOG_SECTION_ID, code 2150.
     */
    CATALOG_PAGES_CATALOG_SECTIONS(730, "catalog_pages_catalog_sections", "catalog_pages_catalog_sections", false, "catalog_pages_catalog_sections"),

    CATALOG_RECOMMENDED_PAGES(740, "catalog_recommended_pages", "catalog_recommended_pages", false, "catalog_recommended_pages"),
    CATALOG_RECOMMENDED_PAGE_ID(741, "catalog_recommended_pages/*", "catalog_recommended_pages", true, null),

    CATALOG_PAGE_MARQUEES(750, "catalog_page_marquees", "catalog_page_marquees", false, "catalog_page_marquees"),
    CATALOG_PAGE_MARQUEE_ID(751, "catalog_page_marquees/*", "catalog_page_marquees", true, null),

    CATALOG_PAGE_REVIEWS(760, "catalog_page_reviews", "catalog_page_reviews", false, "catalog_page_reviews"),
    CATALOG_PAGE_REVIEW_ID(761, "catalog_page_reviews/*", "catalog_page_reviews", true, null),

    DIFFICULTY_LEVELS(770, "difficulty_levels", "difficulty_levels", false, "difficulty_levels"),
    DIFFICULTY_LEVEL_ID(771, "difficulty_levels/*", "difficulty_levels", true, null),

    CONTENT_SOURCES(780, "content_sources", "content_sources", false, "content_sources"),
    CONTENT_SOURCE_ID(781, "content_sources/*", "content_sources", true, null),

    QUESTION_OF_THE_DAYS(790, "question_of_the_days", "question_of_the_days", false, "question_of_the_days"),
    /**
     * The literal flashcards segment gives question_of_the_days/flashcards the same two-segment
     * shape as the id route below. Both set the item flag.
     */
    QUESTION_OF_THE_DAYS_FLASHCARDS(791, "question_of_the_days/flashcards", "question_of_the_days", true, null),
    QUESTION_OF_THE_DAYS_ID(792, "question_of_the_days/*", "question_of_the_days", true, null),

    TODO_LISTS(800, "todo_lists", "todo_lists", false, "todo_lists"),
    TODO_LISTS_ID(801, "todo_lists/*", "todo_lists", true, null),

    TODO_LIST_ITEMS(810, "todo_list_items", "todo_list_items", false, "todo_list_items"),
    TODO_LIST_ITEMS_TODO_LIST_ID_INITIAL_EXPERIENCE(811, "todo_list_items/todo_lists/*/initial_experience", "todo_list_items", false, null),
    TODO_LIST_ITEMS_TODO_LIST_ID(812, "todo_list_items/todo_lists/*", "todo_list_items", false, null),
    TODO_LIST_ITEMS_ID(813, "todo_list_items/*", "todo_list_items", true, null),


    /**
     * From code 2000 the routes cover link and association tables. For each of these, the content
     * name, and usually the path, repeats the table name.
     */
    FLASHCARDS_ATTACHMENTS(2002, "flashcards_attachments", "flashcard_attachment", false, "flashcards_attachments"),
    PURCHASE_ORDERS_CATEGORIES(2040, "purchase_orders_categories", "purchase_orders_categories", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_NAVIGATION_ITEMS(2041, "purchase_orders_navigation_items", "purchase_orders_navigation_items", false, "purchase_orders_navigation_items"),
    PURCHASE_ORDERS_ATTACHMENTS(2042, "purchase_orders_attachments", "purchase_orders_attachments", false, "purchase_orders_attachments"),
    PURCHASE_ORDERS_FEATURES(2043, "purchase_orders_features", "purchase_orders_features", false, "purchase_orders_features"),
    PURCHASE_ORDERS_LEARNING_MODULES(2044, "purchase_orders_learning_modules", "purchase_orders_learning_modules", false, "purchase_orders_learning_modules"),
    PURCHASE_ORDERS_APP_DASHBOARDS(2045, "purchase_orders_app_dashboards", "purchase_orders_app_dashboards", false, "purchase_orders_app_dashboards"),
    USER_QUIZZES_FLASHCARDS(2050, "user_quizzes_flashcards", "user_quizzes_flashcards", false, "user_quizzes_flashcards"),
    /**
     * All four product_associations/<type> routes name the same product_associations table and
     * content name, and differ only in the literal last segment.
     */
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC(2070, "product_associations/topics", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT(2071, "product_associations/attachments", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD(2072, "product_associations/flashcards", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE(2073, "product_associations/learning_modules", "product_association", false, "product_associations"),

    /**
     * Every asset_associations route in this block names the asset_associations table with the
     * asset_association content name. They differ only in path, where the placeholder holds the id
     * of the owning flashcard, topic, module section or grouping, or a trailing value.
     */
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT(2080, "asset_associations/flashcards/context_question/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT(2081, "asset_associations/flashcards/context_rationale/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC(2082, "asset_associations/flashcards/context_question/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC(2083, "asset_associations/flashcards/context_rationale/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD(2084, "asset_associations/flashcards/context_question/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD(2085, "asset_associations/flashcards/context_rationale/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING(2086, "asset_associations/exhibits/groupings/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT(2087, "asset_associations/topics/context_content/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC(2088, "asset_associations/topics/context_content/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD(2089, "asset_associations/topics/context_content/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION(2090, "asset_associations/topics/context_primary_action/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY(2091, "asset_associations/topics/context_asset_tray/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION(2092, "asset_associations/module_sections/*/asset_associations", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD(2093, "asset_associations/groupings/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION(2094, "asset_associations/groupings/*/asset_associations", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS(2095, "asset_associations/groupings/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS(2096, "asset_associations/groupings/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_TYPES(2097, "asset_associations/groupings/*/category_types", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_GROUPING(2098, "asset_associations/groupings/*/groupings", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO(2099, "asset_associations/topics/scenario/*", "asset_association", false, "asset_associations"),

    ASSET_ASSOCIATIONS(2100, "asset_associations", "asset_association", false, "asset_associations"),
    PRODUCT_ASSOCIATIONS(2110, "product_associations", "product_association", false, "product_associations"),
    APP_DASHBOARDS_DASHBOARD_WIDGETS(2120, "app_dashboards_dashboard_widgets", "app_dashboards_dashboard_widgets", false, "app_dashboards_dashboard_widgets"),
    PURCHASE_RECEIPT_ADDON(2130, "purchase_receipts/addon", "purchase_receipt", false, "purchase_receipts"),
    TAGS_ASSETS(2140, "tags_assets", "tags_assets", false, "tags_assets"),
    /**
     * The content name is catalog_pages, while the table is the catalog_pages_catalog_sections
     * link table.
     */
    CATALOG_PAGES_CATALOG_SECTION_ID(2150, "catalog_pages_catalog_sections/catalog_sections/*", "catalog_pages", false, "catalog_pages_catalog_sections"),

    /**
     * Codes 3000 to 3008 set the item flag and leave table null. Those from 3009 onward with a
     * table set the flag to false.
     */
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS(3000, "product_associations/topics/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPICS(3001, "product_associations/topics/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS(3002, "product_associations/topics/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS(3003, "product_associations/attachments/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENTS(3004, "product_associations/attachments/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS(3005, "product_associations/attachments/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS(3006, "product_associations/flashcards/categories/*/flashcards", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS(3007, "product_associations/flashcards/categories/*", "product_association", true, null),
    /**
     * This pattern has two placeholders, the category id in segment four and the flashcard id in
     * segment six.
     */
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID(3008, "product_associations/flashcards/category_id/*/flashcard_id/*", "product_association", true, null),

    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID(3009, "product_associations/topics/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID(3010, "product_associations/attachments/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL(3011, "product_associations/flashcards/*/category_null", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID(3012, "product_associations/flashcards/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES(3013, "product_associations/learning_modules/states", "product_association", false, null),

    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES(3014, "product_associations/learning_modules/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS(3015, "product_associations/groupings/category_types/*", "product_association", true, null),

    /**
     * The full-text routes each take one placeholder segment, use content names ending in _fts,
     * and have no table.
     */
    FLASHCARDS_FTS(4001, "flashcards_fts/*", "flashcard_fts", false, null),

    CATEGORIES_FTS(4002, "categories_fts/*", "category_fts", false, null),

    TOPICS_FTS(4005, "topics_fts/*", "topic_fts", false, null),
    ATTACHMENT_FTS(4006, "attachments_fts/*", "attachment_fts", false, null),

    /**
     * From code 5000 the routes cover per-user state. Only FLASHCARD_STATES_ANSWERS in this range
     * names a table; every other route here has null.
     */
    FLASHCARD_STATES(5000, "flashcard_states", "flashcard_state", false, null),
    FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID(5001, "flashcard_states/flashcard_id/*/category_id/*", "flashcard_state", false, null),
    /**
     * The reset routes in this range each add a literal reset segment to their collection path and
     * keep the collection's non-item contentType.
     */
    FLASHCARD_STATES_RESET(5002, "flashcard_states/reset", "flashcard_state", false, null),
    FLASHCARD_STATE_ID(5003, "flashcard_states/*", "flashcard_state", true, null),

    FLASHCARD_STATES_ANSWERS(5004, "flashcard_states_answers", "flashcard_states_answers", false, "flashcard_states_answers"),
    FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID(5005, "flashcard_states_answers/flashcard_state/*", "flashcard_states_answers", false, null),

    CATEGORY_STATES(5010, "category_states", "category_state", false, null),
    CATEGORY_STATE_CATEGORY_ID(5011, "category_states/category_id/*", "category_state", false, null),
    CATEGORY_STATES_RESET(5012, "category_states/reset", "category_state", false, null),
    CATEGORY_STATE_ID(5013, "category_states/*", "category_state", true, null),

    USER_STATES(5020, "user_states", "user_state", false, null),
    USER_STATES_RESET(5021, "user_states/reset", "user_state", false, null),
    USER_STATE_ID(5022, "user_states/*", "user_state", true, null),

    PURCHASE_RECEIPTS(5030, "purchase_receipts", "purchase_receipt", false, null),
    PURCHASE_RECEIPT_ACTIVE(5031, "purchase_receipts/active/*", "purchase_receipt", true, null),
    PURCHASE_RECEIPT_ID(5032, "purchase_receipts/*", "purchase_receipt", true, null),

    /**
     * The bookmark codes skip 5052, so codes are not contiguous within a block.
     */
    BOOKMARKS(5050, "bookmarks", "bookmarks", false, null),
    BOOKMARKS_RESET(5051, "bookmarks/reset", "bookmarks", false, null),
    BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC(5053, "bookmarks/topics/*", "bookmarks", false, null),
    BOOKMARKS_BOOKMARKABLE_ASSET(5054, "bookmarks/asset/*", "bookmarks", false, null),
    BOOKMARK_ID(5055, "bookmarks/*", "bookmarks", true, null),

    HIGHLIGHTS(5060, "highlights", "highlights", false, null),
    HIGHLIGHT_ID(5061, "highlights/*", "highlights", true, null),

    NOTES(5070, "notes", "notes", false, null),
    NOTES_RESET(5071, "notes/reset", "notes", false, null),
    NOTES_NOTABLE_TYPE_MONOGRAPH(5072, "notes/monographs/*", "notes", false, null),
    NOTE_ID(5073, "notes/*", "notes", true, null),

    TOPIC_STATES(5080, "topic_states", "topic_states", false, null),
    TOPIC_STATES_RESET(5081, "topic_states/reset", "topic_states", false, null),
    TOPIC_STATE_ID(5082, "topic_states/*", "topic_states", true, null),

    ASSET_ASSOCIATION_STATES(5090, "asset_association_states", "asset_association_states", false, null),
    ASSET_ASSOCIATION_STATES_RESET(5091, "asset_association_states/reset", "asset_association_states", false, null),
    ASSET_ASSOCIATION_STATE_ID(5092, "asset_association_states/*", "asset_association_states", true, null),

    QUESTIONS_ANSWERED_COUNT_STATES(5100, "questions_answered_count_states", "questions_answered_count_states", false, null),
    /**
     * The placeholder follows a literal date segment. The route shares the non-item contentType of
     * the collection route.
     */
    QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE(5101, "questions_answered_count_states/date/*", "questions_answered_count_states", false, null),

    USER_PROFILE_STATE(5110, "user_profile_state_entry", "user_profile_state_entry", false, null),
    USER_PROFILE_STATE_ID(5111, "user_profile_state_entry/*", "user_profile_state_entry", true, null),

    ATTACHMENT_STATES(5120, "attachment_states", "attachment_states", false, null),
    ATTACHMENT_STATES_RESET(5121, "attachment_states/reset", "attachment_states", false, null),
    ATTACHMENT_STATES_ID(5122, "attachment_states/*", "attachment_states", true, null),

    RATING_STATES(5130, "rating_states", "rating_states", false, null),
    RATING_STATES_RESET(5131, "rating_states/reset", "rating_states", false, null),
    RATING_STATES_ID(5132, "rating_states/*", "rating_states", true, null),

    /**
     * This resource has a single collection route and no item route.
     */
    POSSIBILITY_OF_PASSING(5140, "possibility_of_passing_state", "possibility_of_passing_state", false, null),

    CHECKLIST_STATES(5150, "checklist_states", "checklist_states", false, null),
    CHECKLIST_STATES_RESET(5151, "checklist_states/reset", "checklist_states", false, null),
    CHECKLIST_STATES_ID(5152, "checklist_states/*", "checklist_states", true, null),

    TODO_LIST_ITEM_STATES(5160, "todo_list_item_states", "todo_list_item_states", false, null),
    TODO_LIST_ITEM_STATES_RESET(5161, "todo_list_item_states/reset", "todo_list_item_states", false, null),
    TODO_LIST_ITEM_STATES_ACTIVE(5162, "todo_list_item_states/active/completed_today/*", "todo_list_item_states", false, null),
    /**
     * The semicolon after this last constant ends the constant list, and the fields and
     * constructor follow.
     */
    TODO_LIST_ITEM_STATES_ID(5163, "todo_list_item_states/*", "todo_list_item_states", true, null);

    /**
     * The code value that identifies the route; no two constants share one.
     */
    public int code;
    /**
     * The slash-separated path pattern without a leading slash; * segments are placeholders.
     */
    public String path;
    /**
     * The result of one of the two DatabaseContract helpers, chosen by the item flag at
     * construction.
     */
    public String contentType;
    /**
     * A table name, a join expression, or null; several constants hold the same string.
     */
    public String table;

    /**
     * Enum constructors are implicitly private and run once per constant during class
     * initialization. contentName and isItem are not kept as fields; they are used only to compute
     * contentType.
     */
    DatabaseUriEnum(int code, String path, String contentName, boolean isItem, String table) {
        this.code = code;
        this.path = path;
        // For FLASHCARDS_ID the flag is true, so this calls makeContentItemType("flashcard"). For
        // FLASHCARDS it is false and calls makeContentType("flashcard"), so the two constants get
        // different types from the same name.
        this.contentType = (isItem) ? DatabaseContract.makeContentItemType(contentName) : DatabaseContract.makeContentType(contentName);
        this.table = table;
    }
}
