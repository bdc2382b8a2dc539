/*
 * Builds a fixed lookup from DatabaseUriEnum constants to small integers. Code reads a value by
 * indexing URI_ENUM_SWITCH_MAP with a constant's ordinal(). The static block fills the table once,
 * when the class is first initialized. Each slot gets one of the numbers 1 to 274, written in the
 * order the blocks appear. Each store is guarded separately, so a constant that cannot be resolved
 * costs only its own slot. No method exists here, and the only shared state is the array itself.
 */
package com.qualadex.android.provider;

/**
 * Maps each {@link DatabaseUriEnum} ordinal to the case index used by {@code DatabaseProvider}.
 * A missing enum constant leaves its slot at 0.
 */
class DatabaseProviderSwitchMap {

    /**
     * Sizing the array from values().length gives exactly one slot per declared constant, so
     * ordinal() of any loaded constant is always a valid index and none of the stores below can go
     * out of bounds. A new int array starts filled with zeros. The numbers written below start at
     * 1, so a zero always means no store reached that slot. This initializer is outside every try,
     * so a failure to initialize DatabaseUriEnum is not caught and this class then fails to
     * initialize as well.
     */
    static final int[] URI_ENUM_SWITCH_MAP = new int[DatabaseUriEnum.values().length];

    static {
        // The JVM runs this block once, during class initialization, and finishes it before any
        // thread can read URI_ENUM_SWITCH_MAP through the class. Each store has its own try. A
        // single try around all of them would stop at the first NoSuchFieldError and leave every
        // later slot at 0.
        try {
            // This is the pattern every block follows. Suppose CATEGORIES_STATS_CATEGORY_ID has
            // ordinal 40. Then 1 is written into index 40, and reading
            // URI_ENUM_SWITCH_MAP[CATEGORIES_STATS_CATEGORY_ID.ordinal()] later yields 1. If the
            // constant had ordinal 3, the result would still be 1, because the number comes from
            // this block and not from the ordinal.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_STATS_CATEGORY_ID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Distinct constants always have distinct ordinals, so two blocks naming different
        // constants write different slots. Moving such blocks around in this initializer therefore
        // leaves the finished table unchanged. Only the number on each right-hand side decides
        // what a lookup returns.
        try {
            // NoSuchFieldError is the linkage error the JVM raises when the loaded DatabaseUriEnum
            // has no static field with the referenced name. The empty handler leaves this slot at
            // zero and lets the next block run. Any other throwable from this line is not caught
            // and aborts class initialization.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // The numbers rise by exactly one from each block to the next: 1 at the first store, 2
            // and 3 here, and so on up to 274 at the last. No number is skipped or reused. That
            // lets a reader map a block's position to its value and back without any other table.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_QUIZZES_CATEGORY_TYPE_ID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            // A constant with no block in this initializer reads 0, and so does one whose block
            // hit NoSuchFieldError. Any code that uses the result to choose a branch has to treat
            // 0 as "no entry". No value above 274 and no negative value can come out of this
            // table.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPICS_LAST_VIEWED_TOPIC_ROOT_ID.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // CATEGORY_STATES gets 6 wherever it sits in the enum. If the enum's constants are
            // reordered, their ordinals change, but ordinal() is evaluated here at initialization.
            // The table then follows the new order, and every constant keeps its number without
            // any edit to this file.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATES.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // The long constant names change nothing about the mechanism.
            // FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID is resolved like any other field, and its
            // slot receives 8.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // A newly added enum constant needs its own block to get a nonzero value. Appending a
            // block with 275 after the last entry leaves every existing number as it is. Inserting
            // a block in the middle and renumbering would change the value read for every constant
            // after it.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            // NAVIGATION_ITEMS_ID_PURCHASE_ORDERS receives 11, sitting between PURCHASE_ORDER_ID
            // at 10 and PURCHASE_ORDERS_OWNED at 12. Neighbouring numbers say nothing about
            // neighbouring ordinals; the three constants may sit anywhere in the enum.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS_ID_PURCHASE_ORDERS.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // PURCHASE_ORDERS_OWNED at 12, PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL at 13 and
            // PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED at 14 are separate constants with separate
            // slots. A lookup on one of them never returns another's number, even though their
            // names share a prefix.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            // Take FLASHCARDS at 16 and FLASHCARDS_ID_ATTACHMENTS at 17. Looking up each one
            // returns its own number, whatever the distance between them in the enum's declaration
            // order.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ID_ATTACHMENTS.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // The array stores only ints and keeps no reference to any enum constant. The mapping
            // runs one way: from a constant to a number. Finding the constant that holds a given
            // number would need a scan of values().
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_TYPES.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            // ANSWERS takes 20. Its detail form ANSWERS_ID is listed much later, at 111. The
            // numbering follows block order alone, so related constants need not have nearby
            // values.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ANSWERS.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.MATHML_IMAGES.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.SYNC_HISTORY_ASSET_URI.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            // SYNC_HISTORY gets 23 and SYNC_HISTORY_ASSET_URI, written just before it, gets 22.
            // Swapping these two blocks while keeping their numbers would change nothing. Swapping
            // only their numbers would exchange what the two lookups return.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.SYNC_HISTORY.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.SYNC_USER_HISTORY_ASSET_URI.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.SYNC_USER_HISTORY.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            // If a constant is removed from the enum while its block stays here, the field access
            // fails with NoSuchFieldError and is skipped. Its number, 26 in the case of
            // PRODUCT_VAR_TYPES, then never appears in the table. No other entry moves.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_VAR_TYPES.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_VARS.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            // APP receives 29. Because the field is final, the array reference cannot be replaced,
            // but its elements are plain array slots. After this block ends, their contents are
            // exactly what these stores left.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.APP.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_CATEGORIES.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_NAVIGATION_ITEMS.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ATTACHMENTS.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            // PURCHASE_ORDER_ID_FEATURES gets 33, and PURCHASE_ORDERS_FEATURES appears much
            // further down with 105. The two names differ, so each block resolves its own field
            // and writes its own slot.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_FEATURES.ordinal()] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_LEARNING_MODULES.ordinal()] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_APP_DASHBOARDS.ordinal()] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_TYPES.ordinal()] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATUSES.ordinal()] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATUSES.ordinal()] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            // USER is given 39 and USER_ID, in the next block, 40. A lookup on USER_ID reads the
            // slot at USER_ID.ordinal(), so the two results stay apart even if the two constants
            // were declared next to each other.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER.ordinal()] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_ID.ordinal()] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPTS.ordinal()] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            // USER_STATES takes 42. Each store is a single array write with no condition, so
            // reaching this line always sets the slot unless resolving the field throws first.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_STATES.ordinal()] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.BOOKMARKS.ordinal()] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.HIGHLIGHTS.ordinal()] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NOTES.ordinal()] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            // TOPIC_STATES gets 46. The table has no state beyond its contents: there is no
            // counter, no flag for failed blocks and no record of which stores succeeded. A zero
            // slot is the only trace a failure leaves.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPIC_STATES.ordinal()] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATION_STATES.ordinal()] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTIONS_ANSWERED_COUNT_STATES.ordinal()] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE.ordinal()] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            // ATTACHMENT_STATES maps to 50. This is the midpoint of nothing in particular; values
            // carry no meaning here beyond being distinct and starting at 1.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_STATES.ordinal()] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.RATING_STATES.ordinal()] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLIST_STATES.ordinal()] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES_ANSWERS.ordinal()] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ICONS.ordinal()] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            // NAVIGATION_ICONS_ID gets 55, one above NAVIGATION_ICONS at 54. The same paired
            // pattern repeats for NAVIGATION_GROUPS at 56 and 57 and NAVIGATION_ITEMS at 58 and
            // 59, but nothing in this code depends on that pairing.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ICONS_ID.ordinal()] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_GROUPS.ordinal()] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_GROUPS_ID.ordinal()] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS.ordinal()] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NAVIGATION_ITEMS_ID.ordinal()] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ATTACHMENTS.ordinal()] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ATTACHMENTS_ID.ordinal()] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CROSS_SELLS.ordinal()] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            // HOTSPOTS receives 63. Its detail form HOTSPOTS_ID is numbered 125 further on. A
            // maintainer searching for a constant's value must look at its own block, not guess
            // from a related name.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.HOTSPOTS.ordinal()] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES.ordinal()] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_FLASHCARDS.ordinal()] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.THEMES.ordinal()] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            // THEMES_ID maps to 67. A lookup never throws for a loaded constant, since every
            // ordinal lies below values().length. The only way to get an error is through a
            // missing field, and that happens only here during initialization.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.THEMES_ID.ordinal()] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ANNOTATIONS.ordinal()] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPICS.ordinal()] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS.ordinal()] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS.ordinal()] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS.ordinal()] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS.ordinal()] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS_DASHBOARD_WIDGETS.ordinal()] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            // QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID gets 75. The longer
            // QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID is a different
            // constant and receives 147 later on.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID.ordinal()] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.GROUPINGS.ordinal()] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_STATE.ordinal()] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_STATE_ID.ordinal()] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CLASSIFICATIONS.ordinal()] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS.ordinal()] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            // LEARNING_MODULES takes 81. Worked lookup:
            // URI_ENUM_SWITCH_MAP[LEARNING_MODULES.ordinal()] returns 81 once this block has run.
            // If the field could not be resolved, the same lookup returns 0.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.LEARNING_MODULES.ordinal()] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.MODULE_SECTIONS.ordinal()] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CARDS.ordinal()] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DECKS.ordinal()] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_DECKS.ordinal()] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.POSSIBILITY_OF_PASSING.ordinal()] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            // CHECKLISTS gets 87 and CHECKLIST_ITEMS, in the next block, 88. Their per-record
            // forms CHECKLISTS_ID and CHECKLIST_ITEMS_ID appear much later, at 156 and 157.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLISTS.ordinal()] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLIST_ITEMS.ordinal()] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TAGS.ordinal()] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.LIBRARY_TAGGINGS.ordinal()] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TAGS_ASSETS.ordinal()] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOGS.ordinal()] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            // CATALOG_SECTIONS receives 93, in a run of catalog-named constants numbered 92 to 98.
            // Adding another such constant at the end of the file, rather than inside this run,
            // keeps 93 through 98 where they are.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_SECTIONS.ordinal()] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES.ordinal()] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_CATALOG_SECTIONS.ordinal()] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_RECOMMENDED_PAGES.ordinal()] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_MARQUEES.ordinal()] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_REVIEWS.ordinal()] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DIFFICULTY_LEVELS.ordinal()] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            // CONTENT_SOURCES gets 100. The numbers pass 99 and keep going with no break or
            // special handling, because they are plain int values and the array element type has
            // no small range.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CONTENT_SOURCES.ordinal()] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTION_OF_THE_DAYS.ordinal()] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LISTS.ordinal()] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS.ordinal()] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES.ordinal()] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_FEATURES.ordinal()] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ATTACHMENTS.ordinal()] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTIONNAIRE_STATES.ordinal()] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            // FLASHCARDS_ID receives 108. From here the blocks often name the per-identifier or
            // reset variants of constants listed earlier, but the rule for each block does not
            // change.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ID.ordinal()] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID.ordinal()] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_TYPES_ID.ordinal()] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ANSWERS_ID.ordinal()] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            // MATHML_IMAGES_NAME takes 112, while MATHML_IMAGES took 21. Two constants with a
            // shared prefix still resolve as two separate fields with two separate slots.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.MATHML_IMAGES_NAME.ordinal()] = 112;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_VAR_TYPES_ID.ordinal()] = 113;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_VARS_ID.ordinal()] = 114;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_TYPES_ID.ordinal()] = 115;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPT_ID.ordinal()] = 116;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATE_ID.ordinal()] = 117;
        } catch (NoSuchFieldError e) {}
        try {
            // FLASHCARD_STATES_RESET gets 118. The reset constants each have their own number,
            // such as 122 for CATEGORY_STATES_RESET and 124 for USER_STATES_RESET. A lookup on a
            // reset constant never returns the number of the plain states constant.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES_RESET.ordinal()] = 118;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID.ordinal()] = 119;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATE_ID.ordinal()] = 120;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATE_CATEGORY_ID.ordinal()] = 121;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_STATES_RESET.ordinal()] = 122;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_STATE_ID.ordinal()] = 123;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_STATES_RESET.ordinal()] = 124;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.HOTSPOTS_ID.ordinal()] = 125;
        } catch (NoSuchFieldError e) {}
        try {
            // USER_QUIZZES_ALL is given 126, separate from USER_QUIZZES at 64 and USER_QUIZZES_ID
            // at 127. Each name needs its own block to read back as nonzero.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_ALL.ordinal()] = 126;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_ID.ordinal()] = 127;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.BOOKMARK_ID.ordinal()] = 128;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.BOOKMARKS_RESET.ordinal()] = 129;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.HIGHLIGHT_ID.ordinal()] = 130;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NOTE_ID.ordinal()] = 131;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.NOTES_RESET.ordinal()] = 132;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPIC_STATE_ID.ordinal()] = 133;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPIC_STATES_RESET.ordinal()] = 134;
        } catch (NoSuchFieldError e) {}
        try {
            // ASSET_ASSOCIATION_STATES_RESET takes 135, and ASSET_ASSOCIATION_STATE_ID, in the
            // next block, 136. Here the reset block comes before the id block, while for
            // FLASHCARD_STATE_ID and FLASHCARD_STATES_RESET the order is the other way round.
            // Order carries no meaning, since only the assigned numbers are read.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATION_STATES_RESET.ordinal()] = 135;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATION_STATE_ID.ordinal()] = 136;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_STATES_RESET.ordinal()] = 137;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_STATES_ID.ordinal()] = 138;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.RATING_STATES_RESET.ordinal()] = 139;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.RATING_STATES_ID.ordinal()] = 140;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLIST_STATES_RESET.ordinal()] = 141;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLIST_STATES_ID.ordinal()] = 142;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ANNOTATIONS_ID.ordinal()] = 143;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPICS_ID.ordinal()] = 144;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS_ID.ordinal()] = 145;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_ID.ordinal()] = 146;
        } catch (NoSuchFieldError e) {}
        try {
            // The longest questionnaire constant gets 147. Long field names cost nothing at lookup
            // time, because the lookup is just an array index computed from ordinal().
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID.ordinal()] = 147;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.GROUPINGS_ID.ordinal()] = 148;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CLASSIFICATIONS_ID.ordinal()] = 149;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS_ID.ordinal()] = 150;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.LEARNING_MODULE_ID.ordinal()] = 151;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.MODULE_SECTION_ID.ordinal()] = 152;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CARDS_ID.ordinal()] = 153;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DECKS_ID.ordinal()] = 154;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_DECKS_ID.ordinal()] = 155;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLISTS_ID.ordinal()] = 156;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLIST_ITEMS_ID.ordinal()] = 157;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TAGS_ID.ordinal()] = 158;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.LIBRARY_TAGGINGS_ID.ordinal()] = 159;
        } catch (NoSuchFieldError e) {}
        try {
            // CATALOG_ID receives 160, far from CATALOGS at 92. If every block in this initializer
            // succeeds, 274 slots end up nonzero; any further constants in the enum keep 0.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_ID.ordinal()] = 160;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_SECTION_ID.ordinal()] = 161;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_ID.ordinal()] = 162;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_RECOMMENDED_PAGE_ID.ordinal()] = 163;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_MARQUEE_ID.ordinal()] = 164;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGE_REVIEW_ID.ordinal()] = 165;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DIFFICULTY_LEVEL_ID.ordinal()] = 166;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CONTENT_SOURCE_ID.ordinal()] = 167;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTION_OF_THE_DAYS_ID.ordinal()] = 168;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LISTS_ID.ordinal()] = 169;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS_ID.ordinal()] = 170;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES_RESET.ordinal()] = 171;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES_ID.ordinal()] = 172;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORY_TYPES_NAVIGATION_DESTINATION.ordinal()] = 173;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ADDON.ordinal()] = 174;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_CATEGORY_IDS.ordinal()] = 175;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS.ordinal()] = 176;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS.ordinal()] = 177;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_FEATURES.ordinal()] = 178;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_TOPIC_IDS.ordinal()] = 179;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS.ordinal()] = 180;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS.ordinal()] = 181;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS.ordinal()] = 182;
        } catch (NoSuchFieldError e) {}
        try {
            // PURCHASE_RECEIPT_ADDON gets 183 and PURCHASE_RECEIPT_ACTIVE, in the next block, 184.
            // PURCHASE_RECEIPTS at 41 and PURCHASE_RECEIPT_ID at 116 are again separate entries.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPT_ADDON.ordinal()] = 183;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_RECEIPT_ACTIVE.ordinal()] = 184;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID.ordinal()] = 185;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS.ordinal()] = 186;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED.ordinal()] = 187;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_SUBCATEGORIES.ordinal()] = 188;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_TYPE_FLASHCARD.ordinal()] = 189;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_ID_ANSWERS.ordinal()] = 190;
        } catch (NoSuchFieldError e) {}
        try {
            // PURCHASE_ORDER_ID_CATEGORIES starts a run from 191 to 195. These are singular-id
            // variants whose plural counterparts, such as PURCHASE_ORDERS_CATEGORIES at 30, appear
            // earlier with lower numbers.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_CATEGORIES.ordinal()] = 191;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_NAVIGATION_ITEMS.ordinal()] = 192;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_ATTACHMENTS.ordinal()] = 193;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_LEARNING_MODULES.ordinal()] = 194;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDER_ID_APP_DASHBOARDS.ordinal()] = 195;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_CATEGORY_STATES.ordinal()] = 196;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_UNSYNCED.ordinal()] = 197;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_DELETED.ordinal()] = 198;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_QUIZZES_ID_FLASHCARDS.ordinal()] = 199;
        } catch (NoSuchFieldError e) {}
        try {
            // FLASHCARDS_FTS receives 200. The numbers 200 to 203 go to the FTS-suffixed constants
            // for flashcards, attachments, topics and categories, in that order.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_FTS.ordinal()] = 200;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ATTACHMENT_FTS.ordinal()] = 201;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPICS_FTS.ordinal()] = 202;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_FTS.ordinal()] = 203;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC.ordinal()] = 204;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.BOOKMARKS_BOOKMARKABLE_ASSET.ordinal()] = 205;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC.ordinal()] = 206;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS.ordinal()] = 207;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS.ordinal()] = 208;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT.ordinal()] = 209;
        } catch (NoSuchFieldError e) {}
        try {
            // PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS gets 210. The
            // product-association constants take 206 to 222, and PRODUCT_ASSOCIATIONS itself is
            // separate at 71.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS.ordinal()] = 210;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS.ordinal()] = 211;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD.ordinal()] = 212;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS.ordinal()] = 213;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID.ordinal()] = 214;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE.ordinal()] = 215;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES.ordinal()] = 216;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES.ordinal()] = 217;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS.ordinal()] = 218;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID.ordinal()] = 219;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID.ordinal()] = 220;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL.ordinal()] = 221;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID.ordinal()] = 222;
        } catch (NoSuchFieldError e) {}
        try {
            // The asset-association constants start here at 223 and continue to 242.
            // ASSET_ASSOCIATIONS alone is numbered 70. As everywhere, a missing field in this run
            // zeroes only its own slot.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT.ordinal()] = 223;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT.ordinal()] = 224;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC.ordinal()] = 225;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC.ordinal()] = 226;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD.ordinal()] = 227;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD.ordinal()] = 228;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION.ordinal()] = 229;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY.ordinal()] = 230;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT.ordinal()] = 231;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD.ordinal()] = 232;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC.ordinal()] = 233;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING.ordinal()] = 234;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS.ordinal()] = 235;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION.ordinal()] = 236;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION.ordinal()] = 237;
        } catch (NoSuchFieldError e) {}
        try {
            // ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS takes 238. The next block,
            // ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD, is a different
            // constant and gets 239.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS.ordinal()] = 238;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD.ordinal()] = 239;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_TYPES.ordinal()] = 240;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_GROUPING_GROUPING.ordinal()] = 241;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.ASSET_ASSOCIATIONS_TYPE_TOPIC_SCENARIO.ordinal()] = 242;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TOPICS_SCENARIO.ordinal()] = 243;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS.ordinal()] = 244;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.APP_DASHBOARD_ID_DASHBOARD_WIDGETS.ordinal()] = 245;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME.ordinal()] = 246;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.DASHBOARD_WIDGETS_DECKS_DECKS.ordinal()] = 247;
        } catch (NoSuchFieldError e) {}
        try {
            // CATEGORIES_RESUME is given 248, unrelated by number to CATEGORIES at 18 or
            // CATEGORIES_ID at 109.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATEGORIES_RESUME.ordinal()] = 248;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLISTS_ID_CLASSIFICATION.ordinal()] = 249;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLISTS_CHECKLIST_CONTEXT.ordinal()] = 250;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT.ordinal()] = 251;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG.ordinal()] = 252;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_RECOMMENDED.ordinal()] = 253;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_CATALOG_SECTION_ID.ordinal()] = 254;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_CATALOG_PAGES.ordinal()] = 255;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_CATEGORY.ordinal()] = 256;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_LEARNING_MODULE.ordinal()] = 257;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_NAVIGATION_ITEM.ordinal()] = 258;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_ATTACHMENT.ordinal()] = 259;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_TOPIC.ordinal()] = 260;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_ASSET_TYPE_FLASHCARD.ordinal()] = 261;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.CATALOG_PAGES_APP_DASHBOARD.ordinal()] = 262;
        } catch (NoSuchFieldError e) {}
        try {
            // PURCHASE_ORDERS_ASSET_TYPE_CATEGORY gets 263. The runs from 256 to 261 and from 263
            // to 268 cover the same six asset-type suffixes, with the catalog-page variants first
            // and the purchase-order variants second.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_CATEGORY.ordinal()] = 263;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_LEARNING_MODULE.ordinal()] = 264;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_NAVIGATION_ITEM.ordinal()] = 265;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_ATTACHMENT.ordinal()] = 266;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_TOPIC.ordinal()] = 267;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.PURCHASE_ORDERS_ASSET_TYPE_FLASHCARD.ordinal()] = 268;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.QUESTION_OF_THE_DAYS_FLASHCARDS.ordinal()] = 269;
        } catch (NoSuchFieldError e) {}
        try {
            // FLASHCARDS_RATE_LIMIT receives 270. Even late entries depend on nothing before them.
            // If any earlier block failed, this one still runs and writes its value.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.FLASHCARDS_RATE_LIMIT.ordinal()] = 270;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.GROUPINGS_ASSET_TRAY.ordinal()] = 271;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS_TODO_LIST_ID_INITIAL_EXPERIENCE.ordinal()] = 272;
        } catch (NoSuchFieldError e) {}
        try {
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEMS_TODO_LIST_ID.ordinal()] = 273;
        } catch (NoSuchFieldError e) {}
        try {
            // This is the last store, so 274 is the highest value the table can hold. A block
            // added after it needs 275 or higher to keep every number distinct.
            URI_ENUM_SWITCH_MAP[DatabaseUriEnum.TODO_LIST_ITEM_STATES_ACTIVE.ordinal()] = 274;
        } catch (NoSuchFieldError e) {}
    }
}
