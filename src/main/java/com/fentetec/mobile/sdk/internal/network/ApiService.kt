/*
 * Declares the device API endpoints as Retrofit suspend functions, each path under /v7/devices and
 * keyed by device id, with three taking a message id and one a section_id query. Bodies and
 * results are JSONObjects, except getMessageHtml and fetchHtml, which return String, and
 * fetchResponseBody, which returns the raw body. fetchResponseBody and fetchHtml take a full URL
 * in place of a path. ApiClient creates this interface, so every call passes its interceptor:
 * credentials go only to HTTPS calls on the API host, and any non-2xx response is thrown as
 * ApiException.
 */
package com.fentetec.mobile.sdk.internal.network

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit service for the device API.
 */
interface ApiService {

    @GET("/v7/devices/{id}.json")
    suspend fun getDevice(@Path("id") deviceId: String): JSONObject?

    @POST("/v7/devices.json")
    suspend fun registerDevice(@Body json: JSONObject): JSONObject?

    @PATCH("/v7/devices/{id}.json")
    suspend fun updateDevice(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject?

    @PUT("/v7/devices/{id}.json")
    suspend fun replaceDevice(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject?

    @POST("/v7/devices/{id}/sessions.json")
    suspend fun startSession(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject?

    @POST("/v7/devices/{id}/track.json")
    suspend fun trackEvent(@Path("id") deviceId: String, @Body json: JSONObject): JSONObject?

    @POST("/v7/devices/{id}/locations.json")
    suspend fun postLocation(@Path("id") deviceId: String, @Body locationJson: JSONObject): JSONObject?

    @PATCH("/v7/devices/{id}/purchase")
    suspend fun updatePurchase(@Path("id") deviceId: String, @Body purchaseJson: JSONObject): JSONObject?

    @GET("/v7/devices/{id}/messages.json")
    suspend fun getMessages(@Path("id") deviceId: String): JSONObject?

    @GET("/v7/devices/{id}/messages/in_app_message.json")
    suspend fun getInAppMessages(@Path("id") deviceId: String): JSONObject?

    @GET("/v7/devices/{id}/messages/unread_count.json")
    suspend fun getUnreadCount(@Path("id") deviceId: String): JSONObject?

    @POST("/v7/devices/{id}/messages/mark_as_read.json")
    suspend fun markMessagesAsRead(@Path("id") deviceId: String, @Body messagesJson: JSONObject): JSONObject?

    @POST("/v7/devices/{id}/clear")
    suspend fun clearMessages(@Path("id") deviceId: String, @Body clearJson: JSONObject): JSONObject?

    @GET("/v7/devices/{id}/messages/{messageId}.json")
    suspend fun getMessage(@Path("id") deviceId: String, @Path("messageId") messageId: String): JSONObject?

    @Headers("Accept: text/html")
    @GET("/v7/devices/{id}/messages/{messageId}.html")
    suspend fun getMessageHtml(@Path("id") deviceId: String, @Path("messageId") messageId: String): String?

    @DELETE("/v7/devices/{id}/messages/{messageId}.json")
    suspend fun deleteMessage(@Path("id") deviceId: String, @Path("messageId") messageId: String): JSONObject?

    @GET("/v7/devices/{id}/vars")
    suspend fun getDeviceVars(@Path("id") deviceId: String): JSONObject?

    @PATCH("/v7/devices/{id}/vars")
    suspend fun updateDeviceVars(@Path("id") deviceId: String, @Body varsJson: JSONObject): JSONObject?

    @GET("/v7/devices/{id}/recommendations.json")
    suspend fun getRecommendations(@Path("id") deviceId: String, @Query("section_id") sectionId: String): JSONObject?

    @GET
    suspend fun fetchResponseBody(@Url url: String): ResponseBody?

    @GET
    @Headers("Accept: text/html")
    suspend fun fetchHtml(@Url url: String): String?

}
