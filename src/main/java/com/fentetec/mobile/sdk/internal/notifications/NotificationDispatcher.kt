/*
 * Takes an incoming FCM RemoteMessage and publishes its extras to a shared flow and to registered
 * listeners, then decides whether to post a system notification. Deep-link payloads are shown
 * directly. Other payloads go through the configured silencer first and have their message ID
 * broadcast locally. showNotification picks a channel, copies the extras, applies extenders and
 * posts through NotificationManager.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.RemoteMessage
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.NotificationExtender
import com.fentetec.mobile.sdk.interfaces.NotificationReceivedListener
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

// Processes and shows incoming payloads
internal class NotificationDispatcher {

  /**
   * A HashSet, so adding the same listener twice keeps one entry.
   */
  private val listeners = HashSet<NotificationReceivedListener>()

  /**
   * No replay, so collectors see only later events; five events are buffered with the oldest
   * dropped, so tryEmit never suspends.
   */
  internal val receivedEvents =
    MutableSharedFlow<Pair<Context?, Bundle?>>(
      replay = 0, extraBufferCapacity = 5, BufferOverflow.DROP_OLDEST
    )

  fun addNotificationReceivedListener(listener: NotificationReceivedListener) {
    listeners.add(listener)
  }

  fun handleRemoteMessage(context: Context?, remoteMessage: RemoteMessage) {
    // A null context or an empty data map ends the call with no event or notification.
    if (context != null && remoteMessage.data.isNotEmpty()) {
      // Pass in a default-empty NotificationExtender
      val extender = NotificationExtender()
      val notification = NotificationBundle(remoteMessage)
      val extras = notification.bundle
      try {
        // The emission and the listener callbacks run under the engine lock, which finally
        // releases even if a listener throws.
        SdkEngine.instance.lock.lock()
        // Emit SharedFlow event
        receivedEvents.tryEmit(Pair(context, extras))
        // Notify all registered listeners
        listeners.forEach { listener ->
          listener.onNotificationReceived(context, extras)
        }
      } finally {
        SdkEngine.instance.lock.unlock()
      }

      if (notification.isDeepLinkNotification) {
        showNotification(context, notification, extender)
      } else {
        val messageId = notification.messageIdFromPayload
        val remoteMessageData = notification.bundle
        val silencer = SdkEngine.instance.getNotificationConfig().silencer
        // With no silencer configured, shouldBeSilent is false and the notification is shown.
        val shouldBeSilent = silencer?.run {
          try {
            SdkEngine.instance.silencerLock.lock()
            isSilent(context, remoteMessageData)
          } finally {
            SdkEngine.instance.silencerLock.unlock()
          }
        } ?: false
        if (!shouldBeSilent) {
          showNotification(context, notification, extender)
        }
        // The broadcast is sent even when silenced, but only if the payload has a message ID.
        messageId?.let {
          val intent = Intent("com.fentetec.mobile.sdk.MessageIntent")
          intent.putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", messageId)
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
      }
    }
  }

  private fun showNotification(
    context: Context,
    notification: NotificationBundle,
    extender: NotificationExtender
  ) {
    // Don't show if notification payload is empty.
    val body = notification.alert
    val title = notification.title
    // A body or title must be non-empty: title "Hi" with a null alert is shown, but both empty
    // skips posting.
    if (!body.isNullOrEmpty() || !title.isNullOrEmpty()) {
      val id = notification.generateAndroidNotificationID()
      val extras = notification.bundle
      val config = SdkEngine.instance.getNotificationConfig()
      val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The payload's channelId is used only if that channel already exists; otherwise it falls
      // back to "channel_default".
      val channel = if (supportsChannels()) {
        manager.createNotificationChannel(config.defaultNotificationChannel)
        val channelId = notification.channelId
        if (channelId != null && manager.getNotificationChannel(channelId) != null) {
          channelId
        } else {
          "channel_default"
        }
      } else {
        "channel_default"
      }
      val builder = NotificationCompat.Builder(context, channel).apply {
        // Blindly pass along the bundle.
        setExtras(extras)

        // With extenders registered, a tap intent is set and every configured extender is applied
        // under the lock; otherwise only the empty extender is applied.
        if (config.hasNotificationExtenders()) {
          setContentIntent(
            NotificationIntentFactory(context, config).buildTapIntent(notification)
          )

          // Apply each NotificationExtender registered on the config.
          try {
            SdkEngine.instance.lock.lock()
            SdkEngine.instance.getNotificationConfig().extenders.forEach { extend(it) }
          } finally {
            SdkEngine.instance.lock.unlock()
          }
        } else {
          // Otherwise apply the default, empty NotificationExtender.
          extend(extender)
        }
      }
      // Posting with an id that is already shown replaces that notification.
      manager.notify(id, builder.build())
    }
  }
}
