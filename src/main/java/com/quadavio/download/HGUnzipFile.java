/*
 * Processes one downloaded file on a worker thread, places its content under a destination
 * directory, reports the outcome to a listener and then counts down a shared latch. run passes
 * subPath through urlWithOutQuery, calls unZipFile and maps the returned state to onFinish, Failed
 * or onFinishButFailed. An IOException that reaches run is reported as a decompress IO error.
 * unZipFile returns at once when the URL is already in the handled-file list; otherwise it
 * extracts a ZIP archive, applies a binary patch to a file or a folder, or verifies and moves the
 * file as it is. Moves go through the class-synchronized moveFile, and a failed move falls back to
 * an MD5 check of the file already at the target.
 */
package com.quadavio.download;

import android.os.Build;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.github.zenrono.HPatch;
import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import org.json.JSONObject;

public class HGUnzipFile implements Runnable {

    /**
     * Signature bytes that isZipFile expects to find RawEndOffset bytes before the end of the
     * file; endOfDirLength bytes are compared.
     */
    private static final byte[] endOfDir = {0x50, 0x4b, 0x05, 0x06};
    private static final int RawEndOffset = 22;
    private static final int endOfDirLength = 4;
    private final String decompressPath, downloadPath;
    private String url, filePath, versionId, subPath, base;
    private long size;
    private boolean isFolder;
    private int fileId;
    /**
     * Written on the failure paths of unZipFile and read by run when it reports Failed, so it must
     * be set before TYPE_FAILED is returned.
     */
    private int errorCode = 0;
    /**
     * Handled files keyed by URL; only the keys are read, to skip files whose URL is already
     * listed.
     */
    private JSONObject decompressedFileList;
    private boolean needCompress;
    /**
     * Result codes of unZipFile that run dispatches on.
     */
    private final static int TYPE_SUCCESS = 0;
    private final static int TYPE_FAILED = 1;
    private final static int TYPE_NOT_EXIT = 2;
    private HGUnzipParams hgUnzipParams;

    private int state = TYPE_SUCCESS;

    private HGOnUnZipThreadResultListener listener;
    private CountDownLatch countDownLatch;


    /**
     * Copies the per-file fields out of hgUnzipParams; subPath is normalised later, in run, not
     * here.
     */
    public HGUnzipFile(String vsersionId, String path, CountDownLatch countDownLatch, HGUnzipParams hgUnzipParams, HGOnUnZipThreadResultListener listener, String deCompressPath, JSONObject fileList, boolean needCompress, boolean isFolder) {
        this.listener = listener;
        this.countDownLatch = countDownLatch;
        this.decompressPath = deCompressPath;
        this.decompressedFileList = fileList;
        this.needCompress = needCompress;
        this.url = hgUnzipParams.downloadUrl;
        this.fileId = hgUnzipParams.fileId;
        this.filePath = hgUnzipParams.filePath;
        this.size = hgUnzipParams.fileSize;
        this.versionId = vsersionId;
        this.subPath = hgUnzipParams.subPath;
        this.isFolder = isFolder;
        this.downloadPath = path;
        this.hgUnzipParams = hgUnzipParams;
        this.base = hgUnzipParams.base;
    }

    @Override
    public void run() {
        try {
            this.subPath = HGDownloadKt.urlWithOutQuery(this.subPath);
            // The listener receives url and size from the constructor, not values computed here.
            state = unZipFile(filePath, decompressPath, size);
            switch (state) {
                case TYPE_SUCCESS:
                    listener.onFinish(url, size, filePath);
                    break;
                case TYPE_FAILED:
                    listener.Failed(url, errorCode, fileId);
                    break;
                case TYPE_NOT_EXIT:
                    listener.onFinishButFailed(url, size, filePath);
                    break;
            }
        } catch (IOException e) {
            errorCode = HGDownloadConst.statusCode.DECOMPRESS_IO_ERROR;
            listener.Failed(url, errorCode, fileId);
        } finally {
            // The latch is counted down after the listener has been told the outcome, and also
            // when the work or the listener throws.
            countDownLatch.countDown();
        }
    }

