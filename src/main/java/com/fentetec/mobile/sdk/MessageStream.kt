/*
 * Client for the device's message stream on the server. getMessages, getMessage, deleteMessage and
 * setMessageRead each launch one server call through request and report to the caller's handler,
 * with any failure turned into an HttpError. deviceId throws an HttpError with code -1 while the
 * device has no id, so before registration these calls fail. registerMessageImpression logs a
 * session event instead of making a request. getMessageResult prefers a message held by
 * MessageUtils.
 */
package com.fentetec.mobile.sdk

import com.fentetec.mobile.sdk.enums.ImpressionType
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.model.SessionEventCode
import com.fentetec.mobile.sdk.internal.notifications.MessageUtils
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.notifications.SdkState
import com.fentetec.mobile.sdk.model.Message
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The device's message stream on the server
 */
class MessageStream {

    interface MessagesHandler {
        fun onSuccess(messages: ArrayList<Message>?)
        fun onFailure(error: Error?)
    }

    interface MessageStreamHandler<T> {
        fun onSuccess(value: T?)
        fun onFailure(error: Error)
    }

    interface MessageDeletedHandler {
        fun onSuccess()
        fun onFailure(error: Error?)
    }

    /**
     * A missing or null "messages" array gives an empty list. An element that is not an object
     * makes getJSONObject throw, so the whole call goes to onFailure.
     */
    fun getMessages(handler: MessagesHandler) {
        request("get_messages", {
            val json = SdkEngine.instance.api.service.getMessages(deviceId())
            val array = json?.optJSONArray("messages") ?: JSONArray()
            (0 until array.length()).mapTo(ArrayList()) { Message(array.getJSONObject(it)) }
        }, handler::onSuccess, handler::onFailure)
    }

    fun getMessage(messageId: String, handler: MessageStreamHandler<Message>) {
        request("get_message", { getMessageResult(messageId).getOrThrow() }, handler::onSuccess, handler::onFailure)
    }

    fun deleteMessage(message: Message, handler: MessageDeletedHandler) {
        request("delete_message", {
            SdkEngine.instance.api.service.deleteMessage(deviceId(), message.messageID)
        }, { handler.onSuccess() }, handler::onFailure)
    }

    /**
     * Sends a body of the form {"message_ids": [id]}. A null handler means the outcome goes
     * unreported.
     */
    fun setMessageRead(message: Message, handler: MessageStreamHandler<Void?>?) {
        request("mark_message_read", {
            val body = JSONObject().put("message_ids", JSONArray().put(message.messageID))
            SdkEngine.instance.api.service.markMessagesAsRead(deviceId(), body)
        }, { handler?.onSuccess(null) }, { handler?.onFailure(it) })
    }

    fun registerMessageImpression(type: ImpressionType, message: Message) {
        val code = when (type) {
            ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW -> SessionEventCode.MESSAGE_IN_APP_NOTIFICATION_VIEW
            ImpressionType.IMPRESSION_TYPE_DETAIL_VIEW -> SessionEventCode.MESSAGE_DETAIL_VIEW
        }
        val engine = SdkEngine.instance
        // sessionHash is null when the engine has no session manager.
        engine.logSessionEvent(
            SessionEvent(code = code, sessionHash = engine.sessionManager?.sessionHash?.get(), messageId = message.messageID)
        )
    }

    fun setUnreadMessageCount(count: Int) {
        unreadMessageCount = count
    }

    /**
     * runCatching wraps the whole call, so a throw from deviceId or from parsing reaches onFailure
     * as an HttpError.
     */
    private fun <T> request(tag: String, call: suspend () -> T, onSuccess: (T) -> Unit, onFailure: (Error) -> Unit) {
        SdkEngine.instance.defaultScope.launch(CoroutineName(tag)) {
            runCatching { call() }.onSuccess(onSuccess).onFailure { onFailure(it.toHttpError()) }
        }
    }

    private companion object {
        @Volatile
        var unreadMessageCount = 0
    }
}

internal suspend fun deviceId(): String =
    SdkState.fetchDeviceId() ?: throw HttpError(-1, "Fentetec Mobile device is not registered yet")

/**
 * The message with this id: the one stored for an in-app notification, or else the server's
 */
suspend fun MessageStream.getMessageResult(id: String): Result<Message> = runCatching {
    // remove hands back the stored message and drops it, so a second call with the same id goes to
    // the server. A null server response fails through !! inside runCatching.
    MessageUtils.messages.remove(id) ?: Message(
        SdkEngine.instance.api.service.getMessage(deviceId(), id)!!.getJSONObject("message")
    )
}
