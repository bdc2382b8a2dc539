/*
 * Names each screen or feature the app can navigate to as a string constant. Static predicates
 * sort a destination string into families such as flashcards, quizzes, scenarios, terminology or
 * upgrades. The constants fall into general, category, subject, single-item and internal groups,
 * and every internal value starts with internal_. Most predicates test
 * constant.equals(destination), so an unmatched string just gives false, and several build on each
 * other; for example, isQuiz calls isQuizReview and isUserQuiz. isSupported alone takes a Context,
 * because its answer for catalog and discussion destinations depends on purchase data and a
 * discussion setting.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;

/**
 * Declared abstract so it can't be instantiated; every member is static.
 */
public abstract class NavigationDestination {

    /**
     * Public static general navigation destinations.
     */
    public static final String ABOUT = "about";
    /**
     * BOOKMARKS, like SEARCH and CROSS_SELLS, passes isSupported but is barred inside a tab by
     * isNavigationItemSupportedInsideTab.
     */
    public static final String BOOKMARKS = "bookmarks";
    /**
     * CATALOG and CATALOG_PAGE are supported only when purchase data holds a catalog asset, as
     * checked in isSupported.
     */
    public static final String CATALOG = "catalog";
    public static final String CATALOG_PAGE = "catalog_page";
    public static final String CREATE_BOOKMARK = "create_bookmark";
    public static final String CREATE_NOTE = "create_note";
    public static final String CROSS_SELLS = "cross_sells";
    public static final String DASHBOARD = "dashboard";
    public static final String DASHBOARD_GROUP = "dashboard_group";
    /**
     * DISCUSSIONS is not in the fixed allowlist of isSupported; its support comes only from
     * Utils.isDiscussionEnabled.
     */
    public static final String DISCUSSIONS = "discussions";
    public static final String EMAIL = "email";
    public static final String GROUPING_CATEGORIES = "grouping_categories";
    public static final String HOME = "home";
    public static final String HOME_REFERENCE = "home_reference";
    public static final String LIBRARY = "library";
    public static final String LOGIN = "login";
    public static final String MESSAGES = "messages";
    public static final String NAVIGATION_GROUP = "navigation_group";
    public static final String PROGRESS = "progress";
    public static final String PROGRESS_GROUPING = "progress_grouping";
    public static final String PURCHASE_ORDER = "purchase_order";
    /**
     * QOTD counts as a flashcard destination through isFlashcard but is not a plain practice
     * question.
     */
    public static final String QOTD = "qotd";
    public static final String QUESTIONNAIRE = "questionnaire";
    public static final String SUGGEST_TOPIC = "suggest_topic";
    public static final String SEARCH = "search";
    public static final String TERMINOLOGY = "terminology";
    public static final String TODO_LIST = "todo_list";
    public static final String TOPICS = "topics";
    public static final String USER_ACCOUNT = "user_account";
    public static final String UPGRADE = "upgrade";
    public static final String UPGRADE_SUBSCRIPTION = "upgrade_subscription";

    /**
     * Public static categories navigation destinations.
     */
    public static final String ATTACHMENT_CATEGORIES = "attachment_categories";
    /**
     * FLASHCARD_CATEGORIES and FLASHCARD_CATEGORY together make up isPracticeQuestionCategory.
     */
    public static final String FLASHCARD_CATEGORIES = "flashcard_categories";
    public static final String FLASHCARD_CATEGORY = "flashcard_category";
    public static final String LEARNING_MODULE_CATEGORIES = "learning_module_categories";
    public static final String QUIZ_CATEGORIES = "quiz_categories";
    public static final String SCENARIO_CATEGORIES = "scenario_categories";
    public static final String TERM_CATEGORIES = "term_categories";
    public static final String TOPIC_CATEGORIES = "topic_categories";

    /**
     * Public static subject navigation destinations.
     */
    public static final String ATTACHMENTS = "attachments";
    /**
     * CUSTOM_QUIZ passes isSupported but is not in the isQuiz family; only its review screen,
     * CUSTOM_QUIZ_REVIEW, is.
     */
    public static final String CUSTOM_QUIZ = "custom_quiz";
    public static final String FLASHCARDS = "flashcards";
    public static final String FLASHCARD_QUICKSTART = "flashcard_quickstart";
    public static final String LEARNING_MODULES = "learning_modules";
    public static final String QUIZZES = "quizzes";
    public static final String SCENARIO = "scenario";
    public static final String TERM = "term";
    public static final String TOPIC = "topic";

