/*
 * Runs when the slide-out animation ends. It posts the container's removal to the message's
 * handler, and the handler removes it only if the container still holds a window token.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.view.animation.Animation

internal class HideAnimationListener(
    private val owner: InAppMessageView
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        owner.handler.post { removeAfterAnimation(owner) }
    }

    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}

    companion object {
        private fun removeAfterAnimation(owner: InAppMessageView) {
            if (owner.container.windowToken != null) {
                owner.windowManager.removeView(owner.container)
            }
        }
    }
}
