package com.fentetec.mobile.sdk.internal.notifications

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.fentetec.mobile.sdk.internal.model.DeviceData
import com.fentetec.mobile.sdk.internal.util.getPackageInfo
import com.fentetec.mobile.sdk.model.AttributeMap
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * The state of the SDK at a moment in time.
 * This data can be set independently of the Initialization state of the SDK.  Initialization is
 * expected to provide the necessary accessors to the data.  Individual setters in this class
 * update the local state.
 *
 * The registered instance of the SdkState, if any, is available through [SdkState.getInstance]
 */
class SdkState() {

    /**
     * Compound updates and reads lock on this map itself, so a clear-then-fill or a full clear
     * appears as a single step to other locking callers.
     */
    private val attributes: MutableMap<String, Attribute<*>?> = Collections.synchronizedMap(
        HashMap()
    )
    val userId = AtomicReference<String?>()
    val userEmail = AtomicReference<String?>()
    /**
     * Starts as the inverse of the engine's enabled flag, so SdkEngine.instance must exist when
     * this is constructed.
     */
    val geoipTrackingDisabled = AtomicBoolean(!SdkEngine.instance.enabled)
    val wrapperName = AtomicReference<String?>()
    val wrapperVersion = AtomicReference<String?>()

    companion object {
        @SuppressLint("StaticFieldLeak")
        private val instance: AtomicReference<SdkState> = AtomicReference<SdkState>()

        fun getInstance(): SdkState? {
            return instance.get()
        }

        fun isInitialized(): Boolean {
            return instance.get() != null
        }

        fun getAppVersion(): String {
            // Falls back to an empty string when there is no app context or no package info.
            return SdkEngine.instance.appContext?.let { it.getPackageInfo()?.versionName }
                ?: ""
        }

        fun getDeviceModel(): String {
            return Build.MODEL
        }

        fun getDeviceHardware(): String {
            return Build.HARDWARE
        }

        fun getLocale(): String {
            return Locale.getDefault().toString()
        }

        /**
         * Get the OS version
         *
         * @return the os version as a string
         */
        fun getOsVersion(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * Get the timezone id
         *
         * @return the timezone id as a string
         */
        fun getTimeZoneId(): String {
            return TimeZone.getDefault().id
        }

        fun getNotificationStatus(): Int = computeNotificationStatus()

        internal suspend fun fetchDeviceId() =
            SdkEngine.instance.daoProvider.deviceDao.getDeviceId()

        internal suspend fun saveDeviceIdNow(deviceId: String) {
            SdkEngine.instance.daoProvider.deviceDao.let { deviceDao ->
                if (deviceDao.getDeviceById(deviceId) == null) {
                    deviceDao.insertDevice(DeviceData(deviceId))
                }
            }
        }

        /**
         * Compute the notification status.  If notifications are disabled, the status is 0.
         * Without a context, the status is 0 when a notification permission is required and 1
         * otherwise.  If the importance of every notification channel is 0, the status is 0.
         * If every channel has importance < 2, the status is 2.  If anything else, then the
         * status is 1.
         *
         * @return the notification status.
         */
        internal fun computeNotificationStatus(): Int {

            var status = 0
            val context = SdkEngine.instance.appContext

            if (context == null) {
                // With no context the channels cannot be read, so the answer depends only on
                // whether the OS version needs a notification permission.
                status = if (!VersionUtils.requiresNotificationPermission()) 1 else 0
            } else if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                if (VersionUtils.supportsNotificationChannels()) {
                    // Check the importance of the channels
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    val channels = notificationManager?.notificationChannels

                    // A null manager or an empty channel list skips the importance checks and
                    // falls through to status 1.
                    if (channels != null && !channels.isEmpty()) {
                        var allChannelsHaveImportance0 = true
                        var allChannelsHaveImportance1 = true
                        for (channel in channels) {
                            // IMPORTANCE_NONE is 0 and IMPORTANCE_MIN is 1. For example, channel
                            // importances [0, 1] give 2, [0, 0] give 0, and [0, 3] give 1.
                            if (channel.importance > NotificationManager.IMPORTANCE_NONE) {
                                allChannelsHaveImportance0 = false
                            }
                            if (channel.importance > NotificationManager.IMPORTANCE_MIN) {
                                allChannelsHaveImportance1 = false
                            }
                        }
                        if (allChannelsHaveImportance0) {
                            // permission is, in practice, denied
                            return 0
                        }
                        if (allChannelsHaveImportance1) {
                            // every channel is at minimum importance
                            return 2
                        }
                    }
                }
                status = 1
            }

            return status
        }
    }

    fun register(): SdkState {
        instance.set(this)
        return this
    }

    /** The push token stored for the device */
    internal suspend fun fetchPushToken(): String? = SdkEngine.instance.daoProvider.deviceDao.getToken()

    internal suspend fun hasDeviceId(): Boolean {
        // Both a null and an empty id count as having no device id.
        return !fetchDeviceId().isNullOrEmpty()
    }

    internal fun getAttributesCopy(): Map<String, Attribute<*>?> {
        // A shallow copy: later map changes don't show through, but the Attribute objects are
        // shared.
        return attributes.toMap()
    }

    fun setAttributes(attributes: AttributeMap) {
        synchronized(this.attributes) {
            // Replaces the whole map, unlike addAttributes, which merges and overwrites matching
            // keys.
            this.attributes.clear()
            attributes.attributes.entries.map {  this.attributes[it.key] =it.value }
        }
    }

    internal fun setWrapperName(wrapperName: String) {
        this@SdkState.wrapperName.set(wrapperName)
    }

    internal fun setWrapperVersion(wrapperVersion: String) {
        this@SdkState.wrapperVersion.set(wrapperVersion)
    }

    internal fun setUserId(userId: String?) {
        this@SdkState.userId.set(userId)
    }

    internal suspend fun saveDeviceId(deviceId: String) {
        // Without an app key the id is dropped; the error is logged only when the DEBUG flag is
        // on.
        SdkEngine.instance.applicationKey.let {
            if (it.isNullOrEmpty()) {
                if (FeatureFlags.isEnabled("DEBUG")) {
                    SdkEngine.Initializer.logger.e(
                        "FentetecMobile",
                        "Unable to save device Id '$deviceId' without an App Key"
                    )
                }
            } else
                saveDeviceIdNow(deviceId)
        }
    }

    internal fun clearAttributes() {
        synchronized(attributes) {
            // Each non-null value is cleared before removal, which also affects copies from
            // getAttributesCopy that share these objects.
            attributes.map { it.value?.clear() }
            attributes.clear()
        }
    }

    internal fun setUserEmail(userEmail: String?) {
        this@SdkState.userEmail.set(userEmail)
    }

    internal fun putAttribute(key: String, attr: Attribute<*>?) {
        synchronized(attributes) {
            // A null attribute is kept as a key mapped to null, not removed.
            attributes[key] = attr
        }
    }

    fun addAttributes(attributes: AttributeMap) {
        synchronized(this.attributes) {
            this.attributes.putAll(attributes.attributes)
        }
    }


    internal fun getAttribute(key: String): Attribute<*>? {
        synchronized(attributes) { return attributes[key] }
    }

    internal fun setGeoipTrackingDisabled(geoipTrackingDisabled: Boolean) {
        this@SdkState.geoipTrackingDisabled.set(geoipTrackingDisabled)
    }
}
