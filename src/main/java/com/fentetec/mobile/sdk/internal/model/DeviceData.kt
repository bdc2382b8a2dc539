/*
 * Room entity for the device table, keyed by device_id, with a nullable token and an Int
 * notifications flag.
 */
package com.fentetec.mobile.sdk.internal.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "device")
internal data class DeviceData(
  @PrimaryKey
  val device_id: String,

  val token: String?,

  val notifications_enabled: Int
) {

  /**
   * Builds a record with no token and notifications_enabled set to -1.
   */
  constructor(device_id: String) : this(device_id, null, -1)

  override fun toString(): String {
    return "DeviceData(device_id=$device_id, token=$token, notifications_enabled=$notifications_enabled)"
  }
}
