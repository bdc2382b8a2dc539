/*
 * IOException carrying the HTTP status code of a failed call.
 */
package com.fentetec.mobile.sdk.internal.network

import java.io.IOException

class ApiException(val code: Int, message: String) : IOException(message)
