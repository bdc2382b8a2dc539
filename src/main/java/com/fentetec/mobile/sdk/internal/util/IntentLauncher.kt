/*
 * Sends a pending intent on request, used for notification intents.
 */
package com.fentetec.mobile.sdk.internal.util

import android.app.PendingIntent
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine

internal object IntentLauncher {

    /**
     * Does nothing for a null intent; a cancelled intent is logged instead of thrown.
     */
    fun launch(pendingIntent: PendingIntent?) {
        try {
            pendingIntent?.send()
        } catch (e: PendingIntent.CanceledException) {
            SdkEngine.logger.e("FentetecMobile", "Failed to launch notification intent: ${e.localizedMessage}")
        }
    }
}
