package com.fentetec.mobile.sdk.internal.network

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Retrofit image service to asynchronously download image assets.
 */
internal interface ImageService {

    /**
     * A non-2xx response surfaces as HttpException; the caller closes the body.
     */
    @GET
    suspend fun downloadImage(@Url url: String): ResponseBody

}
