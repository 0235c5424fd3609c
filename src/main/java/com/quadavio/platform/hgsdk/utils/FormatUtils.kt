/*
 * Normalises a gift code: keeps only ASCII letters, uppercased, and digits, and stops once 16
 * characters are kept.
 */
package com.quadavio.platform.hgsdk.utils

import kotlin.jvm.JvmStatic

object FormatUtils {

    const val GIFT_CODE_LENGTH = 16

    /**
     * 格式化礼品码为A-Z和0-9组成，并且大写
     * @param str 文字
     * @return 结果
     */
    @JvmStatic
    fun formatGifCode(str: String): String {
        val sb = StringBuilder()
        for (c in str) {
            if (c in 'a'..'z') {
                sb.append(c.uppercaseChar())
            } else if (c in 'A'..'Z') {
                sb.append(c.uppercaseChar())
            }
            if (c in '0'..'9') {
                sb.append(c)
            }
            // Example: "ab-12 cd" gives "AB12CD"; longer input is cut as soon as 16 characters
            // have been kept.
            if (sb.length == GIFT_CODE_LENGTH) {
                return sb.toString()
            }
        }
        return sb.toString()
    }
}
