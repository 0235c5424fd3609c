/*
 * Room entity for one preload subtask. It holds where a target file goes, with its md5 and size
 * for checking, plus the origin, base and patch files it is built from, and the result that the
 * DAO later updates by id.
 */
package com.quadavio.gameupdate.repo

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id defaults to 0 with autoGenerate, inserting a fresh instance gets a new key from Room.
 */
@Entity(tableName = "preload_detail_task")
data class PreloadDetailTaskEntity(

    // 目标文件信息-路径
    var targetFilePath: String = "",

    // 目标文件信息-文件夹
    var targetFileDir: String = "",

    // 目标文件信息-类型
    var type: Int = 0,

    // 目标文件信息-md5
    var targetFileMd5: String = "",

    // 目标文件信息-文件大小
    var targetFileSize: Long = 0,

    // 校验类型，默认为1
    var checkType: Int = 1,

    // patch文件信息-原始文件
    var originFilePath: String = "",

    // patch文件信息-基础文件路径
    var baseFilePath: String = "",

    // patch文件信息-基础文件md5
    var baseFileMd5: String = "",

    // patch文件信息-patch文件存储路径
    var patchFilePath: String = "",

    // 任务执行结果 0:未完成
    var result: Int = 0,

    @PrimaryKey(autoGenerate = true)
    var id: Long = 0,
)
