/*
 * Handles intents fired when a posted notification or one of its action buttons is tapped.
 * handleIntent rebuilds a NotificationBundle from the intent extras, attaching any RemoteInput
 * results, then branches on the action. A plain tap publishes to tappedEvents and the tapped
 * listeners, then launches the content intent. An action tap finds the matching action in the
 * configured category and publishes to actionTappedEvents and the action listeners. It then
 * launches the action intent and, for actions without remote input, cancels the notification.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.interfaces.NotificationActionTappedListener
import com.fentetec.mobile.sdk.interfaces.NotificationTappedListener
import com.fentetec.mobile.sdk.internal.util.IntentLauncher
import com.fentetec.mobile.sdk.model.ActionTapped
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

// Processes and handles tapped notifications
internal class NotificationTapHandler(val context: Context) {

  /**
   * HashSets, so each listener is kept once however often it is added.
   */
  private val tappedListeners = HashSet<NotificationTappedListener>()
  private val actionTappedListeners = HashSet<NotificationActionTappedListener>()

  /**
   * No replay and a buffer of five with DROP_OLDEST, so late collectors miss earlier taps and
   * tryEmit never blocks.
   */
  internal var tappedEvents =
    MutableSharedFlow<Pair<Context?, Bundle>>(
      replay = 0, extraBufferCapacity = 5, BufferOverflow.DROP_OLDEST
    )

  internal var actionTappedEvents =
    MutableSharedFlow<Triple<Context?, Bundle, ActionTapped>>(
      replay = 0, extraBufferCapacity = 5, BufferOverflow.DROP_OLDEST
    )

  fun addTappedListener(listener: NotificationTappedListener) {
    tappedListeners.add(listener)
  }

  fun addActionTappedListener(listener: NotificationActionTappedListener) {
    actionTappedListeners.add(listener)
  }

  fun handleIntent(intent: Intent) {
    // An intent without extras ends handling with no event or launch.
    val notification = when (val extras = intent.extras) {
      null -> null
      else -> NotificationBundle(extras).also { bundle ->
        RemoteInput.getResultsFromIntent(intent)?.let { remote ->
          bundle.remoteInputBundle = remote
        }
      }
    } ?: return // Fail
    // Intents with any other action are ignored.
    when (intent.action) {
      "com.fentetec.mobile.sdk.NOTIFICATION_TAPPED" -> {
        val extras = notification.bundle
        // Emit SharedFlow event
        try {
          SdkEngine.instance.lock.lock()
          tappedEvents.tryEmit(Pair(context, extras))
          tappedListeners.forEach { listener ->
            listener.onNotificationTapped(context, extras)
          }
        } finally {
          SdkEngine.instance.lock.unlock()
        }
        // The content intent is launched only after the lock is released, so every listener has
        // already run.
        IntentLauncher.launch(
          NotificationIntentFactory(context, SdkEngine.instance.getNotificationConfig()).buildContentIntent(notification)
        )
      }
      "com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED" -> {
        // Action taps need a notification ID and a category, and that category must be registered
        // in the config; if any is missing, handling ends silently.
        val notificationId = notification.notificationId
        if (notificationId != null) {
          val category = notification.category
          if (category != null) {
            val wanted = notification.bundle.getString("action_title")
            val cat =
              SdkEngine.instance.getNotificationConfig().categories[category]
            if (cat != null) {
              for (action in cat.actions) {
                // Actions are matched by title against the action_title extra, and every matching
                // action is handled, so two actions with the same title emit and launch twice.
                if (action.title == wanted) {
                  val extras = notification.bundle
                  val actionTapped = action.toActionTapped()
                  // Emit SharedFlow event
                  try {
                    SdkEngine.instance.lock.lock()
                    actionTappedEvents.tryEmit(
                      Triple(context, extras, actionTapped)
                    )
                    actionTappedListeners.forEach { listener ->
                      listener.onNotificationActionTapped(
                        context,
                        extras,
                        actionTapped.title,
                        actionTapped.category,
                        actionTapped.actionState
                      )
                    }
                  } finally {
                    SdkEngine.instance.lock.unlock()
                  }
                  IntentLauncher.launch(
                    NotificationIntentFactory(context, SdkEngine.instance.getNotificationConfig())
                      .buildActionIntent(notification, action)
                  )
                  // Only actions without remote input cancel the notification, using the same
                  // generateAndroidNotificationID derivation that was used when posting it.
                  if (action.remoteInput == null) {
                    // This was not executed by RemoteInput, we should
                    // close the notification drawer and remove the notification
                    val id = notification.generateAndroidNotificationID()
                    val notificationManager = context.getSystemService(
                      Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
                    notificationManager.cancel(id)
                    // Closing the system dialogs is skipped where it is unnecessary
                    if (!isCloseDialogUnnecessary) {
                      val closeIntent = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                      context.sendBroadcast(closeIntent)
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}
