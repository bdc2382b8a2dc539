/*
 * Called with the push bundle, the tapped action's title and category, and whether the action
 * brings the app forward.
 */
package com.fentetec.mobile.sdk.interfaces

import android.content.Context
import android.os.Bundle
import com.fentetec.mobile.sdk.enums.NotificationActionState

interface NotificationActionTappedListener {
    fun onNotificationActionTapped(
        context: Context,
        bundle: Bundle,
        actionTitle: String?,
        actionCategory: String?,
        actionState: NotificationActionState
    )
}
