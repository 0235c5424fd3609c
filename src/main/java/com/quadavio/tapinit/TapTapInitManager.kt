package com.quadavio.tapinit

import android.content.Context
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import org.json.JSONObject

/**
 * Starts the TapTap SDK for the TapTap package, with the client id and token that the client
 * config asset names under "taptap".
 */
object TapTapInitManager {
    private const val CLIENT_CONFIG = "hgsdk_client_config.json"

    /**
     * Returns false, and starts nothing, when the asset has no TapTap client id or token.
     */
    fun initTapTapCore(context: Context): Boolean {
        val config = context.assets.open(CLIENT_CONFIG).use { JSONObject(it.readBytes().toString(Charsets.UTF_8)) }
        val taptap = config.optJSONObject("taptap") ?: return false
        val clientId = taptap.optString("clientId")
        val clientToken = taptap.optString("clientToken")
        if (clientId.isEmpty() || clientToken.isEmpty()) {
            return false
        }
        TapTapSdk.init(context, TapTapSdkOptions(clientId, clientToken, 0))
        return true
    }
}
