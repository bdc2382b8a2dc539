/*
 * Called with the push data bundle when a notification is tapped.
 */
package com.fentetec.mobile.sdk.interfaces

import android.content.Context
import android.os.Bundle

interface NotificationTappedListener {
    fun onNotificationTapped(context: Context, bundle: Bundle)
}
