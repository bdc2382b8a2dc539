/*
 * Downloads an image and decodes it into a Bitmap on the IO dispatcher. It falls back to the
 * caller's default bitmap when the URL, download or decode fails. A network IOException is retried
 * by calling loadImage again with the same ImageLoadDetails, whose mutable retryCount carries the
 * attempt count between those calls. HTTP status errors and other failures are logged and not
 * retried.
 */
package com.fentetec.mobile.sdk.internal.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Retrofit
import java.io.IOException

class ImageLoader {

    data class ImageLoadDetails(
        val imageUrl: String,
        val defaultBitmap: Bitmap? = null,
        val retriesUnlimited: Boolean = false) {
        /**
         * Declared in the body, so it is left out of equals, hashCode and copy; a copy starts at
         * zero, while reusing one instance keeps its count.
         */
        var retryCount: Int = 0
    }

    private val imageService: ImageService

    init {
        // Built without ApiClient's client or converters, so image requests carry no API headers
        // and ResponseBody uses Retrofit's built-in handling.
        val client = Retrofit.Builder()
            .baseUrl("https://devices.mobile-sdk.example")
            .build()
        imageService = client.create(ImageService::class.java)
    }

    /**
     * Loads image from the specified URL.
     *
     * @param details ImageLoadDetails details containing the image path, a default bitmap, and whether retries are unlimited.
     * @return A [Bitmap] image or the default image if download fails.
     */
    suspend fun loadImage(details: ImageLoadDetails): Bitmap? {

        // A URL without the substring http, such as a relative path, returns the default with no
        // request made.
        if (!details.imageUrl.contains("http")) return details.defaultBitmap

        return withContext(SdkEngine.instance.dispatcherProvider.ioDispatcher) {
            return@withContext try {
                imageService.downloadImage(details.imageUrl).use {
                    // use closes the body after decoding; decodeStream returns null for
                    // undecodable data, and the elvis then yields the default.
                    BitmapFactory.decodeStream(it.byteStream())
                } ?: details.defaultBitmap
            } catch (ex: Throwable) {
                when (ex) {
                    is IOException -> {
                        SdkEngine.logger.e("FentetecMobile", "Network error retrieving image: ${ex.localizedMessage}")
                        val count = details.retryCount
                        // Retry up to 4 times, waiting 500 ms between attempts, unless retries are unlimited
                        if ((count in 0 until 4) || details.retriesUnlimited) {
                            // The count is checked before it is incremented, so counts 0 to 3
                            // retry: five attempts in all, with four waits of about two seconds
                            // total.
                            delay(500L)
                            details.retryCount++
                            SdkEngine.logger.e("FentetecMobile", "Network error retry ${details.retryCount}")
                            // The nested call repeats the URL check, and its bitmap or default
                            // becomes this call's result.
                            return@withContext loadImage(details)
                        } else {
                            SdkEngine.logger.e("FentetecMobile", "Image retry limit reached")
                        }
                    }
                    is HttpException -> {
                        // Retrofit throws HttpException for a non-2xx status, which is logged once
                        // and not retried.
                        val code = ex.code()
                        SdkEngine.logger.e("FentetecMobile", "Http error retrieving image: $code, ${ex.localizedMessage}")
                    }
                    else -> {
                        SdkEngine.logger.e("FentetecMobile", "Error retrieving image: ${ex.localizedMessage}")
                    }
                }
                // Reached by every failure that is not retried.
                return@withContext details.defaultBitmap
            }
        }
    }
}
