/*
 * Wraps a nullable Date as a JSON attribute; toJson writes epoch seconds (milliseconds divided by
 * 1000) or JSON null under "value" with type "date", and clear resets it to null.
 */
package com.fentetec.mobile.sdk.internal.notifications

import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Represents a Date attribute.
 */
public open class DateAttribute
internal constructor(private var date: Date?) :
    JsonAttribute<Date> {
    /**
     * Get the attribute Date value.
     */
    override val value: Date? get() = date

    @Throws(JSONException::class)
    override fun toJson(): JSONObject =
        JSONObject().put("value", if (date == null) JSONObject.NULL else date!!.time/1_000).put("type", "date")

    override fun clear() {
        date = null
    }
}
