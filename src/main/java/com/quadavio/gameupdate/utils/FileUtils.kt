/*
 * Provides file helpers for AES-CBC decryption, zip entry extraction and file moving, each
 * streamed in 1 MiB chunks inside a suspend function, plus '/'-based path joining, directory
 * containment checks and jar: URL inspection. The three streaming routines follow the same order:
 * check the input, create parent directories, then loop reading into a buffer and call
 * ensureActive before each read and after each write, so a cancelled coroutine stops between
 * chunks with a CancellationException. Extraction and move delete their partial destination on any
 * failure and rethrow. The jar helpers return -1 or false instead of throwing.
 */
package com.quadavio.gameupdate.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.JarURLConnection
import java.net.URL
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import net.lingala.zip4j.ZipFile

object FileUtils {

    /**
     * The AES key is the raw bytes of key in the platform default charset, so it must be 16, 24 or
     * 32 bytes long or init throws. The iv must be hex that decodes to 16 bytes.
     */
    suspend fun decryptAes256CbcFileCancellable(
        inputFile: File, outputFile: File, key: String, iv: String
    ) {
        LogHelper.d("decryptAes256CbcFileCancellable start")
        if (!inputFile.exists() || !inputFile.isFile) {
            throw IllegalArgumentException("input file not found: ${inputFile.absolutePath}")
        }
        val zipKeyBytes = key.toByteArray()

        outputFile.parentFile?.mkdirs()
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(zipKeyBytes, "AES"), IvParameterSpec(hexToByteArray(iv)))

        val inputBufferSize = 1024 * 1024
        val inputBuffer = ByteArray(inputBufferSize)
        // The two extra blocks give room for bytes that update held back from earlier calls. For
        // example, 1,048,576 bytes of input gives a 1,048,608-byte output buffer.
        val outputBuffer = ByteArray(inputBufferSize + cipher.blockSize * 2)
        var readLength: Int
        var outputSize = 0

