/*
 * Exercises the message inbox calls against the server: listing, opening, marking read and
 * deleting, then the failing cases. Each callback call is turned into a plain value by result,
 * which completes a future from the handler and raises a failure as the cause of an
 * ExecutionException. The server's messages.json for the device is the reference each inbox result
 * is compared with.
 */
package com.fentetec.mobile.sdk

import android.view.View
import com.fentetec.mobile.sdk.model.Message
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshSdkApp::class)
class MessageStreamTest {

    /**
     * The !! turns a null list from a successful call into a test failure.
     */
    private fun messages() = result<ArrayList<Message>?> { MessageStream().getMessages(messagesHandler(it)) }!!

    @Test
    fun theInboxListsOpensMarksReadAndDeletesMessages() {
        val (_, id) = startSession()
        val inbox = messages()
        val served = server("devices/$id/messages.json").getJSONArray("messages")
        assertEquals((0 until served.length()).map { served.getJSONObject(it).getString("title") }, inbox.map { it.title })
        // The pattern parses the server's created_at string, including its zone offset, so it can
        // be compared with the message's parsed Date.
        assertEquals(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(served.getJSONObject(0).getString("created_at")), inbox[0].createdAt)

        val opened = result<Message?> { MessageStream().getMessage(inbox[0].messageID, streamHandler(it)) }!!
        assertEquals(served.getJSONObject(0).getString("text"), opened.text)
        // Both sides are rendered as JSON text so the message's attributes map can be compared
        // with the served object.
        assertEquals(served.getJSONObject(0).getJSONObject("attributes").toString(), JSONObject(opened.attributes).toString())
        assertFalse(opened.isRead)

        result<Void?> { MessageStream().setMessageRead(opened, streamHandler(it)) }
        // The list is fetched again, so the read flag must come back from the server.
        assertTrue(messages().single { it.messageID == opened.messageID }.isRead)

        result { MessageStream().deleteMessage(inbox[1], deletedHandler(it)) }
        // Removing the deleted id from the first listing must give the new listing exactly, with
        // the remaining messages in the same order.
        assertEquals(inbox.map { it.messageID } - inbox[1].messageID, messages().map { it.messageID })
    }

    @Test
    fun aMessageThatCannotBeHadFailsAsAnHttpErrorAndShowsMessageActivitysError() {
        val beforeRegistration = assertThrows(ExecutionException::class.java) { messages() }.cause as HttpError
        // Before any session there is no registered device, so the call fails with code -1 rather
        // than an HTTP status.
        assertEquals(-1, beforeRegistration.code)

        startSession()
        val unknown = assertThrows(ExecutionException::class.java) {
            result<Message?> { MessageStream().getMessage("no-such-message", streamHandler(it)) }
        }.cause as HttpError
        assertEquals(404, unknown.code)

        // Opening the activity for the unknown id must end with its errorLayout visible.
        val activity = Robolectric.buildActivity(MessageActivity::class.java, MessageActivity.intentForMessage(RuntimeEnvironment.getApplication(), null, "no-such-message")).setup().get()
        waitFor("the activity's error") { activity.errorLayout.visibility == View.VISIBLE }
    }
}
