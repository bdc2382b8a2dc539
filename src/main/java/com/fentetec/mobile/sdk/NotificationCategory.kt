/*
 * Groups notification actions under one category name, so that a push naming that category gets
 * each registered action as a button.
 */
package com.fentetec.mobile.sdk

import android.content.Intent
import androidx.core.app.RemoteInput
import com.fentetec.mobile.sdk.internal.util.ActionStateResolver
import com.fentetec.mobile.sdk.model.ActionTapped

/**
 * A named set of actions shown on the notifications whose payload names the category
 */
class NotificationCategory(val name: String) {

    val actions = ArrayList<NotificationAction>()

    /**
     * Appends in call order, which is the order NotificationExtender adds the buttons; returns
     * this so calls chain, and a repeated label is simply added again.
     */
    fun addAction(icon: Int, label: String, intent: Intent?, flags: Int): NotificationCategory {
        actions.add(NotificationAction(icon, label, name, intent, flags))
        return this
    }

    class NotificationAction internal constructor(
        val icon: Int,
        val label: String,
        val category: String,
        val intent: Intent?,
        val flags: Int
    ) {
        val title: CharSequence? get() = label
        val remoteInput: RemoteInput? = null

        fun toActionTapped() = ActionTapped(label, category, ActionStateResolver.resolve(this))
    }
}
