/*
 * Logs an error for each FCM registration failure it receives and takes no other action.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.internal.util.ErrorCallback

object FcmErrorHandler : ErrorCallback {

    override fun onMessageError(e: HttpError) {
        SdkEngine.logger.e(
            "FentetecMobile",
            "FCM Registration Error: ${e.message}",
        )
    }
}
