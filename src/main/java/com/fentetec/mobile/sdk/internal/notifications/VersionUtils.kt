package com.fentetec.mobile.sdk.internal.notifications

import android.os.Build
import android.util.Log

internal object VersionUtils {
    /**
     * Android 13 (API 33) brings the runtime notification permission.
     */
    fun requiresNotificationPermission() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    /**
     * Notification channels exist from Android 8.0 (API 26).
     */
    fun supportsNotificationChannels() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

internal object VersionChecks {
    /**
     * Debug features are on when the FentetecMobile log tag is loggable at DEBUG (adb shell setprop
     * log.tag.FentetecMobile DEBUG)
     */
    fun isDebugLoggable() = Log.isLoggable("FentetecMobile", Log.DEBUG)
}

internal fun supportsChannels() = VersionUtils.supportsNotificationChannels()

/**
 * Android 12 is API 31.
 */
internal val isAndroidS get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/** Android 12 closes the notification drawer itself and refuses ACTION_CLOSE_SYSTEM_DIALOGS */
internal val isCloseDialogUnnecessary get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
