/*
 * Strategy of type preload whose update() does nothing, so no download starts.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context

/**
 * 预下载资源，不需要手动更新
 */
class ApplyPreloadStrategy : IUpdateStrategy {

    /**
     * 策略类型
     */
    override fun getUpdateTypeName(): String = "preload"

    override fun update(context: Context) {
        // ignore
    }
}
