/*
 * Sets the activity's error layout visibility only when an animation ends, so the view stays as it
 * was while the animation runs.
 */
package com.fentetec.mobile.sdk.internal.message

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.fentetec.mobile.sdk.MessageActivity

internal class ErrorLayoutAnimatorListener(
    private val activity: MessageActivity,
    private val visible: Boolean
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        activity.errorLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
