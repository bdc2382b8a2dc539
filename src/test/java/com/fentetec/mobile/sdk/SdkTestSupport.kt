package com.fentetec.mobile.sdk

import android.app.Activity
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fentetec.mobile.sdk.internal.SessionObserver
import com.fentetec.mobile.sdk.internal.notifications.MessageUtils
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.notifications.SdkState
import com.fentetec.mobile.sdk.internal.persistence.LazyDaoProvider
import com.fentetec.mobile.sdk.model.Message
import com.qualadex.android.App
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The app, started as in a new process: Robolectric runs all tests in one, where the SDK's engine, state and
 * database would outlive the test that started them.
 */
class FreshSdkApp : App() {
    override fun onCreate() {
        // The SDK database is removed before the app starts, so the SDK opens an empty one.
        deleteDatabase("st_sdk_db")
        with(SdkEngine.instance) {
            // Coroutines left over from an earlier test are cancelled, so they can't write into
            // this test's state.
            defaultScope.coroutineContext.cancelChildren()
            mainScope.coroutineContext.cancelChildren()
            sessionManager = null
            notificationTapHub = null
            daoProvider = LazyDaoProvider()
        }
        (field(SdkState::class.java, "instance").get(null) as AtomicReference<*>).set(null)
        // With no started activities counted, the first activity starts a new session.
        field(SessionObserver::class.java, "startedActivities").setInt(null, 0)
        // Drops the broadcast manager bound to the previous app, along with its receivers.
        field(LocalBroadcastManager::class.java, "mInstance").set(null, null)
        MessageUtils.messages.clear()
        // This runs only after every reset, so the app starts against a fresh SDK.
        super.onCreate()
    }

    private fun field(type: Class<*>, name: String) = type.getDeclaredField(name).apply { isAccessible = true }
}

/** Runs the main looper, its clock kept about real time, until [done]; fails after 40 seconds */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 40_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Advances looper time by 50 ms and then sleeps 50 ms of real time, keeping the two clocks
        // close for work on real threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
}

/** What the stand-in server answers for /v7/[path] */
fun server(path: String) = JSONObject(URL("https://devices.mobile-sdk.example/v7/$path").readText())

/** Starts an activity, so a session, and waits for the id of the device its start registered */
fun startSession(): Pair<ActivityController<Activity>, String> {
    val activity = Robolectric.buildActivity(Activity::class.java).setup()
    var id: String? = null
    // fetchDeviceId gives null until the registration has been stored.
    waitFor("the device's registration") { id = runBlocking { SdkState.fetchDeviceId() }; id != null }
    return activity to id!!
}

/** The value an SDK call hands its handler; its error is thrown as the cause of an ExecutionException */
fun <T> result(call: (CompletableFuture<T>) -> Unit): T = CompletableFuture<T>().also(call).get(30, TimeUnit.SECONDS)

fun messagesHandler(f: CompletableFuture<ArrayList<Message>?>) = object : MessageStream.MessagesHandler {
    override fun onSuccess(messages: ArrayList<Message>?) { f.complete(messages) }
    override fun onFailure(error: Error?) { f.completeExceptionally(error) }
}

fun <T> streamHandler(f: CompletableFuture<T?>) = object : MessageStream.MessageStreamHandler<T> {
    override fun onSuccess(value: T?) { f.complete(value) }
    override fun onFailure(error: Error) { f.completeExceptionally(error) }
}

/**
 * A delete hands back no value, so the future completes with Unit.
 */
fun deletedHandler(f: CompletableFuture<Unit>) = object : MessageStream.MessageDeletedHandler {
    override fun onSuccess() { f.complete(Unit) }
    override fun onFailure(error: Error?) { f.completeExceptionally(error) }
}
