/*
 * Reacts to an HTTP error for a known message by logging a warning that includes the message, the
 * error code and text, then showing the activity's error state.
 */
package com.fentetec.mobile.sdk.internal.message

import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.util.ErrorCallback
import com.fentetec.mobile.sdk.model.Message

internal class MessageErrorHandler(
    private val activity: MessageActivity,
    private val message: Message
) : ErrorCallback {

    override fun onMessageError(error: HttpError) {
        SdkEngine.logger.w(MessageActivity.TAG, "Received Error for Message: $message, ${error.code} ${error.message}")
        activity.showError(true)
    }
}