    /**
     * Returns one of the TYPE_ codes and sets errorCode before each TYPE_FAILED that comes with a
     * specific code; progress calls report either a running count or the full size.
     */
    private int unZipFile(String filePath, String decompressPath, long size) throws IOException {
        Iterator<String> iterator = decompressedFileList.keys();
        String key;
        // Keys and url both pass through urlWithOutQuery before the comparison, so a match reports
        // the full size as progress and succeeds without touching the file.
        while (iterator.hasNext()) {
            key = iterator.next();
            key = HGDownloadKt.urlWithOutQuery(key);
            if (key.equals(HGDownloadKt.urlWithOutQuery(this.url))) {
                listener.onProgressChange(this.url, this.size);
                return TYPE_SUCCESS;
            }
        }
        if (needCompress) {
            try {
                // A file that fails the signature check is deleted, so a later attempt has to
                // download it again.
                if (!isZipFile(new File(filePath))) {
                    new File(filePath).delete();
                    errorCode = HGDownloadConst.statusCode.DECOMPRESS_ERROR;
                    return TYPE_FAILED;
                }
                try (FileInputStream fin = new FileInputStream(filePath);
                     ZipInputStream zin = new ZipInputStream(fin)) {
                    LocalFileHeader entry;
                    long pointer = 0;
                    while ((entry = zin.getNextEntry()) != null) {
                        // 阻止条目路径跳出解压目录
                        String baseDir = new File(decompressPath).getCanonicalPath() + File.separator;
                        if (!new File(decompressPath, entry.getFileName()).getCanonicalPath().startsWith(baseDir)) {
                            throw new IOException("Illegal zip entry: " + entry.getFileName());
                        }
                        // Creates each missing parent directory of the entry one level at a time;
                        // the last segment is the file itself.
                        String[] paths = entry.getFileName().split("/");
                        String p = decompressPath;
                        int length = paths.length;
                        for (int i = 0; i < length - 1; i++) {
                            p = p + "/" + paths[i];
                            File temp = new File(p);
                            if (!temp.exists()) {
                                temp.mkdir();
                            }
                        }
                        // Progress counts compressed bytes, including those of directory entries,
                        // which skip the progress call. For example, entries of 100 and 300
                        // compressed bytes report 100 and then 400.
                        pointer = pointer + entry.getCompressedSize();
                        String fileName = decompressPath + "/" + entry.getFileName();
                        if (entry.isDirectory()) {
                            new File(fileName).mkdirs();
                            continue;
                        }
                        try (FileOutputStream fout = new FileOutputStream(fileName)) {
                            // A 1 MiB buffer is allocated for every file entry.
                            byte[] buffer = new byte[1 * 1024 * 1024];
                            int count = zin.read(buffer);
                            while (count != -1) {
                                fout.write(buffer, 0, count);
                                count = zin.read(buffer);
                                // Interruption is checked after each write; the streams are closed
                                // by try-with-resources, and the archive and any partial output
                                // stay on disk.
                                if (Thread.interrupted()) {
                                    return TYPE_FAILED;
                                }
                            }
                        }
                        listener.onProgressChange(this.url, pointer);
                    }
                }
            } catch (IOException e) {
                LogHelper.Log(1, "File" + filePath);
                e.printStackTrace();
                // 解压zip文件遇到异常，记录异常信息
                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                    HGDownloadConst.ExceptionSaver.setExceptionTrack(e.toString(), "");
                }
                File delete = new File(filePath);
                errorCode = HGDownloadConst.statusCode.DECOMPRESS_IO_ERROR;
                // With an ErrnoException cause the archive is kept and ENOSPC maps to the space
                // error; in every other case the archive is deleted and the IO error code stays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && e.getCause() instanceof ErrnoException) {
                    ErrnoException cause = (ErrnoException) e.getCause();
                    if (cause.errno == OsConstants.ENOSPC) {
                        errorCode = HGDownloadConst.statusCode.DECOMPRESS_SPACE_NOT_ENOUGH;
                    }
                } else
                    delete.delete();
                return TYPE_FAILED;
            }
            // After a full extraction the progress is set to the whole file size and the archive
            // is removed.
            listener.onProgressChange(this.url, size);
            File delete = new File(filePath);
            if (delete.exists()) {
                delete.delete();
            }
        } else {
            if (isFolder) {
                if (hgUnzipParams.isUpdate) {
                    if (hgUnzipParams.isUsePatch) {
                        File patchFolder = new File(downloadPath + "/" + versionId + "/patch");
                        if (!patchFolder.exists()) patchFolder.mkdirs();
                        File deleteFile = new File(filePath);
                        String fileName = deleteFile.getName();
                        // With isFullPath, base is used as an absolute path; otherwise it is
                        // resolved under decompressPath.
                        String baseFilePath = hgUnzipParams.isFullPath ? base : (decompressPath + "/" + base);
                        // HPatch.patch combines the old file and the downloaded patch into a new
                        // file in the version's patch folder; 0 means success.
                        int result = HPatch.patch(baseFilePath, filePath, downloadPath + "/" + versionId + "/patch/" + fileName);
                        if (result == 0) {
                            File patchFile = new File(downloadPath + "/" + versionId + "/patch/" + fileName);
                            // The patched output moves to decompressPath/subPath, and only after
                            // that move succeeds is the downloaded patch deleted.
                            if (moveFile(patchFile, decompressPath, subPath)) {
                                deleteFile.delete();
                                listener.onProgressChange(this.url, size);
                            } else {
                                LogHelper.Log(1, "-------------Move Failed--------------");
                                LogHelper.Log(1, "Move Failed sourceFile:" + downloadPath + "/" + versionId + "/patch/" + fileName);
                                LogHelper.Log(1, "Move Failed targetFile:" + decompressPath + "/" + subPath);
                                LogHelper.Log(1, "-------------Move Failed--------------");

                                // When the move fails, a target whose MD5 already matches counts
                                // as success, so a file left by an earlier run is accepted.
                                if (checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                                    LogHelper.Log(1, "Check md5 success");
                                    deleteFile.delete();
                                    listener.onProgressChange(this.url, size);
                                    return TYPE_SUCCESS;
                                } else {
                                    LogHelper.Log(1, "Check md5 Failed");
                                    errorCode = 305;
                                    return TYPE_FAILED;
                                }
                            }
                        } else {
                            // 普通文件patch失败，需要上报
                            HashMap<String, Object> params = new HashMap<>();
                            // A failed patch is tracked as an event with the patch result code and
                            // file id, and fileId is recorded in PatchFailedSaver.
                            params.put("msg", "");
                            params.put("code", result);
                            params.put("file_id", fileId);
                            EventLogManager.getInstance().track("patch_fail", params);
                            HGDownloadConst.PatchFailedSaver.addId(fileId);
                            errorCode = 308;
                            return TYPE_FAILED;
                        }
                    } else {
                        // check MD5
                        if (hgUnzipParams.checkType == 2) {
                            long start = System.currentTimeMillis();
                            LogHelper.Log(1, "开始计算MD5时间:" + start);
                            String MD5 = null;
                            // Same lower-case hex digest as getFileMD5, but it returns TYPE_FAILED
                            // as soon as the thread is interrupted, while reading or while
                            // formatting.
                            try (InputStream is = new FileInputStream(filePath)) {
                                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                                byte[] buffer = new byte[1024];
                                int length;
                                while ((length = is.read(buffer)) != -1) {
                                    if (Thread.interrupted()) return TYPE_FAILED;
                                    messageDigest.update(buffer, 0, length);
                                }
                                byte[] digest = messageDigest.digest();
                                StringBuilder sb = new StringBuilder();
                                for (byte b : digest) {
                                    if (Thread.interrupted()) return TYPE_FAILED;
                                    String temp = Integer.toHexString(b & 0xFF);
                                    if (temp.length() == 1) {
                                        sb.append('0');
                                    }
                                    sb.append(temp);
                                }
                                MD5 = sb.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            long end = System.currentTimeMillis();
                            LogHelper.Log(1, "结束计算MD5时间:" + end);
                            LogHelper.Log(1, "总耗时:" + (end - start));
                            // A null digest, left when reading or hashing threw, counts as a
                            // mismatch, and the expected value is lower-cased before the
                            // comparison.
                            if (TextUtils.isEmpty(MD5) || !MD5.equals(hgUnzipParams.md5.toLowerCase())) {

                                // md5 校验失败,需要上报ip
                                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                                    // Records "-1" together with the host the file came from, but
                                    // only if no exception has been saved yet.
                                    HGDownloadConst.ExceptionSaver.setExceptionTrack("-1", hgUnzipParams.ipHost);
                                }

                                // The unverified download is deleted, so it is not reused.
                                new File(filePath).delete();
                                errorCode = HGDownloadConst.statusCode.INTEGRITY_VERIFICATION_FAILED;
                                return TYPE_FAILED;
                            }
                        }
                        if (moveFile(new File(filePath), decompressPath, subPath)) {
                            listener.onProgressChange(this.url, size);
                        } else {
                            LogHelper.Log(1, "-------------Move Failed--------------");
                            LogHelper.Log(1, "Move Failed sourceFile:" + filePath);
                            LogHelper.Log(1, "Move Failed targetFile:" + decompressPath + subPath);
                            LogHelper.Log(1, "-------------Move Failed--------------");
                            if (checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                                LogHelper.Log(1, "Check md5 success");
                                listener.onProgressChange(this.url, size);
                                return TYPE_SUCCESS;
                            } else {
                                LogHelper.Log(1, "Check md5 Failed");
                                errorCode = 305;
                                return TYPE_FAILED;
                            }
                        }
                    }
                } else {
                    // Patching a folder writes every output file into a folder named after fileId,
                    // inside the version's patch folder.
                    File patchFolder = new File(downloadPath + "/" + versionId + "/patch/" + fileId);
                    if (!patchFolder.exists())
                        patchFolder.mkdirs();
                    // patchDir applies the downloaded patch to the existing folder
                    // decompressPath/subPath.
                    int result = HPatch.patchDir(decompressPath + "/" + subPath, filePath, downloadPath + "/" + versionId + "/patch/" + fileId);
                    if (result == 0) {
                        File[] files = patchFolder.listFiles();
                        if (files != null) {
                            boolean isMoveSuccess = true;
                            // Each regular file moves to subPath/name; directories are skipped and
                            // keep the previous move result, and the loop stops at the first
                            // failed move.
                            for (File patchFile : files) {
                                if (patchFile.isFile()) {
                                    String fileName = patchFile.getName();
                                    isMoveSuccess = moveFile(patchFile, decompressPath, subPath + "/" + fileName);
                                }
                                if (!isMoveSuccess) break;
                            }
                            if (isMoveSuccess) {
                                // The downloaded patch is deleted only when every move succeeded.
                                File deleteFile = new File(filePath);
                                deleteFile.delete();
                                listener.onProgressChange(this.url, size);
                            } else {
                                errorCode = HGDownloadConst.statusCode.MOVE_FILE_FAILED;
                                return TYPE_FAILED;
                            }
                        } else {
                            // A null listing reports full progress and succeeds without moving
                            // anything.
                            listener.onProgressChange(this.url, size);
                        }
                    } else {
                        // folder patch失败
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("msg", "");
                        params.put("code", result);
                        params.put("folder_id", fileId);
                        EventLogManager.getInstance().track("folder_patch_fail", params);
                        HGDownloadConst.PatchFailedSaver.addId(fileId);
                        listener.onProgressChange(this.url, size);
                    }
                }
            } else {
                // A plain file is moved as it is, with the same MD5 fallback as above when the
                // move fails.
                if (moveFile(new File(filePath), decompressPath, subPath)) {
                    listener.onProgressChange(this.url, size);
                } else {
                    LogHelper.Log(1, "-------------Move Failed--------------");
                    LogHelper.Log(1, "Move Failed sourceFile:" + filePath);
                    LogHelper.Log(1, "Move Failed targetFile:" + decompressPath + subPath);
                    LogHelper.Log(1, "-------------Move Failed--------------");
                    if (checkMd5IfFileExist(decompressPath, subPath, hgUnzipParams.md5)) {
                        LogHelper.Log(1, "Check md5 success");
                        listener.onProgressChange(this.url, size);
                        return TYPE_SUCCESS;
                    } else {
                        LogHelper.Log(1, "Check md5 Failed");
                        errorCode = 305;
                        return TYPE_FAILED;
                    }
                }
            }
        }
        return TYPE_SUCCESS;
    }

    /**
     * Static and synchronized, so moves from every instance and thread run one at a time on the
     * class lock. Returns true only when the destination lies inside targetPath, the source was
     * renamed in place and moveFileCompat succeeded.
     */
    public static synchronized boolean moveFile(File sourceFile, String targetPath, String subPath) {
        // Trims one trailing slash from targetPath and one leading slash from subPath. For
        // example, "/data/res/" and "/img/a/b.png" give appendPath "/img/a" and fileName "b.png",
        // and the destination is "/data/res/img/a/b.png".
        if (targetPath.endsWith("/")) {
            targetPath = targetPath.substring(0, targetPath.length() - 1);
        }
        StringBuilder stringBuilder = new StringBuilder(subPath);
        if (stringBuilder.toString().startsWith("/")) {
            stringBuilder = new StringBuilder(stringBuilder.substring(1, stringBuilder.length()));
        }
        String[] split = stringBuilder.toString().split("/");
        String fileName;
        StringBuilder appendPath;
        if (split.length > 1) {
            appendPath = new StringBuilder();
            fileName = split[split.length - 1];
            for (int i = 0; i < split.length - 1; i++) {
                appendPath.append("/").append(split[i]);
            }
        } else {
            fileName = stringBuilder.toString();
            appendPath = new StringBuilder();
        }
        if (!isInsideDir(new File(targetPath + "/"), new File(targetPath + "/" + appendPath + "/" + fileName))) {
            return false;
        }
        // The source is first renamed inside its own directory to the target file name, so the
        // later move only changes the directory.
        if (sourceFile.renameTo(new File(sourceFile.getParent() + "/" + fileName))) {
            File sourceFileNew = new File(sourceFile.getParent() + "/" + fileName);
            File targetFile = new File(targetPath + "/" + appendPath);
            if (!targetFile.exists()) {
                // A failed mkdirs returns false and leaves the renamed source where it is.
                boolean mkdirs = targetFile.mkdirs();
                if (!mkdirs) return false;
            }
            String moveResult = moveFileCompat(sourceFileNew, new File(targetPath + "/" + appendPath + "/" + fileName));
            return moveResult != null;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator means the directory
     * itself, or a sibling with a longer name, does not count as inside. Any IOException yields
     * false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String basePath = dir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null on failure. On success it returns the full path when Files.move was used and
     * only the file name otherwise, and moveFile only checks for null.
     */
    private static String moveFileCompat(File oldFile, File newFile) {
        // An existing target is deleted first, because Files.move without options throws when the
        // target exists.
        if (newFile.exists()) {
            newFile.delete();
        }
        String resultName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.move(oldFile.toPath(), newFile.toPath());
                resultName = newFile.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (newFile.exists() && !newFile.delete()) {

        } else {
            // When the rename fails, the file is copied byte by byte and the source is deleted
            // afterwards; a copy that fails with an IOException removes the partial target.
            if (oldFile.renameTo(newFile)) {
                resultName = newFile.getName();
            } else {
                boolean result = true;
                try (FileInputStream inputStream = new FileInputStream(oldFile);
                     FileOutputStream outputStream = new FileOutputStream(newFile)) {
                    byte[] buf = new byte[1024];
                    int i;
                    while ((i = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, i);
                    }
                    outputStream.flush();
                } catch (FileNotFoundException ex) {
                    result = false;
                    ex.printStackTrace();
                } catch (IOException ex) {
                    result = false;
                    ex.printStackTrace();
                    newFile.delete();
                }
                // The result name is set only when the copy completed and the source was deleted.
                if (result && oldFile.delete()) {
                    resultName = newFile.getName();
                }
            }
        }
        return resultName;
    }

    /**
     * Passes only for an existing regular file longer than 26 bytes whose signature sits exactly
     * RawEndOffset bytes before its end; the bytes at that fixed position are the only ones
     * checked.
     */
    private boolean isZipFile(File mFile) throws IOException {
        boolean isZipFile = false;
        if (mFile.exists() && mFile.isFile() && mFile.length() > 26) {
            long number = mFile.length();
            RandomAccessFile ra = new RandomAccessFile(mFile, "rw");
            ra.seek(number - RawEndOffset);
            byte[] bufer = new byte[endOfDirLength];
            ra.read(bufer);
            ra.close();
            isZipFile = isEndOfDir(bufer);
        }
        return isZipFile;
    }


    /**
     * Fails on any length other than endOfDirLength and stops at the first differing byte.
     */
    private boolean isEndOfDir(byte[] src) {
        boolean isEndOfDir = false;
        if (src.length == endOfDirLength) {
            for (int i = 0; i < src.length; i++) {
                if (src[i] != endOfDir[i]) {
                    return isEndOfDir;
                }
            }
            isEndOfDir = true;
        }
        return isEndOfDir;
    }

    /**
     * Returns the MD5 as lower-case hex with two digits per byte; byte 0x0A gives "a", which is
     * padded to "0a". Returns null on any exception.
     */
    private String getFileMD5(String filePath) {
        String MD5 = null;
        try (InputStream is = new FileInputStream(filePath)) {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    sb.append('0');
                }
                sb.append(temp);
            }
            MD5 = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MD5;
    }

    /**
     * Returns false when baseMd5 is empty or the file is missing. Otherwise it builds the path
     * with the same slash trimming as moveFile and compares the lower-cased expected value with
     * the computed hex, so a null digest never matches.
     */
    private boolean checkMd5IfFileExist(String decompressPath, String subPath, String baseMd5) {
        boolean checkResult = false;
        LogHelper.Log(1, "---------------------------");
        LogHelper.Log(1, "decompressPath:" + decompressPath);
        LogHelper.Log(1, "subPath:" + subPath);
        LogHelper.Log(1, "baseMd5:" + baseMd5);
        LogHelper.Log(1, "---------------------------");
        if (!TextUtils.isEmpty(baseMd5)) {
            if (decompressPath.endsWith("/")) {
                decompressPath = decompressPath.substring(0, decompressPath.length() - 1);
            }

            StringBuilder stringBuilder = new StringBuilder(subPath);
            if (stringBuilder.toString().startsWith("/")) {
                stringBuilder = new StringBuilder(stringBuilder.substring(1, stringBuilder.length()));
            }

            File checkFile = new File(decompressPath + "/" + stringBuilder);
            LogHelper.Log(1, "TragetFile:" + checkFile.getAbsolutePath());
            if (!checkFile.exists()) {
                LogHelper.Log(1, "checkFileNotExist:" + decompressPath + "/" + stringBuilder);
            } else {
                LogHelper.Log(1, "---------------------------");
                LogHelper.Log(1, "baseMd5 is " + baseMd5);
                String fileMd5 = getFileMD5(decompressPath + "/" + stringBuilder);
                LogHelper.Log(1, "fileMd5 is " + fileMd5);
                LogHelper.Log(1, "---------------------------");
                checkResult = baseMd5.toLowerCase().equals(fileMd5);
            }
        }
        return checkResult;
    }
}
