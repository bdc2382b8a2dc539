/*
 * Names the allowed checklist item action strings as constants under an annotation. Interface
 * constants are implicitly public static final. SOURCE retention drops the annotation at compile
 * time, while the constants are still inlined as ordinary strings.
 */
package com.qualadex.android.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChecklistAction {

    String BOOKMARK_A_TOPIC = "Bookmark a Topic";

    String COMPLETE_TOOLTIPS_TOUR = "Complete Tooltips Tour";

    String CREATE_ACCOUNT = "Create Account";

    String ANSWER_PRACTICE_QUESTIONS = "Answer Practice Questions";

    String SEARCH_FOR_A_TOPIC = "Search for a Topic";

    String CREATE_CUSTOM_QUIZ = "Create Custom Quiz";

    String SET_STUDY_GOAL = "Set Study Goal";

    String COMPLETE_INTERACTIVE_CASE_STUDY = "Complete Interactive Case Study";

    String COMPLETE_MOBILE_MINI_SIM = "Complete Mobile Mini Sim";

    String REVIEW_POSSIBILITY_OF_PASSING = "Review Possibility of Passing";

    String UNLOCK_MEMBERSHIP = "Unlock Membership";

    String VIEW_BOOKMARKS = "View Bookmarks";

}
