package com.fentetec.mobile.sdk.internal

import android.app.Activity
import android.os.Bundle
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine

/**
 * Receives notification taps on Android 12 and later, where a tap must open an activity itself, and hands them
 * to the tap handler
 */
class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SdkEngine.instance.notificationTapHub?.handleIntent(intent)
        finish()
    }
}
