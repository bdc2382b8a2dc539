/*
 * Reads a whole response body as a String and closes it; an empty body yields an empty string.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException

class StringResponseConverter: Converter<ResponseBody, String> {

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): String? = value.use { body ->
        body.string()
    }

}