        FileInputStream(inputFile).use { inputStream ->
            FileOutputStream(outputFile).use { outputStream ->
                while (true) {
                    // Throws CancellationException if the coroutine is cancelled, so a cancel is
                    // noticed within one chunk.
                    coroutineContext.ensureActive()
                    readLength = inputStream.read(inputBuffer)
                    if (readLength == -1) break

                    // CBC decryption with padding holds back the last block until doFinal, so
                    // outputSize may be 0 or smaller than readLength.
                    outputSize = cipher.update(inputBuffer, 0, readLength, outputBuffer, 0)
                    if (outputSize > 0) {
                        outputStream.write(outputBuffer, 0, outputSize)
                    }

                    coroutineContext.ensureActive()
                }

                // Strips the PKCS5 padding from the held-back block. Invalid padding, as from a
                // wrong key, throws here after earlier chunks are already written.
                outputSize = cipher.doFinal(outputBuffer, 0)
                if (outputSize > 0) {
                    outputStream.write(outputBuffer, 0, outputSize)
                }
            }
        }
    }

    suspend fun extractFileCancellable(
        zipFile: ZipFile, fileName: String, destDir: String, newFileName: String = fileName
    ) {
        LogHelper.d("extractFileCancellable start")
        val fileHeader = zipFile.getFileHeader(fileName)
        if (fileHeader == null) {
            throw IllegalArgumentException("zip file entry not found: $fileName")
        } else if (fileHeader.isDirectory) {
            throw IllegalArgumentException("zip file entry is directory: $fileName")
        }
        // joinPath accepts destDir with or without a trailing slash: "out/" and "/a.bin" give
        // "out/a.bin".
        val destFile = File(joinPath(destDir, newFileName))
        destFile.parentFile?.mkdirs()

        val bufferSize = 1024 * 1024
        val buffer = ByteArray(bufferSize)
        var readLength: Int

        try {
            zipFile.getInputStream(fileHeader).use { inputStream ->
                FileOutputStream(destFile).use { outputStream ->
                    while (true) {
                        coroutineContext.ensureActive()
                        readLength = inputStream.read(buffer)
                        if (readLength == -1) break
                        outputStream.write(buffer, 0, readLength)
                        coroutineContext.ensureActive()
                    }
                }
            }
        } catch (e: Exception) {
            destFile.delete()
            throw e
        }
    }

    /**
     * Recurses into subdirectories and returns only regular files. A missing path, or a path to a
     * file, gives an empty list.
     */
    fun getAllFileAbsolutePaths(dirPath: String): List<String> {
        val dir = File(dirPath)
        if (!dir.exists() || !dir.isDirectory) {
            return emptyList()
        }
        return dir.walkTopDown().filter { it.isFile }.map { it.absolutePath }.toList()
    }

    /**
     * Returns the uncompressed size of the entry named by a URL such as "jar:file:/x.apk!/a.bin".
     * It returns -1 for a non-jar URL, a missing entry, an unknown size or any exception.
     */
    fun getJarFileLength(uriString: String): Long {
        if (uriString.isEmpty() || !isJarFileUri(uriString)) {
            return -1L
        }
        try {
            val url = URL(uriString)
            val connection = url.openConnection() as JarURLConnection
            // With caching off the connection opens its own JarFile, so closing it in use below
            // does not affect other readers of the same archive.
            connection.useCaches = false

            connection.jarFile.use {
                val entry = connection.jarEntry
                return entry?.size ?: -1L
            }
        } catch (e: Exception) {
            LogHelper.e("getJarFileLength excetion: ${e.stackTraceToString()}")
            return -1L
        }
    }

    /**
     * Turns two hex characters into one byte: "0aff" gives [10, -1], because toByte wraps 255 to
     * -1. A non-hex character throws NumberFormatException.
     */
    private fun hexToByteArray(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "hex length must be even" }
        return ByteArray(hex.length / 2) { index ->
            val startIndex = index * 2
            val byteString = hex.substring(startIndex, startIndex + 2)
            byteString.toInt(16).toByte()
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, so "/d/../x/f" does not
     * count as inside "/d".
     */
    fun isFileUnderDir(parentDirPath: String, filePath: String): Boolean {
        try {
            val parentDir = File(parentDirPath)
            val file = File(filePath)
            if (!parentDir.exists() || !parentDir.isDirectory || !file.exists() || !file.isFile) {
                return false
            }

            // Trimming, then appending one separator, stops sibling-prefix matches: "/data/app2/f"
            // is not under "/data/app". A root of "/" becomes "" and then "/".
            val parentFilePath = parentDir.canonicalPath.trimEnd(File.separatorChar)
            val fileCanonicalPath = file.canonicalPath
            return fileCanonicalPath.startsWith(parentFilePath + File.separator)
        } catch (e: Exception) {
            LogHelper.e("isFileUnderDir exception: ${e.stackTraceToString()}")
            return false
        }
    }

    fun isJarFileExists(uriString: String): Boolean {
        if (uriString.isEmpty() || !isJarFileUri(uriString)) {
            return false
        }
        try {
            // check entry
            val url = URL(uriString)
            val connection = url.openConnection() as JarURLConnection
            // Reading jarEntry opens the archive, so a missing jar throws and yields false. A URL
            // with no "!/entry" part returns a null entry, which also yields false.
            return connection.jarEntry != null
        } catch (e: Exception) {
            return false
        }
    }

    fun isJarFileUri(uriString: String): Boolean {
        return uriString.startsWith("jar:")
    }

    // use '/' as path separator
    fun joinPath(parent: String, child: String): String {
        // Only trailing slashes of parent and leading slashes of child are removed: joinPath("a/",
        // "/b") gives "a/b", and joinPath("a", "/") gives "a".
        val p = parent.trimEnd('/')
        val c = trimPathSeparator(child)
        return if (c.isNotEmpty()) {
            "$p/$c"
        } else {
            p
        }
    }

    /**
     * Moves by copying in chunks and then deleting the source. If the copy fails, the source is
     * left in place.
     */
    suspend fun moveFileCancellable(
        sourceFile: File, targetFile: File
    ) {
        LogHelper.d("moveFileCancellable start")
        if (!sourceFile.exists() || !sourceFile.isFile) {
            throw IllegalArgumentException("$sourceFile not exists or is not file")
        }
        targetFile.parentFile?.mkdirs()

        // delete invalid target
        if (targetFile.exists() && !targetFile.canWrite()) {
            LogHelper.i("${targetFile.name} has no write permission")
            // Removes a read-only target so that FileOutputStream can create the file again.
            targetFile.delete()
        }

        val bufferSize = 1024 * 1024
        val buffer = ByteArray(bufferSize)
        var readLength: Int

        try {
            FileInputStream(sourceFile).use { inputStream ->
                FileOutputStream(targetFile).use { outputStream ->
                    // cancellable copy
                    while (true) {
                        coroutineContext.ensureActive()
                        readLength = inputStream.read(buffer)
                        if (readLength == -1) break
                        outputStream.write(buffer, 0, readLength)
                        coroutineContext.ensureActive()
                    }
                }
            }

            // Runs only after both streams are closed, so the source is deleted only after a full
            // copy.
            sourceFile.delete()
        } catch (e: Exception) {
            targetFile.delete()
            throw e
        }
    }

    fun trimPathSeparator(path: String): String {
        // Removes every leading '/' and keeps trailing ones: "//a/b/" gives "a/b/".
        return path.trimStart('/')
    }

    private const val MOVE_BUFFER_SIZE = 1024 * 1024
}
