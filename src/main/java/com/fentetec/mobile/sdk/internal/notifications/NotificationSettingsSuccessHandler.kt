/*
 * Success callback for the notification-settings check; ignores the Unit result and logs a fixed
 * message only when debug is enabled.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.internal.api.ResultCallback

internal object NotificationSettingsSuccessHandler : ResultCallback<Unit> {
    override suspend fun onSuccess(result: Unit) {
        if (FeatureFlags.isEnabled(FeatureFlags.DEBUG)) {
            SdkEngine.logger.e(SessionTracker.TAG, "Notification Settings Check Success")
        }
    }
}
