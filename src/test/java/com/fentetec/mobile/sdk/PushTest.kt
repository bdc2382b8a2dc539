/*
 * Checks the SDK's two ways of showing a message: a push handled by the messaging service, and an
 * in-app view added to the window manager. The first two tests take a message from the server's
 * list for the device, show it, then follow the tap to the message screen or the start of
 * MessageActivity. The third test hands tokens to the service before and after registration and
 * polls until the device record on the server carries each one.
 */
package com.fentetec.mobile.sdk

import android.app.NotificationManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.fentetec.mobile.sdk.internal.FentetecMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.qualadex.android.host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshSdkApp::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aPushIsShownWithItsTitleAndTextAndItsTapOpensTheMessage() {
        val (session, id) = startSession()
        session.pause().stop()
        val message = server("devices/$id/messages.json").getJSONArray("messages").getJSONObject(0)

        // The push is built from bundle keys: "alert" becomes the notification text, "icon" names
        // the drawable resource, and "message_id" names the message the tap opens.
        Robolectric.setupService(FentetecMessagingService::class.java).onMessageReceived(RemoteMessage(Bundle().apply {
            putString("title", "New in your inbox")
            putString("alert", "Tap to read it")
            putString("icon", "st_bg_notification")
            putString("message_id", message.getString("id"))
        }))
        // single() also asserts that exactly one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New in your inbox", shown.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Tap to read it", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertEquals(R.drawable.st_bg_notification, shown.smallIcon.resId)

        // The tap, with the host delivering what it starts as Android does: the message opens, above the app's start.
        val host = Host()
        shown.contentIntent.send()
        // host.settle delivers the activities the tap's intent starts, so top() is the activity
        // shown last.
        host.settle()
        val activity = host.top() as MessageActivity
        // The message loads after the activity starts, so the test polls for it before reading its
        // id and title.
        waitFor("the message") { activity.message != null }
        assertEquals(message.getString("id"), activity.message!!.messageID)
        assertEquals(message.getString("title"), activity.title)
        // The page is the served html_text, loaded into the WebView as data.
        waitFor("its page") { shadowOf(activity.mWebView).lastLoadDataWithBaseURL?.data == message.getString("html_text") }
        // Opening the message must also set its read flag on the server.
        waitFor("its read mark on the server") { server("devices/$id/messages/${message.getString("id")}.json").getJSONObject("message").getBoolean("read") }
    }

    @Test
    fun theInAppMessageIsShownOverTheActivityAndItsTapOpensIt() {
        val (_, id) = startSession()
        val messages = server("devices/$id/messages.json").getJSONArray("messages")
        // single() requires exactly one served message with is_in_app set.
        val inApp = (0 until messages.length()).map(messages::getJSONObject).single { it.getBoolean("is_in_app") }
        // The in-app view is found among all window manager views by its title text, because it is
        // added as a window of its own.
        fun inAppView() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            .firstOrNull { it.findViewById<TextView>(R.id.titleTextView)?.text == inApp.getString("title") }
        waitFor("the in-app message") { inAppView() != null }
        assertEquals(inApp.getString("text"), inAppView()!!.findViewById<TextView>(R.id.bodyTextView)!!.text)

        inAppView()!!.findViewById<View>(R.id.interactionButton)!!.performClick()
        // The click starts MessageActivity through the application, so the test polls the
        // started-activity queue.
        waitFor("its message opened") { shadowOf(app).peekNextStartedActivity() != null }
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, open.component!!.className)
        // The started intent carries the message id under the SDK's MESSAGE_ID extra key.
        assertEquals(inApp.getString("id"), open.getStringExtra("com.fentetec.mobile.sdk.MESSAGE_ID"))
    }

    @Test
    fun aNewPushTokenReachesTheServerWhetherItComesBeforeOrAfterTheRegistration() {
        // optString returns an empty string while no token is stored, so the poll just keeps
        // going.
        fun token(id: String) = server("devices/$id.json").getJSONObject("device").optString("token")
        // This token arrives before any device is registered and must still reach the server after
        // registration.
        Robolectric.setupService(FentetecMessagingService::class.java).onNewToken("fcm-token-1")
        val (_, id) = startSession()
        waitFor("the first token on the server") { token(id) == "fcm-token-1" }

        // A later token must replace the one already stored for the device.
        Robolectric.setupService(FentetecMessagingService::class.java).onNewToken("fcm-token-2")
        waitFor("the second token on the server") { token(id) == "fcm-token-2" }
    }
}
