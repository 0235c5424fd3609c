package com.quadavio.sklandsdk

import android.content.Context
import android.content.Intent
import android.os.ParcelFileDescriptor
import android.util.Base64
import android.util.Log
import androidx.core.net.toUri
import java.net.URLEncoder
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class SKLandAPIImpl(private val context: Context) : ISKLandAPI {
    /**
     * Stops at the first broken rule, so only one reason is logged; a null title or content counts
     * as length 0.
     */
    private fun check(data: ShareData): Boolean {
        if (!isSKLandInstalled()) {
            Log.d(LOG_TAG, "skland is not installed")
            return false
        }
        if ((data.title?.length ?: 0) > 40) {
            Log.d(LOG_TAG, "title character limit: 40")
            return false
        }
        if ((data.content?.length ?: 0) > 500) {
            Log.d(LOG_TAG, "content character limit: 500")
            return false
        }
        if (data.gameId == null) {
            Log.d(LOG_TAG, "gameId cannot be null")
            return false
        }
        if (data.cateId == null) {
            Log.d(LOG_TAG, "cateId cannot be null")
            return false
        }
        if (data.viewKind == null) {
            Log.d(LOG_TAG, "viewKind cannot be null")
            return false
        }
        var fd: ParcelFileDescriptor? = null
        try {
            // With no images there is nothing to measure, so the data passes.
            val url = data.images?.firstOrNull() ?: return true
            fd = context.contentResolver.openFileDescriptor(url.toUri(), "r")
            Log.d(LOG_TAG, "skland sharesdk --> file size: ${fd?.statSize ?: -1}")
            // A missing descriptor yields -1, and statSize itself can be -1, so both pass the size
            // check.
            val fileSize = fd?.statSize ?: -1
            // Only the first image is checked against the size limit
            if (fileSize > 20480000L) {
                Log.d(LOG_TAG, "skland sharesdk --> file size too large")
                return false
            }
        } catch (e: Exception) {
            Log.d(LOG_TAG, e.toString())
            return false
        } finally {
            fd?.close()
        }

        return true
    }

    override fun isSKLandInstalled(): Boolean {
        return try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            context.packageManager.getPackageInfo("com.quadavio.skland", 0) != null
        } catch (e: Exception) {
            false
        }
    }

    override fun redirectToSKLandDownloadPage() {
        val intent = Intent(Intent.ACTION_VIEW, "https://m.skland.com".toUri())
        context.startActivity(intent)
    }

    override fun sharePostToSKLand(data: ShareData): Boolean {
        check(data) || return false

        return try {
            val json = Json.encodeToString(data)
            // NO_WRAP keeps newlines out, and URL encoding escapes the '+', '/' and '=' that
            // Base64 can produce.
            val encodeData = URLEncoder.encode(
                Base64.encodeToString(
                    json.toByteArray(),
                    Base64.NO_WRAP
                ), Charsets.UTF_8.name()
            )
            val intentUrl = "skland://edit/publish?data=${encodeData}"
            val intent = Intent(Intent.ACTION_VIEW).also {
                it.data = intentUrl.toUri()
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.d(LOG_TAG, e.toString())
            false
        }
    }

    companion object {
        private const val LOG_TAG = "skland sharesdk"
    }
}
