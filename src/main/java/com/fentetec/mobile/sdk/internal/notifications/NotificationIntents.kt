/*
 * Builds the intents used in notification handling: an empty intent, an action intent limited to
 * the app's own package, a message activity intent, the app's default launch intent, and an intent
 * for a tap on a notification or one of its actions. Every builder except the empty one passes the
 * given bundle along as extras.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.NotificationCategory
import com.fentetec.mobile.sdk.internal.NotificationActivity
import com.fentetec.mobile.sdk.internal.util.PackageUtils

internal object NotificationIntents {

    fun createIntent(): Intent = Intent()

    fun createActionIntent(context: Context, notificationBundle: NotificationBundle, action: String): Intent {
        val intent = Intent()
        intent.action = action
        intent.setPackage(context.packageName)
        val payloadMessageId = notificationBundle.messageIdFromPayload
        // The payload's message id is added only if the bundle lacks one, so an existing id wins.
        // The caller's bundle itself is modified here.
        if (payloadMessageId != null && !notificationBundle.bundle.containsKey("com.fentetec.mobile.sdk.MESSAGE_ID")) {
            notificationBundle.bundle.putString("com.fentetec.mobile.sdk.MESSAGE_ID", payloadMessageId)
        }
        intent.putExtras(notificationBundle.bundle)
        return intent
    }

    fun createMessageIntent(context: Context, bundle: Bundle?, messageId: String): Intent {
        return MessageActivity.intentForMessage(context, bundle, messageId)
    }

    fun createDefaultLaunchIntent(context: Context, bundle: Bundle): Intent? {
        val packageManager = context.packageManager
        // Returns null when the package info cannot be read. The result of the next call is also
        // null if the app has no launch activity.
        val packageName = PackageUtils.getPackageInfo(context)?.packageName ?: return null
        val intent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            // With CLEAR_TOP and SINGLE_TOP, activities above an existing launch activity are
            // finished and that instance receives the intent. NEW_TASK allows starting it from a
            // non-activity context.
            addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            )
            putExtras(bundle)
        }
        if (FeatureFlags.isEnabled("DEBUG")) {
            SdkEngine.logger.d("v", "Loading default intent: $intent")
        }
        return intent
    }

    fun createNotificationTapIntent(
        context: Context,
        bundle: Bundle,
        action: NotificationCategory.NotificationAction?
    ): Intent {
        val intent = Intent(context, NotificationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtras(bundle)
        // The intent action tells a button tap apart from a tap on the notification body. Only
        // button taps carry the action_title extra.
        if (action != null) {
            intent.action = "com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED"
            intent.putExtra("action_title", action.title)
        } else {
            intent.action = "com.fentetec.mobile.sdk.NOTIFICATION_TAPPED"
        }
        return intent
    }
}
