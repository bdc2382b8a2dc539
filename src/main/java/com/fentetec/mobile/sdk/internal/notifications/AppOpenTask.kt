package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.model.SessionEventCode
import java.util.Date
import java.util.UUID

internal class AppOpenTask(private val store: SessionTracker) {
    suspend fun run() {
        // Generate a fake token to mark this session's events
        store.deviceTokenRef.set(UUID.randomUUID().toString())
        store.sessionStartTime.set(Date())

        val appOpenEvent = SessionEvent(
            eventCode = SessionEventCode.APP_OPEN,
            notificationMessageId = store.notificationMessageId.get(),
            lastMessageId = store.lastMessageId.get(),
            deviceToken = store.deviceTokenRef.get(),
            sessionLength = null
        )

        store.saveSessionEvent(appOpenEvent)
    }
}
