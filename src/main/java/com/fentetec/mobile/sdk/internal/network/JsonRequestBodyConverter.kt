/*
 * Sends the toString of any value as a UTF-8 application/json body, so a JSONObject goes out as
 * its JSON text.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class JsonRequestBodyConverter: Converter<Any, RequestBody> {

    companion object {
        val MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
    }

    override fun convert(value: Any): RequestBody? = RequestBody.create(MEDIA_TYPE, value.toString())

}
