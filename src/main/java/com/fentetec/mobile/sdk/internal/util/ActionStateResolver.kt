/*
 * Decides whether a notification action runs in the foreground or the background by inspecting its
 * intent's explicit target class.
 */
package com.fentetec.mobile.sdk.internal.util

import android.app.Activity
import com.fentetec.mobile.sdk.NotificationCategory.NotificationAction
import com.fentetec.mobile.sdk.enums.NotificationActionState

internal object ActionStateResolver {

    /** An action opens the app unless its intent goes to something other than an Activity */
    fun resolve(action: NotificationAction): NotificationActionState {
        val intent = action.intent ?: return NotificationActionState.ACTION_STATE_FOREGROUND
        // Loads the component's class by name; an implicit intent, or a class that cannot be
        // loaded, counts as not an Activity.
        val opensActivity = intent.component?.className?.let { name ->
            runCatching { Activity::class.java.isAssignableFrom(Class.forName(name)) }.getOrDefault(false)
        } ?: false
        return if (opensActivity) NotificationActionState.ACTION_STATE_FOREGROUND else NotificationActionState.ACTION_STATE_BACKGROUND
    }
}
