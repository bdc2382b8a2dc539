/*
 * Forwards both Firebase callbacks to the SDK engine singleton.
 */
package com.fentetec.mobile.sdk.internal

import com.fentetec.mobile.sdk.internal.notifications.DeviceTokenUpdater
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.notifications.SdkState
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * Hands pushes and new push tokens from Firebase Cloud Messaging to the SDK
 */
class FentetecMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Nothing happens when the engine has no received-listener hub yet.
        SdkEngine.instance.receivedListenerHub?.handleRemoteMessage(applicationContext, message)
    }

    override fun onNewToken(token: String) {
        val engine = SdkEngine.instance
        // Launched on the engine's default scope rather than run inline; when SdkState has no
        // instance, a new one is made for the token updater.
        engine.defaultScope.launch(CoroutineName("new_push_token")) {
            DeviceTokenUpdater<Unit>(SdkState.getInstance() ?: SdkState()).onResult(token)
        }
    }
}
