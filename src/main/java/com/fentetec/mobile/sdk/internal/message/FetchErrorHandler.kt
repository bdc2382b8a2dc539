/*
 * Handles a failed message fetch by logging the HTTP error code and message as an error, then
 * telling the activity to show its error state.
 */
package com.fentetec.mobile.sdk.internal.message

import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.util.ErrorCallback

internal class FetchErrorHandler(private val activity: MessageActivity) : ErrorCallback {

    override fun onMessageError(error: HttpError) {
        SdkEngine.logger.e(MessageActivity.TAG, "Failed to fetch Message for MessageActivity: ${error.code} ${error.message}")
        activity.showError(true)
    }
}
