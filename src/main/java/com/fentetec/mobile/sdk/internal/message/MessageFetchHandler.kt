/*
 * Finishes a successful message fetch: it processes the message, stores it on the activity, binds
 * and loads it, then records a detail-view impression.
 */
package com.fentetec.mobile.sdk.internal.message

import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.MessageStream
import com.fentetec.mobile.sdk.enums.ImpressionType
import com.fentetec.mobile.sdk.internal.notifications.MessageUtils
import com.fentetec.mobile.sdk.internal.util.ResultCallback
import com.fentetec.mobile.sdk.model.Message

internal class MessageFetchHandler<in T>(private val activity: MessageActivity) : ResultCallback<T> {

    override suspend fun onResult(data: T) {
        val message = data as Message
        MessageUtils.process(message)

        activity.message = message
        activity.bindMessage(message)
        activity.loadMessage(message)

        val sdk = MessageStream()
        sdk.registerMessageImpression(ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW, message)

        // Only unread messages are marked read, with no callback, so messages that are already
        // read cause no extra call.
        if (!message.isRead) {
            sdk.setMessageRead(message, null)
        }
    }
}
