package com.fentetec.mobile.sdk.internal.util

import org.json.JSONException
import org.json.JSONObject

/**
 * Parses this string as a [JSONObject], or null when it isn't one
 */
internal fun String.toJsonObject(): JSONObject? = try {
	JSONObject(this)
} catch (e: JSONException) {
	null
}
