/*
 * Hashes a file's bytes with MD5, reading 8 KB at a time; any failure, such as a missing file, is
 * printed and returns an empty string.
 */
package com.quadavio.gameupdate.utils

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

internal object DecodeUtils {

    fun getFileMd5(filePath: String): String {
        try {
            val buffer = ByteArray(8192)

            val digest = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(File(filePath))
            var len: Int

            try {
                while (fis.read(buffer).also { len = it } != -1) {
                    digest.update(buffer, 0, len)
                }
            } finally {
                fis.close()
            }
            // Signum 1 keeps the digest unsigned, and %032x pads leading zeros, so a successful
            // result is always 32 hex characters.
            return String.format("%032x", BigInteger(1, digest.digest()))

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
