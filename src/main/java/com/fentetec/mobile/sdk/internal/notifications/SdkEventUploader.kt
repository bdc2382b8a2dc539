package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.SessionEvent

internal class SdkEventUploader : EventUploader {
    suspend fun sendSessionEvent(event: SessionEvent) {
        sendSessionEvents(listOf(event))
    }

    override suspend fun sendSessionEvents(events: List<SessionEvent>) {
        SdkEngine.getInstance().apiClient.sessionDao.sendSessionEvents(events)
    }

    override suspend fun sendDeviceUpdate(): UpdateRequest? {
        return SdkEngine.getInstance().apiClient.database.deviceDao.sendDeviceUpdate()
    }

    override suspend fun sendDeviceRequest(): UpdateRequest? {
        return SdkEngine.getInstance().apiClient.database.requestDao.sendDeviceRequest()
    }

    suspend fun sendCustomEvent(event: CustomEvent) {
        sendCustomEvents(listOf(event))
    }

    override suspend fun sendCustomEvents(events: List<CustomEvent>) {
        SdkEngine.getInstance().apiClient.customEventDao.sendCustomEvents(events)
    }
}
