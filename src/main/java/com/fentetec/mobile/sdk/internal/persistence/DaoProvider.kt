/*
 * Abstraction over where the three DAOs come from; LegacyPrefsMigrator reaches its DAOs only
 * through this interface.
 */
package com.fentetec.mobile.sdk.internal.persistence

import com.fentetec.mobile.sdk.internal.dao.CustomEventDao
import com.fentetec.mobile.sdk.internal.dao.DeviceDao
import com.fentetec.mobile.sdk.internal.dao.SessionEventDao

internal interface DaoProvider {
    val sessionDao: SessionEventDao
    val customEventDao: CustomEventDao
    val deviceDao: DeviceDao
}
