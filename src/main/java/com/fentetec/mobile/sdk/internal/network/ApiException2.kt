package com.fentetec.mobile.sdk.internal.network

import java.io.IOException

class ApiException2(val code: Int, message: String) : IOException(message)
