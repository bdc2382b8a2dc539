/*
 * Moves device data and stored CSV events from a SharedPreferences file into the Room tables, then
 * clears that file. When a device id exists for the app key, migrateFromPrefs blocks while it
 * inserts a device row if none matches, parses the event set into session and custom events,
 * inserts each non-empty list, and commits the emptied preferences.
 */
package com.fentetec.mobile.sdk.internal.persistence

import android.content.Context
import com.fentetec.mobile.sdk.internal.notifications.FeatureFlags
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.DeviceData
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import kotlinx.coroutines.runBlocking
import java.text.ParseException

/**
 * Purpose of this class is to allow migrate from older versions.
 * We do this to clean up any existing session & custom events from SharedPreferences and
 * also persist the device and notification data.
 */
internal class LegacyPrefsMigrator(db: LazyDaoProvider) {

    private val daoProvider: DaoProvider = db

    /**
     * Strings starting with "session" or "custom" go to the matching fromCsv, and any other string
     * is dropped. A ParseException skips only that string and is logged when the DEBUG flag is on,
     * so one bad entry does not stop the rest.
     */
    private fun parseEvents(events: Set<String>): Pair<List<SessionEvent>, List<CustomEvent>> {
        val sessionEvents = mutableListOf<SessionEvent>()
        val customEvents = mutableListOf<CustomEvent>()
        events.forEach { event ->
            try {
                when {
                    event.startsWith("session") ->
                        sessionEvents.add(SessionEvent.fromCsv(event))
                    event.startsWith("custom") ->
                        customEvents.add(CustomEvent.fromCsv(event))
                }
            } catch (e: ParseException) {
                if (FeatureFlags.isEnabled("DEBUG")) {
                    SdkEngine.logger.d(
                        "FentetecMobile",
                        "Failed to parse CSV event ($event): ${e.localizedMessage}"
                    )
                }
            }
        }
        return Pair(sessionEvents, customEvents)
    }

    internal fun migrateFromPrefs(
        context: Context,
        appKey: String
    ) {
        val sharedPrefs = context.getSharedPreferences(
            "CorePushPrefs",
            Context.MODE_PRIVATE
        )

        val deviceId =
            sharedPrefs.getString("CARNIVAL_KEY_DEVICE_ID$appKey", null)

        // Nothing is migrated when no device id was stored.
        deviceId?.let {
            // The method returns only after every write and the commit below have finished, and it
            // blocks the calling thread meanwhile.
            runBlocking {
                val token = sharedPrefs.getString("CARNIVAL_KEY_TOKEN", null)
                // -1 is the default when no setting was stored, and it is written to the device
                // row unchanged.
                val notificationSettings = sharedPrefs.getInt(
                    "com.carnival.sdk.PREFS_KEY_NOTIFICATION_SETTINGS",
                    -1
                )

                val dao = daoProvider.deviceDao
                // An existing row for this id is left as it is, so a second run does not overwrite
                // the stored token or setting.
                val device = dao.getDeviceById(it)
                if (device == null) {
                    dao.replaceDevice(
                        DeviceData(
                            notifications_enabled = notificationSettings,
                            device_id = it,
                            token = token
                        )
                    )
                }
                // There could be scenarios where sharedPrefs is null
                // We make sure everything is cleared irrespective of it's availability.
                sharedPrefs?.let { prefs ->
                    prefs.getStringSet("com.fentetec.mobile.sdk.CSV_EVENTS_SET", null)
                        ?.let { events ->
                            val (sessEvents, customEvents) = parseEvents(events)
                            if (sessEvents.isNotEmpty()) {
                                daoProvider.sessionDao.insertSessionEvents(sessEvents)
                            }
                            if (customEvents.isNotEmpty()) {
                                daoProvider.customEventDao.insertCustomEvents(customEvents)
                            }
                        }
                }
                // commit writes synchronously, and it runs even when no event set was stored; an
                // exception thrown by an earlier write skips it, so the preferences keep their
                // data.
                sharedPrefs.edit().clear().commit()
            }
        }
    }
}
