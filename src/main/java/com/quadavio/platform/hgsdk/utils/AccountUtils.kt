/*
 * Reads the cached user list from UserConfig and returns the phone of its first entry. It returns
 * an empty string when the list is null or empty, or when any step throws; a throwable is logged
 * with the AccountUtils tag and not rethrown.
 */
package com.quadavio.platform.hgsdk.utils

import com.quadavio.platform.hgsdk.contants.UserConfig
import com.quadavio.platform.hgsdk.utils.log.ULog
import kotlin.jvm.JvmStatic

/**
 * 处理账号的一些逻辑
 */
object AccountUtils {

    private const val TAG = "AccountUtils"

    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }

    /**
     * 获取最近登陆的手机
     */
    @JvmStatic
    fun getRecentAccountPhone(): String {
        try {
            if (UserConfig.getInstance().getCacheUserInfos().isNullOrEmpty()) {
                return ""
            }
            return UserConfig.getInstance().getCacheUserInfos().first().phone
        } catch (t: Throwable) {
            error("getRecentAccountPhone Throwable", t)
        }
        return ""
    }
}
