/*
 * Turns a response body into a JSONObject and closes the body once read; an empty body parses as
 * an empty object, while other invalid text throws.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter
import java.io.IOException

class JsonObjectConverter: Converter<ResponseBody, JSONObject> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): JSONObject? = value.use { innerValue ->
        var responseString = innerValue.string()
        if (responseString.isEmpty()) {
            responseString = "{}";
        }
        JSONObject(responseString)
    }

}
