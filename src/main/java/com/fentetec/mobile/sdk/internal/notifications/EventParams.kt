/*
 * Builds the JSON request bodies for page-view, click and impression events. Each puts its own
 * fields and a fixed "type" string into a map, then wraps it as a JSONObject. Each one also adds
 * the message id held by the current session manager.
 */
package com.fentetec.mobile.sdk.internal.notifications

import org.json.JSONObject
import java.net.URI

internal object EventParams {

    fun pageViewParams(url: URI, tags: List<*>?): Requests.JsonRequest {
        val params = hashMapOf<String, Any?>().also { map ->
            map["url"] = url.toString()
            map["tags"] = tags
            map["type"] = "pageview"
            // Null when there is no session manager or it holds no message id.
            map["notification_id"] = SdkEngine.instance.sessionManager?.notificationMessageId?.get()
        }

        val jsonParams = JSONObject(params)
        return Requests.JsonRequest(jsonParams)
    }

    fun clickParams(sectionId: String, url: URI): Requests.JsonRequest {
        val params = hashMapOf<String, Any?>().also { map ->
            map["section_id"] = sectionId
            map["url"] = url.toString()
            map["type"] = "click"
            map["notification_id"] = SdkEngine.instance.sessionManager?.notificationMessageId?.get()
        }

        val jsonParams = JSONObject(params)
        return Requests.JsonRequest(jsonParams)
    }

    fun impressionParams(sectionId: String, urls: List<URI>?): Requests.JsonRequest {
        val params = hashMapOf<String, Any?>().also { map ->
            map["section_id"] = sectionId
            // A null list and an empty list both become an empty list, so "urls" is never null;
            // [URI("a"), URI("b")] becomes ["a", "b"].
            map["urls"] = urls?.takeIf { it.isNotEmpty() }
                ?.map { uri -> uri.toString() }
                ?: emptyList<String>()
            map["type"] = "impression"
            map["notification_id"] = SdkEngine.instance.sessionManager?.notificationMessageId?.get()
        }

        val jsonParams = JSONObject(params)
        return Requests.JsonRequest(jsonParams)
    }
}
