/*
 * Holds the SDK's process-wide state in one lazily created instance: application key, context,
 * notification config, receivers, listener hubs, session tracker, DAO provider, API client and two
 * coroutine scopes. start() fills that state, migrates legacy preferences, wires the session
 * tracker and launches the consumer that reads eventChannel. executeRequest rejects calls made
 * while the listener lock is held or from Application.onCreate. Otherwise it hands a lazily
 * started request to that consumer, so each request waits until the previous one has finished.
 * Listener registration needs start() to have run first.
 */
package com.fentetec.mobile.sdk.internal.notifications

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter

import androidx.annotation.VisibleForTesting
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fentetec.mobile.sdk.HttpError
import com.fentetec.mobile.sdk.NotificationConfig
import com.fentetec.mobile.sdk.interfaces.Logger
import com.fentetec.mobile.sdk.interfaces.NotificationActionTappedListener
import com.fentetec.mobile.sdk.interfaces.NotificationReceivedListener
import com.fentetec.mobile.sdk.interfaces.NotificationTappedListener
import com.fentetec.mobile.sdk.internal.dispatchers.DispatcherProvider
import com.fentetec.mobile.sdk.internal.persistence.LazyDaoProvider
import com.fentetec.mobile.sdk.internal.persistence.LegacyPrefsMigrator
import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.network.ApiClient
import com.fentetec.mobile.sdk.internal.network.ImageLoader

import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private and the single instance comes from Initializer.instance, so all state
 * below is shared by every caller in the process.
 */
internal class SdkEngine private constructor() {
    // region fields

    // app level
    var applicationKey: String? = null
        private set
    private var notificationConfig: NotificationConfig? = null
    /**
     * start() stores the application context rather than the one passed in, and hasContext()
     * reports whether it is set.
     */
    var appContext: Context? = null
        @VisibleForTesting set
    @JvmField
    var enabled: Boolean = true

    // adapters from public api
    var activityTracker: ActivityLifecycleTracker? = null
    var notificationTapHub: NotificationTapHandler? = null
    var receivedListenerHub: NotificationDispatcher? = null

    // receivers
    var messageReceiver: InAppReceiver? = null
    var displayStreamReceiver: DisplayStreamReceiver? = null
        private set

    // session tracker
    var sessionManager: SessionTracker? = null

    // service/factory classes
    @VisibleForTesting
    internal var configApplier: NotificationCategories = NotificationCategories()
    @VisibleForTesting
    internal var notificationIntents: NotificationIntents = NotificationIntents

    @VisibleForTesting
    internal var imageLoader: ImageLoader = ImageLoader()
    @VisibleForTesting
    internal var daoProvider: LazyDaoProvider = LazyDaoProvider()
    /**
     * Created in start(), so reading it before start() throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var api: ApiClient

    /**
     * Both scopes read dispatcherProvider only on first access, so a replacement provider takes
     * effect only if it is set before either scope is first used.
     */
    val mainScope: CoroutineScope by lazy { CoroutineScope(dispatcherProvider.mainDispatcher) }
    internal val defaultScope: CoroutineScope by lazy { CoroutineScope(dispatcherProvider.defaultDispatcher) }
    internal var dispatcherProvider: DispatcherProvider = DispatcherProvider()

    /**
     * Built with the default constructor, so this is a rendezvous channel: send suspends until the
     * consumer loop receives.
     */
    @VisibleForTesting
    internal var eventChannel: Channel<Deferred<Result<*>>> = Channel()
    /**
     * executeRequest checks isLocked, which is true whichever thread holds the lock, so a request
     * from any thread fails while a listener runs.
     */
    val lock = ReentrantLock()
    val silencerLock = ReentrantLock()

    var logger: Logger = LogcatLogger()

    // endregion

    // region methods

    fun getNotificationConfig(): NotificationConfig {
        // Builds a default config with categories added on the first read, or after
        // setNotificationConfig(null) cleared it; later reads return the stored object.
        if (notificationConfig == null) {
            NotificationConfig().also {
                configApplier.addCategories(it)
                notificationConfig = it
            }
        }

        return notificationConfig!!
    }

    /**
     * Categories are applied before the config is stored; null skips them and clears the config,
     * so the next read rebuilds a default.
     */
    fun setNotificationConfig(newConfig: NotificationConfig?) {
        newConfig?.let { configApplier.addCategories(newConfig) }
        notificationConfig = newConfig
    }

    fun hasContext(): Boolean {
        return appContext != null
    }

    /**
     * join starts each lazy deferred and waits for it, and only then does the loop receive again,
     * so queued requests run one at a time in send order until the channel is closed.
     */
    fun launchChannelConsumer() {
        defaultScope.launch(CoroutineName("st_sdk_channel")) {
            for (message in eventChannel) {
                message.join()
            }
        }
    }

    internal fun unregisterReceivers() {
        try {
            val context = appContext
            if (context != null) {
                val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
                messageReceiver?.let {
                    localBroadcastManager.unregisterReceiver(it)
                }
                displayStreamReceiver?.let {
                    localBroadcastManager.unregisterReceiver(it)
                }
            }
        } catch (e: IllegalArgumentException) {
            // ignore -- receiver is not registered
        }
    }

