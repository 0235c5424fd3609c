/*
 * Downloads one font URL into the cache folder set by FontDownloadManager and reports completion
 * through finishCallback. A HEAD request supplies the expected size, and an existing cached file
 * of that size ends the task. Otherwise the body is streamed into the temp folder and renamed into
 * the cache only when its length matches. Each request goes through executeRequestWithRetry, and
 * the GET round itself repeats up to three times, so a failing URL can cost nine GET attempts.
 */
package com.quadavio.webviewcore.locale

import com.quadavio.nativebridge.utils.ULog
import com.quadavio.webviewcore.utils.FormatUtils
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FontDownloadTask(
    private val fontUrl: String,
    private val finishCallback: () -> Unit
) : Runnable {

    private val okHttpClient = OkHttpClient()
    private val fileName = FormatUtils.getFileName(fontUrl)

    /**
     * Makes up to three attempts and returns the first successful response still open, for the
     * caller's use block to close. Unsuccessful responses are closed before the next attempt and
     * exceptions are only logged, so null means all three attempts failed.
     */
    private fun executeRequestWithRetry(request: Request): Response? {
        for (i in 0..2) {
            try {
                val response = okHttpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    return response
                } else {
                    ULog.e("execute request: ${request.url} failed: ${response.code}")
                    response.close()
                }
            } catch (e: Exception) {
                ULog.e("execute request: ${request.url} exception: ${e.stackTraceToString()}")
            }
        }
        return null
    }


    override fun run() {
        val downloadPath = FontDownloadManager.fontCachePath + "/$fileName"
        val tempDownloadPath = FontDownloadManager.fontTempCachePath + "/$fileName"

        val headRequest = Request.Builder().url(fontUrl).head().build()
        val expectFileSize = executeRequestWithRetry(headRequest)?.use { response ->
            if (response.isSuccessful) {
                // A missing Content-Length gives -1, which is handled like a failed HEAD, so no
                // download starts. A header of 34512 yields 34512L.
                val contentSize = response.header("Content-Length")?.toLong() ?: -1L
                ULog.d("$fileName expect length $contentSize")
                contentSize
            } else {
                -1L
            }
        } ?: -1L

        if (expectFileSize == -1L) {
            ULog.e("$fileName expect length request fail")
            finishCallback.invoke()
            return
        }

        val downloadedFile = File(downloadPath)
        // Length is the only check here: a 1000-byte leftover against 34512 expected is logged and
        // downloaded again.
        if (downloadedFile.exists() && downloadedFile.length() == expectFileSize) {
            ULog.i("$fileName has downloaded")
            finishCallback.invoke()
            return
        } else {
            ULog.i("$fileName local length: ${downloadedFile.length()}")
        }

        for (i in 0..2) {
            val body = Request.Builder().url(fontUrl).get().build()
            ULog.d("start download file $fileName")
            val downloadSuccess = executeRequestWithRetry(body)?.use { response ->
                try {
                    val responseBody = response.body
                    if (responseBody == null) {
                        ULog.e("$fileName request body is empty")
                        false
                    } else {
                        // Writing to the temp folder keeps a partial file out of the cache path.
                        // FileOutputStream overwrites any bytes left by an earlier round.
                        val tempFile = File(tempDownloadPath)
                        tempFile.createNewFile()
                        responseBody.byteStream().use { inputStream ->
                            FileOutputStream(tempDownloadPath).use { outputStream ->
                                val readBuffer = ByteArray(4096 * 2)
                                var readLength: Int
                                while (inputStream.read(readBuffer).also { readLength = it } != -1) {
                                    outputStream.write(readBuffer, 0, readLength)
                                }
                                outputStream.flush()
                            }
                        }
                        // A body whose length does not match is deleted and returns false, so the
                        // outer loop starts another round.
                        if (tempFile.exists() && tempFile.length() == expectFileSize) {
                            ULog.i("$fileName download finish")
                            tempFile.renameTo(File(downloadPath))
                            true
                        } else {
                            ULog.e("$fileName download finish but length ${tempFile.length()}")
                            tempFile.delete()
                            false
                        }
                    }
                } catch (e: Exception) {
                    ULog.e("$fileName read exception: ${e.stackTraceToString()}")
                    // Stream errors also delete the partial temp file, so the next round starts
                    // from an empty file.
                    val tempFile = File(tempDownloadPath)
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    false
                }
            } ?: false

            if (downloadSuccess) {
                finishCallback.invoke()
                return
            }
        }
        // Reached after three failed rounds; the callback still runs so the manager's pending
        // count drops.
        finishCallback.invoke()
    }
}
