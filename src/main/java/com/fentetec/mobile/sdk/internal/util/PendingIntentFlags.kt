package com.fentetec.mobile.sdk.internal.util

import android.app.PendingIntent
import android.os.Build

internal object PendingIntentFlags {

    /** [flags] made immutable, as Android 12 requires one of mutable or immutable */
    fun resolve(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags or PendingIntent.FLAG_IMMUTABLE else flags

    /** [flags] of an action's own intent, left mutable so that a RemoteInput can fill it */
    fun flagsFor(flags: Int): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_MUTABLE else flags
}
