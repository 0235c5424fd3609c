/*
 * Downloads one resource to a local file on a background thread, either by fetching a binary patch
 * and merging it with an existing base file or by a resumable ranged HTTP download, then reports
 * the outcome to a listener. run drives the flow: up to two patch attempts through requestPatch,
 * then, if no 0 came out and the task was not interrupted, up to four full attempts through
 * request, with a 500 ms pause between attempts. Both download paths append to a partial file from
 * its current length, hold a permit from the supplied semaphore around each chunk write, and turn
 * exceptions into integer result codes. On 0 the listener receives unzip parameters for the
 * finished file; otherwise it receives the code, and the latch is counted down in both cases.
 */
package com.quadavio.download;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.github.zenrono.HPatch;
import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadParams;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

/**
 * Per-run state lives in fields (response, timings, errorMsg, ipHost, hasInterrupted), so run,
 * request and requestPatch share it during one execution.
 */
public class HGDownloadFile implements Runnable {

    /**
     * Counted down once at the end of run, after the listener has been told the result, so a
     * waiter learns this task ended whether it succeeded or failed.
     */
    private final CountDownLatch countDownLatch;

    private final HGDownloadParams hgDownloadParams;

    private final OkHttpClient okHttpClient;

    /**
     * A permit is taken for each written chunk in both download paths and released before the next
     * read.
     */
    private final Semaphore semaphore;

    /**
     * Directory holding the "<fileName>.downloading" partial file, the "<fileName>.patch" file and
     * the finished "<fileName>".
     */
    private final String downloadPath;

    private final String unzipPath;

    /**
     * Set by call.execute in both request and requestPatch and closed in their finally blocks.
     */
    private Response response;

    private final HGOnThreadResultListener listener;

    /**
     * Consulted for mobile-data permission, retry status and checksum type; run checks it for null
     * before each use.
     */
    private final HGDownloadUtil hgDownloadUtil;

    private final Context context;

    /**
     * Wall-clock millis taken just before a request executes; only written to the failure log.
     */
    private long startTime;

    private long endTime;

    /**
     * Keyed by a URL without its query; a non-null entry makes both paths skip network work and
     * also exempts the final size check.
     */
    private final HashMap<String, Long> decompressedFileList;

    /**
     * Set when an interrupt is seen, on InterruptedException or on InterruptedIOException; once
     * true, run stops retrying, skips the full-download fallback and sends no patch_fail event.
     */
    private boolean hasInterrupted = false;

    /**
     * Text of the last caught I/O or interrupt exception; reset before each full attempt, sent
     * with patch_fail and stored in ExceptionSaver on failure when no track has been recorded yet.
     */
    private String errorMsg = "";

    /**
     * Host address resolved for the last requested URL, left unchanged if resolution fails; passed
     * to the checksum parameters and to ExceptionSaver.
     */
    private String ipHost = "";

    private final boolean usePatch;

    /**
     * Not final because requestPatch appends a trailing "/" when missing, so later attempts see
     * the normalized value.
     */
    private String rootPath;

    /**
     * Only stores its arguments; no file or network work happens until run.
     */
    public HGDownloadFile(HGDownloadUtil hgDownloadUtil, Semaphore semaphore,
                          CountDownLatch countDownLatch, HGDownloadParams hgDownloadParams,
                          String downloadPath, String unzipPath, String rootPath,
                          boolean usePatch, HGOnThreadResultListener listener,
                          OkHttpClient okHttpClient, Context context,
                          HashMap<String, Long> decompressedFileList) {
        this.countDownLatch = countDownLatch;
        this.hgDownloadParams = hgDownloadParams;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.listener = listener;
        this.okHttpClient = okHttpClient;
        this.semaphore = semaphore;
        this.hgDownloadUtil = hgDownloadUtil;
        this.context = context;
        this.decompressedFileList = decompressedFileList;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
    }

