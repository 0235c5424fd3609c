/*
 * Runs one batch of downloads at a time on a fixed thread pool. It feeds entries from a queue so
 * that up to two run at once unconditionally, and up to five while the sizes already running sum
 * below 2 MiB. submitAll resets the per-batch state, indexes the optional JSON of temp file names
 * and compressed sizes by URL, submits a HGDownloadFileListener task holding the batch latch, and
 * starts the first downloads. Each download task reports through hgOnThreadResultListener, whose
 * onFinish frees a slot and pulls the next entry. Results reach the UI through s_downloadListener,
 * which every failure path sets to null, so later paths find nothing to call. shutDownNow stops
 * the pool from a separate single thread, and a non-zero shutdownCode keeps per-file failures from
 * reaching onFailed.
 */
package com.quadavio.download;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadParams;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.HGHttpConnectKt;
import com.quadavio.download.utils.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * submitAll resets the per-batch fields, while the listener, checkType and the paths persist from
 * setConfig and setPath across batches.
 */
public class HGDownloadUtil {

    private static final String THREAD_POSITION = "THREAD_POSITION";
    /**
     * Static single-thread pool shared by every instance; shutDownNow posts its work here, so the
     * caller does not block and successive stop requests run one after another in the order they
     * were posted.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool;
    static {
        mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
    }

    /**
     * Static, so a code set through one instance is seen by all instances until the next submitAll
     * sets it back to 0. Zero means no deliberate stop: Failed reports only at 0, and onAllFailed
     * receives whatever value is current.
     */
    private static int shutdownCode = 0;
    private String downloadPath;
    /**
     * unzipPath and rootPath are read each time a task is built in addDownloadFile, so setPath
     * must run before submitAll for the first tasks to see them.
     */
    private String unzipPath;
    private String rootPath;
    // UI回调
    @Nullable
    private HGDownloadListener s_downloadListener;
    /**
     * Supplies, through getOkHttpClient, the client that every download task receives.
     */
    @Nullable
    private HGHttpConnectKt hgHttpConnectKt;
    // 下载路径
    private String tempDirPath;
    @Nullable
    private Context context;
    // 流量下载
    private boolean isUseMobileData;
    // retryTime
    private int retryTime;
    /**
     * Raised by retry() and consumed by getRetryStatus; unlike retryTime it is not reset by
     * submitAll.
     */
    private boolean isRetry = false;
    /**
     * Set true by the listener task's isReady callback and cleared on batch success, batch failure
     * and submitAll; while it is true, shutDownNow(code) does not call onAllFailed itself.
     */
    private boolean isReady = false;
    //通知要不要给UI回调失败
    private boolean hasCallBack = false;

    /**
     * Stays 1 until setConfig changes it; read through the synchronized getCheckType.
     */
    private int checkType = 1;
    /**
     * One permit with fair, first-come ordering. It is shared by every task of every batch of this
     * instance, since submitAll never replaces it.
     */
    private final Semaphore semaphore = new Semaphore(1, true);
    /**
     * Never null after submitAll: a null decompressedFileList becomes an empty object.
     */
    private JSONObject decompressJson;
    private JSONObject downloadFilesJson = new JSONObject();
    // 下载的线程池
    @Nullable
    private ExecutorService executor;
    // 关于所有文件的下载
    private CountDownLatch downLatch;
    /**
     * Pending entries in submission order, taken from the front by addDownloadFile; it is null
     * until the first submitAll, so neither overload may run before that.
     */
    @Nullable
    private LinkedList<HGDownloadBase> totalDownloadFiles;
    /**
     * Temp-file info keyed by each URL passed through HGDownloadKt.urlWithOutQuery. Lookups in
     * addDownloadFile apply the same function, so both sides match; the map is rebuilt by every
     * submitAll.
     */
    private final HashMap<String, JSONObject> downloadFilesMaps = new HashMap<>();
    /**
     * Compressed sizes keyed the same way, holding only non-zero values; this one map instance is
     * passed to every task.
     */
    private final HashMap<String, Long> decompressFilesMaps = new HashMap<>();
    // 下载中的文件
    @NonNull
    private final HashMap<String, HGDownloadBase> downloadingFiles = new HashMap<>();

