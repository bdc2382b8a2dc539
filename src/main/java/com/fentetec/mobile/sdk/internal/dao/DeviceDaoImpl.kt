/*
 * Implements DeviceDao over Room for the device table. One insert adapter and three shared
 * statements are built once in init and reused by the write methods, while each read method
 * compiles a fresh RoomSQLiteQuery. Every write runs through CoroutinesRoom.execute inside its own
 * begin/setSuccessful/end transaction, so a write that throws leaves the table unchanged.
 * replaceDevice instead wraps the interface's default body in withTransaction. Reads return null
 * when no row is found, and each acquired statement or query is released in a finally block after
 * its cursor is closed.
 */
package com.fentetec.mobile.sdk.internal.dao

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import com.fentetec.mobile.sdk.internal.database.SdkDatabase
import com.fentetec.mobile.sdk.internal.model.DeviceData
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
internal class DeviceDaoImpl(
  __db: SdkDatabase,
) : DeviceDao {
  private val __db: RoomDatabase

  private val __deviceInsertAdapter: EntityInsertionAdapter<DeviceData>

  private val __deleteDeviceStatement: DeleteDeviceStatement

  private val __updateTokenStatement: UpdateTokenStatement

  private val __updateNotificationsEnabledStatement: UpdateNotificationsEnabledStatement

  init {
    this.__db = __db
    this.__deviceInsertAdapter = object : EntityInsertionAdapter<DeviceData>(__db) {
      // OR REPLACE means inserting a device_id that already exists overwrites that row instead of
      // failing on the primary key.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `device` (`device_id`,`token`,`notifications_enabled`) VALUES (?,?,?)"

      protected override fun bind(statement: SupportSQLiteStatement, entity: DeviceData) {
        statement.bindString(1, entity.device_id)
        val _tmpToken: String? = entity.token
        // bindString takes a non-null String, so a null token is written as SQL NULL through
        // bindNull.
        if (_tmpToken == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, _tmpToken)
        }
        // Stored as an INTEGER exactly as given, including the -1 set by the one-argument
        // DeviceData constructor.
        statement.bindLong(3, entity.notifications_enabled.toLong())
      }
    }
    // Each shared statement reuses one compiled statement when it is free, so every acquire below
    // must be paired with a release.
    this.__deleteDeviceStatement = DeleteDeviceStatement(__db)
    this.__updateTokenStatement = UpdateTokenStatement(__db)
    this.__updateNotificationsEnabledStatement = UpdateNotificationsEnabledStatement(__db)
  }

  /**
   * Calls the default replaceDevice body declared on DeviceDao, so the override below can wrap
   * that body in a transaction.
   */
  private suspend fun __runReplaceDevice(device: DeviceData): Unit = super.replaceDevice(device)

  /**
   * withTransaction makes every DAO call inside the default body part of one transaction: if any
   * step throws, none of its changes are kept.
   */
  public override suspend fun replaceDevice(device: DeviceData): Unit = __db.withTransaction {
    __runReplaceDevice(device)
  }

  /**
   * Passing true makes Room run the callable on its transaction dispatcher; the explicit begin and
   * end below commit the insert only if it returns without throwing.
   */
  public override suspend fun insertDevice(device: DeviceData): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      // setTransactionSuccessful is reached only when insert does not throw; endTransaction in the
      // finally block then commits the insert or rolls it back.
      __db.beginTransaction()
      try {
        __deviceInsertAdapter.insert(device)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  /**
   * Deletes every row in device, since the SQL has no WHERE clause; on an empty table nothing
   * happens and no error is raised.
   */
  public override suspend fun deleteDevice(): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __deleteDeviceStatement.acquire()
      try {
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        // Released even if the delete throws, so the shared statement can be acquired again by the
        // next call.
        __deleteDeviceStatement.release(_stmt)
      }
    }
  })

  /**
   * Sets the token on every row; a null token clears it to NULL.
   */
  public override suspend fun updateToken(token: String?): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __updateTokenStatement.acquire()
      try {
        var _argIndex: Int = 1
        // The reused statement keeps its earlier bindings, so each call rebinds the single
        // placeholder before the transaction opens.
        if (token == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindString(_argIndex, token)
        }
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __updateTokenStatement.release(_stmt)
      }
    }
  })

  /**
   * Overwrites notifications_enabled on every row with the given value; the code does not restrict
   * which Int is stored.
   */
  public override suspend fun updateNotificationsEnabled(notificationsEnabled: Int): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      val _stmt: SupportSQLiteStatement = __updateNotificationsEnabledStatement.acquire()
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, notificationsEnabled.toLong())
        __db.beginTransaction()
        try {
          _stmt.executeUpdateDelete()
          __db.setTransactionSuccessful()
        } finally {
          __db.endTransaction()
        }
      } finally {
        __updateNotificationsEnabledStatement.release(_stmt)
      }
    }
  })

  /**
   * Matches with LIKE, so % and _ in deviceId act as SQL wildcards; returns the first matching
   * row, or null if no row matches.
   */
  public override suspend fun getDeviceById(deviceId: String): DeviceData? {
    val _sql: String = "SELECT * FROM device WHERE device_id LIKE ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    if (deviceId == null) {
      _statement.bindNull(_argIndex)
    } else {
      _statement.bindString(_argIndex, deviceId)
    }
    // The signal lets cancelling the calling coroutine cancel the running query; false keeps this
    // read outside a transaction.
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<DeviceData?> {
      public override fun call(): DeviceData? {
        // The cursor is closed and the query released in the finally block below, whether or not
        // mapping the row throws.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Columns are looked up by name, so a result missing any of the three columns throws
          // here rather than returning a partial row.
          val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_cursor, "device_id")
          val _columnIndexOfToken: Int = getColumnIndexOrThrow(_cursor, "token")
          val _columnIndexOfNotificationsEnabled: Int = getColumnIndexOrThrow(_cursor, "notifications_enabled")
          val _result: DeviceData?
          if (_cursor.moveToFirst()) {
            val _tmpDeviceId: String
            _tmpDeviceId = _cursor.getString(_columnIndexOfDeviceId)
            val _tmpToken: String?
            if (_cursor.isNull(_columnIndexOfToken)) {
              _tmpToken = null
            } else {
              _tmpToken = _cursor.getString(_columnIndexOfToken)
            }
            val _tmpNotificationsEnabled: Int
            _tmpNotificationsEnabled = _cursor.getInt(_columnIndexOfNotificationsEnabled)
            _result = DeviceData(_tmpDeviceId, _tmpToken, _tmpNotificationsEnabled)
          } else {
            // When no row matches, the caller gets null instead of an exception.
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Reads the device_id of the first row SQLite returns and yields null when the table is empty.
   */
  public override suspend fun getDeviceId(): String? {
    val _sql: String = "SELECT device_id FROM device LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<String?> {
      public override fun call(): String? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: String?
          if (_cursor.moveToFirst()) {
            val _tmp: String?
            if (_cursor.isNull(0)) {
              _tmp = null
            } else {
              _tmp = _cursor.getString(0)
            }
            _result = _tmp
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns null both for an empty table and for a NULL token in the first row, so the caller
   * cannot tell those two cases apart.
   */
  public override suspend fun getToken(): String? {
    val _sql: String = "SELECT token FROM device LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<String?> {
      public override fun call(): String? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: String?
          if (_cursor.moveToFirst()) {
            val _tmp: String?
            if (_cursor.isNull(0)) {
              _tmp = null
            } else {
              _tmp = _cursor.getString(0)
            }
            _result = _tmp
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Returns null for an empty table or a NULL column; otherwise it returns the stored Int,
   * including -1.
   */
  public override suspend fun getNotificationsEnabled(): Int? {
    val _sql: String = "SELECT notifications_enabled FROM device LIMIT 1"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
    val _cancellationSignal: CancellationSignal? = createCancellationSignal()
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<Int?> {
      public override fun call(): Int? {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          val _result: Int?
          if (_cursor.moveToFirst()) {
            val _tmp: Int?
            if (_cursor.isNull(0)) {
              _tmp = null
            } else {
              _tmp = _cursor.getInt(0)
            }
            _result = _tmp
          } else {
            _result = null
          }
          return _result
        } finally {
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  /**
   * Static accessors that hand out the private database, insert adapter and statements of a given
   * DAO instance.
   */
  companion object {
    @JvmStatic fun getDatabase(dao: DeviceDaoImpl): RoomDatabase = dao.__db
    @JvmStatic fun getDeviceInsertAdapter(dao: DeviceDaoImpl): EntityInsertionAdapter<DeviceData> = dao.__deviceInsertAdapter
    @JvmStatic fun getDeleteDeviceStatement(dao: DeviceDaoImpl): SharedSQLiteStatement = dao.__deleteDeviceStatement
    @JvmStatic fun getUpdateTokenStatement(dao: DeviceDaoImpl): SharedSQLiteStatement = dao.__updateTokenStatement
    @JvmStatic fun getUpdateNotificationsEnabledStatement(dao: DeviceDaoImpl): SharedSQLiteStatement = dao.__updateNotificationsEnabledStatement
  }

  /**
   * Each of these three classes only supplies its SQL to SharedSQLiteStatement, which handles
   * compiling and reuse.
   */
  private class DeleteDeviceStatement(
    `database`: RoomDatabase,
  ) : SharedSQLiteStatement(`database`) {
    protected override fun createQuery(): String = "DELETE FROM device"
  }

  private class UpdateTokenStatement(
    `database`: RoomDatabase,
  ) : SharedSQLiteStatement(`database`) {
    protected override fun createQuery(): String = "UPDATE device SET token = ?"
  }

  private class UpdateNotificationsEnabledStatement(
    `database`: RoomDatabase,
  ) : SharedSQLiteStatement(`database`) {
    protected override fun createQuery(): String = "UPDATE device SET notifications_enabled = ?"
  }
}
