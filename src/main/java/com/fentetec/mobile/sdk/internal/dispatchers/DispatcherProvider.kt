/*
 * Exposes the main, IO and default coroutine dispatchers as instance properties, each read through
 * the top-level getters in DispatchersKt on every access.
 */
package com.fentetec.mobile.sdk.internal.dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher

internal class DispatcherProvider {

    val mainDispatcher: MainCoroutineDispatcher
        get() = com.fentetec.mobile.sdk.internal.dispatchers.mainDispatcher

    val ioDispatcher: CoroutineDispatcher
        get() = com.fentetec.mobile.sdk.internal.dispatchers.ioDispatcher

    val defaultDispatcher: CoroutineDispatcher
        get() = com.fentetec.mobile.sdk.internal.dispatchers.defaultDispatcher
}
