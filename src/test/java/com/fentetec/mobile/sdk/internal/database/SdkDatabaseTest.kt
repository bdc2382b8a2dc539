package com.fentetec.mobile.sdk.internal.database

import androidx.room.Room
import com.fentetec.mobile.sdk.enums.EventSource
import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.DeviceData
import com.fentetec.mobile.sdk.internal.model.SessionEvent
import com.fentetec.mobile.sdk.internal.model.SessionEventCode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SdkDatabaseTest {

    @Test
    fun deviceAndEventsAreStoredAndReadBack() = runBlocking {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), SdkDatabase::class.java, "st_sdk_db").build()

        db.deviceDao.replaceDevice(DeviceData("device-1", "token-1", 1))
        db.deviceDao.updateToken("token-2")
        assertEquals("device-1", db.deviceDao.getDeviceId())
        assertEquals(DeviceData("device-1", "token-2", 1), db.deviceDao.getDeviceById("device-1"))

        db.sessionDao.insertSessionEvents(listOf(SessionEvent(code = SessionEventCode.APP_OPEN, sessionHash = "hash", value = 3)))
        val sessions = db.sessionDao.drainSessionEvents()
        assertEquals(SessionEventCode.APP_OPEN, sessions.single().code)
        assertEquals("hash", sessions.single().sessionHash)
        assertTrue(db.sessionDao.getAllSessionEvents().isEmpty())

        db.customEventDao.insertCustomEvents(listOf(CustomEvent(name = "opened", source = EventSource.SOURCE_LOCALYTICS, vars = "{\"k\":1}")))
        val events = db.customEventDao.replaceAllDefault()
        assertEquals("opened", events.single().name)
        assertEquals(EventSource.SOURCE_LOCALYTICS, events.single().source)
        assertTrue(db.customEventDao.getCustomEvents().isEmpty())
        db.close()
    }
}
