/*
 * Contract for storing session and custom events and later taking each kind back out as an
 * UpdateRequest, which may be null.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.SessionEvent

internal interface EventUploader {
    suspend fun takeSessionEventsRequest(): UpdateRequest?
    suspend fun sendCustomEvents(events: List<CustomEvent>)
    suspend fun takeCustomEventsRequest(): UpdateRequest?
    suspend fun sendSessionEvents(events: List<SessionEvent>)
}
