/*
 * Gives one shared Room database for update tasks, opened with the global application context.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Room
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object DatabaseManager {
    private const val dbName = "db_game_update"
    /**
     * Built once, on first read.
     */
    val db: GameUpdateDatabase by lazy {
        Room
            .databaseBuilder(GameUpdateGlobalContext.application, GameUpdateDatabase::class.java, dbName)
            .addMigrations()
            .build()
    }
}
