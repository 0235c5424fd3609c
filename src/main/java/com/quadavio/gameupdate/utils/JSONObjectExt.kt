/*
 * Reads a required string from a JSONObject and throws JSONException when the value is empty or
 * whitespace-only, the same as when the key is missing.
 */
package com.quadavio.gameupdate.utils

import org.json.JSONException
import org.json.JSONObject

/**
 * json字符串获取key如果处于缺省状态抛异常
 */
@Throws(JSONException::class)
internal fun JSONObject.getValidString(key: String): String {
    val value = this.getString(key)
    if (value.isEmpty() || value.isBlank()) {
        throw JSONException("key $key exist but invalid value")
    }
    return value
}
