/*
 * Shows a short-lived in-app message as a panel window over an activity's decor view, slides it
 * in, and hides it again after a delay. The Builder collects text, an image URL and listeners, and
 * the constructor inflates the container and prepares its window layout params. setVisible(true)
 * waits until the owner view has a window token and loads the image first if one is set. Only then
 * does it add the container, bind the views, post the enter animation and register for
 * configuration changes. Handler message 2 repositions the panel and restarts the timer, message 3
 * hides it, and a swipe removes the container directly. All handler work runs on the main looper.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fentetec.mobile.sdk.R
import com.fentetec.mobile.sdk.internal.ui.SwipeDismissListener
import com.fentetec.mobile.sdk.internal.network.ImageLoader
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The view can only be built through Builder.build(). Every builder value is copied into a val or
 * var here, so changing the Builder afterwards does not affect a view that is already built.
 */
internal class InAppMessageView private constructor(builder: Builder) {

    class Builder(activity: Activity) {

        /**
         * This decor view becomes ownerView. Its window token decides whether the message can be
         * shown, and its width and window location position the panel.
         */
        internal val view: View = activity.window.decorView
        internal var title: String? = null
        internal var body: String? = null
        internal var imageUrl: String? = null
        internal var clickListener: View.OnClickListener? = null
        internal var listener: ShowListener? = null
        /**
         * The delay is in milliseconds, so the hide message 3 is sent 5000 ms after each show or
         * restart. Because autoDismiss is a val set to true, the timer is always armed.
         */
        internal var displayDuration = 5000
        internal val autoDismiss = true

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setBody(body: String?): Builder {
            this.body = body
            return this
        }

        fun setImageUrl(imageUrl: String?): Builder {
            this.imageUrl = imageUrl
            return this
        }

        fun setClickListener(listener: View.OnClickListener?): Builder {
            this.clickListener = listener
            return this
        }

        fun setListener(listener: ShowListener?): Builder {
            this.listener = listener
            return this
        }

        fun build(): InAppMessageView = InAppMessageView(this)
    }

    /**
     * Called once per actual show, after the container has been added and isShowing has been set.
     */
    fun interface ShowListener {
        fun onShown(messageView: InAppMessageView)
    }

    private val context: Context
    private val ownerView: View
    private val title: String?
    private val body: String?
    private var thumbnail: Bitmap?
    private var imageUrl: String?
    private val buttonClickListener: View.OnClickListener?
    private var loadJob: Job? = null
    private val listener: ShowListener?
    internal val windowManager: WindowManager
    internal val container: FrameLayout
    /**
     * Posted after each addView and removed on hide, so an enter animation still queued does not
     * run after hiding.
     */
    private var showRunnable: Runnable
    private val displayDuration: Int
    private val autoDismiss: Boolean

    /**
     * Buffers reused on every updatePosition call so that each reposition does not allocate new
     * arrays.
     */
    private val screenLocation = IntArray(2)
    private val windowLocation = IntArray(2)
    /**
     * Keeps register and unregister calls paired. unregisterReceiver throws for a receiver that is
     * not registered.
     */
    private var receiverRegistered = false
    /**
     * Assigned by createContainer during init, so it is set before updatePosition or setVisible
     * can read it.
     */
    private lateinit var containerLayoutParams: WindowManager.LayoutParams
    /**
     * True between addView and hide. It lets setVisible skip repeated shows or hides, and it
     * limits updateViewLayout to times when the container has actually been added.
     */
    private var isShowing = false

    internal val handler = MessageHandler(this)

    internal class MessageHandler(
        messageView: InAppMessageView?
    ) : Handler(Looper.getMainLooper()) {

        // A weak reference, so queued or delayed messages do not keep the message view reachable.
        // Messages that arrive after it has been collected are dropped at the next line.
        private val ownerRef = WeakReference(messageView)

        // 2: reposition and restart the timer, 3: hide, 4: show once the owner view is attached
        override fun handleMessage(msg: Message) {
            val owner = ownerRef.get() ?: return
            when (msg.what) {
                3 -> owner.setVisible(false)
                2 -> restartAutoDismiss(owner)
                // Message 4 only retries once. If the owner is still detached, it logs (when the
                // DEBUG flag is on) and does not reschedule.
                4 -> {
                    if (owner.ownerView.windowToken == null) {
                        if (FeatureFlags.isEnabled("DEBUG")) {
                            SdkEngine.logger.e(
                                "q",
                                "Cannot make inAppNotification visible if the owner view is not attached to a window."
                            )
                        }
                    } else {
                        owner.setVisible(true)
                    }
                }
            }
        }
    }

