/*
 * Supplies Room with the SDK's three-table schema and the DAO objects built on it. Room calls
 * createOpenHelper; the delegate creates the tables on a new database, and on each open stores the
 * database and starts the invalidation tracker, which watches the same three tables. Each DAO
 * getter builds its implementation on first use.
 */
package com.fentetec.mobile.sdk.internal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fentetec.mobile.sdk.internal.dao.CustomEventDao;
import com.fentetec.mobile.sdk.internal.dao.CustomEventDaoImpl;
import com.fentetec.mobile.sdk.internal.dao.DeviceDao;
import com.fentetec.mobile.sdk.internal.dao.DeviceDaoImpl;
import com.fentetec.mobile.sdk.internal.dao.SessionEventDao;
import com.fentetec.mobile.sdk.internal.dao.SessionEventDaoImpl;

/**
 * The implementation Room.databaseBuilder looks up for [SdkDatabase], written by hand (no annotation processor runs):
 * it creates the tables that the hand-written DAO implementations read and write, and hands those DAOs out.
 */
public final class SdkDatabase_Impl extends SdkDatabase {
    /**
     * Built lazily by the getters below and kept for later calls; volatile so a value written by
     * one thread is seen by others.
     */
    private volatile DeviceDao deviceDao;
    private volatile CustomEventDao customEventDao;
    private volatile SessionEventDao sessionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1, which RoomOpenHelper uses to decide whether a stored database needs
        // creating or migrating.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Column names and types here must match what the DAO implementations read and
                // write; IF NOT EXISTS lets this run on a database that already has the tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`device_id` TEXT NOT NULL, `token` TEXT, `notifications_enabled` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `session_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `code` TEXT NOT NULL, `session_hash` TEXT, `notification_id` TEXT, `notification_action` TEXT, `message_id` TEXT, `value` INTEGER, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `custom_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT, `vars` TEXT, PRIMARY KEY(`id`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `device`");
                db.execSQL("DROP TABLE IF EXISTS `session_events`");
                db.execSQL("DROP TABLE IF EXISTS `custom_events`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stored first, so the base class holds the database when the tracker is
                // initialised on it next.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        };
        // Wraps the delegate in RoomOpenHelper, which calls createAllTables, onCreate and onOpen
        // at the right moments and records the given string as the schema identity.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new RoomOpenHelper(config, delegate, "fentetec-sdk-1"))
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // These names must match the tables created above; a table left out here is not reported
        // to observers when it changes.
        return new InvalidationTracker(this, "device", "session_events", "custom_events");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `device`");
        db.execSQL("DELETE FROM `session_events`");
        db.execSQL("DELETE FROM `custom_events`");
    }

    @Override
    public DeviceDao getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new DeviceDaoImpl(this);
        }
        return deviceDao;
    }

    @Override
    public CustomEventDao getCustomEventDao() {
        if (customEventDao == null) {
            customEventDao = new CustomEventDaoImpl(this);
        }
        return customEventDao;
    }

    @Override
    public SessionEventDao getSessionDao() {
        if (sessionDao == null) {
            sessionDao = new SessionEventDaoImpl(this);
        }
        return sessionDao;
    }
}
