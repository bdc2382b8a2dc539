/*
 * Source-retained set of the seven to-do item kinds, such as creating an account, starting a free
 * trial, viewing an asset, type or navigation item, and answering questions. A String marked with
 * it lets lint flag any other value; at runtime the values stay plain strings.
 */
package com.qualadex.android.model;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({
        TodoItemType.CREATE_ACCOUNT,
        TodoItemType.START_FREE_TRIAL,
        TodoItemType.VIEW_ASSET,
        TodoItemType.VIEW_ASSET_TYPE,
        TodoItemType.VIEW_NAVIGATION_ITEM,
        TodoItemType.ANSWER_QOTD,
        TodoItemType.ANSWER_QUESTION
})
public @interface TodoItemType {
    String CREATE_ACCOUNT = "create_account";
    String START_FREE_TRIAL = "start_free_trial";
    String VIEW_ASSET = "view_asset";
    String VIEW_ASSET_TYPE = "view_asset_type";
    String VIEW_NAVIGATION_ITEM = "view_navigation_item";
    String ANSWER_QOTD = "answer_qotd";
    String ANSWER_QUESTION = "answer_question";
}
