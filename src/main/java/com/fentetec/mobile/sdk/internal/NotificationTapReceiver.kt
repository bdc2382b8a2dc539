package com.fentetec.mobile.sdk.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine

/**
 * Receives the broadcasts of tapped notifications and notification actions and hands them to the tap handler
 */
class NotificationTapReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        SdkEngine.instance.notificationTapHub?.handleIntent(intent)
    }
}
