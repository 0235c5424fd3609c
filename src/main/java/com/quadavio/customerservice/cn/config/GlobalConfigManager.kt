/*
 * Holds process-wide configuration that the SDK setters write and other code reads.
 * parseFromAsserts reads a JSON file from the app's assets line by line, joins the lines and hands
 * the text to LocalConfig.parseConfig. The result replaces localConfig.
 */
package com.quadavio.customerservice.cn.config

import android.content.Context
import com.quadavio.customerservice.cn.utils.ULog
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * 通用配置管理
 */
object GlobalConfigManager {
    private const val TAG = "GlobalConfigManager"

    // sdk区域，用来处理cn和en的语言等区域化能力
    const val SDK_REGION_TAG_CN = "cn"
    const val SDK_REGION_TAG_SG = "sg"

    // 通用配置文件
    private const val CONFIG_FILE_NAME = "customerservice_config_cn.json"
    private const val DEFAULT_LANGUAGE = "en-us"

    var channel: Int = 0
    var env: String? = null
    var localConfig: LocalConfig? = null
    var region: String? = null
    /**
     * Defaults to "en-us", so setRegion's region-based default applies only after the language has
     * been set to an empty string.
     */
    var language: String = DEFAULT_LANGUAGE
    var u8Token: String = ""
    var serverId: String = ""

    /**
     * 从assets中读取并解析配置文件
     */
    fun parseFromAsserts(context: Context?) {
        // With a null context, nothing is read and localConfig keeps its previous value.
        if (context != null) {
            val stringBuilder = StringBuilder()
            try {
                val assetManager = context.assets
                BufferedReader(InputStreamReader(assetManager.open(CONFIG_FILE_NAME))).use { bufferedReader ->
                    while (true) {
                        val line = bufferedReader.readLine() ?: break
                        // readLine strips line terminators, so the lines are joined with no
                        // separator between them.
                        stringBuilder.append(line)
                    }
                }
                localConfig = LocalConfig.parseConfig(stringBuilder.toString())
            } catch (e: Exception) {
                // A missing asset or a read error is only logged, and localConfig is left
                // unchanged, which is null if it was never set.
                ULog.e(TAG, "parseFromAsserts exception: $e")
            }
        }
    }
}
