/*
 * Room DAO for the device table, which the code treats as a single row: replaceDevice empties the
 * table before inserting, and the single-column reads take the first row with LIMIT 1.
 */
package com.fentetec.mobile.sdk.internal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.fentetec.mobile.sdk.internal.model.DeviceData

@Dao
internal interface DeviceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDevice(data: DeviceData)

    @Query("DELETE from device")
    suspend fun deleteDevice()

    /**
     * Deleting first leaves one row even when the new device id differs from the stored one; the
     * transaction applies both steps or neither.
     */
    @Transaction
    suspend fun replaceDevice(data: DeviceData) {
        deleteDevice()
        insertDevice(data)
    }

    @Query("UPDATE device SET token=:token")
    suspend fun updateToken(token: String?)

    /**
     * The setting is stored as an Int; the migrator writes -1 when no setting was saved.
     */
    @Query("UPDATE device SET notifications_enabled=:notificationsEnabled")
    suspend fun updateNotificationsEnabled(notificationsEnabled: Int)

    @Query("SELECT device_id FROM device LIMIT 1")
    suspend fun getDeviceId(): String?

    @Query("SELECT token FROM device LIMIT 1")
    suspend fun getToken(): String?

    @Query("SELECT notifications_enabled FROM device LIMIT 1")
    suspend fun getNotificationsEnabled(): Int?

    @Query("SELECT * FROM device WHERE device_id LIKE :deviceId")
    suspend fun getDeviceById(deviceId: String): DeviceData?
}
