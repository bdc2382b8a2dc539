/*
 * Listens for notification taps and records which message was opened, and by which action, into
 * the shared SessionTracker. observe needs scope to be set first. It starts two sibling
 * coroutines, one for plain taps and one for action-button taps, so either stream can stop without
 * stopping the other.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.os.Bundle
import android.util.Log
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.enums.NotificationActionState
import com.fentetec.mobile.sdk.model.ActionTapped
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TapObserver(private val state: SessionTracker) {

    internal var scope: CoroutineScope? = null

    internal fun observe() {
        // Does nothing when scope is null.
        scope?.launch {
            launch {
                val tappedFlow = SdkEngine.instance.notificationTapHub?.tappedEvents ?: run {
                    Log.d("FentetecMobile", "Tapped Flow is null")
                    // Ends only this child coroutine, so the action listener still starts.
                    return@launch
                }
                tappedFlow.collect { (_, bundle: Bundle) ->
                    val notificationBundle = NotificationBundle(bundle)
                    state.notificationMessageId.set(notificationBundle.notificationId)
                    state.notificationAction.set(
                        notificationBundle.category?.let { "$it&$NOTIFICATION_TAPPED" } ?: NOTIFICATION_TAPPED
                    )
                }
            }

            launch {
                val actionTappedFlow = SdkEngine.instance.notificationTapHub?.actionTappedEvents ?: run {
                    Log.d("FentetecMobile", "Action Tapped Flow is null")
                    return@launch
                }
                actionTappedFlow.collect { (_, bundle: Bundle, tapped: ActionTapped) ->
                    if (tapped.actionState == NotificationActionState.ACTION_STATE_FOREGROUND) {
                        state.notificationMessageId.set(NotificationBundle(bundle).notificationId)
                        state.notificationAction.set("${tapped.category}&${tapped.title}")
                    }
                }
            }
        }
    }

    internal companion object {
        internal const val NOTIFICATION_TAPPED = "notification_tapped"
    }
}
