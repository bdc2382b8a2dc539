/*
 * Room schema at version 1 holding the device, session event and custom event tables; Room
 * generates the implementation behind the abstract DAO properties, and LazyDaoProvider builds the
 * instance.
 */
package com.fentetec.mobile.sdk.internal.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.fentetec.mobile.sdk.internal.dao.CustomEventDao
import com.fentetec.mobile.sdk.internal.dao.DeviceDao
import com.fentetec.mobile.sdk.internal.dao.SessionEventDao
import com.fentetec.mobile.sdk.internal.model.CustomEvent
import com.fentetec.mobile.sdk.internal.model.DeviceData
import com.fentetec.mobile.sdk.internal.model.SessionEvent

@Database(
    entities = [DeviceData::class, SessionEvent::class, CustomEvent::class],
    version = 1
)
internal abstract class SdkDatabase : RoomDatabase() {

    abstract val deviceDao: DeviceDao
    abstract val customEventDao: CustomEventDao
    abstract val sessionDao: SessionEventDao
}
