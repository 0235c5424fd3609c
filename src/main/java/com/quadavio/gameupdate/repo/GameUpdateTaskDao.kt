/*
 * Declares Room queries on the update task table: insert, delete by task id or all, lookups by id,
 * app code, status or version, and single-column updates keyed by task id. The resume and outdated
 * queries both select statuses 0, 1, 2, 3 and 7, while the complete-by-version query selects 4 and
 * 5.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GameUpdateTaskDao {
  /**
   * Uses Room's default abort strategy, so inserting an existing task_id throws.
   */
  @Insert
  fun insert(record: GameUpdateTaskEntity)

  @Query("DELETE FROM game_update_task_table WHERE task_id = :taskId")
  fun deleteTaskRecord(taskId: String)

  @Query("DELETE FROM game_update_task_table")
  fun clearAll()

  /**
   * Returns null when no row has that task id.
   */
  @Query("SELECT * FROM game_update_task_table WHERE task_id = :taskId LIMIT 1")
  fun queryRecordByTaskId(taskId: String): GameUpdateTaskEntity?

  /**
   * 描述：清理version之前的记录
   * */
  @Query(
    "SELECT * FROM game_update_task_table WHERE local_version < :localVersion " +
      "AND status IN (0,1,2,3,7)"
  )
  /**
   * Versions compare as text, so "10" counts as older than "9" here.
   */
  fun queryOutDatedTask(localVersion: String): List<GameUpdateTaskEntity>

  /**
   * Updating a missing task id changes no rows and raises nothing.
   */
  @Query("UPDATE game_update_task_table SET local_apk_path = :apkPath WHERE task_id = :taskId")
  fun updateApkPathByTaskId(
    taskId: String,
    apkPath: String
  )

  @Query("UPDATE game_update_task_table SET `status` = :status WHERE task_id = :taskId")
  fun updateStatusByTaskId(
    taskId: String,
    status: Int
  )

  @Query("SELECT * FROM game_update_task_table WHERE target_version = :targetVersion " +
    "AND `status` IN (4, 5)"
  )
  fun queryCompleteTaskByVersion(targetVersion: String): List<GameUpdateTaskEntity>

  @Query("UPDATE game_update_task_table SET `download_id` = :downloadId WHERE task_id = :taskId")
  fun updateDownloadIdByTaskId(
    taskId: String,
    downloadId: Long
  )

  @Query(
    "SELECT * FROM game_update_task_table WHERE app_code = :appCode AND update_type = :updateType " +
      "AND target_version = :targetVersion AND download_file_md5 = :md5 AND `status` IN (0, 1, 2, 3, 7)"
  )
  /**
   * All four fields must match; an empty list means no matching task.
   */
  fun queryResumeTaskRecord(
    appCode: String,
    updateType: Int,
    targetVersion: String,
    md5: String
  ): List<GameUpdateTaskEntity>

  @Query("SELECT * FROM game_update_task_table WHERE app_code = :appCode")
  fun queryTaskByAppCode(appCode: String): List<GameUpdateTaskEntity>

  @Query("SELECT * FROM game_update_task_table WHERE `status` = :status")
  fun queryTaskByStatus(status: Int): List<GameUpdateTaskEntity>

  @Query("SELECT * FROM game_update_task_table")
  fun queryAllTask(): List<GameUpdateTaskEntity>
}
