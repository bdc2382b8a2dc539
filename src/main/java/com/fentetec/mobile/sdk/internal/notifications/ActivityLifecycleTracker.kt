/*
 * Forwards session events to the SDK engine: receivers are unregistered on backgrounding, and each
 * started activity is registered.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity

internal class ActivityLifecycleTracker : SessionTracker.SessionListener {

    private val sdk = SdkEngine.instance

    override fun onAppBackgrounded() {
        sdk.unregisterReceivers()
    }

    override fun onActivityStarted(activity: Activity) {
        sdk.registerActivity(activity)
    }
}
