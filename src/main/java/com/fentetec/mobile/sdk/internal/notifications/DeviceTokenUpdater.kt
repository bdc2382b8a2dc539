/*
 * Hands a fresh push token to setDeviceToken only when it is non-empty and differs from the token
 * already held in the store.
 */
package com.fentetec.mobile.sdk.internal.notifications

import com.fentetec.mobile.sdk.FentetecMobile
import com.fentetec.mobile.sdk.internal.util.ResultCallback

class DeviceTokenUpdater<T> internal constructor(private val store: SdkState) : ResultCallback<String?> {

    override suspend fun onResult(token: String?) {
        if (token.isNullOrEmpty()) {
            return // ignore
        }

        val currentToken = store.fetchPushToken()
        if (token == currentToken) {
            return // no change
        }

        // Example: a stored "abc" and an incoming "abc" stop at the check above, while "abd"
        // reaches this call.
        FentetecMobile().setDeviceToken(token)
    }
}
