/*
 * Builds PendingIntents for a notification's body, its tap and its action buttons from a
 * NotificationBundle and NotificationConfig. buildContentIntent picks the body target, and
 * buildActionIntent picks a button target, falling back to the body. The two tap builders call
 * these only to test whether the target is an activity, then return an activity or broadcast
 * PendingIntent. Stacked targets go through the shared TaskStackBuilder, with the launcher intent
 * placed beneath them.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.TaskStackBuilder
import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.NotificationCategory.NotificationAction
import com.fentetec.mobile.sdk.NotificationConfig
import com.fentetec.mobile.sdk.enums.NotificationActionState
import com.fentetec.mobile.sdk.internal.util.ActionStateResolver
import com.fentetec.mobile.sdk.internal.util.PendingIntentFlags

internal class NotificationIntentFactory(private val context: Context, private val config: NotificationConfig) {

    /**
     * Supplies every raw Intent this class wraps; it is read from the engine singleton once per
     * instance.
     */
    private val intents = SdkEngine.instance.notificationIntents
    /**
     * Shared by all methods here. Each stacked PendingIntent adds the launcher intent, when there
     * is one, before its target, so the launcher sits beneath the target in the back stack.
     */
    private val stackBuilder = TaskStackBuilder.create(context)
    private val pendingIntentFlags = PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * Returns what the notification body opens, or null when nothing can be built. The first
     * matching case wins: deep link, configured builder result, raw content intent, message id,
     * default launch intent.
     */
    fun buildContentIntent(notificationBundle: NotificationBundle): PendingIntent? {
        val messageIdFromPayload = notificationBundle.messageIdFromPayload
        val rawContentIntent = config.rawContentIntent
        val bundle = notificationBundle.bundle

        // Both the flag and a non-null deep link are required; the later !! depends on this check.
        return if (notificationBundle.isDeepLinkNotification && notificationBundle.deepLink != null) {
            // Request codes are taken from the lower bits of the current time
            val requestCode = (System.currentTimeMillis() and 0xfffffffL).toInt()
            // The bundle is copied in as extras, so the deep-link target receives the
            // notification's data.
            val deepLinkIntent = intents.createIntent().apply {
                putExtras(bundle)
                action = Intent.ACTION_VIEW
                data = Uri.parse(notificationBundle.deepLink!!)
                addFlags(Intent.FLAG_FROM_BACKGROUND)
            }

            // May be null, in which case this call places nothing beneath the deep-link intent.
            val defaultIntent = intents.createDefaultLaunchIntent(context, bundle)

            if (defaultIntent != null) stackBuilder.addNextIntent(defaultIntent)
            stackBuilder.addNextIntent(deepLinkIntent)

            stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT))
        } else {
            val contentIntentBuilder = config.contentIntentBuilder
            // A non-null result from the configured builder overrides every later case.
            val customContentIntent = contentIntentBuilder?.build(context, bundle)

            when {
                customContentIntent != null -> customContentIntent
                rawContentIntent != null -> {
                    // The message id is written into the bundle before createPendingIntent merges
                    // the bundle into the raw intent, so the target can read it.
                    if (!TextUtils.isEmpty(messageIdFromPayload)) {
                        bundle.putString("com.fentetec.mobile.sdk.MESSAGE_ID", messageIdFromPayload)
                    }

                    createPendingIntent(rawContentIntent, bundle)
                }

                // The literal string "null" counts as no id, just as null and empty do.
                !messageIdFromPayload.isNullOrEmpty() && "null" != messageIdFromPayload -> {
                    bundle.putString("com.fentetec.mobile.sdk.MESSAGE_ID", messageIdFromPayload)
                    val messageIntent = intents.createMessageIntent(context, bundle, messageIdFromPayload).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    val requestCode = (System.currentTimeMillis() and 0xfffffffL).toInt()

                    val defaultIntent = intents.createDefaultLaunchIntent(context, bundle)

                    if (defaultIntent != null) stackBuilder.addNextIntent(defaultIntent)
                    stackBuilder.addNextIntent(messageIntent)
                    stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT))
                }

                else -> {
                    // Last resort: with no launch intent, the notification body gets no
                    // PendingIntent.
                    val defaultIntent = intents.createDefaultLaunchIntent(context, bundle)
                    if (defaultIntent != null) createPendingIntent(defaultIntent, bundle) else null
                }
            }
        }
    }

    /**
     * On isAndroidS, when the content target is an activity, a tap opens an activity directly.
     * Otherwise the tap sends a NOTIFICATION_TAPPED broadcast. Both cases use the notification id
     * as the request code.
     */
    fun buildTapIntent(notificationBundle: NotificationBundle): PendingIntent {
        // Only the isActivity value of the content intent matters here; the PendingIntent itself
        // is not kept.
        if (isAndroidS && buildContentIntent(notificationBundle)?.isActivity == true) {
            val tapIntent = intents.createNotificationTapIntent(context, notificationBundle.bundle, null)
            return PendingIntent.getActivity(
                context,
                notificationBundle.generateAndroidNotificationID(),
                tapIntent,
                pendingIntentFlags
            )
        }

        val broadcastIntent = intents.createActionIntent(context, notificationBundle, "com.fentetec.mobile.sdk.NOTIFICATION_TAPPED")
        return PendingIntent.getBroadcast(
            context,
            notificationBundle.generateAndroidNotificationID(),
            broadcastIntent,
            pendingIntentFlags
        )
    }

    /**
     * Counterpart of buildTapIntent for action buttons. buildActionIntent serves as the probe, the
     * broadcast is NOTIFICATION_ACTION_TAPPED carrying action_title, and the request code is
     * derived from the notification and the action's title.
     */
    fun buildActionTapIntent(notificationBundle: NotificationBundle, actionWrapper: NotificationAction): PendingIntent {
        if (isAndroidS && buildActionIntent(notificationBundle, actionWrapper)?.isActivity == true) {
            val tapIntent = intents.createNotificationTapIntent(context, notificationBundle.bundle, actionWrapper)
            return PendingIntent.getActivity(
                context,
                notificationBundle.generateAndroidNotificationActionID(actionWrapper.title.toString()),
                tapIntent,
                pendingIntentFlags
            )
        }

        val broadcastIntent = intents.createActionIntent(context, notificationBundle, "com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED").apply {
            putExtra("action_title", actionWrapper.title)
        }
        return PendingIntent.getBroadcast(
            context,
            notificationBundle.generateAndroidNotificationActionID(actionWrapper.title.toString()),
            broadcastIntent,
            pendingIntentFlags
        )
    }

    /**
     * Wraps an explicit intent in the PendingIntent kind that matches its component class. It
     * returns null when there is no component, and throws IllegalArgumentException for a class
     * that is not an Activity, Service or BroadcastReceiver.
     */
    @Throws(IllegalArgumentException::class)
    private fun createPendingIntent(intent: Intent, bundle: Bundle): PendingIntent? {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND)
        // Flags and request code can be preset as extras on the intent. They are read before the
        // bundle is merged, so keys in the bundle cannot change them.
        val flags = PendingIntentFlags.resolve(intent.getIntExtra("com.fentetec.mobile.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT))
        val requestCode = intent.getIntExtra("com.fentetec.mobile.sdk.EXTRA_KEY_REQUEST_CODE", (System.currentTimeMillis() and 0xfffffffL).toInt())

        intent.putExtras(bundle)

        var pendingIntent: PendingIntent? = null
        var clazz: Class<*>? = null

        // A class that cannot be found does not fail the build. The launcher intent takes its
        // place and clazz stays null, so the dispatch below is skipped.
        intent.component?.let {
            try {
                clazz = Class.forName(it.className)
            } catch (e: ClassNotFoundException) {
                val className = it.className
                val defaultIntent = intents.createDefaultLaunchIntent(context, bundle)
                pendingIntent = PendingIntent.getActivity(context, requestCode, defaultIntent, flags)
                SdkEngine.logger.e(
                    "FentetecMobile",
                    "Failed to find class \"$className\" while building Notification PendingIntent, " +
                            "reverting to Application's Launcher Activity: $defaultIntent"
                )
            }
        }

        clazz?.let {
            pendingIntent = when {
                // MessageActivity is tested before Activity because it is also an Activity; its
                // intents get the launcher placed beneath them.
                MessageActivity::class.java.isAssignableFrom(it) -> {
                    val defaultIntent = intents.createDefaultLaunchIntent(context, bundle)
                    defaultIntent?.let { intent -> stackBuilder.addNextIntent(intent) }
                    stackBuilder.addNextIntent(intent)
                    stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.resolve(flags))
                }

                Activity::class.java.isAssignableFrom(it) -> PendingIntent.getActivity(context, requestCode, intent, flags)
                Service::class.java.isAssignableFrom(it) -> PendingIntent.getService(context, requestCode, intent, flags)
                BroadcastReceiver::class.java.isAssignableFrom(it) -> PendingIntent.getBroadcast(context, requestCode, intent, flags)
                else -> throw IllegalArgumentException("All Intents used in notifications should be explicitly defined with an Activity, Service or BroadcastReceiver class")
            }
        }
        return pendingIntent
    }

    /**
     * Returns what an action button opens. The URI is looked up in notificationBundle.actions by
     * the action's category and then its title, and is empty when either is missing.
     */
    fun buildActionIntent(notificationBundle: NotificationBundle, actionWrapper: NotificationAction): PendingIntent? {
        var uri = ""
        notificationBundle.actions?.optJSONObject(actionWrapper.category)?.let { actions ->
            uri = actions.optString(actionWrapper.title.toString(), "") ?: ""
        }

        return when {
            // A foreground action with a non-blank URI opens that URI as a VIEW intent stacked on
            // the launcher, the same way a deep link is handled in buildContentIntent.
            ActionStateResolver.resolve(actionWrapper) == NotificationActionState.ACTION_STATE_FOREGROUND && uri.isNotBlank() -> {
                val bundle = notificationBundle.bundle
                val uriIntent = intents.createIntent().apply {
                    putExtras(bundle)
                    action = Intent.ACTION_VIEW
                    data = Uri.parse(uri)
                    addFlags(Intent.FLAG_FROM_BACKGROUND)
                }
                val requestCode = (System.currentTimeMillis() and 0xfffffffL).toInt()
                val defaultIntent = intents.createDefaultLaunchIntent(context, bundle)

                if (defaultIntent != null) stackBuilder.addNextIntent(defaultIntent)
                stackBuilder.addNextIntent(uriIntent)
                stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.resolve(PendingIntent.FLAG_UPDATE_CURRENT))
            }

            // Otherwise, an action that carries its own intent is wrapped by ActionPendingIntent.
            // An action with neither a URI nor an intent falls back to the body's target.
            actionWrapper.intent != null -> ActionPendingIntent(context, notificationBundle, actionWrapper).pendingIntent
            else -> return buildContentIntent(notificationBundle)
        }
    }
}
