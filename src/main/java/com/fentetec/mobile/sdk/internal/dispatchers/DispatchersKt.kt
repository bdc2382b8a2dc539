/*
 * Top-level getters that return the kotlinx.coroutines Main, IO and Default dispatchers on each
 * read.
 */
package com.fentetec.mobile.sdk.internal.dispatchers

import kotlinx.coroutines.Dispatchers

internal val mainDispatcher get() = Dispatchers.Main

internal val ioDispatcher get() = Dispatchers.IO

internal val defaultDispatcher get() = Dispatchers.Default
