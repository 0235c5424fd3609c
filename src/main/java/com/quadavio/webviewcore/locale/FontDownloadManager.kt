/*
 * Queues one background download for each configured font URL of the current language on a
 * three-thread pool. It counts, per language, the downloads still pending, so a repeat request for
 * that language is ignored. init must run first, because each FontDownloadTask builds its paths
 * from the cache and temp folders that init sets.
 */
package com.quadavio.webviewcore.locale

import com.quadavio.webviewcore.WebViewSdk
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.nativebridge.utils.ULog
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.jvm.JvmStatic

object FontDownloadManager {

    var fontCachePath = ""
    var fontTempCachePath = ""

    const val FONT_CACHE_DIR = "web-font"
    const val FONT_TEMP_DIR = "temp"

    private val workThreadPool = Executors.newFixedThreadPool(3)
    /**
     * A language key exists only while its count of unfinished tasks is at least one.
     */
    private val fontDownloadFlagMap = ConcurrentHashMap<String, Int>()

    @JvmStatic
    fun init() {
        val context = WebViewSdk.getApplication()
        val cacheDir = context.externalCacheDir ?: context.cacheDir
        fontCachePath = cacheDir.absolutePath + "/${FONT_CACHE_DIR}"
        fontTempCachePath = fontCachePath + "/${FONT_TEMP_DIR}"

        val tempCacheDir = File(fontTempCachePath)
        // Files left in temp are partial downloads from an earlier run, so the folder is emptied
        // and recreated.
        if (tempCacheDir.exists()) {
            tempCacheDir.deleteRecursively()
        }
        tempCacheDir.mkdirs()
    }

    @JvmStatic
    fun startDownloadFont() {
        val fontLanguage = LocaleManager.getInstance().curLanguage
        ULog.d("startDownloadFont: $fontLanguage")
        if (fontDownloadFlagMap.containsKey(fontLanguage)) {
            ULog.i("$fontLanguage font download task is running")
            return
        }
        val fontList = WebViewConfig.getCoreConfig().fontDownloadMap.get(fontLanguage)
        fontList?.forEach { fontUrl ->
            if (fontUrl.isNotEmpty()) {
                if (!fontDownloadFlagMap.containsKey(fontLanguage)) {
                    fontDownloadFlagMap[fontLanguage] = 1
                } else {
                    fontDownloadFlagMap.merge(fontLanguage, 1) { count, added -> count + added }
                }
                // Returning null from computeIfPresent removes the key. With two URLs the count
                // goes 2, then 1, then the key is gone, which lets a later call start that
                // language again.
                workThreadPool.execute(FontDownloadTask(fontUrl, finishCallback = {
                    fontDownloadFlagMap.computeIfPresent(fontLanguage) { _, count ->
                        if (count > 1) count - 1 else null
                    }
                }))
            }
        }
    }
}
