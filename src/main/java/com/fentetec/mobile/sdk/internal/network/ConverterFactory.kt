/*
 * A Retrofit converter factory that claims only the exact JSONObject, JSONArray and String types
 * and returns null for anything else, letting Retrofit try its next factory.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Converts the API's bodies: JSONObject, JSONArray and String
 */
class ConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = when (type) {
        // Matches by equality on the Type, so subclasses or parameterized types fall through to
        // null.
        JSONObject::class.java -> JsonObjectConverter()
        JSONArray::class.java -> JsonArrayConverter()
        String::class.java -> StringResponseConverter()
        else -> null
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? = when (type) {
        // Both JSON types share one request converter; a String body gets the plain-text
        // converter.
        JSONObject::class.java, JSONArray::class.java -> JsonRequestBodyConverter()
        String::class.java -> TextRequestBodyConverter()
        else -> null
    }
}
