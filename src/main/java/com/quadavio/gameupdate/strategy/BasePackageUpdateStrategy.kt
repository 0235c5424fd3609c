/*
 * Base for package update strategies that forwards pause, resume, cancel, mobile-data and
 * task-info calls to a DownloadManager created on first use, registering itself as that manager's
 * listener. Progress and errors from the manager arrive here and are relayed to the listener set
 * by setProgressListener(); subclasses supply update(), onProgress(), the type name and download
 * info.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.core.DownloadManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskDao
import com.quadavio.gameupdate.utils.LogHelper

/**
 * 更新策略基类
 */
abstract class BasePackageUpdateStrategy(private val taskId: String) : IUpdateStrategy, UpdateTaskProgressListener {

    /**
     * 下载文件信息
     */
    abstract override val downloadFileInfo: DownloadFileInfo

    /**
     * 下载进度监听器
     */
    protected var listener: UpdateTaskProgressListener? = null

    /**
     * 断点续传ID，非断点续传时为0
     */
    @JvmField
    protected var resumeDownloadId: Long = 0

    /**
     * 下载管理器通过ID断点续传
     */
    protected val downloadManager: DownloadManager by lazy {
        // Built on first access with the resumeDownloadId of that moment, so setResumeDownloadId()
        // must come before any call that touches the manager; later changes do not reach it.
        DownloadManager(resumeDownloadId, this@BasePackageUpdateStrategy)
    }

    /**
     * dao
     */
    protected val taskDao: GameUpdateTaskDao = DatabaseManager.db.updateTaskDao()

    /**
     * 策略类型
     */
    abstract override fun getUpdateTypeName(): String

    /**
     * 获取任务信息
     */
    override fun getTaskInfo(): String {
        return downloadManager.getTaskInfo()
    }

    /**
     * 开始更新
     */
    abstract override fun update(context: Context)

    /**
     * 暂停
     */
    override fun pause(): Int {
        return downloadManager.pause()
    }

    /**
     * 恢复
     */
    override fun resume(): Int {
        return downloadManager.resume()
    }

    /**
     * 取消
     */
    override fun cancel(clear: Boolean) {
        downloadManager.cancel(clear)
    }

    /**
     * 开启移动网络下载
     */
    override fun enableMobileData(): Int {
        return downloadManager.enableMobileData()
    }

    /**
     * 断点续传支持
     */
    override fun setResumeDownloadId(downloadId: Long) {
        resumeDownloadId = downloadId
    }

    /**
     * 设置监听
     */
    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    // region UpdateTaskListener

    /**
     * DownloadManager通知进度，是UpdateTaskListener回调
     */
    abstract override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?)

    /**
     * DownloadManager通知错误，是UpdateTaskListener回调
     */
    override fun onError(code: Int, msg: String?) {
        // Code -100 becomes onProgress(105, 100), running the subclass's status-105 handling, and
        // is not passed on; 204 is logged and, like every other code, forwarded.
        when (code) {
            -100 -> {
                onProgress(105, 100)
                return
            }
            204 -> LogHelper.i("task $taskId space not enough")
        }
        // Dropped when no listener has been set.
        this.listener?.onError(code, msg)
    }

    // endregion
}
