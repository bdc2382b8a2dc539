/*
 * Holds the settings an app registers for how pushes look; NotificationExtender looks up a push's
 * category here, by the name in its category key, to add action buttons.
 */
package com.fentetec.mobile.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat

/**
 * How pushes are shown: categories of actions, extenders, channel and content intent
 */
class NotificationConfig {

    interface ContentIntentBuilder {
        fun build(context: Context, bundle: Bundle): PendingIntent?
    }

    interface NotificationSilencer {
        fun isSilent(context: Context, bundle: Bundle): Boolean
    }

    val categories = HashMap<String, NotificationCategory>()
    val extenders = ArrayList<NotificationCompat.Extender>()
    var rawContentIntent: Intent? = null
    var contentIntentBuilder: ContentIntentBuilder? = null
    var silencer: NotificationSilencer? = null

    /**
     * A new object on each read; reading it does not register the channel with the system.
     */
    val defaultNotificationChannel: NotificationChannel
        get() = NotificationChannel("channel_default", "Notifications", NotificationManager.IMPORTANCE_DEFAULT)

    /**
     * Keyed by name, so a second category with the same name replaces the first.
     */
    fun addCategory(category: NotificationCategory) {
        categories[category.name] = category
    }

    fun hasNotificationExtenders() = extenders.isNotEmpty()
}
