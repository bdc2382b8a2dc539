/*
 * A value that can be written as JSON and cleared back to null.
 */
package com.fentetec.mobile.sdk.internal.notifications

import org.json.JSONException
import org.json.JSONObject

interface JsonAttribute<out T> {

    val value: T?

    @Throws(JSONException::class)
    fun toJson(): JSONObject

    fun clear()
}
