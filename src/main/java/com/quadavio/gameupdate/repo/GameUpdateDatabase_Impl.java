/*
 * Defines the SQLite schema for the two task tables and hands out their DAOs. The open helper
 * built in createOpenHelper creates both tables on a new file and stores an identity hash in
 * room_master_table. On every open it records the database, starts the invalidation tracker and
 * notifies registered callbacks. Each DAO accessor creates its DAO once and shares it afterwards,
 * and clearAllTables empties both tables in one transaction.
 */
package com.quadavio.gameupdate.repo;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database holding update_task_record and preload_detail_task_record, at schema version 1. No
 * migrations or auto-migrations are declared.
 */
public final class GameUpdateDatabase_Impl extends GameUpdateDatabase {
    /**
     * These hold the cached DAO instances. They are volatile so that the unsynchronized first
     * check in each accessor sees a fully built object written by another thread.
     */
    private volatile GameUpdateTaskDao _gameUpdateTaskDao;
    private volatile PreloadDetailTaskDao _preloadDetailTaskDao;

    public GameUpdateDatabase_Impl() {
        super();
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no shadow tables and no views, so change
        // notifications cover only the two listed tables.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "update_task_record", "preload_detail_task_record");
    }

    @Override
    public void clearAllTables() {
        // Rejects calls made on the main thread, unless the builder allowed main-thread queries,
        // because the deletes, checkpoint and VACUUM below block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or, if a
            // delete fails, neither is.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `update_task_record`");
            writableDatabase.execSQL("DELETE FROM `preload_detail_task_record`");
            super.setTransactionSuccessful();
        }
        finally {
            // This block runs even if a delete throws. The FULL checkpoint moves write-ahead log
            // pages into the main file before VACUUM. VACUUM cannot run inside a transaction, so
            // it is skipped while a caller's outer transaction is still open.
            super.endTransaction();
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if(!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation needs, so the
        // framework can check that each one was supplied to the builder.
        HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        converters.put(GameUpdateTaskDao.class, GameUpdateTaskDao_Impl.getRequiredConverters());
        converters.put(PreloadDetailTaskDao.class, PreloadDetailTaskDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are needed at schema version 1.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // There are no auto-migrations, so the list is empty.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public GameUpdateTaskDao updateTaskDao() {
        // Double-checked locking: once the DAO exists, the fast path skips the lock. The second
        // check inside the lock stops two threads that both saw null from building two instances.
        if(this._gameUpdateTaskDao != null) {
            return this._gameUpdateTaskDao;
        }

        synchronized(this) {
            if(this._gameUpdateTaskDao == null) {
                this._gameUpdateTaskDao = new GameUpdateTaskDao_Impl(this);
            }

            return this._gameUpdateTaskDao;
        }
    }

    @Override
    public PreloadDetailTaskDao preloadDetailTaskDao() {
        // Uses the same double-checked pattern as updateTaskDao and locks the same monitor.
        if(this._preloadDetailTaskDao != null) {
            return this._preloadDetailTaskDao;
        }

        synchronized(this) {
            if(this._preloadDetailTaskDao == null) {
                this._preloadDetailTaskDao = new PreloadDetailTaskDao_Impl(this);
            }

            return this._preloadDetailTaskDao;
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate version 1 is compared with the version stored in the file. The two hash strings
        // at the end are checked against room_master_table to detect a schema that no longer
        // matches this code.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Columns here must match the shape checked in onValidateSchema. id is the
                // auto-increment primary key, and every other column is NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `update_task_record` (`taskId` TEXT NOT NULL, `appCode` TEXT NOT NULL, `downloadId` INTEGER NOT NULL, `localVersion` TEXT NOT NULL, `localApkPath` TEXT NOT NULL, `targetVersion` TEXT NOT NULL, `status` INTEGER NOT NULL, `updateType` INTEGER NOT NULL, `downloadFileMd5` TEXT NOT NULL, `apkPath` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `preload_detail_task_record` (`targetFilePath` TEXT NOT NULL, `targetFileDir` TEXT NOT NULL, `type` INTEGER NOT NULL, `targetFileMd5` TEXT NOT NULL, `targetFileSize` INTEGER NOT NULL, `checkType` INTEGER NOT NULL, `originFilePath` TEXT NOT NULL, `baseFilePath` TEXT NOT NULL, `baseFileMd5` TEXT NOT NULL, `patchFilePath` TEXT NOT NULL, `result` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that later opens compare against to decide
                // whether the file's schema matches.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \'0fc159355c305a2c5a471d69e1a00de9\')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Runs for a destructive migration: both tables are dropped, then every registered
                // callback gets onDestructiveMigration with the same database.
                db.execSQL("DROP TABLE IF EXISTS `update_task_record`");
                db.execSQL("DROP TABLE IF EXISTS `preload_detail_task_record`");
                if(GameUpdateDatabase_Impl.this.mCallbacks != null) {
                    int size = GameUpdateDatabase_Impl.this.mCallbacks.size();
                    int i;
                    for(i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) GameUpdateDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                if(GameUpdateDatabase_Impl.this.mCallbacks != null) {
                    int size = GameUpdateDatabase_Impl.this.mCallbacks.size();
                    int i;
                    for(i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) GameUpdateDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker is initialized and before user
                // callbacks run, because both may use it.
                GameUpdateDatabase_Impl.this.mDatabase = db;
                GameUpdateDatabase_Impl.this.internalInitInvalidationTracker(db);
                if(GameUpdateDatabase_Impl.this.mCallbacks != null) {
                    int size = GameUpdateDatabase_Impl.this.mCallbacks.size();
                    int i;
                    for(i = 0; i < size; ++i) {
                        ((RoomDatabase.Callback) GameUpdateDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes full-text-search sync triggers before a migration changes the tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected shape of update_task_record: 11 columns, id at primary-key
                // position 1, and no foreign keys or indices. It then compares that with what
                // TableInfo.read finds in the file, and a mismatch returns false with both
                // descriptions for the error message.
                HashMap<String, TableInfo.Column> columns = new HashMap<>(11);
                columns.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, 1));
                columns.put("appCode", new TableInfo.Column("appCode", "TEXT", true, 0, null, 1));
                columns.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
                columns.put("localVersion", new TableInfo.Column("localVersion", "TEXT", true, 0, null, 1));
                columns.put("localApkPath", new TableInfo.Column("localApkPath", "TEXT", true, 0, null, 1));
                columns.put("targetVersion", new TableInfo.Column("targetVersion", "TEXT", true, 0, null, 1));
                columns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                columns.put("updateType", new TableInfo.Column("updateType", "INTEGER", true, 0, null, 1));
                columns.put("downloadFileMd5", new TableInfo.Column("downloadFileMd5", "TEXT", true, 0, null, 1));
                columns.put("apkPath", new TableInfo.Column("apkPath", "TEXT", true, 0, null, 1));
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                TableInfo expected = new TableInfo("update_task_record", columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                TableInfo found = TableInfo.read(db, "update_task_record");
                if(!expected.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(false, "update_task_record(com.quadavio.gameupdate.repo.GameUpdateTaskEntity).\n Expected:\n" + expected + "\n" + " Found:\n" + found);
                }

                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0fc159355c305a2c5a471d69e1a00de9", "305e27aeec968816df697f0b004ad2d7")).build());
    }
}
