package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.model.Message
import java.util.concurrent.ConcurrentHashMap

internal class MessageUtils {

    interface InAppListener {
        fun shouldPresentInAppNotification(message: Message): Boolean
    }

    companion object {
        /** Messages loaded ahead of their display, by id, taken once by getMessageResult */
        val messages = ConcurrentHashMap<String, Message>()

        var inAppListener: InAppListener? = null

        @Volatile
        var isInAppEnabled = true

        fun isReady() = SdkEngine.instance.hasContext()

        fun store(message: Message) {
            messages[message.messageID] = message
        }

        /** A message opened in full no longer waits to be shown */
        fun process(message: Message) {
            messages.remove(message.messageID)
        }
    }
}
