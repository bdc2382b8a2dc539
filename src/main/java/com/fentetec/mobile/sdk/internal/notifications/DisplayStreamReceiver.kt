/*
 * A broadcast receiver that starts MessageActivity from a stored activity, for the message id
 * carried in the broadcast.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fentetec.mobile.sdk.MessageActivity
import java.lang.ref.WeakReference

/**
 * Opens the message of a tapped in-app notification over the foreground activity
 */
internal class DisplayStreamReceiver : BroadcastReceiver() {

    /**
     * Weak, so holding the receiver does not keep a finished activity in memory; once that
     * activity is collected, onReceive does nothing.
     */
    private var activityRef: WeakReference<Activity?> = WeakReference(null)

    fun setActivity(activity: Activity?): DisplayStreamReceiver {
        activityRef = WeakReference(activity)
        return this
    }

    override fun onReceive(context: Context, intent: Intent) {
        val activity = activityRef.get() ?: return
        // Broadcasts without the message id extra are ignored.
        val messageId = intent.getStringExtra("com.fentetec.mobile.sdk.MESSAGE_ID") ?: return
        activity.startActivity(MessageActivity.intentForMessage(activity, intent.extras, messageId))
    }
}
