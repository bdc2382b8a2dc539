/*
 * Reads a message from its server JSON once, at construction. Only "id" is required, since
 * getString throws without it. The other strings become null when they are absent or JSON null.
 * created_at falls back to the time of parsing, and attributes fall back to an empty map.
 */
package com.fentetec.mobile.sdk.model

import com.fentetec.mobile.sdk.internal.notifications.DateUtils
import org.json.JSONObject
import java.util.Date

/**
 * A message of the device's message stream, read from the server's JSON
 */
class Message internal constructor(json: JSONObject) {

    val messageID: String = json.getString("id")
    val title: String? = json.stringOrNull("title")
    val text: String? = json.stringOrNull("text")
    val htmlText: String? = json.stringOrNull("html_text")
    val type: String? = json.stringOrNull("type")
    val createdAt: Date = json.stringOrNull("created_at")?.let { DateUtils.parseDate(it) } ?: Date()
    val isRead: Boolean = json.optBoolean("read")
    val imageURL: String? = json.stringOrNull("image_url")
    val mediaURL: String? = json.stringOrNull("media_url")
    val contentURL: String? = json.stringOrNull("content_url")
    val attributes: Map<String, String> = json.optJSONObject("attributes")?.let { attrs ->
        attrs.keys().asSequence().associateWith { attrs.getString(it) }
    } ?: emptyMap()

    /**
     * Leaves out the text, HTML, URLs and attributes.
     */
    override fun toString(): String = "Message(id=$messageID, title=$title, type=$type, read=$isRead)"

    private companion object {
        fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else getString(key)
    }
}