    /**
     * Both pass isSupported, yet no family predicate matches either of them.
     */
    public static final String INTERACTIVE_CASE_STUDIES = "interactive_case_studies";
    public static final String INTERACTIVE_CASE_STUDY = "interactive_case_study";

    /**
     * Public static single item navigation destinations.
     */
    public static final String ATTACHMENT = "attachment";
    /**
     * CARD and DECK pass isSupported but belong to no family predicate, so every family check
     * returns false for them.
     */
    public static final String CARD = "card";
    public static final String DECK = "deck";
    public static final String FLASHCARD = "flashcard";
    public static final String LEARNING_MODULE = "learning_module";
    public static final String QUIZ = "quiz";

    /**
     * Public static internal navigation destinations.
     */
    public static final String ALL_CATEGORIES = "internal_all_categories";
    /**
     * Of the internal destinations, only STUDY_GOAL and LIBRARY_LIST pass isSupported; all the
     * others return false there.
     */
    public static final String ASSET_DESCRIPTION = "internal_asset_description";
    public static final String CATALOG_QUESTIONNAIRE = "internal_catalog_questionnaire";
    public static final String CHECKLIST = "internal_checklist";
    public static final String CONTENT_SOURCE = "internal_content_source";
    public static final String CUSTOM_QUIZ_REVIEW = "internal_custom_quiz_review";
    public static final String DISCUSSION_FLASHCARD = "internal_discussion_flashcard";
    public static final String EXHIBIT = "internal_exhibit";
    public static final String HUMANKIT = "internal_humankit";
    public static final String LANDING = "internal_landing";
    public static final String LEARNING_MODULE_ASSET = "internal_learning_module_asset";
    public static final String LIBRARY_LIST = "internal_library_list";
    public static final String PLAYER = "internal_player";
    public static final String QUIZ_GROUPING = "internal_quiz_grouping";
    public static final String QUIZ_GROUPING_REVIEW = "internal_quiz_grouping_review";
    public static final String QUIZ_REVIEW = "internal_quiz_review";
    public static final String RATE_LIMIT_QUESTIONS = "internal_rete_limit_questions";
    public static final String FENTETEC_MESSAGE = "internal_fentetec_message";
    public static final String SCENARIO_REVIEW = "internal_scenario_review";
    public static final String SOCIAL_PROOF_DETAILS = "internal_social_proof_details";
    public static final String START_WIDGET_EXPANDED = "internal_start_widget_expanded";
    public static final String STUDY_GOAL = "internal_study_goal";
    public static final String TRANSITIONS_MESSAGE = "internal_transitions_message";
    public static final String UNDEFINED = "internal_undefined";
    public static final String UPGRADE_FRAGMENT_INAPP_CATALOG = "internal_upgrade_fragment_inapp_catalog";
    public static final String UPGRADE_FRAGMENT_INAPP_TIERS = "internal_upgrade_fragment_inapp_tiers";
    public static final String UPGRADE_FRAGMENT_SUBS_OPTIONS = "internal_upgrade_fragment_subs_options";
    public static final String UPGRADE_FRAGMENT_SUBS_PREFERRED = "internal_upgrade_fragment_subs_preferred";
    public static final String UPGRADE_FRAGMENT_SUBS_TIERED = "internal_upgrade_fragment_subs_tiered";
    public static final String USER_QUIZ_BUILDER = "internal_user_quiz_builder";
    public static final String USER_QUIZ_ITEM_QUESTIONS_STYLE = "internal_user_quiz_item_questions_style";
    public static final String USER_QUIZ_ITEM_QUIZ_STYLE = "internal_user_quiz_item_quiz_style";

    /**
     * Determines if destination is attachment-related.
     *
     * @param destination Destination.
     * @return Is destination attachment-related.
     */
    public static boolean isAttachment(@NonNull String destination) {
        return ATTACHMENT_CATEGORIES.equals(destination) ||
                ATTACHMENTS.equals(destination) ||
                ATTACHMENT.equals(destination);
    }

