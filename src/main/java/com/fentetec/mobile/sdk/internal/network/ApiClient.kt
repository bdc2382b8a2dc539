/*
 * Builds the device API service on an OkHttp client whose interceptor sees every call made through
 * it. HTTPS requests to the API host get Basic credentials from apiKey, client time, platform and
 * version headers and, when present, the session hash; other requests pass through unchanged.
 * Successful API-host responses update the unread count from a header. An unsuccessful response
 * from any host is logged and thrown as ApiException.
 */
package com.fentetec.mobile.sdk.internal.network

import com.fentetec.mobile.sdk.MessageStream
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import java.util.Date

class ApiClient(private val apiKey: String) {

    val service: ApiService

    init {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                interceptCall(chain)
            }
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl("https://devices.mobile-sdk.example")
            .client(okHttpClient)
            .addConverterFactory(ConverterFactory())
            .build()

        service = retrofit.create(ApiService::class.java)
    }

    private fun interceptCall(chain: Interceptor.Chain): Response {
        // Only add headers to calls to the API host, not to other hosts
        val requestUrl = chain.request().url()
        // Both checks must pass, so a plain-HTTP URL to this host, or a full URL to another host
        // given to fetchHtml, is sent with no credentials.
        val carnivalRequest = requestUrl.isHttps && requestUrl.host().equals("devices.mobile-sdk.example", ignoreCase = true)

        val request = if (carnivalRequest) {
            val requestBuilder = chain.request().newBuilder()
            val body = chain.request().body()
            // Read on every call, so it follows session changes; with no session manager or no
            // hash it is empty and the session header is left out.
            val hash = SdkEngine.instance.sessionManager?.sessionHash?.get() ?: ""
            // The first 12 characters of the API key are the user name, the rest is the password
            val username = if (apiKey.isNotEmpty()) apiKey.substring(startIndex = 0, endIndex = 12) else ""
            // An empty key gives an empty user name and password, which Credentials.basic still
            // encodes.
            val password = if (apiKey.isNotEmpty()) apiKey.substring(startIndex = 12) else ""
            val basic = Credentials.basic(username, password)
            // header() below replaces any value the request already had, so each of these names is
            // sent once.
            val headers = mutableMapOf(
                    "X-Carnival-Api" to "7",
                    "X-Carnival-Platform" to "Android",
                    "X-CLIENT-TIME" to Date().time.toString(),
                    "Authorization" to basic
            )
            if (hash.isNotEmpty()) {
                headers["X-CARNIVAL-SESSION-HASH"] = hash
            }
            // contentLength is -1 when unknown, so only bodies of known positive length get the
            // Accept header.
            if (body != null && body.contentLength() > 0) {
                headers["Accept"] = "application/json"
            }
            for (header in headers) {
                requestBuilder.header(header.key, header.value)
            }
            requestBuilder.build()
        } else {
            chain.request()
        }

        val response = chain.proceed(request)

        if (response.isSuccessful) {
            if (carnivalRequest) {
                // Update the unread message count from the response header of API calls.
                val headerCount = response.header("X-CARNIVAL-UNREAD-COUNT")
                // A missing or empty header leaves the stored count as it was.
                if (!headerCount.isNullOrEmpty()) {
                    val count = headerCount.toInt()
                    MessageStream().setUnreadMessageCount(count)
                }
            }
            return response
        }

        SdkEngine.logger.d("FentetecMobile" , "Request unsuccessful: ${response.code()}  ${response.message()}")

        // Being an IOException, it fails the call and reaches the suspended caller, with the
        // status kept in code.
        throw ApiException(response.code(), response.message())
    }

}
