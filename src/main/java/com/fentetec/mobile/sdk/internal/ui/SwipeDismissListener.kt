/*
 * A touch listener that moves and fades a view with horizontal drags, and reports through
 * DismissCallback whether the drag ended in a dismissal or a return.
 */
package com.fentetec.mobile.sdk.internal.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Lets [view] be swiped sideways out of sight: past a third of its width it is dismissed, else it returns.
 * Touches that are not swipes are left to the touched view (its clicks).
 */
internal class SwipeDismissListener(
    private val view: View,
    private val callback: DismissCallback
) : View.OnTouchListener {

    interface DismissCallback {
        fun onCancel()
        fun onDismiss()
    }

    /**
     * Drags shorter than this stay taps, so the view still gets its click.
     */
    private val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
    private var downX = 0f
    private var swiping = false

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val deltaX = event.rawX - downX
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                swiping = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(deltaX) > touchSlop) swiping = true
                if (swiping) {
                    view.translationX = deltaX
                    // Fades with distance: on a 300-px-wide view a 150-px drag gives alpha 0.5,
                    // and 300 px or more gives 0; the width is clamped to 1 to avoid division by
                    // zero.
                    view.alpha = 1f - (abs(deltaX) / view.width.coerceAtLeast(1)).coerceAtMost(1f)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (swiping) {
                swiping = false
                // Only a lifted finger can dismiss; a cancelled gesture always springs back.
                // Example: a 300-px view is dismissed when lifted past 100 px either way.
                if (event.actionMasked == MotionEvent.ACTION_UP && abs(deltaX) > view.width / 3f) {
                    view.animate().translationX(if (deltaX > 0) view.width.toFloat() else -view.width.toFloat())
                        .alpha(0f).withEndAction { callback.onDismiss() }
                } else {
                    view.animate().translationX(0f).alpha(1f)
                    callback.onCancel()
                }
                return true
            }
        }
        return false
    }
}