    private boolean usePatch;

    /**
     * Scheduling limits for addDownloadFile: below MIN entries in flight a new one always starts;
     * from MIN up to MAX-1 one starts only while the running sizes sum below
     * MAX_PARALLEL_DOWNLOAD_SIZE; at MAX nothing starts.
     */
    private static final int MAX_PARALLEL_DOWNLOAD_COUNT = 5;
    private static final int MIN_PARALLEL_DOWNLOAD_COUNT = 2;
    /**
     * 2*1024*1024 = 2,097,152, compared directly with the size and patchSize values of the running
     * entries.
     */
    private static final int MAX_PARALLEL_DOWNLOAD_SIZE = 2*1024*1024;

    /**
     * The field has no initializer, so the null check always passes here and each instance creates
     * its own HGHttpConnectKt.
     */
    HGDownloadUtil() {
        if(hgHttpConnectKt == null) {
            hgHttpConnectKt = new HGHttpConnectKt();
        }
    }

    //当前是否正在进行下载
    boolean isDownloading(){
        // Reads the latch of the latest submitAll, which starts at the entry count. Before any
        // submitAll downLatch is null, so call this only after a batch was submitted.
        return downLatch.getCount() > 0;
    }

    /**
     * Every failure path sets s_downloadListener to null, so this must be called again before the
     * next batch if the previous one reported a failure.
     */
    void setConfig(@Nullable HGDownloadListener downloadListener, int checkType) {
        s_downloadListener = downloadListener;
        this.checkType = checkType;
    }

