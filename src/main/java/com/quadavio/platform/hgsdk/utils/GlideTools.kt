/*
 * Wraps Glide image loading: load shows a URL in an ImageView with a resource-based fallback
 * drawable, while the two preload methods fetch an image into Glide's disk cache ahead of time
 * without showing it. Each request attaches a listener that only logs through ULog under the
 * [GLIDE] tag and returns false, so Glide's default handling still runs. The messages in load
 * report whether a result came from a cache or the network, which shows whether an earlier preload
 * was hit.
 */
package com.quadavio.platform.hgsdk.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.quadavio.platform.hgsdk.module.HGResource
import com.quadavio.platform.hgsdk.utils.log.ULog

object GlideTools {
    private const val TAG = "[GLIDE]"

    private fun error(msg: String, e: Throwable?) {
        ULog.e(TAG, msg, e)
    }

    /**
     * glide 加载
     * @param context Context
     * @param targetV ImageView
     * @param url String
     * @param defaultResKey String?
     */
    @JvmStatic
    fun load(
        context: Context,
        targetV: ImageView,
        url: String,
        defaultResKey: String? = null
    ) {
        // A null key falls back to hg_sdk_default_icon. The same id serves as both the placeholder
        // while loading and the drawable shown on failure.
        val defaultRes = HGResource.getDrawableId(
            context,
            defaultResKey ?: "hg_sdk_default_icon"
        )
        Glide.with(context)
            .load(url)
            .placeholder(defaultRes)
            .error(defaultRes)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    error("load:$url onLoadFailed", e)
                    // Returning false leaves the failure unhandled, so Glide still puts the error
                    // drawable into the target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    log("load:$url onResourceReady")
                    // A disk or memory cache source means this URL was fetched earlier, by a
                    // preload or a prior load. REMOTE means it was downloaded for this request.
                    when (dataSource) {
                        DataSource.DATA_DISK_CACHE, DataSource.RESOURCE_DISK_CACHE -> {
                            log("图片来自磁盘缓存（预加载成功）")
                        }

                        DataSource.MEMORY_CACHE -> {
                            log("图片来自内存缓存（预加载成功）")
                        }

                        DataSource.REMOTE -> {
                            log("图片来自网络（预加载未命中）")
                        }

                        else -> {
                            log("其他来源: $dataSource")
                        }
                    }
                    // Returning false lets Glide set the drawable on the ImageView itself.
                    return false
                }

            }).into(targetV)
    }

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    /**
     * 只下载原始图片，不做后续处理
     * @param url 图片URL
     */
    @JvmStatic
    fun preloadOriginalImage(context: Context, url: String) {
        log("preloadOriginalImage:$url start")
        // DATA keeps only the fetched bytes on disk, so later requests at any size can decode from
        // them without another download. Calling preload() with no size loads at the original
        // dimensions.
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.DATA) // 只缓存原始数据
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    error("preloadOriginalImage:$url onLoadFailed", e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    log("preloadOriginalImage:$url onResourceReady")
                    // The preload has no view target, so this only logs.
                    return false
                }

            })
            .preload()
    }

    /**
     * 根据传递的size下载并处理图片
     * @param url 图片URL
     * @param size 目标尺寸（宽高相同）
     */
    @JvmStatic
    fun preloadProcessedImage(context: Context, url: String, size: Int) {
        log("preloadProcessedImage:$url start")
        // RESOURCE stores the decoded result at size by size rather than the raw bytes. Only a
        // later request that matches that size and processing reuses it from disk.
        Glide.with(context)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE) // 缓存处理后的资源
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    error("preloadProcessedImage:$url onLoadFailed", e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    log("preloadProcessedImage:$url onResourceReady")
                    return false
                }

            })
            .preload(size, size)
    }
}
