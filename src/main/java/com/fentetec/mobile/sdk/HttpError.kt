package com.fentetec.mobile.sdk

import com.fentetec.mobile.sdk.internal.network.ApiException

/**
 * A failed SDK request: the HTTP status code (-1 when there was none) and its message
 */
class HttpError(val code: Int, override val message: String) : Error(message)

/**
 * An HttpError is kept as it is; an ApiException gives its code, anything else -1.
 */
internal fun Throwable.toHttpError(): HttpError =
    this as? HttpError ?: HttpError((this as? ApiException)?.code ?: -1, message ?: toString())
