/*
 * Callback pair: a suspending result receiver and an HttpError receiver.
 */
package com.fentetec.mobile.sdk.internal.util

import com.fentetec.mobile.sdk.HttpError

interface ResultCallback<in T> {
    suspend fun onResult(data: T)
}

interface ErrorCallback {
    fun onMessageError(error: HttpError)
}
