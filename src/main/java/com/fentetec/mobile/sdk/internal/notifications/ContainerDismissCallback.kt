/*
 * Runs when the message is swiped away. It hides the container at once, then removes it from the
 * window manager on a later main-thread pass. Removal is skipped if the container has already lost
 * its window.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.os.Handler
import android.os.Looper
import android.view.View
import com.fentetec.mobile.sdk.internal.ui.SwipeDismissListener

internal class ContainerDismissCallback(
    private val owner: InAppMessageView
) : SwipeDismissListener.DismissCallback {

    override fun onCancel() {}

    override fun onDismiss() {
        owner.container.visibility = View.GONE
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { removeContainer(owner) }
    }

    companion object {
        private fun removeContainer(owner: InAppMessageView) {
            if (owner.container.windowToken != null) {
                owner.windowManager.removeView(owner.container)
            }
        }
    }
}
