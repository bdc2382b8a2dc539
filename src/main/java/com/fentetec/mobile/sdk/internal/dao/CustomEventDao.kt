/*
 * Room DAO for custom_events; inserts overwrite rows with a conflicting key, and reads return
 * events ordered by date, oldest first.
 */
package com.fentetec.mobile.sdk.internal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.fentetec.mobile.sdk.internal.model.CustomEvent

@Dao
internal interface CustomEventDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomEvents(events: List<CustomEvent>)

    @Query("SELECT * FROM custom_events ORDER BY date ASC")
    suspend fun getCustomEvents(): List<CustomEvent>

    @Query("DELETE FROM custom_events")
    suspend fun deleteCustomEvents()

    @Transaction
    suspend fun drainCustomEvents(): List<CustomEvent> {
        val ret = getCustomEvents()
        // The read and this delete share one transaction, so they both apply or, on failure, the
        // rows stay in place.
        deleteCustomEvents()
        return ret
    }
}
