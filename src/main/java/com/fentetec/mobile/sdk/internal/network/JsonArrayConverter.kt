/*
 * Turns a response body into a JSONArray and closes the body after reading; an empty body parses
 * as an empty array.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.ResponseBody
import org.json.JSONArray
import retrofit2.Converter
import java.io.IOException

class JsonArrayConverter: Converter<ResponseBody, JSONArray> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): JSONArray? = value.use { innerValue ->
        var responseString = innerValue.string()
        if (responseString.isEmpty()) {
            responseString = "[]"
        }
        JSONArray(responseString)
    }

}
