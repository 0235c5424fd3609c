/*
 * Declares a Room database with two entity tables at schema version 3, each reached through an
 * abstract DAO accessor that Room implements.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        GameUpdateTaskEntity::class,
        PreloadDetailTaskEntity::class
    ],
    version = 3,
    autoMigrations = [
    ],
)
abstract class GameUpdateDatabase : RoomDatabase() {
    abstract fun updateTaskDao(): GameUpdateTaskDao
    abstract fun preloadDetailTaskDao(): PreloadDetailTaskDao
}