    private val configFilter = IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
    /**
     * A 1x1 ALPHA_8 bitmap that is passed to the image loader along with the URL.
     */
    private val placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    /**
     * Ignores broadcasts while hidden. Removing message 2 before sending it collapses a burst of
     * configuration changes into one pending reposition.
     */
    private val configReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isShowing) return
            handler.removeMessages(2)
            handler.sendEmptyMessage(2)
        }
    }

    init {
        // Throws IllegalArgumentException with this message if the decor view has no context. The
        // application context taken next is the one used for the window manager, the inflater and
        // receiver registration.
        requireNotNull(builder.view.context) {
            "MessageView's parent must have a valid context"
        }
        context = builder.view.context.applicationContext
        ownerView = builder.view
        title = builder.title
        body = builder.body
        thumbnail = null
        imageUrl = builder.imageUrl
        buttonClickListener = builder.clickListener
        listener = builder.listener
        displayDuration = builder.displayDuration
        autoDismiss = builder.autoDismiss

        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        container = createContainer()
        // The runnable is created once and reused, so removeCallbacks on hide can cancel exactly
        // this posted instance.
        showRunnable = Runnable { startEnterAnimation(this) }
    }

    companion object {
        /**
         * Positions the panel, then slides the first child in over 250 ms. It restores alpha to 1
         * because setVisible set it to 0 when adding the container.
         */
        private fun startEnterAnimation(messageView: InAppMessageView) {
            messageView.updatePosition()
            val slideIn = AnimationUtils.loadAnimation(messageView.context, android.R.anim.slide_in_left)
            slideIn.duration = 250L
            val messageContainer = messageView.container.getChildAt(0)
            if (messageContainer != null) {
                messageContainer.startAnimation(slideIn)
                messageContainer.alpha = 1f
            }
        }

        /**
         * Handles message 2. It replaces any pending hide with a new one displayDuration later and
         * then re-applies the position, for example after a rotation.
         */
        private fun restartAutoDismiss(messageView: InAppMessageView) {
            val duration = messageView.displayDuration
            if (messageView.autoDismiss) {
                messageView.handler.removeMessages(3)
                messageView.handler.sendEmptyMessageDelayed(3, duration.toLong())
            }
            messageView.updatePosition()
        }

        /**
         * Calls showWhenAttached again, which keeps polling every 100 ms until the owner view is
         * attached.
         */
        private fun retryShow(messageView: InAppMessageView) {
            messageView.showWhenAttached()
        }
    }

    private fun createContainer(): FrameLayout {
        // The params start as WRAP_CONTENT and are then set to full width with wrapping height at
        // the top. TYPE_APPLICATION_PANEL needs a parent token, which setVisible fills in from
        // ownerView.
        containerLayoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // not focusable, not touch modal, laid out in screen coordinates
            flags = (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            format = PixelFormat.TRANSLUCENT
            gravity = Gravity.TOP
            type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        }

        val layout = FrameLayout(context)
        // Makes the FrameLayout measure GONE children as well. Its first child is the message body
        // that gets animated, faded and swiped.
        layout.measureAllChildren = true
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.st_view_message, layout)
        return layout
    }

    private fun setThumbnail(bitmap: Bitmap?) {
        thumbnail = bitmap
    }

    private fun updatePosition() {
        // A detached owner has no meaningful location, so the params stay unchanged until the next
        // show or message 2.
        if (ownerView.windowToken == null) return

        val ownerWidth = ownerView.width
        // getIdentifier returns 0 when the resource is missing, so the status bar height falls
        // back to 64 px.
        val statusBarHeight = run {
            val resourceId = ownerView.context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) ownerView.context.resources.getDimensionPixelSize(resourceId) else 64
        }

        ownerView.getLocationOnScreen(screenLocation)
        ownerView.getLocationInWindow(windowLocation)

        containerLayoutParams.x = windowLocation[0]
        containerLayoutParams.width = ownerWidth
        // The panel sits just below the status bar within the owner's window. For example, a
        // window y of 0 with a 63 px status bar gives y = 63.
        containerLayoutParams.y = windowLocation[1] + statusBarHeight

        // Only an added view can be updated, so while hidden the new values just wait in the
        // params for the next addView.
        if (isShowing) {
            windowManager.updateViewLayout(container, containerLayoutParams)
        }
    }

    internal fun showWhenAttached() {
        if (ownerView.windowToken != null) {
            setVisible(true)
        } else {
            handler.postDelayed({ retryShow(this) }, 100L)
        }
    }

    /**
     * When showing with the owner detached, it queues a single message 4, using hasMessages to
     * avoid duplicates, and returns. Otherwise it re-arms the hide timer before the isShowing
     * check, so a second show while visible extends the display time.
     */
    private fun setVisible(visible: Boolean) {
        if (visible) {
            if (ownerView.windowToken == null) {
                if (!handler.hasMessages(4)) {
                    handler.sendEmptyMessage(4)
                }
                return
            }
            val duration = displayDuration
            if (autoDismiss) {
                handler.removeMessages(3)
                handler.sendEmptyMessageDelayed(3, duration.toLong())
            }
        }

        if (isShowing == visible) return

        if (visible) {
            val imageUrl = imageUrl
            // With an image URL and no thumbnail yet, nothing is added at this point. Once the
            // loader returns a bitmap, the recursive setVisible(true) sees the thumbnail and takes
            // the add path.
            if (thumbnail == null && imageUrl != null) {
                loadJob = SdkEngine.instance.mainScope.launch {
                    val loadedImage = SdkEngine.instance.imageLoader.loadImage(ImageLoader.ImageLoadDetails(imageUrl, placeholderBitmap))
                    setThumbnail(loadedImage)
                    setVisible(true)
                }
            } else {
                // The panel window is attached to the owner's window through its token. The token
                // is set only on the first show, because the params object is reused.
                if (containerLayoutParams.token == null) {
                    containerLayoutParams.token = ownerView.windowToken
                }
                windowManager.addView(container, containerLayoutParams)

                val messageContainer = container.getChildAt(0)
                // The body stays invisible until showRunnable's enter animation sets its alpha
                // back to 1.
                messageContainer.alpha = 0f

                // The !! throws if the inflated layout lacks any of these four ids.
                val titleTextView = container.findViewById<TextView>(R.id.titleTextView)!!
                val bodyTextView = container.findViewById<TextView>(R.id.bodyTextView)!!
                val interactionButton = container.findViewById<Button>(R.id.interactionButton)!!
                val thumbnailImageView = container.findViewById<ImageView>(R.id.thumbnailImageView)!!

                titleTextView.text = title
                bodyTextView.text = body
                interactionButton.setOnClickListener(buttonClickListener)

                // Draws a rounded rect with a 3 px radius (COMPLEX_UNIT_PX leaves 3 unchanged),
                // then uses SRC_IN so the image shows only where that rect was drawn. The rect
                // extends 50 px past the right edge, so for a 100x80 image it runs to 150 and its
                // right corners fall off the canvas. Only the left corners end up rounded.
                if (thumbnail != null) {
                    val inputBitmap = thumbnail!!
                    val output = Bitmap.createBitmap(inputBitmap.width, inputBitmap.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(output)
                    val cornerRadius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        3f,
                        context.resources.displayMetrics
                    )
                    val paint = Paint()
                    val rect = Rect(0, 0, inputBitmap.width, inputBitmap.height)
                    val rectF = RectF(0f, 0f, (inputBitmap.width + 50).toFloat(), inputBitmap.height.toFloat())
                    paint.isAntiAlias = true
                    canvas.drawARGB(0, 0, 0, 0)
                    paint.color = -12434878
                    canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    canvas.drawBitmap(inputBitmap, rect, rect, paint)
                    thumbnailImageView.setImageBitmap(output)
                } else {
                    thumbnailImageView.visibility = View.GONE
                }

                // A swipe on the button dismisses the first child through
                // ContainerDismissCallback. That path removes the container directly rather than
                // calling setVisible(false).
                interactionButton.setOnTouchListener(
                    SwipeDismissListener(
                        container.getChildAt(0),
                        ContainerDismissCallback(this)
                    )
                )

                // Posting the enter animation runs it on a later pass, after the container has
                // been added and bound.
                handler.post(showRunnable)
                if (!receiverRegistered) {
                    context.registerReceiver(configReceiver, configFilter)
                    receiverRegistered = true
                }
                isShowing = true
                // A new AttachStateListener is added on every show. It removes the container
                // immediately if the owner view detaches.
                ownerView.addOnAttachStateChangeListener(AttachStateListener(this))
                listener?.onShown(this)
            }
        } else {
            if (receiverRegistered) {
                context.unregisterReceiver(configReceiver)
                receiverRegistered = false
            }

            // If an animation is available, removal waits for HideAnimationListener after 250 ms.
            // Otherwise the container is removed at once, provided it is still attached.
            val slideOutAnimation: Animation? =
                AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right)
            if (slideOutAnimation != null) {
                slideOutAnimation.duration = 250L
                slideOutAnimation.setAnimationListener(HideAnimationListener(this))
                container.getChildAt(0)?.startAnimation(slideOutAnimation)
            } else if (container.windowToken != null) {
                windowManager.removeView(container)
            }

            // Cancels the pending enter animation and hide timer so that neither fires after
            // hiding. Clearing isShowing lets a later show add the container again.
            handler.removeCallbacks(showRunnable)
            handler.removeMessages(3)
            isShowing = false
            // Stops an unfinished image load, whose completion would otherwise call
            // setVisible(true) and show the message again.
            loadJob?.let { job ->
                if (job.isActive) {
                    job.cancel()
                }
            }
        }
    }
}
