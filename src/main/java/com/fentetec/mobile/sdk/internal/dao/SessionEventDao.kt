/*
 * Declares the Room operations on the session_events table: a batch insert, a read of all rows
 * oldest first, a delete of all rows, and a drain that combines the last two.
 */
package com.fentetec.mobile.sdk.internal.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.fentetec.mobile.sdk.internal.model.SessionEvent

/**
 * Data Access Object for database operations related to [SessionEvent] data
 *
 */
@Dao
internal interface SessionEventDao {

	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun insertSessionEvents(sessionEvents: List<SessionEvent>)

	@Query("SELECT * FROM session_events ORDER BY date ASC")
	suspend fun getAllSessionEvents(): List<SessionEvent>

	@Query("DELETE FROM session_events")
	suspend fun deleteAllSessionEvents()

	/**
	 * The read and the delete run in one transaction, so no event inserted by another connection
	 * can be deleted without having been read.
	 */
	@Transaction
	suspend fun drainSessionEvents(): List<SessionEvent> {
		val events = getAllSessionEvents()
		deleteAllSessionEvents()
		return events
	}
}
