package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.deviceId
import com.fentetec.mobile.sdk.internal.network.ApiService
import com.fentetec.mobile.sdk.model.Message
import org.json.JSONArray
import org.json.JSONObject

/**
 * A call to the SDK's server, run through [SdkEngine.executeRequest]
 */
internal interface NetworkRequest<T> {
    /**
     * Failures come back inside the Result instead of being thrown.
     */
    suspend fun execute(): Result<T>
}

internal object Requests {
    class JsonRequest(val params: JSONObject)
}

/**
 * Registers the device (POST) when it has no id yet, loads its state from the server when this process has none,
 * else sends the state set here (PATCH).
 */
internal class UpdateDeviceRequest : NetworkRequest<SdkState> {
    override suspend fun execute(): Result<SdkState> = runCatching {
        val service = SdkEngine.instance.api.service
        val deviceId = SdkState.fetchDeviceId()
        val state = SdkState.getInstance()
        // With no state in this process, a new one is used: it is sent when registering, and
        // otherwise filled from the server's answer.
        val device = state ?: SdkState()
        // Order matters: with no id there is nothing to get or patch, and with an id but no local
        // state the server's copy is loaded instead of sending a fresh one.
        val response = when {
            deviceId == null -> service.registerDevice(DeviceJson(device).addSystemInfo().toJson())
            state == null -> service.getDevice(deviceId)
            else -> service.updateDevice(deviceId, DeviceJson(device).addSystemInfo().toJson())
        }
        // A null response throws and fails the Result; the server's answer becomes the registered
        // state.
        DeviceJson.buildFromJson(device, response!!).register()
    }
}

/**
 * Sends the device's notification status when it changed since it was last sent
 */
internal class NotificationSettingsRequest : NetworkRequest<Unit> {
    override suspend fun execute(): Result<Unit> = runCatching {
        val deviceDao = SdkEngine.instance.daoProvider.deviceDao
        // deviceId() is read before the comparison, so an unregistered device fails with -1 before
        // anything is sent.
        val status = SdkState.computeNotificationStatus()
        val deviceId = deviceId()
        // The stored status is updated only after the PATCH returns, so a failed send is tried
        // again on the next call.
        if (deviceDao.getNotificationsEnabled() != status) {
            val json = DeviceJson(SdkState.getInstance() ?: SdkState()).withNotificationsAllowed().toJson()
            SdkEngine.instance.api.service.updateDevice(deviceId, json)
            deviceDao.updateNotificationsEnabled(status)
        }
    }
}

/**
 * The device's pending in-app message, null when there is none (the server answers 204)
 */
internal class InAppMessageRequest : NetworkRequest<Message?> {
    override suspend fun execute(): Result<Message?> = runCatching {
        try {
            // A response without "message" also gives null.
            SdkEngine.instance.api.service.getInAppMessages(deviceId())?.optJSONObject("message")?.let { Message(it) }
        } catch (e: KotlinNullPointerException) {
            null // Retrofit reports the empty body of a 204 this way
        }
    }
}

/**
 * Posts stored events to one of the device's event endpoints
 */
internal class UpdateRequest(
    private val events: List<JSONObject>,
    private val post: suspend ApiService.(String, JSONObject) -> JSONObject?
) : NetworkRequest<Unit> {
    /**
     * The events are sent wrapped as {"events": [...]} to whichever endpoint the post function
     * calls.
     */
    override suspend fun execute(): Result<Unit> = runCatching {
        SdkEngine.instance.api.service.post(deviceId(), JSONObject().put("events", JSONArray(events)))
        Unit
    }
}

/**
 * Uploads the stored session and custom events of a registered device, then loads the in-app message they may
 * have brought
 */
internal class InAppRefreshRequest(private val uploader: EventUploader) : NetworkRequest<Unit> {
    override suspend fun execute(): Result<Unit> = runCatching {
        // For an unregistered device nothing is uploaded or loaded, and the call still succeeds.
        if (SdkState.fetchDeviceId() != null) {
            // Session events go before custom events; a failed upload throws and stops the steps
            // after it, including the in-app load.
            uploader.takeSessionEventsRequest()?.execute()?.getOrThrow()
            uploader.takeCustomEventsRequest()?.execute()?.getOrThrow()
            SessionTracker.loadInAppMessages(SdkEngine.instance.sessionManager?.foregroundActivity?.get())
        }
    }
}
