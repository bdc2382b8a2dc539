package com.fentetec.mobile.sdk.internal.persistence

import androidx.room.Room
import com.fentetec.mobile.sdk.internal.notifications.SdkEngine
import com.fentetec.mobile.sdk.internal.database.SdkDatabase
import java.util.concurrent.TimeUnit

/**
 * Provides the DAOs of an [SdkDatabase] that is built on first use.
 */
internal class LazyDaoProvider : DaoProvider {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls build one database; if
     * appContext is null, the exception leaves it unbuilt and the next DAO access tries again.
     */
    private val database by lazy {
        val context = SdkEngine.instance.appContext ?: throw IllegalStateException(
            "Fentetec Mobile has not been initialised. Make sure startEngine() is being " +
                "called from your Application#onCreate() method"
        )
        Room.databaseBuilder(context, SdkDatabase::class.java, "st_sdk_db")
            .setAutoCloseTimeout(1, TimeUnit.SECONDS)
            .build()
    }

    override val sessionDao get() = database.sessionDao
    override val customEventDao get() = database.customEventDao
    override val deviceDao get() = database.deviceDao
}