    /**
     * Determines if destination is dashboard destination.
     *
     * @param destination Destination.
     * @return Is destination dashboard destination.
     */
    public static boolean isDashboard(@NonNull String destination) {
        // Matches only the exact DASHBOARD string; DASHBOARD_GROUP gives false.
        return DASHBOARD.equals(destination);
    }

    /**
     * Determines if destination is flashcard-related.
     *
     * @param destination Destination.
     * @return Is destination flashcard-related.
     */
    public static boolean isFlashcard(@NonNull String destination) {
        // Wider than isPlainPracticeQuestion, since it also accepts QOTD,
        // USER_QUIZ_ITEM_QUESTIONS_STYLE and LEARNING_MODULE_ASSET. The last two also answer true
        // to isUserQuiz and isLearningModule, so where several checks are chained, the first one
        // tried decides.
        return FLASHCARD_CATEGORIES.equals(destination) ||
                FLASHCARDS.equals(destination) ||
                FLASHCARD.equals(destination) ||
                isQuestionOfTheDay(destination) ||
                FLASHCARD_QUICKSTART.equals(destination) ||
                FLASHCARD_CATEGORY.equals(destination) ||
                USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) ||
                LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * Determines if destination is home or home reference.
     *
     * @param destination Destination.
     * @return Is destination home or home reference.
     */
    public static boolean isHome(@NonNull String destination) {
        // HOME_REFERENCE counts as home here, so both strings take the same path wherever this
        // check is used.
        return HOME.equals(destination) ||
                HOME_REFERENCE.equals(destination);
    }

    /**
     * Determines if destination is learning module-related.
     *
     * @param destination Destination.
     * @return Is destination learning module-related.
     */
    public static boolean isLearningModule(@NonNull String destination) {
        // LEARNING_MODULE_ASSET also satisfies isFlashcard, so an isFlashcard test placed before
        // this one would catch it first.
        return LEARNING_MODULE_CATEGORIES.equals(destination) ||
                LEARNING_MODULES.equals(destination) ||
                LEARNING_MODULE.equals(destination) ||
                LEARNING_MODULE_ASSET.equals(destination);
    }

    /**
     * Determines whether Navigation Menu item is supported inside current Navigation Tab.
     *
     * @param destination Destination.
     * @return Is the destination supported inside a Navigation Tab.
     */
    public static boolean isNavigationItemSupportedInsideTab(@NonNull String destination) {
        // A String switch calls destination.hashCode(), so unlike the equals-based predicates this
        // one throws NullPointerException on null. The case labels work only because every
        // constant here is a compile-time String literal.
        switch (destination) {
            case UPGRADE:
            case UPGRADE_SUBSCRIPTION:
            case CROSS_SELLS:
            case SEARCH:
            case BOOKMARKS:
                return false;
        }

        // Any other string, including one that matches no constant, counts as supported inside a
        // tab; e.g. "topics" gives true and "search" gives false.
        return true;
    }

    /**
     * Determines if destination is a plain practice question.
     *
     * @param destination Destination.
     * @return Is destination plain practice question.
     */
    public static boolean isPlainPracticeQuestion(@NonNull String destination) {
        // Only the five flashcard-family screens match; e.g. QOTD gives true from isFlashcard but
        // false here.
        return FLASHCARD_CATEGORIES.equals(destination) ||
                FLASHCARDS.equals(destination) ||
                FLASHCARD.equals(destination) ||
                FLASHCARD_QUICKSTART.equals(destination) ||
                FLASHCARD_CATEGORY.equals(destination);
    }

    /**
     * Determines if destination is practice question categories or specific category.
     *
     * @param destination Destination.
     * @return Is destination practice question categories or specific category.
     */
    public static boolean isPracticeQuestionCategory(@NonNull String destination) {
        // The list screen and a single category match; FLASHCARDS and FLASHCARD do not.
        return FLASHCARD_CATEGORIES.equals(destination) ||
                FLASHCARD_CATEGORY.equals(destination);
    }

