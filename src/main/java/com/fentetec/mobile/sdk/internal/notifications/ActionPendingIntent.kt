/*
 * Turns one notification action's Intent into a PendingIntent that carries the notification's
 * extras and, when the action takes text input, its remote-input results. All the work happens at
 * construction: init reads the action's intent, buildPendingIntent fills it and loads its
 * component class, and createPendingIntent chooses a service, activity or broadcast PendingIntent
 * from that class. pendingIntent stays null when the action has no intent, the intent names no
 * component, or the class cannot be loaded.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.NotificationCategory
import com.fentetec.mobile.sdk.internal.util.PendingIntentFlags

class ActionPendingIntent(
    val context: Context,
    val notificationBundle: NotificationBundle,
    val actionWrapper: NotificationCategory.NotificationAction
) {
    /**
     * Assigned once in init and never changed; callers must treat null as an action that has
     * nothing to fire.
     */
    val pendingIntent: PendingIntent?

    init {
        val intent = actionWrapper.intent
        pendingIntent = when {
            intent != null -> buildPendingIntent(intent)
            else -> null
        }
    }

    // Choose which type of PendingIntent to create depending on associated class
    private fun createPendingIntent(c: Class<*>, requestCode: Int, intent: Intent): PendingIntent =
        when {
            // A class that is neither a Service, an Activity nor a BroadcastReceiver falls through
            // to the exception, which buildPendingIntent does not catch, so it escapes the
            // constructor.
            Service::class.java.isAssignableFrom(c) ->
                PendingIntent.getService(context, requestCode, intent, PendingIntentFlags.flagsFor(actionWrapper.flags))
            Activity::class.java.isAssignableFrom(c) ->
                PendingIntent.getActivity(context, requestCode, intent, PendingIntentFlags.flagsFor(actionWrapper.flags))
            BroadcastReceiver::class.java.isAssignableFrom(c) ->
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntentFlags.flagsFor(actionWrapper.flags))
            else -> throw IllegalArgumentException(
                "All Intents used in notification actions should be " +
                        "explicitly defined with a Service, Activity, or BroadcastReceiver class"
            )
        }

    // Add the notification extras to the Intent, then create a PendingIntent
    private fun buildPendingIntent(intent: Intent): PendingIntent? {
        // The extras are copied before the class lookup, so the Intent keeps them even when no
        // PendingIntent is returned.
        intent.putExtras(notificationBundle.bundle)

        val remoteInput = actionWrapper.remoteInput
        if (remoteInput != null) {
            val remoteInputBundle = notificationBundle.remoteInputBundle
            if (remoteInputBundle != null) {
                // Results are attached only when the action declares a RemoteInput and the bundle
                // also holds results; otherwise the Intent goes out without them.
                RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, remoteInputBundle)
            }
        }

        // Only an explicit Intent has a component; an implicit one gives null here.
        val className = intent.component?.className

        try {
            // The elvis return ends the method with null before any lookup, and without a log
            // entry.
            val c = Class.forName(className ?: return null)
            // Android treats PendingIntents with equal request codes and equal Intents as the same
            // one, so the code taken from the bundle decides whether an earlier PendingIntent is
            // reused.
            val requestCode = notificationBundle.generateAndroidNotificationID()
            return createPendingIntent(c, requestCode, intent)
        } catch (cnf: ClassNotFoundException) {
            SdkEngine.logger.e(
                ActionPendingIntent::class.java.simpleName,
                "Cannot build PendingIntent for Action \"${actionWrapper.label}\" in category \"${actionWrapper.category}\":\n${cnf.message}")
        }

        return null
    }
}
