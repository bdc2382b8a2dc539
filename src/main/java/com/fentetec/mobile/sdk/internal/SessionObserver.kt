/*
 * Tracks app-wide sessions by counting started activities. register keeps the tracker and, only
 * when the engine's context is an Application, subscribes both the tracker and this object to
 * lifecycle callbacks. When an activity stops because of a configuration change, the resulting
 * session end is skipped, and so is the start that follows.
 */
package com.fentetec.mobile.sdk.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.notifications.SessionTracker

/**
 * Feeds the activity lifecycle to a [SessionTracker]: a session starts when the app's first activity starts
 * and ends when its last one stops.
 */
internal object SessionObserver : Application.ActivityLifecycleCallbacks {

    private var tracker: SessionTracker? = null
    private var startedActivities = 0
    private var isChangingConfiguration = false

    fun register(tracker: SessionTracker) {
        this.tracker = tracker
        val application = SdkEngine.instance.appContext as? Application ?: return
        application.registerActivityLifecycleCallbacks(tracker)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: after a rotation the count drops from 1 to 0 with the flag set, so no end is
        // sent; on the next start no start is sent either. The flag is cleared on every start.
        if (startedActivities++ == 0 && !isChangingConfiguration) tracker?.onSessionStart()
        isChangingConfiguration = false
    }

    override fun onActivityStopped(activity: Activity) {
        isChangingConfiguration = activity.isChangingConfigurations
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // counted start.
        if (startedActivities > 0 && --startedActivities == 0 && !isChangingConfiguration) tracker?.onSessionEnd()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivityResumed(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    override fun onActivityDestroyed(activity: Activity) { }
}
