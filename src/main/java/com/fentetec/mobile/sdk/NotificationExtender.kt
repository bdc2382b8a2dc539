/*
 * Applies the push data held in the builder's extras to that builder, using the engine's
 * notification config for category actions and an intent factory for the tap intents.
 */
package com.fentetec.mobile.sdk

import androidx.core.app.NotificationCompat
import com.fentetec.mobile.sdk.internal.notifications.NotificationIntentFactory
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine

/**
 * The default look of a push: the small icon, title and text its payload carries, its category's actions,
 * and the tap intent
 */
class NotificationExtender : NotificationCompat.Extender {

    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        val context = builder.mContext
        val notification = NotificationBundle(builder.extras)
        val config = SdkEngine.instance.getNotificationConfig()
        val factory = NotificationIntentFactory(context, config)
        val icon = notification.icon?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }
        // getIdentifier gives 0 for an unknown name, so the icon comes from the payload's
        // drawable, else the app's icon, else the SDK drawable, skipping 0 at each step.
        builder.setSmallIcon(icon?.takeIf { it != 0 } ?: context.applicationInfo.icon.takeIf { it != 0 } ?: R.drawable.st_bg_notification)
            .setContentTitle(notification.title)
            .setContentText(notification.alert)
            .setAutoCancel(true)
            .setContentIntent(factory.buildTapIntent(notification))
        // A push with no category, or one naming an unregistered category, gets no action buttons.
        notification.category?.let { config.categories[it] }?.actions?.forEach { action ->
            builder.addAction(action.icon, action.title, factory.buildActionTapIntent(notification, action))
        }
        return builder
    }
}
