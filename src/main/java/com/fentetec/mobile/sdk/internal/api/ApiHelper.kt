/*
 * Lets callers start a network request without suspending: execute launches a coroutine that runs
 * it through SdkEngine and routes the Result to one of two callbacks.
 */
package com.fentetec.mobile.sdk.internal.api

import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.internal.notifications.NetworkRequest
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.toHttpError
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal interface ResultCallback<T> {
    suspend fun onSuccess(result: T)
}

internal interface ErrorCallback {
    fun onError(error: HttpError)
}

/**
 * Runs a request through the engine's queue on [scope] and hands its result to the callbacks
 */
internal object ApiHelper {

    fun <T> execute(
        scope: CoroutineScope,
        tag: String,
        request: NetworkRequest<T>,
        resultCallback: ResultCallback<T>,
        errorCallback: ErrorCallback
    ) {
        // Returns at once; the coroutine is named with the tag, and a failure is turned into an
        // HttpError before reaching errorCallback, so resultCallback sees only successes.
        scope.launch(CoroutineName(tag)) {
            SdkEngine.instance.executeRequest(request)
                .onSuccess { resultCallback.onSuccess(it) }
                .onFailure { errorCallback.onError(it.toHttpError()) }
        }
    }
}