    void submitAll(List<HGDownloadBase> filesList, String tempDirPath
            , JSONObject downloadFilesJson, @Nullable JSONObject decompressedFileList, @NonNull Context context, boolean isUseMobileData, boolean usePatch) {
        // shutdownCode is static, so this also clears a stop code set through any other instance.
        shutdownCode = 0;
        retryTime = 0;
        isReady = false;
        hasCallBack = false;
        // One count per entry, so an empty list gives a latch that is already at zero.
        downLatch = new CountDownLatch(filesList.size());
        // The previous pool is shut down gracefully: its submitted tasks still run with the latch
        // they were given, but it accepts no new tasks.
        if (executor != null) {
            executor.shutdown();
        }
        // Six threads leave room for the listener task submitted below plus up to
        // MAX_PARALLEL_DOWNLOAD_COUNT (5) downloads.
        executor = Executors.newFixedThreadPool(6);
        // Captured so that onSuccess shuts down the pool this batch ran on, even if a later
        // submitAll has already replaced executor.
        final ExecutorService runExecutor = executor;
        // Copied into a new list, so polling entries does not change the caller's list.
        totalDownloadFiles = new LinkedList<>(filesList);
        this.downloadFilesJson = downloadFilesJson;
        //prepare
        downloadingFiles.clear();
        this.tempDirPath = tempDirPath;
        this.context = context;
        this.isUseMobileData = isUseMobileData;
        decompressJson = decompressedFileList != null ? decompressedFileList : new JSONObject();
        //添加到downloadFilesMaps，临时文件名从这里读取
        downloadFilesMaps.clear();
        // Keys whose value is not a JSON object are skipped; the rest are stored under their
        // urlWithOutQuery form.
        Iterator<String> jsonIterator = downloadFilesJson.keys();
        while (jsonIterator.hasNext()) {
            String key = jsonIterator.next();
            JSONObject fileInfo = downloadFilesJson.optJSONObject(key);
            if (fileInfo != null) {
                downloadFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), fileInfo);
            }
        }
        //减压jsonMap
        decompressFilesMaps.clear();
        // optLong yields 0 for a missing or non-numeric value, so such keys and explicit zeros are
        // left out of the map.
        Iterator<String> decompressIterator = decompressJson.keys();
        while (decompressIterator.hasNext()) {
            String key = decompressIterator.next();
            long compressedFileSize = decompressJson.optLong(key);
            if (compressedFileSize != 0) {
                decompressFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), compressedFileSize);
            }
        }
        this.usePatch = usePatch;
        // Submitted before any download, so the listener task is first in the new pool's queue; it
        // gets the batch latch and reports the outcome through the three callbacks below.
        executor.submit(new HGDownloadFileListener(downLatch, new HGOnAllThreadResultListener() {

            @Override
            public void onSuccess() {
                // Graceful shutdown of this batch's pool; while it is still the current executor,
                // later addDownloadFile calls return at once.
                isReady = false;
                runExecutor.shutdown();
                if (s_downloadListener != null) {
                    s_downloadListener.onAllSuccess();
                }
            }

            @Override
            public synchronized void onFailed() {
                isReady = false;
                // Only addDownloadFile(url) from onFinish removes entries, so a failed file is
                // still present here. The first key in HashMap iteration order is taken, which is
                // arbitrary when several are in flight.
                Set<String> key = downloadingFiles.keySet();
                int fileId = 0;
                @Nullable
                HGDownloadBase hgDownloadBase = null;
                synchronized (HGDownloadUtil.this) {
                    if (!key.isEmpty()) {
                        hgDownloadBase = downloadingFiles.get(key.iterator().next());
                    }
                    if(hgDownloadBase != null){
                        if(downloadingFiles.get(key.iterator().next())!=null) {
                            hgDownloadBase = downloadingFiles.get(key.iterator().next());
                        }
                    }
                }
                // The id field depends on the entry type: folderId for 1, updateId for 2,
                // otherwise fileId of the contacts-package HGDownloadFile; with no entry the
                // report carries 0.
                if(hgDownloadBase!=null){
                    if (hgDownloadBase.getType() == 1){
                        HGDownloadFolders fileInfo = (HGDownloadFolders) hgDownloadBase;
                        fileId = fileInfo.folderId;
                    }else if(hgDownloadBase.getType() == 2){
                        HGDownloadUpdate fileInfo = (HGDownloadUpdate) hgDownloadBase;
                        fileId = fileInfo.updateId;
                    }else{
                        com.quadavio.download.contacts.HGDownloadFile fileInfo = (com.quadavio.download.contacts.HGDownloadFile) hgDownloadBase;
                        fileId = fileInfo.fileId;
                    }
                }
                // hasCallBack is checked and set both here and in shutDownNow(code), so once one
                // of them has reported the other skips; nulling the listener also makes Failed
                // skip.
                if (s_downloadListener != null && !hasCallBack) {
                    hasCallBack = true;
                        s_downloadListener.onAllFailed(shutdownCode,fileId);
                        s_downloadListener = null;
                }
            }

            @Override
            public void isReady() {
                isReady = true;
            }
        }));
        // Starts the first downloads now; further ones are started from onFinish through
        // addDownloadFile(url).
        addDownloadFile();

    }

    /**
     * Fills the in-flight set from the front of totalDownloadFiles until a limit is hit or the
     * queue is empty. Example: with entries of size 1,000,000 and 900,000 running, the sum
     * 1,900,000 is under 2,097,152, so a third starts whatever its own size. If that third is
     * 500,000, the next pass sums 2,400,000 and stops.
     */
    synchronized void addDownloadFile(){
        // Returns without touching the queue once the current pool has been shut down by onSuccess
        // or shutDownNow.
        if((executor!=null && executor.isShutdown())) {
            return;
        }
        if(totalDownloadFiles.size() > 0){
            while (true) {
                // Below MIN_PARALLEL_DOWNLOAD_COUNT (2) a new entry starts regardless of its size.
                if (downloadingFiles.size() < MIN_PARALLEL_DOWNLOAD_COUNT){
                    @Nullable
                    HGDownloadBase hgDownloadFile = totalDownloadFiles.pollFirst();
                    if(hgDownloadFile == null) {
                        break;
                    }
                    // Type 1 is a HGDownloadFolders entry, keyed and fetched by patchUrl; its
                    // params get empty strings in the last two arguments, where type 2 passes base
                    // and md5.
                    if(hgDownloadFile.getType() == 1){
                        // Registered before the task is submitted, so the next pass of the loop
                        // already counts it. An entry whose key is already present replaces the
                        // earlier one, and the map then counts both as one.
                        downloadingFiles.put(((HGDownloadFolders) hgDownloadFile).patchUrl,hgDownloadFile);
                        // A random UUID name is used unless the batch JSON knows this URL. In that
                        // case its fileName is used, or another UUID if that field is absent, so
                        // the same URL gets the same temp name whenever the caller passes the same
                        // JSON.
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl))) {
                            @Nullable
                            JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl));
                            if (fileInfo != null) {
                                fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        // The unqualified HGDownloadFile is this package's task class, not the
                        // contacts-package entry type. Every task shares this instance, the
                        // semaphore, the batch latch, hgOnThreadResultListener and
                        // decompressFilesMaps.
                        executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                , new HGDownloadParams(((HGDownloadFolders) hgDownloadFile).patchUrl, ((HGDownloadFolders) hgDownloadFile).patchSize, fileName, ((HGDownloadFolders) hgDownloadFile).folderId, ((HGDownloadFolders) hgDownloadFile).path
                                , ((HGDownloadFolders) hgDownloadFile).patchUrl, "", ""), tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                , hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    }else if(hgDownloadFile.getType() == 2){
                        // Type 2 is a HGDownloadUpdate entry, also keyed by patchUrl; it passes
                        // base and md5 and marks the params as an update carrying its needPatch
                        // and isFullPath flags.
                        downloadingFiles.put(((HGDownloadUpdate) hgDownloadFile).patchUrl,hgDownloadFile);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl))) {
                            @Nullable
                            JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl));
                            if (fileInfo != null) {
                                fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).patchSize,fileName, ((HGDownloadUpdate) hgDownloadFile).updateId, ((HGDownloadUpdate) hgDownloadFile).path, ((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).base, ((HGDownloadUpdate) hgDownloadFile).md5);
                        hgDownloadParams.setUpdateType(true,((HGDownloadUpdate)hgDownloadFile).needPatch,((HGDownloadUpdate)hgDownloadFile).isFullPath);
                        executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                , hgDownloadParams, tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                , hgHttpConnectKt.getOkHttpClient(),context ,decompressFilesMaps));
                    }else{
                        // Any other type is cast to the contacts-package HGDownloadFile entry and
                        // keyed by url rather than patchUrl. That key must equal the url its task
                        // reports to onFinish, or the slot is never freed.
                        downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url,hgDownloadFile);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url))) {
                            @Nullable
                            JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url));
                            if (fileInfo != null) {
                                fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                , new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size,fileName, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).fileId, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).path, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).baseFile, ""), tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                , hgHttpConnectKt.getOkHttpClient(),context ,decompressFilesMaps));
                    }

                }else if (downloadingFiles.size() < MAX_PARALLEL_DOWNLOAD_COUNT){
                    // With 2 to 4 in flight, the running sizes are summed first: patchSize for
                    // types 1 and 2, size otherwise.
                    long downLoadSize = 0;
                    Set<String> set = downloadingFiles.keySet();
                    for(String key : set){
                        @Nullable
                        HGDownloadBase hgDownloadBase = downloadingFiles.get(key);
                        if(hgDownloadBase != null){
                            if(hgDownloadBase.getType()==1) {
                                downLoadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
                            }else if(hgDownloadBase.getType()==2){
                                downLoadSize += ((HGDownloadUpdate) hgDownloadBase).patchSize;
                            }else{
                                downLoadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadBase).size;
                            }
                        }
                    }
                    // The check is on the total before the new entry is added, so one large entry
                    // can still start while the total is under the cap.
                    if (downLoadSize < MAX_PARALLEL_DOWNLOAD_SIZE) {
                        @Nullable
                        HGDownloadBase hgDownloadFile = totalDownloadFiles.pollFirst();
                        if(hgDownloadFile == null) {
                            break;
                        }
                        // Same per-type task construction as in the branch below
                        // MIN_PARALLEL_DOWNLOAD_COUNT.
                        if(hgDownloadFile.getType() == 1){
                            downloadingFiles.put(((HGDownloadFolders) hgDownloadFile).patchUrl,hgDownloadFile);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl))) {
                                @Nullable
                                JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl));
                                if (fileInfo != null) {
                                    fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadFolders) hgDownloadFile).patchUrl, ((HGDownloadFolders) hgDownloadFile).patchSize,fileName, ((HGDownloadFolders) hgDownloadFile).folderId, ((HGDownloadFolders) hgDownloadFile).path, ((HGDownloadFolders) hgDownloadFile).patchUrl, "", "");
                            executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                    , hgDownloadParams, tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                    , hgHttpConnectKt.getOkHttpClient(), context , decompressFilesMaps));
                        }else if(hgDownloadFile.getType() == 2){
                            downloadingFiles.put(((HGDownloadUpdate) hgDownloadFile).patchUrl,hgDownloadFile);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl))) {
                                @Nullable
                                JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl));
                                if (fileInfo != null) {
                                    fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).patchSize,fileName, ((HGDownloadUpdate) hgDownloadFile).updateId, ((HGDownloadUpdate) hgDownloadFile).path, ((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).base, ((HGDownloadUpdate) hgDownloadFile).md5);
                            hgDownloadParams.setUpdateType(true,((HGDownloadUpdate)hgDownloadFile).needPatch,((HGDownloadUpdate)hgDownloadFile).isFullPath);
                            executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                    , hgDownloadParams, tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                    , hgHttpConnectKt.getOkHttpClient(), context , decompressFilesMaps));
                        }else{
                            downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url,hgDownloadFile);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url))) {
                                @Nullable
                                JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url));
                                if (fileInfo != null) {
                                    fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                    , new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size,fileName, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).fileId, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).path, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).baseFile,""), tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                    , hgHttpConnectKt.getOkHttpClient(),context ,decompressFilesMaps));
                        }

                    }else {
                        // The running total reached the cap, so waiting entries stay queued until
                        // a finish frees a slot.
                        break;
                    }
                }else {
                    // MAX_PARALLEL_DOWNLOAD_COUNT (5) entries are in flight.
                    break;
                }
            }
        }
    }

    /**
     * Called from onFinish with the finished URL: frees its slot, then runs the same filling loop
     * as addDownloadFile(). Because it is synchronized on this, it cannot interleave with the
     * other overload or the onFailed lookup.
     */
    synchronized void addDownloadFile(String url){
        // The return comes before the removal, so after a shutdown the finished URL stays in
        // downloadingFiles.
        if(executor!=null && executor.isShutdown()) {
            return;
        }
        // Removal comes before the queue check, so slots are still freed after the queue is empty;
        // a URL that is not a key leaves the map unchanged.
        downloadingFiles.remove(url);
        if(totalDownloadFiles.size() > 0){
            while (true) {
                // One freed slot can start several entries. For example, if removal leaves a
                // single entry of size 100,000, one entry starts unconditionally to reach two, and
                // a third follows if those two still sum under 2,097,152.
                if (downloadingFiles.size() < MIN_PARALLEL_DOWNLOAD_COUNT){
                    @Nullable
                    HGDownloadBase hgDownloadFile = totalDownloadFiles.pollFirst();
                    if(hgDownloadFile == null) {
                        break;
                    }
                    if(hgDownloadFile.getType() == 1){
                        downloadingFiles.put(((HGDownloadFolders) hgDownloadFile).patchUrl,hgDownloadFile);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl))) {
                            @Nullable
                            JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl));
                            if (fileInfo != null) {
                                fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                , new HGDownloadParams(((HGDownloadFolders) hgDownloadFile).patchUrl, ((HGDownloadFolders) hgDownloadFile).patchSize, fileName, ((HGDownloadFolders) hgDownloadFile).folderId, ((HGDownloadFolders) hgDownloadFile).path
                                , ((HGDownloadFolders) hgDownloadFile).patchUrl, "", ""), tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                , hgHttpConnectKt.getOkHttpClient(), context, decompressFilesMaps));
                    }else if(hgDownloadFile.getType() == 2){
                        downloadingFiles.put(((HGDownloadUpdate) hgDownloadFile).patchUrl,hgDownloadFile);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl))) {
                            @Nullable
                            JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl));
                            if (fileInfo != null) {
                                fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).patchSize,fileName, ((HGDownloadUpdate) hgDownloadFile).updateId, ((HGDownloadUpdate) hgDownloadFile).path, ((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).base, ((HGDownloadUpdate) hgDownloadFile).md5);
                        hgDownloadParams.setUpdateType(true,((HGDownloadUpdate)hgDownloadFile).needPatch,((HGDownloadUpdate)hgDownloadFile).isFullPath);
                        executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                , hgDownloadParams, tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                , hgHttpConnectKt.getOkHttpClient(), context,decompressFilesMaps));
                    }else{
                        downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url,hgDownloadFile);
                        String fileName = UUID.randomUUID().toString();
                        if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url))) {
                            @Nullable
                            JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url));
                            if (fileInfo != null) {
                                fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                            }
                        }
                        executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                , new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).fileId, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).path, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).baseFile,""), tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                , hgHttpConnectKt.getOkHttpClient(), context ,decompressFilesMaps));
                    }

                }else if (downloadingFiles.size() < MAX_PARALLEL_DOWNLOAD_COUNT){
                    long downLoadSize = 0;
                    Set<String> set = downloadingFiles.keySet();
                    for(String key : set){
                        @Nullable
                        HGDownloadBase hgDownloadBase = downloadingFiles.get(key);
                        if(hgDownloadBase != null){
                            if(hgDownloadBase.getType()==1) {
                                downLoadSize += ((HGDownloadFolders) hgDownloadBase).patchSize;
                            }else if(hgDownloadBase.getType()==2){
                                downLoadSize += ((HGDownloadUpdate) hgDownloadBase).patchSize;
                            }else{
                                downLoadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadBase).size;
                            }
                        }
                    }
                    // Same cap rule as the other overload: only entries already running are
                    // summed.
                    if (downLoadSize < MAX_PARALLEL_DOWNLOAD_SIZE) {
                        @Nullable
                        HGDownloadBase hgDownloadFile = totalDownloadFiles.pollFirst();
                        if(hgDownloadFile == null) {
                            break;
                        }
                        // Same three type branches as in addDownloadFile(), with the same keys and
                        // params.
                        if(hgDownloadFile.getType() == 1){
                            downloadingFiles.put(((HGDownloadFolders) hgDownloadFile).patchUrl,hgDownloadFile);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl))) {
                                @Nullable
                                JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl));
                                if (fileInfo != null) {
                                    fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadFolders) hgDownloadFile).patchUrl, ((HGDownloadFolders) hgDownloadFile).patchSize, fileName, ((HGDownloadFolders) hgDownloadFile).folderId, ((HGDownloadFolders) hgDownloadFile).path, ((HGDownloadFolders) hgDownloadFile).patchUrl, "", "");
                            executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                    , hgDownloadParams, tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                    , hgHttpConnectKt.getOkHttpClient(), context , decompressFilesMaps));
                        }else if(hgDownloadFile.getType() == 2){
                            downloadingFiles.put(((HGDownloadUpdate) hgDownloadFile).patchUrl,hgDownloadFile);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl))) {
                                @Nullable
                                JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl));
                                if (fileInfo != null) {
                                    fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            HGDownloadParams hgDownloadParams = new HGDownloadParams(((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).patchSize,fileName, ((HGDownloadUpdate) hgDownloadFile).updateId, ((HGDownloadUpdate) hgDownloadFile).path, ((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).base, ((HGDownloadUpdate) hgDownloadFile).md5);
                            hgDownloadParams.setUpdateType(true,((HGDownloadUpdate)hgDownloadFile).needPatch,((HGDownloadUpdate)hgDownloadFile).isFullPath);
                            executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                    , hgDownloadParams, tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                    , hgHttpConnectKt.getOkHttpClient(), context,decompressFilesMaps));
                        }else{
                            downloadingFiles.put(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url,hgDownloadFile);
                            String fileName = UUID.randomUUID().toString();
                            if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url))) {
                                @Nullable
                                JSONObject fileInfo = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url));
                                if (fileInfo != null) {
                                    fileName = fileInfo.optString("fileName", UUID.randomUUID().toString());
                                }
                            }
                            executor.submit(new HGDownloadFile(this,semaphore, downLatch
                                    , new HGDownloadParams(((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).url, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size, fileName, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).fileId, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).path, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).patchUrl, ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).baseFile,""), tempDirPath, unzipPath, rootPath,usePatch, hgOnThreadResultListener
                                    , hgHttpConnectKt.getOkHttpClient(),context ,decompressFilesMaps));
                        }

                    }else {
                        break;
                    }
                }else {
                    break;
                }
            }
        }
    }


    /**
     * unzipPath and rootPath reach tasks created after this call; tasks already built keep the
     * values they were given.
     */
    void setPath(String downloadPath, String unzipPath, String rootPath) {
            this.downloadPath = downloadPath;
            this.unzipPath = unzipPath;
            this.rootPath = rootPath;
    }

    /**
     * Asynchronous: the pool is stopped later on mainRunThreadPool, which interrupts running tasks
     * and drops queued ones. shutdownCode is left unchanged and no callback is made here.
     */
    void shutDownNow() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if(executor!=null) {
                        executor.shutdownNow();
                    }
                }
            });
    }

    void shutDownNow(final int code) {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Stored before the pool is stopped, so failures raised by the interrupted
                    // tasks already see a non-zero code.
                    shutdownCode = code;

                    if(executor!=null) {
                        executor.shutdownNow();
                    }
                    // Only when the listener task has not raised isReady is the stop reported from
                    // here, with fileId 0.
                    if (!isReady && s_downloadListener != null && !hasCallBack) {
                        hasCallBack = true;
                        s_downloadListener.onAllFailed(shutdownCode,0);
                        s_downloadListener = null;
                    }
                }
            });
    }

    /**
     * Counts attempts per batch. The first and second calls after submitAll return true (1 < 3, 2
     * < 3), and the third and later calls return false; isRetry is raised either way.
     */
    boolean retry() {
            isRetry = true;
            retryTime += 1;
            return retryTime < 3;
    }

    /**
     * Read-and-clear: returns true once after any number of retry() calls, then false until the
     * next retry().
     */
    synchronized boolean getRetryStatus() {
        if(isRetry) {
                isRetry = false;
                return true;
            }else{
                return false;
            }

    }

    synchronized int getCheckType() {
        return checkType;
    }

    /**
     * Starts as the value given to submitAll and can be changed mid-batch by setIsMobileData; the
     * next submitAll overwrites it.
     */
    boolean getIsMobileDataState() {
        return isUseMobileData;
    }

    void setIsMobileData(boolean isDataAble) {
        isUseMobileData = isDataAble;
    }

    /**
     * Created with the instance and handed to every task of every batch, so all tasks report
     * through this one object and its synchronized Failed.
     */
    private final HGOnThreadResultListener hgOnThreadResultListener = new HGOnThreadResultListener() {

        @Override
        public void onProgressChange(String url, long totalOffset) {
            // After a failure has nulled the listener, progress is no longer delivered.
            if (s_downloadListener != null) {
                s_downloadListener.onThreadProgressChange(url,totalOffset);
            }
        }

        //failed一定要同步防止回调多次
        // A thread stopped by shutDownNow(code) is not reported here: the listener task reports
        // the stop once, with that code.
        @Override
        public synchronized void Failed(final String url,int resultCode,final int fileId) {
            // Nulling the listener after the first reported failure makes onThreadFinish,
            // onAllSuccess and onAllFailed skip the UI as well.
            if(s_downloadListener!=null && shutdownCode == 0){
                s_downloadListener.onFailed(url, resultCode, fileId);
                s_downloadListener = null;
            }
        }

        @Override
        public void onFinish(String url, HGUnzipParams downloadParams) {
            // The slot is freed and the next entries submitted before the UI is told, so queued
            // downloads are already on their way when onThreadFinish runs.
            addDownloadFile(url);
            if(s_downloadListener!=null){
                s_downloadListener.onThreadFinish(url,downloadParams);
            }
        }

        @Override
        public void onInterrupted(final String url) {
            // Only logged: the URL stays in downloadingFiles and no further entry is started from
            // here.
            LogHelper.Log(1, "onInterrupted");
        }
    };
}
