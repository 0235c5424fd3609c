package com.quadavio.gameupdate.repo

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 描述：更新任务数据库实体
 * */
@Entity(tableName = "game_update_task_table")
data class GameUpdateTaskEntity(
  /**任务ID
   * 唯一索引，唯一索引任务，理论不会重复
   * */
  @PrimaryKey @ColumnInfo(name = "task_id") var taskId: String = "",

  /**
   * 业务侧Code
   * */
  @ColumnInfo(name = "app_code") var appCode: String = "",

  /**
   * 下载任务ID
   * */
  @ColumnInfo(name = "download_id") var downloadId: Long = 0L,

  /**
   * 安装前的版本号
   * */
  @ColumnInfo(name = "local_version") var localVersion: String = "",

  /**
   * 如果断点续传，安装的时候需要此路径
   * 有可能是本地路径，也有可能是content路径
   * */
  @ColumnInfo(name = "local_apk_path") var localApkPath: String = "",

  /**
   * 安装后的版本号
   * */
  @ColumnInfo(name = "target_version") var targetVersion: String = "",

  /**
   * 更新的状态
   * */
  @ColumnInfo(name = "status") var status: Int = 0,

  /**
   * 更新任务的类型
   * 覆盖，差分
   * */
  @ColumnInfo(name = "update_type") var updateType: Int = 0,

  /**
   * 下载文件校验Md5
   * */
  @ColumnInfo(name = "download_file_md5") var downloadFileMd5: String = "",

  /**
   * 静默安装APK路径
   * */
  @ColumnInfo(name = "apk_path") var apkPath: String = "",

  /**
   * 本地ID
   * */
  @ColumnInfo(name = "id") var id: Long = 0L
)
