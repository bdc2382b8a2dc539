/*
 * Renders a result, cast to String, as UTF-8 HTML in the activity's WebView, with the URI's host
 * as base URL and no history URL.
 */
package com.fentetec.mobile.sdk.internal.message

import android.net.Uri
import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.internal.util.ResultCallback

internal class HtmlLoadCallback<in T>(
    private val activity: MessageActivity,
    private val uri: Uri
) : ResultCallback<T> {

    override suspend fun onResult(data: T) {
        val html = data as String
        with(activity.mWebView) {
            loadDataWithBaseURL(uri.host, html, "text/html", "utf-8", null)
        }
    }
}
