/*
 * Shows one message full screen. onCreate stacks a hidden error text over a WebView, reads the
 * message id from the intent and fetches the message on the main scope. The message comes from the
 * in-app store when present, else from the server. MessageFetchHandler and FetchErrorHandler
 * receive the activity itself. loadMessage fetches the message's HTML for this device and passes
 * it, with a base URI, to HtmlLoadCallback. intentForMessage builds the intent that starts this
 * activity.
 */
package com.fentetec.mobile.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.fentetec.mobile.sdk.internal.message.ErrorLayoutAnimatorListener
import com.fentetec.mobile.sdk.internal.message.FetchErrorHandler
import com.fentetec.mobile.sdk.internal.message.HtmlLoadCallback
import com.fentetec.mobile.sdk.internal.message.MessageErrorHandler
import com.fentetec.mobile.sdk.internal.message.MessageFetchHandler
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.util.ErrorCallback
import com.fentetec.mobile.sdk.internal.util.ResultCallback
import com.fentetec.mobile.sdk.model.Message
import kotlinx.coroutines.launch

/**
 * Shows one message of the stream in full: its HTML from the server
 */
class MessageActivity : Activity() {

    /**
     * Added to the FrameLayout after the WebView, so it is drawn on top of it.
     */
    lateinit var errorLayout: View
    lateinit var mWebView: WebView
    var message: Message? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWebView = WebView(this)
        // Starts as GONE. An alpha animation alone does not change visibility, so
        // ErrorLayoutAnimatorListener is given the visible flag.
        errorLayout = TextView(this).apply {
            text = "This message could not be loaded."
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        setContentView(FrameLayout(this).apply {
            addView(mWebView)
            addView(errorLayout)
        })

        // With no message id in the intent, the error is shown and nothing is fetched.
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID) ?: return showError(true)
        // getMessageResult takes a stored in-app message first; only when none is stored does it
        // ask the server.
        fetch({ MessageStream().getMessageResult(messageId).getOrThrow() }, MessageFetchHandler(this), FetchErrorHandler(this))
    }

    fun showError(visible: Boolean) {
        errorLayout.animate().alpha(if (visible) 1f else 0f).setListener(ErrorLayoutAnimatorListener(this, visible))
    }

    fun bindMessage(message: Message) {
        title = message.title
    }

    fun loadMessage(message: Message) {
        fetch(
            { SdkEngine.instance.api.service.getMessageHtml(deviceId(), message.messageID) },
            HtmlLoadCallback(this, Uri.parse("https://devices.mobile-sdk.example")),
            MessageErrorHandler(this, message)
        )
    }

    /**
     * Any throw, including the one from deviceId when the device is unregistered, becomes an
     * HttpError. An HttpError is kept as is, an ApiException keeps its code, and anything else
     * gets -1.
     */
    private fun <T> fetch(call: suspend () -> T, resultCallback: ResultCallback<T>, errorCallback: ErrorCallback) {
        SdkEngine.instance.mainScope.launch {
            runCatching { call() }
                .onSuccess { resultCallback.onResult(it) }
                .onFailure { errorCallback.onMessageError(it.toHttpError()) }
        }
    }

    companion object {
        const val TAG = "MessageActivity"
        private const val EXTRA_MESSAGE_ID = "com.fentetec.mobile.sdk.MESSAGE_ID"

        /**
         * The bundle's extras are copied first, so a message id extra already in the bundle is
         * overwritten by messageId.
         */
        fun intentForMessage(context: Context, bundle: Bundle?, messageId: String): Intent =
            Intent(context, MessageActivity::class.java).apply {
                bundle?.let { putExtras(it) }
                putExtra(EXTRA_MESSAGE_ID, messageId)
            }
    }
}
