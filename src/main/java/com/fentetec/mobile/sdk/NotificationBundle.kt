package com.fentetec.mobile.sdk

import android.os.Bundle
import com.fentetec.mobile.sdk.internal.util.toJsonObject
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

/**
 * A push payload: its data keys are "title", "alert" (the text), "icon" (a drawable name for the small icon),
 * "message_id", "notification_id", "category", "channel_id", "deep_link" and "actions"
 * (JSON: category → action title → URI).
 */
class NotificationBundle(val bundle: Bundle) {

    constructor(remoteMessage: RemoteMessage) : this(Bundle().apply {
        remoteMessage.data.forEach { (key, value) -> putString(key, value) }
    })

    var remoteInputBundle: Bundle? = null

    val title: String? get() = bundle.getString("title")
    val alert: String? get() = bundle.getString("alert")
    val icon: String? get() = bundle.getString("icon")
    val messageIdFromPayload: String? get() = bundle.getString("message_id")
    val notificationId: String? get() = bundle.getString("notification_id")
    val category: String? get() = bundle.getString("category")
    val channelId: String? get() = bundle.getString("channel_id")
    val deepLink: String? get() = bundle.getString("deep_link")
    val isDeepLinkNotification: Boolean get() = !deepLink.isNullOrEmpty()
    val actions: JSONObject? get() = bundle.getString("actions")?.toJsonObject()

    fun generateAndroidNotificationID(): Int = (notificationId ?: messageIdFromPayload ?: "$title$alert").hashCode()

    fun generateAndroidNotificationActionID(actionTitle: String): Int =
        "${generateAndroidNotificationID()}$actionTitle".hashCode()
}
