package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.model.DownloadProgressInfo

/**
 * 热更任务进度回调接口
 *
 */
interface UpdateTaskProgressListener {

    /**
     * 进度回调
     * @param progress 进度
     * @param progressInfo 进度详细信息
     */
    fun onProgress(@TaskInfo.UpdateState status: Int, progress: Long, progressInfo: DownloadProgressInfo? = null)

    /**
     * 错误回调
     */
    fun onError(code: Int, msg: String? = null)

}
