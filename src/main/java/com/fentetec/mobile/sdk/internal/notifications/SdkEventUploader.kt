/*
 * Stores session and custom events through the DAOs of SdkEngine's shared provider, then drains
 * each kind into an UpdateRequest that pairs the events' JSON with the matching ApiService call.
 * Instances hold no state, so SdkEngine creates a new one per call.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.network.ApiService

internal class SdkEventUploader : EventUploader {
    /**
     * Wraps the single event in a one-element list so it takes the same batch path.
     */
    suspend fun sendSessionEvent(event: SessionEvent) {
        sendSessionEvents(listOf(event))
    }

    override suspend fun sendSessionEvents(events: List<SessionEvent>) {
        SdkEngine.instance.daoProvider.sessionDao.insertSessionEvents(events)
    }

    override suspend fun takeSessionEventsRequest(): UpdateRequest? {
        val events = SdkEngine.instance.daoProvider.sessionDao.drainSessionEvents()
        // An empty drain yields null rather than an empty request; custom events follow the same
        // rule.
        return if (events.isEmpty()) null else UpdateRequest(events.map { it.toJson() }, ApiService::startSession)
    }

    override suspend fun takeCustomEventsRequest(): UpdateRequest? {
        val events = SdkEngine.instance.daoProvider.customEventDao.drainCustomEvents()
        return if (events.isEmpty()) null else UpdateRequest(events.map { it.toJson() }, ApiService::trackEvent)
    }

    suspend fun sendCustomEvent(event: CustomEvent) {
        sendCustomEvents(listOf(event))
    }

    override suspend fun sendCustomEvents(events: List<CustomEvent>) {
        SdkEngine.instance.daoProvider.customEventDao.insertCustomEvents(events)
    }
}
