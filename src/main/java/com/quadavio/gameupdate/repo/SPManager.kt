/*
 * Saves and reads the environment name in private shared preferences, defaulting to "prod".
 */
package com.quadavio.gameupdate.repo

import android.content.Context
import android.content.SharedPreferences
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object SPManager {
    const val SP_NAME = "GameUpdateSP"
    const val ENV_KEY = "env"

    private val sp: SharedPreferences =
        GameUpdateGlobalContext.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun getEnv(): String {
        return sp.getString(ENV_KEY, "prod") ?: "prod"
    }

    fun setEnv(env: String) {
        // apply updates memory at once and writes to disk in the background.
        sp.edit().putString(ENV_KEY, env).apply()
    }
}
