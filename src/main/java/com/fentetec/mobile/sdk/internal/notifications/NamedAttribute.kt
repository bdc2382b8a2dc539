package com.fentetec.mobile.sdk.internal.notifications

import org.json.JSONObject

/**
 * An attribute of a type sent as is: string, integer, float or boolean.
 */
internal class NamedAttribute<T : Any>(private val type: String, private var data: T?) : JsonAttribute<T> {

    override val value: T?
        get() = data

    override fun toJson(): JSONObject = JSONObject().put("value", data ?: JSONObject.NULL).put("type", type)

    override fun clear() {
        data = null
    }
}
