/*
 * Returns the last path segment of a URL, or an empty string for blank or unparsable input.
 */
package com.quadavio.gameupdate.utils

import android.net.Uri

object FormatUtils {

    fun getFileNameWithSuffixFromUrl(url: String): String {
        return if (url.isBlank()) {
            ""
        } else try {
            Uri.parse(url).lastPathSegment ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
