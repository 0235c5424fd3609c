/*
 * Turns a preload package's encrypted file index into preload detail task rows, one per listed
 * target file. parseTaskToDatabase first loads per-file IVs from encryption_index.json, then the
 * newest stored row decides whether to start, resume or skip. startParseTask decrypts patch.json,
 * streams its files array and inserts a row per entry. Merge entries are resolved against
 * same-named files under the base paths, checked by existence, size or MD5. A closing status-1 row
 * follows the last file row.
 */
package com.quadavio.gameupdate.core.preload

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.stream.JsonReader
import com.quadavio.gameupdate.core.RemoteConfigManager
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.PreloadDetailTaskEntity
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.FileUtils
import com.quadavio.gameupdate.utils.LogHelper
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import net.lingala.zip4j.ZipFile

/**
 * Holds the IV map as mutable state, so parseEncryptionInfo must run before startParseTask and
 * getEncryptionIv. Constructing it reads DatabaseManager.db, so the database must be ready first.
 */
internal class PreloadIndexParser(
    private val zipFile: ZipFile,
    private val workSpaceDir: String,
    private val basePathList: List<String>,
    private val desPath: String,
    private val encryptionKey: String,
) {
    /**
     * Every parameter has a default, so Kotlin gives the class a no-argument constructor and Gson
     * leaves keys missing from an entry at these defaults; for example, an absent patches key
     * yields an empty list.
     */
    private data class PreloadIndexFile(
        val name: String = "",
        val md5: String = "",
        val size: Long = 0L,
        /** 2: merge_file. */
        @SerializedName("file_type")
        val fileType: Int = 0,
        @SerializedName("diff_type")
        val diffType: Int = 0,
        @SerializedName("local_path")
        val localPath: String = "",
        @SerializedName("patches")
        val patch: List<PreloadIndexPatch> = emptyList(),
    )

    /**
     * baseFile is joined to each base path to find candidates; baseSize and baseMd5 are what those
     * candidates are compared against.
     */
    private data class PreloadIndexPatch(
        @SerializedName("base_file")
        val baseFile: String = "",
        @SerializedName("base_md5")
        val baseMd5: String = "",
        @SerializedName("base_size")
        val baseSize: Long = 0L,
        @SerializedName("patch")
        val patchFile: String = "",
        @SerializedName("patch_size")
        val patchSize: Long = 0L,
        /** 0 : exists, 1 : size, 2 : md5. */
        @SerializedName("diff_type")
        val diffType: Int = 0,
    )

    /**
     * baseFileMd5 is non-empty only when findMatchedPatch accepted a lone candidate for a diffType
     * 2 patch; patchFilePath is the patch name as written in the index.
     */
    private data class MatchedPatch(
        val baseFilePath: String,
        val patchFilePath: String,
        val baseFileMd5: String,
    )

    private val INDEX_FILE_NAME = "patch.json"
    private val INDEX_ENCRYPTION_NAME = "encryption_index.json"
    private val detailDao = DatabaseManager.db.preloadDetailTaskDao()
    private val gson = Gson()
    /**
     * Filled only by parseEncryptionInfo and never cleared; a repeated path overwrites its earlier
     * iv.
     */
    private val encryptionMap = HashMap<String, String>()  //file_path,iv

    /**
     * 检查base文件是否match
     */
    private suspend fun checkMatchedBase(basePath: String, patch: PreloadIndexPatch): Boolean {
        currentCoroutineContext().ensureActive()
        val file = File(basePath)
        when (patch.diffType) {
            0 -> { //仅检查文件是否存在
                return file.exists() && file.isFile
            }
            1 -> { //快速检查一次文件大小是否相同
                if (file.exists() && file.isFile) {
                    return file.length() == patch.baseSize
                }
                return false
            }
            2 -> { //md5校验检查一次文件md5是否正确
                if (file.exists() && file.isFile) {
                    val md5 = DecodeUtils.getFileMd5Cancellable(basePath)
                    // Compared ignoring case, so upper-case hex in the index still matches.
                    return md5.equals(patch.baseMd5, true)
                }
                return false
            }
            else -> {
                // Other values fail the match instead of throwing, so findMatchedPatch moves on.
                LogHelper.e("unknown diffType: $patch")
                return false
            }
        }
    }

    /**
     * Runs the same three checks as checkMatchedBase for jar URIs, using the jar helpers; diffType
     * 0 passes on the URI test alone, since findSameNameFileList already checked that the entry
     * exists.
     */
    private suspend fun checkMatchedJarBase(basePath: String, jarPatch: PreloadIndexPatch): Boolean {
        currentCoroutineContext().ensureActive()
        when (jarPatch.diffType) {
            0 -> { //仅检查是否为jar路径
                return FileUtils.isJarFileUri(basePath)
            }
            1 -> { //快速检查一次文件大小是否相同
                if (FileUtils.isJarFileUri(basePath)) {
                    return FileUtils.getJarFileLength(basePath) == jarPatch.baseSize
                }
                return false
            }
            2 -> { //md5校验检查一次文件md5是否正确
                if (FileUtils.isJarFileUri(basePath)) {
                    val md5 = DecodeUtils.getJarFileMd5Cancellable(basePath)
                    return md5.equals(jarPatch.baseMd5, true)
                }
                return false
            }
            else -> {
                LogHelper.e("unknown diffType: $jarPatch")
                return false
            }
        }
    }

    /**
     * Tries patches in index order and returns the first that resolves to a base, else null, also
     * for an empty list. A lone same-named file is checked by size only, whatever diffType says;
     * with several, each goes through the diffType check and the first to pass wins.
     */
    private suspend fun findMatchedPatch(patchList: List<PreloadIndexPatch>): MatchedPatch? {
        for (patch in patchList) {
            currentCoroutineContext().ensureActive()
            // Patches lacking a base name or expected MD5 are never tried, even when diffType
            // would not need the MD5.
            if (patch.baseFile.isEmpty() || patch.baseMd5.isEmpty()) {
                continue
            }
            val sameNameList = findSameNameFileList(basePathList, patch.baseFile)
            if (sameNameList.isEmpty()) continue
            if (sameNameList.size == 1) {
                val sameNameFile = sameNameList[0]
                val sameNameFileSize = if (FileUtils.isJarFileUri(sameNameFile)) {
                    FileUtils.getJarFileLength(sameNameFile)
                } else {
                    File(sameNameFile).length()
                }
                // Example: a lone 1024-byte candidate with baseSize 1024 is accepted even for
                // diffType 2 without hashing; the expected MD5 then travels into the row instead.
                // A mismatch skips to the next patch.
                if (sameNameFileSize == patch.baseSize) {
                    return MatchedPatch(sameNameFile, patch.patchFile, if (patch.diffType == 2) patch.baseMd5 else "") //存在同名的base文件
                }
                continue
            } else {
                LogHelper.d("has same name file: $sameNameList")
                for (sameName in sameNameList) {
                    val isMatched = if (FileUtils.isJarFileUri(sameName)) {
                        checkMatchedJarBase(sameName, patch)
                    } else {
                        checkMatchedBase(sameName, patch)
                    }
                    if (isMatched) {
                        LogHelper.d("same name base file $sameNameList find matched: $sameName")
                        // The MD5 is left empty because the candidate already passed the diffType
                        // check, the MD5 comparison included for diffType 2.
                        return MatchedPatch(sameName, patch.patchFile, "")
                    }
                }
            }
        }
        return null
    }

    private suspend fun findSameNameFileList(
        parentPathList: List<String>,
        relativePath: String,
    ): List<String> {
        if (parentPathList.isEmpty() || relativePath.isEmpty()) {
            return emptyList()
        }
        val sameNameList = mutableListOf<String>()
        for (parentPath in parentPathList) {
            val absolutePath = FileUtils.joinPath(parentPath, relativePath)
            val exists = if (FileUtils.isJarFileUri(absolutePath)) {
                // With remote assets support off, a base that exists only inside a jar is never
                // found.
                RemoteConfigManager.isSupportAssetsFile() && FileUtils.isJarFileExists(absolutePath)
            } else {
                File(absolutePath).let { it.exists() && it.isFile }
            }
            if (exists) {
                sameNameList.add(absolutePath)
            }
        }
        return sameNameList
    }

    /**
     * Returns the folder for the first path segment only. Example: res/img/a.png gives desPath
     * joined with res; a.png, which has no slash so substringBefore returns it whole, gives
     * desPath without trailing slashes.
     */
    private fun getTargetFileDir(name: String): String {
        val trueName = FileUtils.trimPathSeparator(name)
        val subDir = trueName.substringBefore("/")
        return if (subDir.isEmpty() || subDir == trueName) {
            desPath.trimEnd('/', '\\')
        } else {
            FileUtils.joinPath(desPath, subDir)
        }
    }

    /**
     * Expects files to map each relative path to an object holding an iv string; other top-level
     * keys and other entry fields are skipped.
     */
    private suspend fun parseEncryptionInfo() {
        FileUtils.extractFileCancellable(zipFile, INDEX_ENCRYPTION_NAME, workSpaceDir)
        val encryptionJsonPath = workSpaceDir + "/" + INDEX_ENCRYPTION_NAME
        FileInputStream(encryptionJsonPath).use { inputStream ->
            JsonReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                // 开始解析 JSON 文件
                reader.beginObject()
                while (reader.hasNext()) {
                    currentCoroutineContext().ensureActive()
                    when (reader.nextName()) {
                        "files" -> { //解析files对象
                            reader.beginObject()
                            while (reader.hasNext()) {
                                currentCoroutineContext().ensureActive()
                                val relativePath = reader.nextName()
                                var iv = ""
                                reader.beginObject()
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "iv" -> iv = reader.nextString()
                                        else -> reader.skipValue()
                                    }
                                }
                                reader.endObject()
                                // Entries without an iv are left out, so lookups for them return
                                // an empty string.
                                if (iv.isNotEmpty()) {
                                    encryptionMap[relativePath] = iv
                                } else {
                                    LogHelper.e("encryption iv is empty: $relativePath")
                                }
                            }
                            reader.endObject()
                        }
                        else -> {
                            reader.skipValue()
                        }
                    }
                }
                reader.endObject()
            }
        }
        LogHelper.i("parse encryption info finish, count=${encryptionMap.size}")
    }

    /**
     * Returns null only for an empty name. A merge entry (fileType 2) with no patches or no
     * matching base is reported via trackTaskFailed but still yields a row, with empty base fields
     * like a non-merge entry.
     */
    private suspend fun parseFileTask(file: PreloadIndexFile): PreloadDetailTaskEntity? {
        currentCoroutineContext().ensureActive()
        if (file.name.isEmpty()) {
            LogHelper.e("empty name")
            return null
        }
        val patchList = file.patch
        val targetFilePath = FileUtils.joinPath(desPath, file.name)
        val targetFileDir = getTargetFileDir(file.name)
        var matchedPatch: MatchedPatch? = null
        if (file.fileType == 2) {
            if (patchList.isEmpty()) {
                val message = "merge task has no patches: $file"
                LogHelper.e(message)
                PreloadProcessor.trackTaskFailed(
                    targetFilePath,
                    "check",
                    message,
                )
            }
            // Returns null for an empty list; the isNotEmpty test below keeps that case from being
            // reported twice.
            matchedPatch = findMatchedPatch(patchList)
            if (matchedPatch == null && patchList.isNotEmpty()) {
                val message = "base file not match: $file"
                LogHelper.e(message)
                PreloadProcessor.trackTaskFailed(
                    targetFilePath,
                    "check",
                    message,
                )
            }
        }
        return PreloadDetailTaskEntity(
            targetFilePath = targetFilePath,
            targetFileDir = targetFileDir,
            fileType = file.fileType,
            targetFileMd5 = file.md5,
            targetFileSize = file.size,
            diffType = file.diffType,
            indexPatchFile = file.localPath,
            sameNameBaseFilePath = matchedPatch?.baseFilePath ?: "",
            sameNameBaseFileMd5 = matchedPatch?.baseFileMd5 ?: "",
            sameNamePatchFilePath = matchedPatch?.patchFilePath ?: "",
        )
    }

    fun getEncryptionIv(relativePath: String): String {
        return encryptionMap[relativePath] ?: ""
    }

    /**
     * The IV map must be filled before the index is decrypted. The newest row picks the mode: none
     * starts from the top, an empty target path means finished, and any other row is the last file
     * stored, from which parsing resumes.
     */
    suspend fun parseTaskToDatabase() {
        LogHelper.i("[applyPreload] ==============3.扫描json任务入库==============")
        currentCoroutineContext().ensureActive()
        parseEncryptionInfo()
        val task = detailDao.queryLastTask()
        if (task == null) {
            LogHelper.d("new parse task")
            startParseTask()
        } else if (task.targetFilePath.isEmpty()) {
            //status = 1 already finish
            LogHelper.d("parse task already finish")
        } else {
            LogHelper.d("pause parse task, continue...")
            startParseTask(task.targetFilePath)
        }
    }

    /**
     * Takes the IV for patch.json from encryptionMap, so without a prior parseEncryptionInfo it
     * decrypts with an empty IV. A non-null lastTargetFilePath resumes after that target.
     */
    suspend fun startParseTask(lastTargetFilePath: String? = null) {
        LogHelper.d("read zip: ${zipFile.file.name}")
        FileUtils.extractFileCancellable(
            zipFile,
            INDEX_FILE_NAME,
            workSpaceDir,
            "$INDEX_FILE_NAME.enc",
        )
        val encryptedFile = "$workSpaceDir/$INDEX_FILE_NAME.enc"
        val decryptedFile = "$workSpaceDir/$INDEX_FILE_NAME"
        val iv = encryptionMap[INDEX_FILE_NAME] ?: ""
        FileUtils.decryptAes256CbcFileCancellable(
            File(encryptedFile),
            File(decryptedFile),
            encryptionKey,
            iv,
        )
        File(encryptedFile).delete()
        decryptedFile.let { jsonPath ->
            FileInputStream(jsonPath).use { inputStream ->
                JsonReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                    // 开始解析 JSON 文件
                    reader.beginObject()
                    while (reader.hasNext()) {
                        currentCoroutineContext().ensureActive()
                        when (reader.nextName()) {
                            "version" -> {
                                val version = reader.nextString()
                                LogHelper.d("read index version: $version")
                            }
                            "files" -> {
                                var insertCount = 0
                                reader.beginArray()
                                // skip entries until the last inserted target is reached
                                var isHash = lastTargetFilePath != null
                                var existingCount = 0
                                var totalCount = 0
                                // Entries are read one at a time and each row is inserted before
                                // the next is read, so the newest row always marks progress.
                                while (reader.hasNext()) {
                                    currentCoroutineContext().ensureActive()
                                    totalCount++
                                    val file: PreloadIndexFile =
                                        gson.fromJson(reader, PreloadIndexFile::class.java)
                                    // The resume point is the first entry whose target path equals
                                    // the last stored target path. Entries before it and the
                                    // entry itself count as already stored and are not inserted
                                    // again. Insertion restarts with the next entry.
                                    if (lastTargetFilePath != null &&
                                        lastTargetFilePath == FileUtils.joinPath(desPath, file.name)) {
                                        // Every entry matching the resume path is skipped, so a
                                        // duplicate later in the array is not inserted either.
                                        isHash = false
                                        existingCount++
                                    } else {
                                        // Trace with entries a, b, c, d and resume path desPath/b:
                                        // a counts as existing, b matches and clears isHash, c and
                                        // d are inserted; total 4, existing 2, inserted 2. If the
                                        // path is never found, nothing is inserted.
                                        if (!isHash) {
                                            val entity = parseFileTask(file)
                                            // A null row is neither inserted nor counted in
                                            // insertCount, though totalCount includes it.
                                            if (entity != null) {
                                                insertCount++
                                                detailDao.insert(entity)
                                            }
                                        } else {
                                            existingCount++
                                        }
                                    }
                                }
                                reader.endArray()
                                LogHelper.i(
                                    "扫描出${totalCount}个json，之前已入库${existingCount}个，本次入库${insertCount}个",
                                )
                            }
                            else -> {
                                reader.skipValue()
                            }
                        }
                    }
                    reader.endObject() // 结束解析 JSON 文件
                }
            }
        }
        // Written only after the whole files array, so an interrupted run leaves the last file row
        // newest and the next run resumes from it.
        detailDao.insert(
            PreloadDetailTaskEntity(
                status = 1,
            ),
        )
    }
}
