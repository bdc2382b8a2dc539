/*
 * Begins a session by storing a random session hash and start time in the shared SessionTracker,
 * then dispatching an APP_OPEN event built from the tracker's notification fields.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.model.SessionEventCode
import java.util.Date
import java.util.UUID

internal class AppOpenTask(private val store: SessionTracker) {
    suspend fun run() {
        // Generate a fake token to mark this session's events
        store.sessionHash.set(UUID.randomUUID().toString())
        // SessionEndTask derives the session length from this value and sends no end event while
        // it is null.
        store.sessionStartTime.set(Date())

        val appOpenEvent = SessionEvent(
            code = SessionEventCode.APP_OPEN,
            notificationId = store.notificationMessageId.get(),
            notificationAction = store.notificationAction.get(),
            sessionHash = store.sessionHash.get(),
            value = null
        )

        store.dispatchSessionEvent(appOpenEvent)
    }
}
