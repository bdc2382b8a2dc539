/*
 * Tracks which activity is in the foreground through Application.ActivityLifecycleCallbacks and
 * drives session work from it. Each instance registers itself with SessionObserver on construction
 * and holds state shared across threads: notification message id and action, session hash, start
 * time and the foreground activity. It passes itself to the tasks it launches. onSessionStart
 * registers the device when the SDK state is not initialized, launches the app-open task, loads
 * in-app messages unless the app was opened from a notification, and checks notification settings.
 * Dispatched events go to one uploader, then trigger a delayed in-app refresh that later calls
 * skip while one is pending.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.internal.SessionObserver
import com.fentetec.mobile.sdk.internal.api.ApiHelper
import com.fentetec.mobile.sdk.internal.api.ErrorCallback
import com.fentetec.mobile.sdk.internal.api.ResultCallback
import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.model.Message
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Tracks the lifecycle of an application's activities and manages sessions.
 */
internal class SessionTracker :
    Application.ActivityLifecycleCallbacks {
    internal companion object {
        val TAG = SessionTracker::class.java.simpleName

        /**
         * Loads any in-apps for this user. Triggered on session/activity launch
         */
        fun loadInAppMessages(context: Context?) {
            // A null context, for example when no foreground activity is tracked, ends the load
            // early, because the broadcast below needs a context for LocalBroadcastManager.
            if (context == null) {
                if (FeatureFlags.isEnabled(FeatureFlags.DEBUG)) {
                    SdkEngine.logger.e(
                        TAG, "Error loading messages on activity launch: Context is null",
                    )
                }

                return
            }

            // While MessageUtils reports it is not ready, the request is skipped and nothing is
            // logged.
            if (!MessageUtils.Companion.isReady()) return

            // The callback is an anonymous object so it can capture context for the broadcast;
            // failures go to InAppLoadErrorHandler.
            ApiHelper.execute(
                scope = SdkEngine.instance.defaultScope,
                tag = "get_in_app_message",
                request = InAppMessageRequest(),
                resultCallback = object : ResultCallback<Message?> {
                    override suspend fun onSuccess(result: Message?) {
                        // A null message means no store and no broadcast; otherwise the message is
                        // stored first, then its ID is announced through an in-process local
                        // broadcast.
                        result?.let {
                            MessageUtils.store(message = it)

                            val messageIntent = Intent("com.fentetec.mobile.sdk.MessageIntent")
                            messageIntent.putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", it.messageID)
                            LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent)
                        }
                    }
                },
                errorCallback = InAppLoadErrorHandler,
            )
        }
    }

    /**
     * Set through listener to hear about every started activity and about the tracked foreground
     * activity pausing.
     */
    internal interface SessionListener {
        fun onActivityStarted(activity: Activity)
        fun onAppBackgrounded()
    }

    /**
     * Runs during construction, so every instance is registered with SessionObserver before any
     * caller can use it.
     */
    init {
       SessionObserver.register(this)
    }

    /**
     * External listener notified of activity life-cycle events.
     */
    internal var listener: SessionListener? = null

    /**
     * Contains the messageID of the notification the app was opened from, if any.
     */
    internal val notificationMessageId = AtomicReference<String>()

    /**
     * These atomic holders let lifecycle callbacks on the main thread and coroutines on the
     * default scope share values without extra locking.
     */
    internal val notificationAction = AtomicReference<String>()

    internal val sessionHash = AtomicReference<String?>()

    /**
     * The time at which the current active session started.
     */
    internal var sessionStartTime = AtomicReference<Date>()

    /**
     * Weak reference to the foreground activity if one exists. Otherwise null.
     */
    internal var foregroundActivity: WeakReference<Activity>? = null

    /**
     * Launches the session end work on the default scope.
     */
    fun onSessionEnd() {
        // Returns at once; SessionEndTask receives the coroutine's own scope and this tracker.
        SdkEngine.instance.defaultScope.launch(CoroutineName("session_end")) { SessionEndTask(this, this@SessionTracker).run() }
    }

    /**
     * Registers the device if needed, starts the session and loads in-app messages.
     */
    fun onSessionStart() {
        // Device registration is attempted only with a context and an uninitialized SDK state; the
        // rest of the method runs either way.
        if (SdkEngine.instance.hasContext()) {
            if (!SdkState.isInitialized()) {
                // register the device if it hasn't been registered yet
               ApiHelper.execute(
                   scope = SdkEngine.instance.defaultScope,
                   tag = "update_device",
                   request = UpdateDeviceRequest(),
                   resultCallback = DeviceRegisteredHandler,
                   errorCallback = RegistrationErrorHandler)
            }
        }

        // The app-open task runs asynchronously, so the steps below do not wait for it.
        SdkEngine.instance.defaultScope.launch(CoroutineName("session_start")) {
            AppOpenTask(store = this@SessionTracker).run()
        }

        // When the app was opened from a notification, in-app messages are not loaded; the log
        // string shows the held id through AtomicReference's toString.
        if (notificationMessageId.get() != null) {
            if (FeatureFlags.isEnabled(FeatureFlags.DEBUG)) {
                SdkEngine.logger.d(
                    TAG,
                    "We came from a notification: $notificationMessageId",
                )
            }
        } else {
            // With no tracked activity, or one already garbage-collected, this passes null and
            // loadInAppMessages logs and returns.
            loadInAppMessages(foregroundActivity?.get())
        }

        // Runs on every session start; both callbacks only log, and only with debug enabled.
        ApiHelper.execute(
            scope = SdkEngine.instance.defaultScope,
            tag = "check_notification_settings",
            request = NotificationSettingsRequest(),
            resultCallback = NotificationSettingsSuccessHandler,
            errorCallback = NotificationSettingsErrorHandler,
        )
    }

    /**
     * Schedules a session update on the default scope.
     */
    fun scheduleSessionUpdate() {
        SdkEngine.instance.defaultScope.launch {
            // TapObserver gets this coroutine's scope before observe is called.
            TapObserver(this@SessionTracker).also { it.scope = this }.observe()
        }
    }

    /**
     * Notifies the listener when the foreground activity is paused.
     */
    override fun onActivityPaused(activity: Activity) {
        // Identity comparison: only pausing the tracked activity counts as backgrounding; the
        // listener is told, then the reference is cleared.
        if (foregroundActivity?.get() === activity) {
            listener?.onAppBackgrounded()
            foregroundActivity = null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Replaces the reference when none is tracked, when its activity was collected, or when a
        // different activity resumes; the same activity keeps its existing reference.
        if (foregroundActivity == null || foregroundActivity?.get() !== activity) {
            foregroundActivity = WeakReference(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (foregroundActivity == null || foregroundActivity?.get() !== activity) {
            foregroundActivity = WeakReference(activity)
        }

        // The listener hears every start, even for an activity already tracked.
        listener?.onActivityStarted(activity)
    }

    /**
     * prevent multiple simultaneous runs of the in app refresh request
     */
    private val inAppCheckRunning = AtomicBoolean(false)

    /**
     * One uploader serves both dispatch methods and is handed to the refresh request.
     */
    private var eventUploader = SdkEventUploader()

    /**
     * The first caller sets the flag, waits 10 seconds (1000 ms × 10), then sends one refresh
     * request; calls arriving while the flag is set return at once without refreshing.
     */
    private suspend fun refreshInAppMessages() {
        if (inAppCheckRunning.get()) {
            return
        }

        inAppCheckRunning.set(true)
        val waitTime = 1000L * 10L

        delay(waitTime)

        SdkEngine.instance.executeRequest(request = InAppRefreshRequest(eventUploader))

        // Cleared after the request returns, so the next dispatched event can schedule another
        // refresh.
        inAppCheckRunning.set(false)
    }

    /**
     * Uploads first, then suspends through the refresh wait, holding the caller about 10 seconds
     * unless a refresh is already pending.
     */
    suspend fun dispatchSessionEvent(event: SessionEvent) {
        eventUploader.sendSessionEvent(event = event)
        refreshInAppMessages()
    }

    /**
     * Same sequence as dispatchSessionEvent, for custom events.
     */
    suspend fun dispatchCustomEvent(event: CustomEvent) {
        eventUploader.sendCustomEvent(event = event)
        refreshInAppMessages()
    }

    /**
     * The remaining lifecycle callbacks need no handling here.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivityDestroyed(activity: Activity) { }
    override fun onActivityStopped(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
}

/**
 * Result callback for the update_device request from onSessionStart; logs the push token taken
 * from the returned SdkState at debug level.
 */
internal object DeviceRegisteredHandler : ResultCallback<SdkState> {
    override suspend fun onSuccess(result: SdkState) {
        logDeviceRegistration(state = result)
    }

    /**
     * Suspending because fetchPushToken is called here.
     */
    private suspend fun logDeviceRegistration(state: SdkState) {
        SdkEngine.logger.d(
            "ExampleSdk",
            "Device Registered with Example SDK: " + state.fetchPushToken(),
        )
    }
}

/**
 * Error callback for that registration request; unlike the debug-gated handlers it always logs.
 */
internal object RegistrationErrorHandler : ErrorCallback {
    override fun onError(error: HttpError) {
        SdkEngine.logger.e(
            "ExampleSdk",
            "Example SDK Registration Error " + error.message,
        )
    }
}

/**
 * Error callback for the in-app request in loadInAppMessages; logs only with debug enabled.
 */
internal object InAppLoadErrorHandler : ErrorCallback {
    override fun onError(error: HttpError) {
        if (FeatureFlags.isEnabled(FeatureFlags.DEBUG)) {
            SdkEngine.logger.e(
                SessionTracker.TAG, "Error loading messages on activity launch: ${error.localizedMessage}",
            )
        }
    }
}
