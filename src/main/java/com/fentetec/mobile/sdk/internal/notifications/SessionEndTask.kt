/*
 * Ends a session: when the shared SessionTracker has a start time, it builds a SESSION_END event
 * with the session length and dispatches it on a coroutine, then always clears the hash and
 * notification fields.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.model.SessionEventCode
import java.util.Date
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SessionEndTask(private val scope: CoroutineScope, private val store: SessionTracker) {

    fun run() {
        val sessionStartTime = store.sessionStartTime.get()

        if (sessionStartTime != null) {
            val endTime = Date()
            // value holds whole elapsed seconds: a start at 10,000 ms and an end at 12,500 ms give
            // 2,500 / 1,000 = 2.
            val event = SessionEvent(
                code = SessionEventCode.SESSION_END,
                notificationId = store.notificationMessageId.get(),
                notificationAction = store.notificationAction.get(),
                sessionHash = store.sessionHash.get(),
                value = (endTime.time - sessionStartTime.time) / 1000
            )

            // The event has already captured its fields, so clearing the tracker below cannot
            // change what gets dispatched.
            scope.launch(CoroutineName("save_events")) {
                store.dispatchSessionEvent(event)
            }
        }

        // Clear session
        store.sessionHash.set(null)
        store.notificationMessageId.set(null)
        store.notificationAction.set(null)
    }
}