    /**
     * Determines if destination is Question of the Day.
     *
     * @param destination Destination.
     * @return Is destination QOTD.
     */
    public static boolean isQuestionOfTheDay(@NonNull String destination) {
        return QOTD.equals(destination);
    }

    /**
     * Determines if destination is quiz-related.
     *
     * @param destination Destination.
     * @return Is destination quiz-related.
     */
    public static boolean isQuiz(@NonNull String destination) {
        // Includes QUIZ_GROUPING directly and QUIZ_GROUPING_REVIEW through isQuizReview.
        // CUSTOM_QUIZ_REVIEW is reached both through isQuizReview and through isUserQuiz.
        return QUIZ_CATEGORIES.equals(destination) ||
                QUIZZES.equals(destination) ||
                QUIZ.equals(destination) ||
                QUIZ_GROUPING.equals(destination) ||
                isQuizReview(destination) ||
                isUserQuiz(destination);
    }

    /**
     * Determines if destination is quiz grouping.
     *
     * @param destination Destination.
     * @return Is destination quiz grouping.
     */
    public static boolean isQuizGrouping(@NonNull String destination) {
        // Because the review matches too, QUIZ_GROUPING_REVIEW answers true here, in isQuizReview
        // and in isQuiz.
        return QUIZ_GROUPING.equals(destination) ||
                QUIZ_GROUPING_REVIEW.equals(destination);
    }

    /**
     * Determines if destination is quiz review.
     *
     * @param destination Destination.
     * @return Is destination quiz review.
     */
    public static boolean isQuizReview(@NonNull String destination) {
        // CUSTOM_QUIZ_REVIEW matches here and in isUserQuiz alike.
        return QUIZ_REVIEW.equals(destination) ||
                CUSTOM_QUIZ_REVIEW.equals(destination) ||
                QUIZ_GROUPING_REVIEW.equals(destination);
    }

    /**
     * Determines if destination is scenario-related.
     *
     * @param destination Destination.
     * @return Is destination scenario-related.
     */
    public static boolean isScenario(@NonNull String destination) {
        // SCENARIO_REVIEW comes in through isScenarioReview, so a change there also changes this
        // result.
        return SCENARIO_CATEGORIES.equals(destination) ||
                SCENARIO.equals(destination) ||
                isScenarioReview(destination);
    }

    /**
     * Determines if destination is scenario review.
     *
     * @param destination Destination.
     * @return Is destination scenario review.
     */
    public static boolean isScenarioReview(@NonNull String destination) {
        return SCENARIO_REVIEW.equals(destination);
    }

