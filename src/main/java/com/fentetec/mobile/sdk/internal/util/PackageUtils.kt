/*
 * Looks up this app's own PackageInfo, giving null when the package manager cannot find it; the
 * extension lets a Context call it directly.
 */
package com.fentetec.mobile.sdk.internal.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

internal object PackageUtils {

    fun getPackageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

internal fun Context.getPackageInfo(): PackageInfo? = PackageUtils.getPackageInfo(this)
