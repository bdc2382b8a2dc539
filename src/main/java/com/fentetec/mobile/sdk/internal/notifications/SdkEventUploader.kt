package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.network.ApiService

internal class SdkEventUploader : EventUploader {
    suspend fun sendSessionEvent(event: SessionEvent) {
        sendSessionEvents(listOf(event))
    }

    override suspend fun sendSessionEvents(events: List<SessionEvent>) {
        SdkEngine.instance.apiClient.sessionDao.insertSessionEvents(events)
    }

    override suspend fun sendDeviceUpdate(): UpdateRequest? {
        val events = SdkEngine.instance.apiClient.sessionDao.drainSessionEvents()
        return if (events.isEmpty()) null else UpdateRequest(events.map { it.toJson() }, ApiService::startSession)
    }

    override suspend fun sendDeviceRequest(): UpdateRequest? {
        val events = SdkEngine.instance.apiClient.customEventDao.replaceAllDefault()
        return if (events.isEmpty()) null else UpdateRequest(events.map { it.toJson() }, ApiService::trackEvent)
    }

    suspend fun sendCustomEvent(event: CustomEvent) {
        sendCustomEvents(listOf(event))
    }

    override suspend fun sendCustomEvents(events: List<CustomEvent>) {
        SdkEngine.instance.apiClient.customEventDao.insertCustomEvents(events)
    }
}
