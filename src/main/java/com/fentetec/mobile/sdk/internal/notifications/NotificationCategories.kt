/*
 * Registers eleven fixed notification categories, each identified by an "st_cat_" string, with one
 * or two labelled actions on a NotificationConfig. Every action uses the same drawable and
 * FLAG_UPDATE_CURRENT. Only the "No" and "Decline" actions get an Intent, the shared
 * dismissIntent. All other actions pass null, and ActionPendingIntent then leaves their
 * pendingIntent null.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.PendingIntent
import android.content.Intent
import com.fentetec.mobile.sdk.NotificationCategory
import com.fentetec.mobile.sdk.NotificationConfig
import com.fentetec.mobile.sdk.R

class NotificationCategories {
    /**
     * One empty Intent with no action or component, shared by the "No" and "Decline" actions of
     * every category added by this instance. If it reaches ActionPendingIntent as it is, it has no
     * component, so buildPendingIntent returns null after adding the notification extras to it.
     */
    private val dismissIntent = Intent()

    /**
     * Each call adds all eleven categories again to the config it is given. What happens to
     * repeated ids depends on NotificationConfig.
     */
    fun addCategories(notificationConfig: NotificationConfig) {
        // A two-action category: "Yes" has no Intent, "No" gets dismissIntent. addAction returns
        // the category, which lets the two calls chain.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_yes_no")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Yes",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "No",
                    intent = dismissIntent,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        // Built like the yes/no category: the first action has no Intent and the second uses
        // dismissIntent.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_accept_decline")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Accept",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Decline",
                    intent = dismissIntent,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        // The first single-action category; it and every category after it add one label with a
        // null Intent.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_learn_more")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Learn More",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_next_step")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Next Step",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_view")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "View",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_shop_now")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Shop Now",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        // FLAG_UPDATE_CURRENT is handed to PendingIntentFlags.flagsFor when ActionPendingIntent
        // builds the PendingIntent, so any flag changes go through that helper and not through
        // this list.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_add")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Add",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_watch")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Watch",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_subscribe")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Subscribe",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_share")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Share",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        // The last category registered. A new category must be added inside addCategories to take
        // part in the same call.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_continue")
                .addAction(
                    icon = R.drawable.st_bg_notification,
                    label = "Continue",
                    intent = null,
                    flags = PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
    }
}
