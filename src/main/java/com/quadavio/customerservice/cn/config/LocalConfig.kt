/*
 * Holds the game name and service URL read from the "configs" object of a JSON string. parseConfig
 * always returns a new instance. If the JSON is malformed or has no "configs" object, both fields
 * stay null. If "configs" exists, a missing key becomes an empty string through optString.
 */
package com.quadavio.customerservice.cn.config

import org.json.JSONObject

class LocalConfig {

    // 每个游戏对应的名称
    var gameName: String? = null

    var customerServiceUrl: String? = null

    companion object {

        val KEY_CONFIGS = "configs"
        val KEY_HELPSHIFT = "helpshift"
        val KEY_GAME_NAME = "game_name"
        val KEY_CUSTOMER_SERVICE_URL = "customerServiceUrl"

        /**
         * 根据传入配置文件来初始化配置
         */
        fun parseConfig(localConfigString: String): LocalConfig {
            val localConfig = LocalConfig()
            try {
                val configs = JSONObject(localConfigString)
                if (configs.has(KEY_CONFIGS)) {
                    val configsJson = configs.optJSONObject(KEY_CONFIGS)
                    if (configsJson != null) {
                        localConfig.gameName = configsJson.optString(KEY_GAME_NAME)
                        localConfig.customerServiceUrl = configsJson.optString(KEY_CUSTOMER_SERVICE_URL)
                    }
                }
            } catch (e: Exception) {
                // Parse errors are printed rather than thrown, so the caller always receives an
                // instance.
                e.printStackTrace()
            }

            return localConfig
        }
    }
}
