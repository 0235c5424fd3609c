/*
 * Carries the result of a latest-update query as an immutable record and turns it into a flat JSON
 * string.
 */
package com.quadavio.gameupdate.model

import org.json.JSONObject

data class LatestGameUpdateResult(
    val code: Int,
    val version: String = "",
    val action: Int = 0,
    val updateType: Int = 0,
    val updateInfo: String = "",
    val state: Int = 0
) {
    fun toJson(): String {
        // Writes all six properties under keys equal to their names; only code has no default, so
        // unset fields come out as "" or 0.
        val obj = JSONObject().apply {
            put("code", code)
            put("version", version)
            put("action", action)
            put("updateType", updateType)
            put("updateInfo", updateInfo)
            put("state", state)
        }
        return obj.toString()
    }
}
