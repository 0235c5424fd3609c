/*
 * Chooses the backend base URL from the environment name. env starts from the value SPManager
 * stores but can be reassigned before init(). init() then saves a changed value and clears all
 * update tasks, and maps "dev", "staging" or "prod" to its host.
 */
package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.repo.SPManager

/**
 * App环境配置
 */
object EnvConfigManager {
    private const val CN_REMOTE_URL_PROD = "https://launcher.quadavio.com"
    private const val CN_REMOTE_URL_STAGING = "https://launcher-biz-platform-launcher-staging.quadavio.net"
    private const val CN_REMOTE_URL_DEV = "https://launcher-biz-platform-launcher-dev.quadavio.net"
    private const val SG_REMOTE_URL = "https://launcher-biz-platform-launcher-dev.renritia.net"

    /**
     * Stays at the production host until init() runs, and any other env value leaves it unchanged.
     */
    var remoteUrl = CN_REMOTE_URL_PROD
    var env = SPManager.getEnv()

    fun init() {
        if (env != SPManager.getEnv()) {
            SPManager.setEnv(env)
            GameUpdateTaskManager.clearAllTask()
        }

        // region is fixed to "cn"; only the "sg" region uses the renritia host
        if ("cn" == "sg") {
            remoteUrl = SG_REMOTE_URL
        } else {
            when (env) {
                "dev" -> {
                    remoteUrl = CN_REMOTE_URL_DEV
                }

                "staging" -> {
                    remoteUrl = CN_REMOTE_URL_STAGING
                }

                "prod" -> {
                    remoteUrl = CN_REMOTE_URL_PROD
                }
            }
        }
    }
}
