/*
 * Error callback for the notification-settings check: logs the error's localized message under the
 * SessionTracker tag, only when FeatureFlags reports debug enabled, else drops it.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.internal.api.ErrorCallback

internal object NotificationSettingsErrorHandler : ErrorCallback {
    override fun onError(error: HttpError) {
        if (FeatureFlags.isEnabled(FeatureFlags.DEBUG)) {
            SdkEngine.logger.e(
                SessionTracker.TAG,
                "Notification Settings Check Failed: ${error.localizedMessage}",
            )
        }
    }
}
