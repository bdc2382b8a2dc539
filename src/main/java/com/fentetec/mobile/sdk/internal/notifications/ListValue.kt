/*
 * Holds a typed list attribute and writes it as JSON with "value" and "type" fields.
 */
package com.fentetec.mobile.sdk.internal.notifications

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

internal class ListValue<T> internal constructor(
    private val type: String,
    private var values: ArrayList<T>?,
) : JsonAttribute<ArrayList<T>> {

    override val value: ArrayList<T>?
        get() = values

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            val v = values
            if (v == null) {
                put("value", JSONObject.NULL)
            } else {
                // For the "date" type, each Date becomes whole epoch seconds by integer division,
                // e.g. 1700000000999 ms gives 1700000000. Items that are not Dates are skipped.
                if ("date" == type) {
                    put("value", JSONArray().also {
                        v.forEach { item ->
                            if (item is Date) {
                                it.put(item.time / 1000) // back to seconds
                            }
                        }
                    })
                } else {
                    // Any other type passes the list to JSONArray as it is.
                    put("value", JSONArray(v))
                }
            }

            // "type" is always written, even when the value is null.
            put("type", type)
        }
    }

    override fun clear() {
        // After clear, value reads null and toJson writes JSON null for "value".
        values = null
    }
}