    /**
     * Determines if destination is supported.
     *
     * @param context     Context.
     * @param destination Destination.
     * @return Is destination supported.
     */
    public static boolean isSupported(@NonNull Context context, @Nullable String destination) {
        // The order of checks matters: null is rejected first, catalog and discussion destinations
        // get their own conditions, and any other string must be in the fixed allowlist. For
        // example, "term_categories" gives true, while "terminology", "term" and "quiz_grouping"
        // give false.
        if (destination == null) {
            return false;
        } else if (CATALOG_PAGE.equals(destination) || CATALOG.equals(destination)) {
            // The purchase data is fetched through PurchaseOrderHelper.getInstance(context) on
            // every call, so the answer follows the current purchase state.
            return PurchaseOrderHelper.getInstance(context).getPurchaseData().catalogAsset != null;
        } else if (DISCUSSIONS.equals(destination)) {
            // Any Context passed in is handed straight to the discussion check, with no further
            // condition here.
            return Utils.isDiscussionEnabled(context);
        } else return ABOUT.equals(destination) ||
                ATTACHMENT_CATEGORIES.equals(destination) ||
                CUSTOM_QUIZ.equals(destination) ||
                LEARNING_MODULE_CATEGORIES.equals(destination) ||
                LEARNING_MODULES.equals(destination) ||
                PURCHASE_ORDER.equals(destination) ||
                CREATE_BOOKMARK.equals(destination) ||
                CREATE_NOTE.equals(destination) ||
                CROSS_SELLS.equals(destination) ||
                DASHBOARD.equals(destination) ||
                DASHBOARD_GROUP.equals(destination) ||
                EMAIL.equals(destination) ||
                GROUPING_CATEGORIES.equals(destination) ||
                HOME.equals(destination) ||
                FLASHCARD_CATEGORIES.equals(destination) ||
                NAVIGATION_GROUP.equals(destination) ||
                HOME_REFERENCE.equals(destination) ||
                LIBRARY.equals(destination) ||
                LOGIN.equals(destination) ||
                BOOKMARKS.equals(destination) ||
                QUIZ_CATEGORIES.equals(destination) ||
                MESSAGES.equals(destination) ||
                QOTD.equals(destination) ||
                SUGGEST_TOPIC.equals(destination) ||
                SCENARIO_CATEGORIES.equals(destination) ||
                SEARCH.equals(destination) ||
                TERM_CATEGORIES.equals(destination) ||
                TOPIC_CATEGORIES.equals(destination) ||
                USER_ACCOUNT.equals(destination) ||
                UPGRADE.equals(destination) ||
                UPGRADE_SUBSCRIPTION.equals(destination) ||
                TOPICS.equals(destination) ||
                QUESTIONNAIRE.equals(destination) ||
                PROGRESS.equals(destination) ||
                INTERACTIVE_CASE_STUDIES.equals(destination) ||
                INTERACTIVE_CASE_STUDY.equals(destination) ||
                FLASHCARD.equals(destination) ||
                ATTACHMENTS.equals(destination) ||
                ATTACHMENT.equals(destination) ||
                DECK.equals(destination) ||
                CARD.equals(destination) ||
                QUIZZES.equals(destination) ||
                QUIZ.equals(destination) ||
                SCENARIO.equals(destination) ||
                STUDY_GOAL.equals(destination) ||
                LEARNING_MODULE.equals(destination) ||
                TOPIC.equals(destination) ||
                PROGRESS_GROUPING.equals(destination) ||
                FLASHCARD_QUICKSTART.equals(destination) ||
                FLASHCARD_CATEGORY.equals(destination) ||
                LIBRARY_LIST.equals(destination);
    }

    /**
     * Determines if destination is terminology-related.
     *
     * @param destination Destination.
     * @return Is destination terminology-related.
     */
    public static boolean isTerminology(@NonNull String destination) {
        // Also matches TERMINOLOGY and TERM, even though isSupported returns false for both.
        return TERM_CATEGORIES.equals(destination) ||
                TERMINOLOGY.equals(destination) ||
                TERM.equals(destination);
    }

    /**
     * Determines if destination is topic-related.
     *
     * @param destination Destination.
     * @return Is destination topic-related.
     */
    public static boolean isTopic(@NonNull String destination) {
        // Covers the category list, the topic list and a single topic, all three of which pass
        // isSupported.
        return TOPIC_CATEGORIES.equals(destination) ||
                TOPICS.equals(destination) ||
                TOPIC.equals(destination);
    }

    /**
     * Determines if destination is upgrade-related.
     *
     * @param destination Destination.
     * @return Is destination upgrade-related.
     */
    public static boolean isUpgradeDestination(@NonNull String destination) {
        // These two are also among the five destinations that isNavigationItemSupportedInsideTab
        // keeps out of a tab.
        return UPGRADE.equals(destination) ||
                UPGRADE_SUBSCRIPTION.equals(destination);
    }

    /**
     * Determines if destination is user quiz item-related.
     *
     * @param destination Destination.
     * @return Is destination user quiz item-related.
     */
    public static boolean isUserQuiz(@NonNull String destination) {
        // CUSTOM_QUIZ_REVIEW counts as a user quiz and as a quiz review at once; CUSTOM_QUIZ
        // itself matches neither.
        return USER_QUIZ_ITEM_QUIZ_STYLE.equals(destination) ||
                USER_QUIZ_ITEM_QUESTIONS_STYLE.equals(destination) ||
                CUSTOM_QUIZ_REVIEW.equals(destination);
    }

    /**
     * Groups the deep-link constants: a KEY string plus scheme, host and path pieces, held as
     * plain values and not assembled into a URI in this class.
     */
    public static final class Deeplink {
        public static final String KEY = "deeplink";
        public static final String scheme = "https";
        public static final String host = "app.studyhub.example";
        public static final String path = "/deeplinks/";
    }
}
