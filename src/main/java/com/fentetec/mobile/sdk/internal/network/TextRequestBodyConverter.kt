/*
 * Wraps a String unchanged in a UTF-8 text/plain request body, unlike the JSON converter, which
 * sends toString output.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

class TextRequestBodyConverter: Converter<String, RequestBody> {

    companion object {
        val MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8")
    }

    override fun convert(value: String): RequestBody? = RequestBody.create(MEDIA_TYPE, value)

}
