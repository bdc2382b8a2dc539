/*
 * When the owner view detaches from its window, removes the message container immediately, but
 * only if the container is still attached.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.view.View

internal class AttachStateListener(
    private val owner: InAppMessageView
) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        if (owner.container.windowToken != null) {
            owner.windowManager.removeViewImmediate(owner.container)
        }
    }
}
