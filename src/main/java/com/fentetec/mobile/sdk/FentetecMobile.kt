/*
 * Public entry point of the SDK. logEvent hands a custom event to the engine's session manager on
 * the default scope. The user id, email and attribute setters first write into the shared
 * SdkState, creating and registering one when none exists. They then send the whole device with an
 * UpdateDeviceRequest and report the outcome to the optional handler. setDeviceToken registers the
 * device when it has no id yet, stores the token in the device table and sends the device again.
 * start passes the context and app key on to SdkEngine.
 */
package com.fentetec.mobile.sdk

import android.content.Context
import com.fentetec.mobile.sdk.enums.EventSource
import com.fentetec.mobile.sdk.internal.api.ApiHelper
import com.fentetec.mobile.sdk.internal.api.ErrorCallback
import com.fentetec.mobile.sdk.internal.api.ResultCallback
import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.notifications.DeviceRegisteredHandler
import com.fentetec.mobile.sdk.internal.notifications.NetworkRequest
import com.fentetec.mobile.sdk.internal.notifications.RegistrationErrorHandler
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.notifications.SdkState
import com.fentetec.mobile.sdk.internal.notifications.UpdateDeviceRequest
import com.fentetec.mobile.sdk.model.AttributeMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * The SDK's entry point: events, the user and the device's attributes and push token
 */
class FentetecMobile {

    /**
     * For the Void setters, onSuccess always receives null and onFailure receives the HttpError
     * that updateDevice passes on.
     */
    interface FentetecHandler<T> {
        fun onSuccess(value: T?)
        fun onFailure(error: Error)
    }

    /**
     * Fire and forget: if the engine has no session manager, the safe call skips the dispatch and
     * the event is dropped without any report.
     */
    fun logEvent(source: EventSource, name: String) {
        val engine = SdkEngine.instance
        engine.defaultScope.launch(CoroutineName("log_event")) {
            engine.sessionManager?.dispatchCustomEvent(CustomEvent(name = name, source = source))
        }
    }

    /**
     * The value is written to the state before the request is sent, so it stays in the state even
     * when the request fails.
     */
    fun setUserId(userId: String?, handler: FentetecHandler<Void?>?) {
        state().setUserId(userId)
        updateDevice("set_user_id", handler)
    }

    fun setUserEmail(userEmail: String?, handler: FentetecHandler<Void?>?) {
        state().setUserEmail(userEmail)
        updateDevice("set_user_email", handler)
    }

    fun setAttributes(attributes: AttributeMap, handler: FentetecHandler<Void?>?) {
        state().addAttributes(attributes)
        updateDevice("set_attributes", handler)
    }

    fun setDeviceToken(token: String) {
        // One request, so that no other device update comes between: the token is kept on the registered device's row
        ApiHelper.execute(SdkEngine.instance.defaultScope, "update_device_token", object : NetworkRequest<SdkState> {
            // getOrThrow turns a failed request into this runCatching's failure. A failed
            // registration therefore skips the token write, and the result or error goes to
            // DeviceRegisteredHandler or RegistrationErrorHandler.
            override suspend fun execute() = runCatching {
                if (SdkState.fetchDeviceId() == null) UpdateDeviceRequest().execute().getOrThrow()
                SdkEngine.instance.daoProvider.deviceDao.updateToken(token)
                UpdateDeviceRequest().execute().getOrThrow()
            }
        }, DeviceRegisteredHandler, RegistrationErrorHandler)
    }

    /**
     * Returns the shared state; when there is none yet, it makes a new one and registers it as the
     * shared state.
     */
    private fun state() = SdkState.getInstance() ?: SdkState().register()

    /**
     * The tag names the call. On success the handler gets null, and on failure it gets the
     * HttpError from the error callback.
     */
    private fun updateDevice(tag: String, handler: FentetecHandler<Void?>?) {
        ApiHelper.execute(SdkEngine.instance.defaultScope, tag, UpdateDeviceRequest(), object : ResultCallback<SdkState> {
            override suspend fun onSuccess(result: SdkState) {
                handler?.onSuccess(null)
            }
        }, object : ErrorCallback {
            override fun onError(error: HttpError) {
                handler?.onFailure(error)
            }
        })
    }

    companion object {
        /**
         * Starts the SDK with the app key (12 characters or more); call it from Application#onCreate
         */
        @JvmStatic
        fun start(context: Context, appKey: String) {
            SdkEngine.start(context, appKey)
        }
    }
}