    /**
     * Returns at once; the launched coroutine only inserts the event into the session DAO, and
     * taking it back out is left to takeSessionEventsRequest.
     */
    internal fun logSessionEvent(event: SessionEvent) {
        defaultScope.launch(CoroutineName("log_session_event")) { SdkEventUploader().sendSessionEvent(event) }
    }

    internal fun logCustomEvent(event: CustomEvent) {
        defaultScope.launch(CoroutineName("log_custom_event")) { SdkEventUploader().sendCustomEvent(event) }
    }

    fun addNotificationReceivedListener(listener: NotificationReceivedListener) {
        // checkNotNull throws IllegalStateException with this message when start() has not created
        // the hub.
        val hub = checkNotNull(receivedListenerHub) { "addNotificationReceivedListener() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method." }
        hub.addNotificationReceivedListener(listener)
    }

    fun addNotificationTappedListener(listener: NotificationTappedListener) {
        val hub = checkNotNull(notificationTapHub) { "addNotificationTappedListener() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method." }
        hub.addTappedListener(listener)
    }

    fun addNotificationActionTappedListener(listener: NotificationActionTappedListener) {
        val hub = checkNotNull(notificationTapHub) { "addNotificationActionTappedListener() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method." }
        hub.addActionTappedListener(listener)
    }

    /**
     * Registers whatever setActivity returns for each receiver under its own intent action;
     * nothing is registered while appContext is null, and unregisterReceivers undoes this.
     */
    internal fun registerActivity(activity: Activity) {
        val context = appContext
        if (context != null) {
            val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
            messageReceiver?.let {
                localBroadcastManager.registerReceiver(it.setActivity(activity), IntentFilter("com.fentetec.mobile.sdk.MessageIntent"))
            }
            displayStreamReceiver?.let {
                localBroadcastManager.registerReceiver(it.setActivity(activity), IntentFilter("com.fentetec.mobile.sdk.DISPLAY_STREAM"))
            }
        }
    }

    /**
     * Failures come back as a Result holding HttpError code -1 rather than as thrown errors;
     * otherwise the result is whatever request.execute() yields after its turn in the channel.
     */
    internal suspend fun <T> executeRequest(request: NetworkRequest<T>): Result<T> {
        // The lock is held while a listener is executing, so requests from a listener fail
        if (lock.isLocked) {
            return Result.failure(HttpError(-1, "Fentetec Mobile Requests cannot be made while executing a listener."))
        }

        // Look through the calling frames for an Application subclass's onCreate
        val stackTrace = Throwable().stackTrace
        var calledFromOnCreate = false
        // Frames from index 2 to 21 are checked, or fewer on a short stack: with 6 frames only
        // indexes 2 to 5 are examined.
        var index = 2
        while (index < 22 && index < stackTrace.size) {
            val element = stackTrace[index]
            try {
                val className = element.className
                // Text before the first $ names the outer class, so a frame in
                // com.app.MyApp$onCreate$1 tests com.app.MyApp and matches through the onCreate in
                // its class name.
                val isApplication = Application::class.java.isAssignableFrom(Class.forName(className.split("$").first()))
                val methodName = element.methodName
                if (isApplication && ("onCreate" == methodName || className.contains("onCreate"))) {
                    calledFromOnCreate = true
                    break
                }
                index++
            } catch (e: ClassNotFoundException) {
                break
            }
        }
        if (calledFromOnCreate) {
            return Result.failure(HttpError(-1, "Fentetec Mobile Device updates cannot be made during Application#onCreate()."))
        }

        return withContext(defaultScope.coroutineContext) {
            // LAZY keeps the request from running before the consumer takes it; await starts it
            // too, but only after send has returned.
            val deferred = defaultScope.async(start = CoroutineStart.LAZY) {
                request.execute()
            }
            eventChannel.send(deferred)
            deferred.await()
        }
    }
    // endregion

    companion object Initializer {
        // The single instance of the SdkEngine class within the app process
        val instance: SdkEngine by lazy { SdkEngine() }

        val logger: Logger
            get() = instance.logger

        /**
         * Receivers, the activity tracker and api are replaced on every call, while an existing
         * session tracker and existing listener hubs are kept along with their listeners.
         */
        fun start(context: Context, applicationKey: String): SdkEngine {
            val newInstance = instance.apply {
                this.applicationKey = applicationKey
                this.appContext = context.applicationContext
                this.api = ApiClient(applicationKey)
                // register and start services
                this.sessionManager = this.sessionManager ?: SessionTracker()
                this.messageReceiver = InAppReceiver()
                this.displayStreamReceiver = DisplayStreamReceiver()
                this.activityTracker = ActivityLifecycleTracker()

                if (this.receivedListenerHub == null) {
                    this.receivedListenerHub = NotificationDispatcher()
                }
                if (this.notificationTapHub == null) {
                    this.notificationTapHub = NotificationTapHandler(context.applicationContext)
                }

                LegacyPrefsMigrator(this.daoProvider).migrateFromPrefs(context, applicationKey)

                this.sessionManager?.let {
                    it.listener = this.activityTracker
                    it.scheduleSessionUpdate()
                }
            }

            // Without this consumer, every executeRequest would stay suspended in send.
            instance.launchChannelConsumer()

            return newInstance
        }
    }
}
