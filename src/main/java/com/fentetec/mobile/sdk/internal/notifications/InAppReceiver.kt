/*
 * Shows an in-app message view over the current Activity when it receives a broadcast that names a
 * message id. onReceive checks that in-app messages are enabled, loads the message in a coroutine,
 * and calls showInAppNotification. That method uses the Activity set through setActivity and asks
 * the optional listener whether to present the message. The built view records an impression
 * through its listener, and a click sends a local DISPLAY_STREAM broadcast carrying the same
 * message id.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.MessageStream
import com.fentetec.mobile.sdk.enums.ImpressionType
import com.fentetec.mobile.sdk.getMessageResult
import com.fentetec.mobile.sdk.model.Message
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class InAppReceiver : BroadcastReceiver() {

    /**
     * Held weakly so this receiver does not keep the Activity alive; once it is collected,
     * messages are dropped silently.
     */
    private var activityRef: WeakReference<Activity?> = WeakReference(null)

    fun setActivity(activity: Activity?): InAppReceiver {
        activityRef = WeakReference(activity)
        // Returns the receiver itself so the call can be chained where the receiver is created.
        return this
    }

    companion object {

        private fun showInAppNotification(
            inAppReceiver: InAppReceiver,
            message: Message,
        ) {
            val activity = inAppReceiver.activityRef.get()

            if (activity != null) {
                val listener = MessageUtils.inAppListener

                // When no listener is registered, the message is always presented.
                val shouldPresent = listener?.shouldPresentInAppNotification(message) ?: true

                if (shouldPresent) {
                    buildNotification(activity, message).showWhenAttached()
                }
            }
        }

        @VisibleForTesting
        fun buildNotification(
            realActivity: Activity,
            message: Message,
        ): InAppMessageView {
            val context = realActivity.applicationContext
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.cancelAll()

            return InAppMessageView.Builder(realActivity).apply {
                title = message.title
                body = message.text
                imageUrl = message.imageURL
                setListener { view -> trackImpression(message, view) }
                // Both callbacks capture the application context and the message, not the
                // Activity.
                setClickListener { view -> openStreamOnClick(context, message, view) }
            }.build()
        }

        fun trackImpression(message: Message, view: InAppMessageView) {
            MessageStream().registerMessageImpression(
                ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message,
            )
        }

        fun openStreamOnClick(
            context: Context,
            message: Message,
            view: View,
        ) {
            Intent("com.fentetec.mobile.sdk.DISPLAY_STREAM").apply {
                // The extra key matches the one onReceive reads, so a receiver of this broadcast
                // can get the message id in the same way.
                putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", message.messageID)
            }.also { intent ->
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (!MessageUtils.isInAppEnabled) {
            return
        }

        // A broadcast without a message id is ignored.
        val messageID = intent.getStringExtra("com.fentetec.mobile.sdk.MESSAGE_ID")
            ?: return

        SdkEngine.instance.mainScope.launch(CoroutineName("receiver_get_message_for_id")) {
            // Each broadcast starts its own load, so two broadcasts for one id can show the view
            // twice.
            val getResult = MessageStream().getMessageResult(messageID)
            getResult.onSuccess {
                showInAppNotification(this@InAppReceiver, it)
            }

            getResult.exceptionOrNull()?.let {
                SdkEngine.logger.w(
                    "FentetecMobile",
                    "Failed to load Message for In-App Notification: ${(it as? HttpError)?.code}  ${it.localizedMessage}",
                )
            }
        }
    }
}