    @Override
    public void run() {
        // Background priority keeps disk and network work from competing with foreground threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Starting at -2, a non-zero value, means that when usePatch is false the patch loop is
        // skipped and the full-download fallback still runs.
        int reSult = -2;
        // Thread.interrupted clears the flag while reading it; an already cancelled task ends with
        // 202 without touching the network.
        if (Thread.interrupted()) {
            hasInterrupted = true;
            reSult = 202;
        }

        // needPatch stays true unless both "<fileName>.downloading" and "<fileName>" exist: with
        // only the partial file present, the finished file is checked, found missing, and
        // needPatch becomes true.
        File patchFile = new File(downloadPath + "/" + hgDownloadParams.fileName + ".downloading");
        boolean needPatch = !patchFile.exists();
        if (!needPatch) {
            patchFile = new File(downloadPath + "/" + hgDownloadParams.fileName);
            needPatch = !patchFile.exists();
        }

        if (usePatch && !hasInterrupted && needPatch) {
            // Two patch attempts (i = 2, then 1); -1, 0, 205 and 208 end the loop at once, while
            // other codes such as 206 or 207 get one more attempt after a pause.
            for (int i = 2; i > 0; i--) {
                reSult = requestPatch();
                if (reSult == -1 || reSult == 0
                        || reSult == 205 || reSult == 208) {
                    break;
                }
                LogHelper.Log(1, "++++hasRetry" + i);
                LogHelper.Log(1, "+++++url:" + hgDownloadParams.patchUrl);
                // After a cancellation no further patch attempt is made.
                if (hasInterrupted) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    hasInterrupted = true;
                    reSult = 202;
                    break;
                }
                // If the network type string equals "Mobile data" and the util reports that mobile
                // downloading is not enabled, the task stops with 210 instead of retrying.
                String netType = HGDownloadKt.isWifiConnected(context);
                if (hgDownloadUtil != null
                        && !hgDownloadUtil.getIsMobileDataState()
                        && !TextUtils.isEmpty(netType)
                        && netType.equals("Mobile data")) {
                    reSult = 210;
                    break;
                }
            }
        }
        // Checked again so an interrupt that arrived during patching blocks the fallback below.
        if (Thread.interrupted()) {
            hasInterrupted = true;
            reSult = 202;
        }
        // Any non-zero result falls back to a full download, including -2 when patching was
        // skipped and -1 when patching was not applicable or the merge failed.
        if (reSult != 0 && !hasInterrupted) {
            HashMap<String, Object> hashMap = new HashMap<>();
            int errorCode = reSult;
            // In the event, -1 is reported as code 1; other codes pass through unchanged.
            if (reSult == -1) {
                errorCode = 1;
            }
            if (usePatch) {
                hashMap.put("msg", errorMsg);
                hashMap.put("code", errorCode);
                hashMap.put("file_id", hgDownloadParams.fileId);
                EventLogManager.getInstance().track("patch_fail", hashMap);
            }

            // Up to four full attempts; the network check runs before every request, so with
            // mobile data disallowed no request is sent at all.
            for (int i = 4; i > 0; i--) {
                String netType = HGDownloadKt.isWifiConnected(context);
                if (hgDownloadUtil != null
                        && !hgDownloadUtil.getIsMobileDataState() //未开启使用移动网络下载
                        && !TextUtils.isEmpty(netType) && netType.equals("Mobile data")) {
                    reSult = 210;
                    break;
                }
                // Cleared so that only the latest attempt's exception text is reported.
                errorMsg = "";
                reSult = request();
                // 0, 205, 208 and 305 are final; any other code is retried after a 500 ms pause
                // unless the task was interrupted.
                if (reSult == 0 || reSult == 205
                        || reSult == 208 || reSult == 305) {
                    break;
                }
                LogHelper.Log(1, "++++hasRetry" + i);
                LogHelper.Log(1, "+++++url:" + hgDownloadParams.downloadUrl);
                if (hasInterrupted) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    hasInterrupted = true;
                    reSult = 202;
                    break;
                }
                netType = HGDownloadKt.isWifiConnected(context);
                if (hgDownloadUtil != null
                        && !hgDownloadUtil.getIsMobileDataState()
                        && !TextUtils.isEmpty(netType)
                        && netType.equals("Mobile data")) {
                    reSult = 210;
                    break;
                }
            }
        }
        if (reSult == 0) {
            // The unzip parameters point at the finished file in downloadPath, not at the partial
            // or patch file.
            HGUnzipParams hgUnzipParams = new HGUnzipParams(downloadPath + "/" + hgDownloadParams.fileName, hgDownloadParams.totalSize,
                    unzipPath, hgDownloadParams.downloadUrl, hgDownloadParams.fileId, hgDownloadParams.path);
            hgUnzipParams.setUpdateType(hgDownloadParams.isUpdate, hgDownloadParams
                    .isUsePatch, hgDownloadParams.baseFile, hgDownloadParams.isFullPath);
            // The checksum settings are attached only when the util is present; ipHost is passed
            // along with the md5.
            if (hgDownloadUtil != null) {
                hgUnzipParams.setMd5Check(hgDownloadUtil.getCheckType(), hgDownloadParams.md5, ipHost);
            }
            listener.onFinish(hgDownloadParams.downloadUrl, hgUnzipParams);
        } else {
            // ExceptionSaver keeps only the first recorded error: the track is written only while
            // it is still empty.
            if (!errorMsg.equals("") && HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {
                HGDownloadConst.ExceptionSaver.setExceptionTrack(errorMsg, ipHost);
            }
            listener.Failed(hgDownloadParams.downloadUrl, reSult, hgDownloadParams.fileId);
        }
        // Reached after either listener callback, so the latch is counted down once per run.
        countDownLatch.countDown();
    }

    /**
     * 开始下载资源，并返回错误码
     *
     * @return int errorCode
     */
    private int request() {
        // Returns 0 when the finished file already exists, is recorded as decompressed, or ends up
        // with exactly totalSize bytes; 205 for an empty URL, a non-2xx reply or an unexpected
        // exception; 208 on a size mismatch; otherwise the code mapped from the caught exception.
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        File downloadingFile;
        String url;
        String fileName;
        Call call;
        int reSult = 0;
        try {
            long downloadLength = 0;
            boolean needRequestWebDownLoad = true;
            // An empty URL returns 205, which run treats as final, so no retry follows.
            if (hgDownloadParams.downloadUrl == null || hgDownloadParams.downloadUrl.equals("")) {
                return 205;
            }
            url = hgDownloadParams.downloadUrl;
            fileName = hgDownloadParams.fileName;
            File normalFile = new File(downloadPath + "/" + fileName);
            // A finished file of exactly totalSize bytes needs no request; progress is reported as
            // its full length.
            if (normalFile.exists() && normalFile.length() == hgDownloadParams.totalSize) {
                listener.onProgressChange(url, normalFile.length());
                needRequestWebDownLoad = false;
            }

            // 如果当前数据已经解压过，那么不需要继续下载
            String clearUrl = HGDownloadKt.urlWithOutQuery(url);
            // A recorded length counts as done and is reported as progress, even if no file exists
            // on disk.
            if (decompressedFileList != null && decompressedFileList.containsKey(clearUrl)) {
                Long downloadedLength = decompressedFileList.get(clearUrl);
                if (downloadedLength != null) {
                    listener.onProgressChange(url, downloadedLength);
                    needRequestWebDownLoad = false;
                }
            }

            // A finished file larger than expected is removed; if removal fails the attempt
            // returns 202.
            if (normalFile.exists() && normalFile.length() > hgDownloadParams.totalSize) {
                boolean delete = normalFile.delete();
                if (!delete) return 202;
            }
            // These early returns give 0 without the final size check below.
            if (!needRequestWebDownLoad) {
                return reSult;
            }

            downloadingFile = new File(downloadPath + "/" + fileName + ".downloading");
            // A partial file longer than totalSize is dropped, so resuming never starts past the
            // expected end.
            if (downloadingFile.exists() && downloadingFile.length() > hgDownloadParams.totalSize) {
                boolean delete = downloadingFile.delete();
                if (!delete) return 202;
            }
            if (downloadingFile.exists()) {
                downloadLength = downloadingFile.length();
                listener.onProgressChange(url, downloadLength);
            }
            // A partial file that already has every byte is only renamed, with no request sent.
            if (hgDownloadParams.totalSize == downloadLength) {
                downloadingFile.renameTo(new File(downloadPath + "/" + fileName));
            } else {
                try {
                    // The resolved address is used only for diagnostics; a failure is logged and
                    // the download continues.
                    InetAddress serverAddress = InetAddress.getByName(new URL(url).getHost());
                    ipHost = serverAddress.getHostAddress();
                } catch (Exception e) {
                    LogHelper.Log(1, e.toString());
                }
                // Tracks whether a permit is currently held, so the catch block can release it
                // exactly once.
                boolean holdsPermit = false;
                try {
                    // The Range header resumes from the partial length: a 3000-byte partial file
                    // requests "bytes=3000-".
                    Request request = new Request.Builder()
                            .addHeader("RANGE", "bytes=" + downloadLength + "-")
                            .url(url)
                            .build(); //设置分段下载的头信息。 Range:做分段数据请求用的。
                    call = okHttpClient.newCall(request);
                    startTime = System.currentTimeMillis();
                    response = call.execute();
                    LogHelper.Log(1, "responseCode is" + response.code());
                    // Only 200 and 206 replies with a body are written; any other status is stored
                    // once in ExceptionSaver and returns 205, which ends run's retry loop.
                    if ((response.code() == HttpURLConnection.HTTP_OK
                            || response.code() == HttpURLConnection.HTTP_PARTIAL)
                            && response.body() != null) {
                        is = response.body().byteStream();

                        byte[] b = new byte[8192];
                        int total;
                        randomAccessFile = new RandomAccessFile(downloadingFile, "rw");
                        // Writes append to the partial file; a full 200 body replaces it instead.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            randomAccessFile.setLength(0);
                        }
                        // After truncation on 200 this seeks to 0; on 206 it seeks to the existing
                        // length, matching the Range start.
                        randomAccessFile.seek(randomAccessFile.length()); //定位文件指针
                        //开始循环以流的形式读写文件
                        while ((total = is.read(b)) != -1) {
                            if (total != 0) {
                                // The permit covers the write, the sync and the progress callback,
                                // and is released before the next blocking read.
                                semaphore.acquire();
                                holdsPermit = true;
                                randomAccessFile.write(b, 0, total);  //边读边写
                                FileDescriptor fd = randomAccessFile.getFD();
                                if (fd != null) {
                                    // Syncing each chunk forces the bytes to storage before
                                    // progress is reported, so the partial length seen by a later
                                    // attempt reflects data already on disk.
                                    fd.sync();
                                }
                                // Progress is reported as the absolute file length, not the size
                                // of this chunk.
                                listener.onProgressChange(hgDownloadParams.downloadUrl, randomAccessFile.length());
                                holdsPermit = false;
                                semaphore.release();
                            } else {
                                // A zero-byte read does not end the loop; it only stops with 202
                                // when the util reports retry status or the thread was
                                // interrupted.
                                LogHelper.Log(1, "\u5f53\u524d\u8bfb\u53d6\u5b57\u8282\u6570\u4e3a\u96f6,\u5f53\u524d\u65f6\u95f4\u4e3a\uff1a" + System.currentTimeMillis());
                                if (hgDownloadUtil.getRetryStatus()) {
                                    return 202;
                                }
                                if (Thread.interrupted()) {
                                    hasInterrupted = true;
                                    return 202;
                                }
                            }
                        }
                        endTime = System.currentTimeMillis();
                        response.close();
                        // The rename happens only after the stream reaches its end; the size check
                        // below is what confirms the result.
                        downloadingFile.renameTo(new File(downloadPath + "/" + fileName));
                    } else {
                        if (HGDownloadConst.ExceptionSaver.getErrorCode() == 0) {
                            HGDownloadConst.ExceptionSaver.setErrorCode(response.code());
                        }
                        return 205;
                    }
                } catch (IOException | InterruptedException e) {
                    endTime = System.currentTimeMillis();
                    LogHelper.Log(1, "\u4efb\u52a1\u5f00\u59cb\u65f6\u95f4" + startTime);
                    LogHelper.Log(1, "\u9519\u8bef\u539f\u56e0\uff1a");
                    e.printStackTrace();
                    LogHelper.Log(1, "\u4efb\u52a1\u7ed3\u675f\u65f6\u95f4" + endTime);
                    // Releases a permit taken for a chunk whose write, sync or progress callback
                    // threw.
                    if (holdsPermit) {
                        semaphore.release();
                    }
                    errorMsg = e.toString();
                    if (e instanceof InterruptedException) { //捕获到InterruptedException，则认为手动取消任务。
                        hasInterrupted = true;
                        reSult = 202;
                    } else if (e instanceof SocketTimeoutException) { //网络连接超时
                        reSult = 207;
                    } else if (e instanceof ConnectException) { //拒绝连接
                        reSult = 206;
                    } else if (e instanceof InterruptedIOException) {
                        // Any remaining InterruptedIOException drops every pooled connection and
                        // is treated as a cancellation.
                        okHttpClient.connectionPool().evictAll();
                        hasInterrupted = true;
                        reSult = 202;
                    } else if (e instanceof StreamResetException) {
                        reSult = 206;
                    } else if (e instanceof UnknownHostException) {
                        reSult = 206;
                    } else if (e instanceof SSLHandshakeException) {
                        reSult = 206;
                    } else if (e instanceof SocketException) {
                        reSult = 210;
                    } else {
                        // ErrnoException exists only from API 21 on; a cause with errno ENOSPC
                        // maps to 204, and every other case maps to 202.
                        if (Build.VERSION.SDK_INT >= 21) {
                            if (e.getCause() instanceof ErrnoException
                                    && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) {
                                reSult = 204;
                            } else {
                                reSult = 202;
                            }
                        } else {
                            reSult = 202;
                        }
                    }
                    return reSult;
                } catch (Exception e) {
                    return 205;
                }
            }
            // The final check compares the file length with totalSize unless the URL is recorded
            // as decompressed: with totalSize 1000 and a 990-byte file, the file is deleted and
            // 208 is returned, and run does not retry.
            File reNameFile = new File(downloadPath + "/" + fileName);
            boolean containFile = false;
            if (decompressedFileList != null) {
                containFile = decompressedFileList.containsKey(clearUrl);
            }
            if (reNameFile.length() != this.hgDownloadParams.totalSize && !containFile) { //大小不一致
                if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {//下载错误信息未加载情况下
                    HGDownloadConst.ExceptionSaver.setExceptionTrack("-1", ipHost);
                }
                reNameFile.delete();
                reSult = 208;
            }
        } finally { //关流操作
            // Runs for early returns too, closing the stream, file and response; close errors are
            // only printed.
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return reSult;
    }

    /**
     * Downloads "<fileName>.patch" from patchUrl with resume and merges it with the base file
     * under rootPath into "<fileName>" through HPatch.patch. Returns -1 when patching cannot apply
     * or fails, 0 for a merged file of the right size, 208 on a size mismatch, 206 for a non-2xx
     * reply, and otherwise the mapped exception code.
     */
    private int requestPatch() {

        //对入参进行校验，首先检验 rootPath，baseFile 和 patchUrl都要存在不为空
        if (TextUtils.isEmpty(this.rootPath)
                || TextUtils.isEmpty(hgDownloadParams.baseFile)
                || TextUtils.isEmpty(hgDownloadParams.patchUrl)) {
            // -1 tells run to stop the patch loop and fall back to a full download.
            return -1;
        }
        // The path is normalized so rootPath + baseFile joins cleanly: "/data/root" with
        // "/a/b.bin" becomes "/data/root/a/b.bin".
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        String baseFile = hgDownloadParams.baseFile;
        if (baseFile.startsWith("/")) {
            baseFile = baseFile.substring(1);
        }
        // 检验baseFile文件是否存在
        File baseFilePath = new File(rootPath + baseFile);
        if (!baseFilePath.exists()) {
            return -1;
        }

        // The key is built from downloadUrl, so this is the same entry that request checks.
        String patchUrlWithOutQuery = HGDownloadKt.urlWithOutQuery(hgDownloadParams.downloadUrl);
        if (decompressedFileList != null && decompressedFileList.containsKey(patchUrlWithOutQuery)) {
            Long downloadedLength = decompressedFileList.get(patchUrlWithOutQuery);
            // A recorded entry returns -1, so run falls through to request, which reports the
            // recorded length.
            if (downloadedLength != null)
                return -1;
        }

        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        String url;
        String fileName;
        Call call;
        long downloadLength = 0;
        int reSult = 0;
        boolean holdsPermit = false;
        try {
            url = hgDownloadParams.patchUrl;
            fileName = hgDownloadParams.fileName;
            // An existing patch file is resumed from its length; progress is reported under
            // downloadUrl, not patchUrl.
            File patchFile = new File(downloadPath + "/" + fileName + ".patch");
            if (patchFile.exists()) {
                downloadLength = patchFile.length();
                listener.onProgressChange(hgDownloadParams.downloadUrl, patchFile.length());
            }
            // The Range header starts at the current patch length, as in request.
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadLength + "-")
                    .url(url)
                    .build(); //设置分段下载的头信息。 Range:做分段数据请求用的。
            call = okHttpClient.newCall(request);
            try {
                InetAddress serverAddress = InetAddress.getByName(new URL(url).getHost());
                ipHost = serverAddress.getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTime = System.currentTimeMillis();
            response = call.execute();
            LogHelper.Log(1, "responseCode is" + response.code());
            if ((response.code() == HttpURLConnection.HTTP_OK
                    || response.code() == HttpURLConnection.HTTP_PARTIAL)
                    && response.body() != null) {
                is = response.body().byteStream();
                byte[] b = new byte[8192];
                int total;
                randomAccessFile = new RandomAccessFile(patchFile, "rw");
                randomAccessFile.seek(randomAccessFile.length()); //定位文件指针
                //开始循环以流的形式读写文件
                while ((total = is.read(b)) != -1) {
                    if (total != 0) {
                        // The permit covers the write and the progress callback for this chunk.
                        semaphore.acquire();
                        holdsPermit = true;
                        randomAccessFile.write(b, 0, total);  //边读边写
                        listener.onProgressChange(hgDownloadParams.downloadUrl, randomAccessFile.length());
                        holdsPermit = false;
                        semaphore.release();
                    } else {
                        // As in request, a zero-byte read stops with 202 only on retry status or
                        // an interrupt.
                        LogHelper.Log(1, "\u5f53\u524d\u8bfb\u53d6\u5b57\u8282\u6570\u4e3a\u96f6,\u5f53\u524d\u65f6\u95f4\u4e3a\uff1a" + System.currentTimeMillis());
                        if (hgDownloadUtil.getRetryStatus()) {
                            return 202;
                        }
                        if (Thread.interrupted()) {
                            hasInterrupted = true;
                            return 202;
                        }
                    }
                }
                endTime = System.currentTimeMillis();
                response.close();
            } else {
                // Any non-2xx status is stored once in ExceptionSaver; 206 makes run try the patch
                // one more time.
                if (HGDownloadConst.ExceptionSaver.getErrorCode() == 0) {
                    HGDownloadConst.ExceptionSaver.setErrorCode(response.code());
                }
                reSult = 206;
            }
        } catch (IOException | InterruptedException e) {
            endTime = System.currentTimeMillis();
            LogHelper.Log(1, "\u4efb\u52a1\u5f00\u59cb\u65f6\u95f4" + startTime);
            LogHelper.Log(1, "\u9519\u8bef\u539f\u56e0\uff1a");
            e.printStackTrace();
            LogHelper.Log(1, "\u4efb\u52a1\u7ed3\u675f\u65f6\u95f4" + endTime);
            if (holdsPermit) {
                semaphore.release();
            }
            errorMsg = e.toString();
            if (e instanceof InterruptedException) { //捕获到InterruptedException，则认为手动取消任务。
                hasInterrupted = true;
                reSult = 202;
            } else if (e instanceof SocketTimeoutException) { //网络连接超时
                reSult = 207;
            } else if (e instanceof ConnectException) { //拒绝连接
                reSult = 206;
            } else if (e instanceof InterruptedIOException) {
                okHttpClient.connectionPool().evictAll();
                hasInterrupted = true;
                reSult = 202;
            } else if (e instanceof StreamResetException) {
                reSult = 206;
            } else if (e instanceof UnknownHostException) {
                reSult = 206;
            } else if (e instanceof SSLHandshakeException) {
                reSult = 206;
            } else if (e instanceof SocketException) {
                reSult = 210;
            } else { //捕获到其他异常，则认为下载失败。
                if (Build.VERSION.SDK_INT >= 21) {
                    if (e.getCause() instanceof ErrnoException
                            && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) {
                        reSult = 204;
                    } else {
                        reSult = 202;
                    }
                } else {
                    reSult = 202;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            reSult = -1;
        } finally { // 关流操作
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //进行文件的合并操作
        if (reSult == 0) {
            reSult = -1;
            try {
                // The base file and the patch file produce the finished file; a return of 0 leads
                // to the size check, and anything else becomes -1.
                reSult = HPatch.patch(rootPath + baseFile, downloadPath + "/" + hgDownloadParams.fileName + ".patch", downloadPath + "/" + hgDownloadParams.fileName);
                File patchFileForDelete = new File(downloadPath + "/" + hgDownloadParams.fileName + ".patch");
                // Once patch returns, the patch file is removed whatever the outcome, so a later
                // attempt downloads the patch from byte 0.
                patchFileForDelete.delete();
                // 若成功，则返回 0, reSult = -1 说明合并失败
                if (reSult == 0) {
                    File reNameFile = new File(downloadPath + "/" + hgDownloadParams.fileName);
                    boolean containFile = false;
                    if (decompressedFileList != null) {
                        containFile = decompressedFileList.containsKey(patchUrlWithOutQuery);
                    }
                    // The same size check as request: a mismatch not covered by a decompressed
                    // entry deletes the output and yields 208.
                    if (reNameFile.length() != this.hgDownloadParams.totalSize && !containFile) { //大小不一致
                        if (HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("")) {//下载错误信息未加载情况下
                            HGDownloadConst.ExceptionSaver.setExceptionTrack("-1", ipHost);
                        }
                        reNameFile.delete();
                        reSult = 208;
                    } else {
                        reSult = 0;
                        // Patch bytes were reported as progress, so the full size is reported here
                        // to mark the resource complete.
                        listener.onProgressChange(hgDownloadParams.downloadUrl, hgDownloadParams.totalSize);
                    }
                } else {
                    reSult = -1;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return reSult;
    }
}
