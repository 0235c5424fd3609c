/*
 * Room data-access interface for the preload_detail_task table. Rows are inserted or replaced,
 * rows with result 0 are read as pending, and then each row's outcome is written back by id while
 * counts track progress. The directory query keeps only directories that no other stored directory
 * has as a prefix, so "a/" and "a/b/" yield just "a/".
 */
package com.quadavio.gameupdate.repo

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PreloadDetailTaskDao {
    /**
     * A row whose id already exists is overwritten, while an id of 0 lets Room generate a new key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: PreloadDetailTaskEntity)

    // 查询未完成的子任务
    @Query("select * from preload_detail_task where result = 0")
    fun queryPendingTask(): List<PreloadDetailTaskEntity>

    // 查询最近的一个patch任务
    @Query("select * from preload_detail_task where id = (select max(id) from preload_detail_task)")
    fun queryLastTask(): PreloadDetailTaskEntity?

    // 查询文件路径白名单
    @Query("select * from preload_detail_task where targetFilePath = baseFilePath")
    fun queryFilePathWhiteList(): List<String>

    // 查询目标文件夹列表
    @Query("select i.targetFileDir from preload_detail_task i left join preload_detail_task j on i.targetFileDir like j.targetFileDir || '%' and i.targetFileDir <> j.targetFileDir where j.targetFileDir is null group by i.targetFileDir")
    fun queryTargetFileDirList(): List<String>

    /**
     * Writes the outcome for one row; an id with no matching row changes nothing.
     */
    @Query("update preload_detail_task set result = :result where id = :taskId")
    fun setResultByTaskId(taskId: Long, result: Int)

    @Query("select count(*) from preload_detail_task")
    fun countTask(): Int

    // 计算原始文件被引用的次数
    @Query("select count(*) from preload_detail_task where originFilePath = :queryBaseFilePath")
    fun queryBaseFileUseCount(queryBaseFilePath: String): Int

    /**
     * Counts the rows that have the given result, so passing 0 counts pending rows.
     */
    @Query("select count(*) from preload_detail_task where  result = :result")
    fun countTaskByResult(result: Int): Int

    /**
     * The always-true condition makes this delete every row.
     */
    @Query("delete from preload_detail_task where 1 = 1")
    fun clearAll()
}
