/*
 * Wraps one versioned download job. It keeps the job's state code in a shared HGDownloadTaskInfo,
 * decides which files to fetch, and hands that list to an HGDownloadKtBase service, which does the
 * transfer and unpacking. Start, update, pause, resume, cancel and finish calls check the current
 * state before acting. The service reports back through two listener objects, which move the state
 * forward, send telemetry events and return semaphore permits. For update jobs, the file list is
 * built on the shared executor: local files are compared with expected sizes or MD5 digests, and a
 * patch is chosen when a matching base file exists, otherwise the whole file.
 */
package com.quadavio.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGPatchFile;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGTotalFile;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFile;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.contacts.HGUpdatePatch;
import com.quadavio.download.utils.HGDownloadKt;
import com.quadavio.download.utils.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two locks are in play. The task's own synchronized methods lock the task object. The listener
 * callbacks lock hgDownloadTaskInfo, and failed, onCanceled and onInterrupted also lock the
 * listener object. A synchronized method here therefore does not exclude a callback that is
 * changing the state at the same moment, and code added to either side must take the lock that
 * side already uses.
 */
public class HGDownloadTask {

    /**
     * Starts at -1 and is written only by hgDownloadUpdateListener. Together with downloadSize it
     * feeds the telemetry maps, so an event sent before the first progress update reports -1.
     * getDownloadSpeed and getDownloadSize ask the service directly instead of reading these
     * fields.
     */
    private long downloadSpeed = -1;
    private long downloadSize = -1;
    private final Context context;
    /**
     * Not final, because startDownload and the three update methods replace a value of 0 with the
     * current time in milliseconds. The first constructor takes the value from the caller. The
     * other constructors use the construction time.
     */
    private long taskId;
    private final String versionId;
    private final String downloadPath;
    private final String decompressPath;
    private final String rootPath;
    private final String downloadUrl;
    /**
     * Replaced as a whole by startDownload, but cleared and refilled in place by
     * refreshDownloadList and refreshDownloadListV2 on the executor. The size checks in the
     * getters and in resumeDownload read whatever the list holds at that moment, so a refresh
     * still running can make the list look empty.
     */
    private List<HGDownloadBase> hgDownloadFileList;
    private long lastUpdateTime;
    /**
     * Final, so the failure path updates it through set instead of assigning a new object. Callers
     * of getHgDownloadTaskInfo keep the same instance while its state changes under them.
     */
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
    /**
     * The cancel paths take a permit before asking the service to stop. onCanceled and
     * onInterrupted each give one back inside the hgDownloadTaskInfo lock.
     */
    private final Semaphore semaphore;
    private final HGDownloadKtBase hgDownloadServiceKt;
    /**
     * Sum of the sizes of the entries in hgDownloadFileList. The constructors and the refresh
     * methods compute it, setDownloadTotalSize overwrites it with the service's figure, and
     * onCanceled and onFinished reset it to 0.
     */
    private long totalDownloadSize = 0;
    /**
     * Still false when any constructor reads it, so a new task starts in
     * DOWNLOAD_ON_PAUSED_DATA_FALSE, a state the start gates accept. Later it decides whether
     * running and paused states use the _DATA_FALSE variants, and whether a start is held back on
     * a mobile connection.
     */
    private boolean isUseMobileData = false;
    /**
     * Passed to the service and reported as "compressed" 1 or 0 in leave_decompress events. The
     * three update methods force it to false.
     */
    private boolean needCompress = true;
    /**
     * For a task that is not a folder, it decides the telemetry patch_mode: 1 when true, 0 when
     * false.
     */
    private boolean usePatch = false;
    /**
     * Set by the service's startDecompress callback and cleared by the start, resume and terminal
     * callbacks. While it is true, the next pause, interrupt, failure or cancel sends one
     * leave_decompress event to pair with the single begin_decompress.
     */
    private boolean startDecompress = false;
    /**
     * Set once the service reports the download side finished. After that, failed, onPaused,
     * onCanceled and onInterrupted skip leave_download, because downloadFinish has already sent it
     * for this run.
     */
    private boolean downloadFinish = false;
    /**
     * Chooses the telemetry version tag together with the two update-list fields. A task that is
     * not a folder gets 0. A folder with neither hgUpdateFiles nor hgTotalFiles gets 1. A folder
     * with either list gets 2. It also gates the patch-failed status in getTaskStatus and
     * getTaskInfo.
     */
    private boolean isFolder = false;
    // 0 兼容老版本  1 新版本（存在升级、新版本） 2 V2版本（存在升级、兼容老版本、新版本） 3 v3版本（V2 下载文件校验版本）
    private int downloadType = 0;
    /**
     * Stored by update so that a restart from resumeDownload can replay the same call.
     * refreshDownloadList prefers it over downloadUrl when it is not empty.
     */
    private String updateUrl = "";
    private final HGDownloadTaskManagement hgDownloadTaskManagement;
    /**
     * Runs the list refreshes, the deferred service start of the update methods, and the directory
     * deletion after a clearing cancel.
     */
    private final ScheduledThreadPoolExecutor workThread;
    private HGUpdateFiles hgUpdateFiles;
    private HGTotalFiles hgTotalFiles;
    private HGPatchInfo hgPatchInfo;
    /**
     * Base for patch URLs in refreshDownloadListV2. fileUrl below is the base for whole-file URLs.
     */
    private String patchUrl;
    private String fileUrl;
    /**
     * Only updateV3 changes it and only updateV3 passes it to the service. startDownload, update
     * and updateV2 pass a literal 1.
     */
    private int checkType = 1;
    /**
     * Transitional states. canBeInterrupted answers false while the task is in one of these.
     */
    private final int[] notInterruptedState = {HGDownloadConst.statusCode.DOWNLOAD_CREATING, HGDownloadConst.statusCode.DOWNLOAD_PAUSING, HGDownloadConst.statusCode.DOWNLOAD_RESUMING, HGDownloadConst.statusCode.DOWNLOAD_CANCELING, HGDownloadConst.statusCode.DOWNLOAD_COMPLETING};
    /**
     * States in which canBeResume answers true: paused (either variant), finished, or recovery
     * failed.
     */
    private final int[] canResumeState = {HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED, HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE, HGDownloadConst.statusCode.TASK_FINISH, HGDownloadConst.statusCode.DOWNLOAD_RECOVER_FAILED};
    /**
     * Set only by the fourth constructor. It lists candidate root directories that
     * refreshDownloadListV2 searches, in order, for patch base files. For tasks built any other
     * way it stays null, so their V2 or V3 lists contain whole-file entries only.
     */
    private JSONArray basePath;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Takes taskId, lastUpdateTime and needCompress from the caller instead of the current time. A
     * null list puts the task in DOWNLOAD_RECOVER_FAILED, which resumeDownload rejects with
     * ERROR_RESUME_STATUS.
     */
    public HGDownloadTask(@NonNull Context context, @NonNull HGDownloadTaskManagement hgDownloadTaskManagement, @NonNull String versionId,
                          long taskId, @NonNull String downloadPath, @NonNull String decompressPath, @NonNull String rootPath, boolean usePatch,
                          long lastUpdateTime, List<HGDownloadBase> hgDownloadFileList, @NonNull Semaphore semaphore,
                          @NonNull HGDownloadKtBase hgDownloadServiceKt, @NonNull ScheduledThreadPoolExecutor workThread, boolean needCompress,
                          @NonNull String downloadUrl) {

        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.taskId = taskId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = hgDownloadFileList;
        this.semaphore = semaphore;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.lastUpdateTime = lastUpdateTime;
        this.workThread = workThread;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
        this.downloadUrl = downloadUrl;
        // Because isUseMobileData is false at this point, the else branch sets the starting state,
        // a paused one that startDownload and the update methods accept.
        if (isUseMobileData) {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
        } else {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
        }
        if (hgDownloadFileList == null) {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_RECOVER_FAILED);
        } else {
            // Type 1 entries count their folder patchSize, type 2 entries their update patchSize,
            // and every other entry its file size. Example: a type 1 entry with patchSize 300 plus
            // a plain file of size 200 gives totalDownloadSize 500.
            for (HGDownloadBase hgDownloadFile : hgDownloadFileList) {
                if (hgDownloadFile.getType() == 1) {
                    totalDownloadSize += ((HGDownloadFolders) hgDownloadFile).patchSize;
                } else if (hgDownloadFile.getType() == 2) {
                    totalDownloadSize += ((HGDownloadUpdate) hgDownloadFile).patchSize;
                } else {
                    totalDownloadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size;
                }
            }
        }
    }

    /**
     * Builds an update (type-1 style) task from an HGUpdateFiles description. The list starts
     * empty and refreshDownloadList fills it later on the executor, so until that finishes
     * getTotalDownloadSize returns 0 because the list is empty.
     */
    public HGDownloadTask(@NonNull Context context, @NonNull HGDownloadTaskManagement hgDownloadTaskManagement, @NonNull String versionId,
                          @NonNull String downloadPath, @NonNull String decompressPath, @NonNull String rootPath, boolean usePatch,
                          @NonNull String downloadUrl, @NonNull HGUpdateFiles hgDownloadFileList, @NonNull Semaphore semaphore,
                          @NonNull HGDownloadKtBase hgDownloadServiceKt, @NonNull ScheduledThreadPoolExecutor workThread) {
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        // A fresh mutable list is needed because refreshDownloadList calls clear and add on it in
        // place.
        this.hgDownloadFileList = new ArrayList<>();
        this.hgUpdateFiles = hgDownloadFileList;

        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        // Both the id and the last update time are the construction time in milliseconds.
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = downloadUrl;
        if (isUseMobileData) {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
        } else {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
        }
        //遍历生成totalDownloadSize
        refreshDownloadList();
    }

    /**
     * Uses the caller's list object itself, not a copy, so changes the caller later makes to that
     * list are seen by this task.
     */
    public HGDownloadTask(@NonNull Context context, @NonNull HGDownloadTaskManagement hgDownloadTaskManagement, @NonNull String versionId,
                          @NonNull String downloadPath, @NonNull String decompressPath, @NonNull String rootPath, boolean usePatch,
                          @NonNull List<HGDownloadBase> hgDownloadFileList, @NonNull Semaphore semaphore,
                          @NonNull HGDownloadKtBase hgDownloadServiceKt, @NonNull ScheduledThreadPoolExecutor workThread,
                          @NonNull String downloadUrl) {

        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = hgDownloadFileList;
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = downloadUrl;
        if (isUseMobileData) {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
        } else {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
        }
        // Same size summing as the first constructor, but with no null check, since this list is
        // declared non-null.
        for (HGDownloadBase hgDownloadFile : hgDownloadFileList) {
            if (hgDownloadFile.getType() == 1) {
                totalDownloadSize += ((HGDownloadFolders) hgDownloadFile).patchSize;
            } else if (hgDownloadFile.getType() == 2) {
                totalDownloadSize += ((HGDownloadUpdate) hgDownloadFile).patchSize;
            } else {
                totalDownloadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size;
            }
        }
    }

    /**
     * Holds the inputs of the V2 layout: whole-file and patch URL bases, the full file list, the
     * patch map and the search roots. downloadUrl is set to empty because URLs come from fileUrl
     * and patchUrl instead.
     */
    public HGDownloadTask(@NonNull Context context, @NonNull HGDownloadTaskManagement hgDownloadTaskManagement, @NonNull JSONArray basePath, @NonNull String versionId,
                          @NonNull String downloadPath, @NonNull String decompressPath, @NonNull String rootPath, boolean usePatch,
                          @NonNull String fileUrl,
                          @NonNull String patchUrl, @NonNull HGTotalFiles hgTotalFiles,
                          @NonNull HGPatchInfo hgPatchInfo, @NonNull Semaphore semaphore,
                          @NonNull HGDownloadKtBase hgDownloadServiceKt, @NonNull ScheduledThreadPoolExecutor workThread) {
        this.context = context;
        this.hgDownloadTaskManagement = hgDownloadTaskManagement;
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.decompressPath = decompressPath;
        this.hgDownloadFileList = new ArrayList<>();
        this.semaphore = semaphore;
        this.usePatch = usePatch;
        this.rootPath = rootPath;
        this.hgDownloadServiceKt = hgDownloadServiceKt;
        this.taskId = System.currentTimeMillis();
        this.lastUpdateTime = System.currentTimeMillis();
        this.workThread = workThread;
        this.downloadUrl = "";
        this.fileUrl = fileUrl;
        this.patchUrl = patchUrl;
        this.hgTotalFiles = hgTotalFiles;
        this.hgPatchInfo = hgPatchInfo;
        this.basePath = basePath;
        if (isUseMobileData) {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
        } else {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
        }
        //遍历生成totalDownloadSize
        refreshDownloadListV2();
    }


    /**
     * Returns the live object, so its state can change between two reads by the caller.
     */
    @NonNull
    public HGDownloadTaskInfo getHgDownloadTaskInfo() {
        return hgDownloadTaskInfo;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * Eight fields are written: id, version, last update time, decompress path, both flags, root
     * path and download URL. Any exception while building the object makes the method return null
     * instead of a partial object.
     */
    public JSONObject getDataJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", taskId);
            jsonObject.put("versionId", versionId);
            jsonObject.put("lastUpdateTime", lastUpdateTime);
            jsonObject.put("decompressPath", decompressPath);
            jsonObject.put("needCompress", needCompress);
            jsonObject.put("usePatch", usePatch);
            jsonObject.put("rootPath", rootPath);
            jsonObject.put("downloadUrl", downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    long getTaskId() {
        return taskId;
    }

    /**
     * Starts a plain (type 0) run with the list the caller supplies. It returns the task id when
     * the gate accepts, including the case where the network check holds the start back, and
     * ALREADY_DOWNLOADING otherwise.
     */
    @SuppressLint("SuspiciousIndentation")
    synchronized long startDownload(@NonNull Context context, List<HGDownloadBase> list, boolean isUseMobileData, boolean needCompress, boolean isFolder) {
        // Gate shared with the update methods. It accepts only the two paused states, TASK_FINISH,
        // or any failure code of 200 or more. Any running or transitional state is rejected with
        // no field changed.
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || hgDownloadTaskInfo.getState() >= 200 || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
            this.isUseMobileData = isUseMobileData;
            this.needCompress = needCompress;
            this.isFolder = isFolder;
            downloadType = 0;
            // ExceptionSaver is reached through the class, not this task. Clearing it here means
            // failure telemetry for this run carries only errors recorded after the start.
            HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
            HGDownloadConst.ExceptionSaver.setErrorCode(0);
            this.hgDownloadFileList = list;
            this.lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();
            if (taskId == 0) {
                taskId = System.currentTimeMillis();
            }
            totalDownloadSize = 0;
            boolean startDownLoad = true;
            // Only the exact string "Mobile data", with mobile data not allowed, holds the start
            // back. A null result or any other string lets the start go ahead.
            final String isWifi = HGDownloadKt.isWifiConnected(context);
            if (!isUseMobileData && isWifi != null && isWifi.equals("Mobile data"))
                startDownLoad = false;
            if (startDownLoad) {
                // CREATING is set before the service is called. A second start arriving meanwhile
                // fails the gate, and canBeInterrupted stays false until createDownloadComplete
                // moves the state on.
                hgDownloadTaskInfo.clear();
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CREATING);
                startDecompress = false;
                downloadFinish = false;
                //Android13 增加通知栏权限， 申请时机 开始下载
                if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // The request is made only when the context is an Activity and no rationale
                    // needs to be shown. It uses request code 1 and does not wait for the answer,
                    // so the download starts whatever the user chooses.
                    if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                // Unlike the update methods, this calls the service directly on the caller's
                // thread, with the caller's list and a check type of 1.
                hgDownloadServiceKt.startDownload(context, versionId, downloadPath, decompressPath, rootPath, usePatch, hgDownloadFileList, taskId, isUseMobileData, needCompress, isFolder, false, 1, hgDownloadUpdateListener, hgDownloadTaskListener);
                HashMap<String, Object> object = new HashMap<>();
                // Version tag for begin_download. Example: a folder task built from HGUpdateFiles
                // reports 2, and a non-folder task reports 0.
                if (isFolder) {
                    if (hgUpdateFiles != null || hgTotalFiles != null) {
                        object.put("version", 2);
                    } else {
                        object.put("version", 1);
                    }
                } else {
                    object.put("version", 0);
                }
                com.quadavio.download.contacts.EventLogManager.getInstance().track("begin_download", object);
            } else {
                // Start held back on mobile data. The state keeps its paused value and only the
                // total is recomputed from the new list. The task id is still returned, and the
                // stored list is what a later resumeDownload restarts with.
                totalDownloadSize = 0;
                for (HGDownloadBase hgDownloadFile : list) {
                    if (hgDownloadFile.getType() == 1) {
                        totalDownloadSize += ((HGDownloadFolders) hgDownloadFile).patchSize;
                    } else {
                        totalDownloadSize += ((com.quadavio.download.contacts.HGDownloadFile) hgDownloadFile).size;
                    }
                }
            }
            return taskId;
        }
        return HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
    }

    /**
     * Type 1 run: needCompress is forced off and isFolder on. The URL and HGUpdateFiles are stored
     * so a restart from resumeDownload can replay this call. The file list is derived on the
     * executor, not supplied by the caller.
     */
    synchronized long update(@NonNull Context context, @NonNull String downloadUrl, @NonNull HGUpdateFiles hgUpdateFiles, boolean isUseMobileData) {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || hgDownloadTaskInfo.getState() >= 200 || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
            this.isUseMobileData = isUseMobileData;
            this.needCompress = false;
            this.isFolder = true;
            downloadType = 1;
            this.updateUrl = downloadUrl;
            HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
            HGDownloadConst.ExceptionSaver.setErrorCode(0);
            this.hgUpdateFiles = hgUpdateFiles;
            this.lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();
            if (taskId == 0) {
                taskId = System.currentTimeMillis();
            }
            totalDownloadSize = 0;

            boolean startDownLoad = true;
            final String isWifi = HGDownloadKt.isWifiConnected(context);
            if (!isUseMobileData && isWifi != null && isWifi.equals("Mobile data"))
                startDownLoad = false;
            if (startDownLoad) {
                hgDownloadTaskInfo.clear();
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CREATING);
                startDecompress = false;
                downloadFinish = false;
                //Android13 增加通知栏权限， 申请时机 开始下载
                if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                // The refresh and the start are queued on the same executor. The start sees the
                // rebuilt list only if the executor runs queued tasks one at a time, in order, so
                // that the refresh finishes first.
                refreshDownloadList();
                workThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the list when the queued task runs, not when update was called.
                        if (!hgDownloadFileList.isEmpty()) {
                            hgDownloadServiceKt.startDownload(context, versionId, downloadPath, decompressPath, rootPath, usePatch, hgDownloadFileList, taskId, isUseMobileData, needCompress, isFolder, true, 1, hgDownloadUpdateListener, hgDownloadTaskListener);
                        } else {
                            // Nothing to fetch, for example when every listed file already matches
                            // its local copy. The listener's downloadFinish then moves the state
                            // straight to DECOMPRESS_COMPLETE, because the list is empty, without
                            // contacting the service.
                            hgDownloadTaskListener.downloadFinish(taskId);
                        }
                    }
                });
                HashMap<String, Object> object = new HashMap<>();
                object.put("version", 2);
                com.quadavio.download.contacts.EventLogManager.getInstance().track("begin_download", object);
            } else {
                // Held back on mobile data: the list and total are still rebuilt so the size
                // getters have figures, and the state stays paused.
                refreshDownloadList();
            }
            return taskId;
        }
        return HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
    }

    /**
     * Type 2 run. It behaves like update, but the list comes from the full file list plus the
     * patch map, with patch base files searched under basePath.
     */
    synchronized long updateV2(@NonNull Context context, @NonNull String fileUrl, @NonNull String patchUrl, @NonNull HGTotalFiles hgTotalFiles, @NonNull HGPatchInfo hgPatchInfo, boolean isUseMobileData) {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || hgDownloadTaskInfo.getState() >= 200 || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
            this.isUseMobileData = isUseMobileData;
            this.needCompress = false;
            this.isFolder = true;
            downloadType = 2;
            HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
            HGDownloadConst.ExceptionSaver.setErrorCode(0);
            this.patchUrl = patchUrl;
            this.fileUrl = fileUrl;
            this.hgTotalFiles = hgTotalFiles;
            this.hgPatchInfo = hgPatchInfo;
            this.lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();
            if (taskId == 0) {
                taskId = System.currentTimeMillis();
            }
            totalDownloadSize = 0;

            boolean startDownLoad = true;
            final String isWifi = HGDownloadKt.isWifiConnected(context);
            if (!isUseMobileData && isWifi != null && isWifi.equals("Mobile data"))
                startDownLoad = false;
            if (startDownLoad) {
                hgDownloadTaskInfo.clear();
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CREATING);
                startDecompress = false;
                downloadFinish = false;
                //Android13 增加通知栏权限， 申请时机 开始下载
                if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                // Same ordering as in update: the start queued next relies on this refresh having
                // finished when it runs.
                refreshDownloadListV2();
                workThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!hgDownloadFileList.isEmpty()) {
                            hgDownloadServiceKt.startDownload(context, versionId, downloadPath, decompressPath, rootPath, usePatch, hgDownloadFileList, taskId, isUseMobileData, needCompress, isFolder, true, 1, hgDownloadUpdateListener, hgDownloadTaskListener);
                        } else {
                            hgDownloadTaskListener.downloadFinish(taskId);
                        }
                    }
                });
                HashMap<String, Object> object = new HashMap<>();
                object.put("version", 2);
                com.quadavio.download.contacts.EventLogManager.getInstance().track("begin_download", object);
            } else {
                refreshDownloadListV2();
            }
            return taskId;
        }
        return HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
    }

    /**
     * Type 3 run. It behaves like updateV2, but the caller's checkType is stored for restarts and
     * passed to the service instead of 1.
     */
    synchronized long updateV3(@NonNull Context context, @NonNull String fileUrl, @NonNull String patchUrl, @NonNull HGTotalFiles hgTotalFiles, @NonNull HGPatchInfo hgPatchInfo, boolean isUseMobileData, int checkType) {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || hgDownloadTaskInfo.getState() >= 200 || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
            this.isUseMobileData = isUseMobileData;
            this.needCompress = false;
            this.isFolder = true;
            HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
            HGDownloadConst.ExceptionSaver.setErrorCode(0);
            this.patchUrl = patchUrl;
            this.fileUrl = fileUrl;
            this.hgTotalFiles = hgTotalFiles;
            this.hgPatchInfo = hgPatchInfo;
            this.downloadType = 3;
            this.checkType = checkType;
            this.lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();
            if (taskId == 0) {
                taskId = System.currentTimeMillis();
            }
            totalDownloadSize = 0;

            boolean startDownLoad = true;
            final String isWifi = HGDownloadKt.isWifiConnected(context);
            if (!isUseMobileData && isWifi != null && isWifi.equals("Mobile data"))
                startDownLoad = false;
            if (startDownLoad) {
                hgDownloadTaskInfo.clear();
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CREATING);
                startDecompress = false;
                downloadFinish = false;
                //Android13 增加通知栏权限， 申请时机 开始下载
                if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                    }
                }
                refreshDownloadListV2();
                workThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!hgDownloadFileList.isEmpty()) {
                            // The only start call that forwards a stored checkType rather than the
                            // literal 1.
                            hgDownloadServiceKt.startDownload(context, versionId, downloadPath, decompressPath, rootPath, usePatch, hgDownloadFileList, taskId, isUseMobileData, needCompress, isFolder, true, checkType, hgDownloadUpdateListener, hgDownloadTaskListener);
                        } else {
                            hgDownloadTaskListener.downloadFinish(taskId);
                        }
                    }
                });
                HashMap<String, Object> object = new HashMap<>();
                object.put("version", 2);
                com.quadavio.download.contacts.EventLogManager.getInstance().track("begin_download", object);
            } else {
                refreshDownloadListV2();
            }
            return taskId;
        }
        return HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
    }

    /**
     * Returns 0 when a pause was issued. ERROR_TASK_ID means the task is finished, and
     * ERROR_PAUSE_STATUS means the state is not pausable.
     */
    int pauseDownload() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESSING) {
            // Running states move only to PAUSING here. The final paused state arrives later
            // through onPaused or onInterrupted once the service stops.
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_PAUSING);
            hgDownloadServiceKt.pause();
            return 0;
        } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE) {
            // After decompression is complete the service is paused and the paused state is set at
            // once, with no PAUSING step.
            hgDownloadServiceKt.pause();
            if (isUseMobileData) {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
            } else {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
            }
            return 0;
        }
        return HGDownloadConst.errorCode.ERROR_PAUSE_STATUS;
    }

    /**
     * Checks run in this order: finished, recovery failed, network, then state. A running task on
     * mobile data without permission therefore gets ERROR_NET_TYPE_SET, not ERROR_RESUME_STATUS.
     * On success it returns 0, even when the restart path's own call returns an error code.
     */
    int resumeDownload() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_RECOVER_FAILED) {
            return HGDownloadConst.errorCode.ERROR_RESUME_STATUS;
        }
        final String isWifi = HGDownloadKt.isWifiConnected(context);
        if (!isUseMobileData && isWifi != null && isWifi.equals("Mobile data"))
            return HGDownloadConst.errorCode.ERROR_NET_TYPE_SET;
        // Resumable states are the two paused states and any failure code of 200 or more;
        // TASK_FINISH was rejected above.
        if (hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED && hgDownloadTaskInfo.getState() < 200 && hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
            return HGDownloadConst.errorCode.ERROR_RESUME_STATUS;
        }
        HGDownloadConst.ExceptionSaver.setExceptionTrack("", "");
        HGDownloadConst.ExceptionSaver.setErrorCode(0);
        startDecompress = false;
        downloadFinish = false;
        // When the service can resume in place, the state becomes RESUMING and onResume sets the
        // running state later. When it cannot, the run is restarted from scratch below.
        if (hgDownloadServiceKt.resume()) {
            hgDownloadTaskInfo.clear();
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_RESUMING);
            lastUpdateTime = System.currentTimeMillis();
            hgDownloadTaskManagement.updateTaskMap();
            HashMap<String, Object> object = new HashMap<>();
            if (isFolder) {
                if (hgUpdateFiles != null || hgTotalFiles != null) {
                    object.put("version", 2);
                } else {
                    object.put("version", 1);
                }
            } else {
                object.put("version", 0);
            }
            com.quadavio.download.contacts.EventLogManager.getInstance().track("begin_download", object);
        } else {
            // While hgDownloadTaskManagement.getOnPause() is true, restarting is refused.
            if (hgDownloadTaskManagement.getOnPause()) {
                return HGDownloadConst.errorCode.ERROR_RESUME_STATUS;
            }
            // The restart goes through the method that began the run. Because the state is paused
            // or failed, that method passes its own gate. Example: after an update run failed with
            // a code of 200 or more, this calls update again with the stored updateUrl and
            // hgUpdateFiles, which rebuilds the list from disk.
            if (hgDownloadFileList.size() != 0) {
                switch (downloadType) {
                    case 1:
                        update(context, updateUrl, hgUpdateFiles, isUseMobileData);
                        break;
                    case 2:
                        updateV2(context, fileUrl, patchUrl, hgTotalFiles, hgPatchInfo, isUseMobileData);
                        break;
                    case 3:
                        updateV3(context, fileUrl, patchUrl, hgTotalFiles, hgPatchInfo, isUseMobileData, checkType);
                        break;
                    default:
                        startDownload(context, hgDownloadFileList, isUseMobileData, needCompress, isFolder);
                        break;
                }
            } else {
                // An empty list skips the service and reports completion directly.
                hgDownloadTaskListener.downloadFinish(taskId);
            }
        }
        return 0;
    }

    /**
     * Allowed only after decompression is complete. COMPLETING blocks other commands until
     * onFinished sets TASK_FINISH and removes the task from its manager.
     */
    int finishTask() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE) {
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_COMPLETING);
            hgDownloadServiceKt.finishTask();
            return 0;
        }
        return HGDownloadConst.errorCode.ERROR_FINISH_TASK;
    }

    /**
     * Returns the string form of the task info. A finished task yields a fresh info whose state is
     * ERROR_TASK_ID.
     */
    String getTaskInfo() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            HGDownloadTaskInfo info = new HGDownloadTaskInfo();
            info.setState(HGDownloadConst.errorCode.ERROR_TASK_ID);
            return info.toStringWithOutFolderId();
        } else if (isFolder && hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
            HGDownloadTaskInfo info = new HGDownloadTaskInfo();
            if (hgUpdateFiles != null || hgTotalFiles != null) {
                info.setState(308);
            } else {
                info.setState(HGDownloadConst.statusCode.PATCH_PART_FAILED);
            }
            return info.toString();
        }
        return hgDownloadTaskInfo.toString();
    }

    /**
     * 110 is set before the service call, so a second cancel while it is pending returns -207. The
     * final 106 comes from onCanceled. As in cancelAndClearDownload, one permit is taken before
     * the service call, and onCanceled gives it back.
     */
    int cancelDownload() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_CANCELING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_CANCEL_STATUS;
        } else {
            // CANCELING is set before the blocking acquire, so other cancels issued while this one
            // waits for a permit are rejected.
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CANCELING);
            try {
                // Blocks the calling thread until a permit is free. If the wait is interrupted,
                // the stack trace is printed and the service cancel is still requested.
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hgDownloadServiceKt.cancel(versionId, hgDownloadTaskListener);
            return 0;
        }
    }

    /**
     * Moves the task to CANCELING and asks the service to interrupt it. If the permit wait is
     * interrupted, the service call inside the try is skipped and the state stays CANCELING.
     */
    synchronized void tryCancel() {
        hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CANCELING);
        try {
            // Example: with 5 permits free it takes all 5; with 2 free it takes 1; with none free
            // it blocks until one is returned.
            if (semaphore.availablePermits() > 2) {
                semaphore.acquire(semaphore.availablePermits());
            } else {
                semaphore.acquire();
            }
            hgDownloadServiceKt.interrupt(versionId, hgDownloadTaskListener);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Negates checkState over the transitional states in notInterruptedState.
     */
    boolean canBeInterrupted() {
        return !HGDownloadKt.checkState(notInterruptedState, hgDownloadTaskInfo.getState());
    }

    boolean canBeResume() {
        return HGDownloadKt.checkState(canResumeState, hgDownloadTaskInfo.getState());
    }

    String getVersionId() {
        return versionId;
    }

    /**
     * Works like cancelDownload but calls cancelAndClear. The deletion of the download directory
     * and removal from the manager happen in onCanceled when its isClear argument is true.
     */
    int cancelAndClearDownload() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_CANCELING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_CANCEL_STATUS;
        } else {
            // Set before the acquire for the same reason as in cancelDownload.
            hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_CANCELING);
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            hgDownloadServiceKt.cancelAndClear(versionId, hgDownloadTaskListener);
            return 0;
        }
    }

    /**
     * Returns the state code, replaced in two cases: ERROR_TASK_ID for a finished task, and the
     * patch-failed code for a completed folder task with failed patches.
     */
    synchronized int getTaskStatus() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH)
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        if (isFolder && hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
            if (hgUpdateFiles != null || hgTotalFiles != null) {
                return 308;
            } else {
                return HGDownloadConst.statusCode.PATCH_PART_FAILED;
            }
        } else
            return hgDownloadTaskInfo.getState();
    }

    /**
     * The live speed comes from the service only while downloading. From download-complete through
     * decompress-complete the speed is 0, and paused or other states get ERROR_GET_DOWNLOAD_SPEED.
     */
    synchronized long getDownloadSpeed() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else {
            if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE) {
                return hgDownloadServiceKt.getDownloadSpeed();
            } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_COMPLETE || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESSING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE) {
                return 0;
            } else {
                return HGDownloadConst.errorCode.ERROR_GET_DOWNLOAD_SPEED;
            }
        }
    }


    /**
     * In the downloading and post-download states it asks the service, except that an empty list
     * reports 0 without calling it.
     */
    synchronized long getDownloadSize() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else {
            if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_COMPLETE || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESSING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE) {
                if (hgDownloadFileList.size() == 0) {
                    return 0;
                } else {
                    return hgDownloadServiceKt.getDownloadSize();
                }
            } else {
                return HGDownloadConst.errorCode.ERROR_GET_DOWNLOAD_SIZE;
            }
        }
    }

    /**
     * Reads the field without a state gate apart from the finished check. An empty list reports 0,
     * as during a refresh that has just cleared it.
     */
    synchronized long getTotalDownloadSize() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else {
            if (hgDownloadFileList.size() == 0) {
                return 0;
            } else {
                return totalDownloadSize;
            }
        }
    }


    /**
     * Returns 10000 when the list is empty and there is nothing to decompress. Otherwise the
     * figure comes from the service while downloading or decompressing.
     */
    synchronized int getDecompressProgress() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else {
            if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESSING || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DECOMPRESS_COMPLETE) {
                if (hgDownloadFileList.size() == 0) {
                    return 10000;
                } else {
                    return hgDownloadServiceKt.getDecompressProgress();
                }
            } else {
                return HGDownloadConst.errorCode.ERROR_GET_DECOMPRESS_STATUS;
            }
        }
    }

    /**
     * Returns ERROR_SET_SUPPORT_NET if mobile data is already allowed. Otherwise the flag and the
     * service are updated, and the _DATA_FALSE running and paused states are swapped for their
     * normal variants. Other states are left as they are.
     */
    int enableMobileData() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else if (!isUseMobileData) {
            isUseMobileData = true;
            hgDownloadServiceKt.enableMobileData();
            if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE) {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOADING);
            } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
            }
            return 0;
        }
        return HGDownloadConst.errorCode.ERROR_SET_SUPPORT_NET;
    }

    /**
     * Reverse of enableMobileData, except that it returns 0 even when mobile data was already off.
     */
    int disableMobileData() {
        if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
            return HGDownloadConst.errorCode.ERROR_TASK_ID;
        } else if (isUseMobileData) {
            isUseMobileData = false;
            hgDownloadServiceKt.disableMobileData();

            // Only DOWNLOADING and DOWNLOAD_ON_PAUSED are relabelled. Decompression and
            // transitional states keep their codes.
            if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING) {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE);
            } else if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED) {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
            }
        }
        return 0;
    }

    /**
     * A change to mobile data pauses a run that is not allowed on mobile data. A change to Wi-Fi
     * resumes a run paused for that reason. Empty results and other connection strings are
     * ignored.
     */
    void netWorkChange() {
        if (context != null) {
            String isWifi = HGDownloadKt.isWifiConnected(context);
            if (!TextUtils.isEmpty(isWifi)) {
                // DOWNLOADING_DATA_FALSE is the only state that pauses here; a run allowed on
                // mobile data keeps going.
                if (isWifi.equals("Mobile data")) {
                    if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE) {
                        pauseDownload();
                    } else {
                        return;
                    }
                } else if (isWifi.equals("Wi-Fi")) {
                    // Only DOWNLOAD_ON_PAUSED_DATA_FALSE resumes, so a pause the user made with
                    // mobile data allowed is left alone.
                    if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
                        resumeDownload();
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Callbacks from the service. State writes lock hgDownloadTaskInfo. Most callbacks also send
     * telemetry whose version and patch_mode tags follow the same rule as begin_download: folder
     * with update lists gives 2 and 3, plain folder gives 1 and 2, non-folder gives 0 with
     * patch_mode 1 or 0 from usePatch.
     */
    private final HGDownloadTaskListener hgDownloadTaskListener = new HGDownloadTaskListener() {
        // Ends CREATING: the run enters DOWNLOADING or DOWNLOADING_DATA_FALSE depending on the
        // mobile-data flag.
        @Override
        public void createDownloadComplete() {

            //命令创建完成
            if (isUseMobileData) {
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOADING);
                }
            } else {
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE);
                }
            }

        }

        // The service's figure replaces the locally summed total. A later refresh or start
        // overwrites it again.
        @Override
        public void setDownloadTotalSize(long totalSize) {
            totalDownloadSize = totalSize;
        }

        // Also reached directly from update, the V2 and V3 updates, and resumeDownload when the
        // list is empty, with no service involved.
        @Override
        public void downloadFinish(long taskId) {
            // Set before the events are sent, so a failure or pause arriving afterwards does not
            // send a second leave_download for this run.
            downloadFinish = true;
            HashMap<String, Object> speed = new HashMap<>();
            speed.put("downloaded_size", downloadSize);
            speed.put("download_speed", downloadSpeed);
            // The event always reports DOWNLOAD_COMPLETE as its state, while task_info is captured
            // before the state change in the locked block below.
            HashMap<String, Object> object = new HashMap<>();
            object.put("state", HGDownloadConst.statusCode.DOWNLOAD_COMPLETE);
            object.put("msg", "");
            object.put("code", 0);
            object.put("task_info", hgDownloadTaskInfo.toString());
            object.put("downloaded_size", downloadSize);
            if (isFolder) {
                if (hgUpdateFiles != null || hgTotalFiles != null) {
                    object.put("version", 2);
                    object.put("patch_mode", 3);
                } else {
                    object.put("version", 1);
                    object.put("patch_mode", 2);
                }
            } else {
                if (usePatch) {
                    object.put("patch_mode", 1);
                } else {
                    object.put("patch_mode", 0);
                }
                object.put("version", 0);
            }
            com.quadavio.download.contacts.EventLogManager.getInstance().track("download_speed_metric", speed);
            com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_download", object);
            synchronized (hgDownloadTaskInfo) {
                // A task that has already reached 105 keeps it. A non-empty list passes through
                // 103 to 104 in the same locked block, so pollers normally see only 104, unless
                // the task has already ended (106) or failed (200 or more): the last file's unzip
                // can report before the download side gets here. An empty list has nothing to
                // decompress and goes straight to 105.
                if (hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.DECOMPRESS_COMPLETE) {
                    if (hgDownloadFileList.size() == 0) {
                        hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DECOMPRESS_COMPLETE);
                    } else if (hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.TASK_FINISH && hgDownloadTaskInfo.getState() < 200) {
                        hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_COMPLETE);
                        hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DECOMPRESSING);
                    }
                }
            }
        }

        // Decompression is done. The flag is cleared so a later pause or cancel does not send a
        // second leave_decompress.
        @Override
        public void success(long taskId) {
            startDecompress = false;
            synchronized (hgDownloadTaskInfo) {
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DECOMPRESS_COMPLETE);
            }

            HashMap<String, Object> object = new HashMap<>();
            object.put("state", HGDownloadConst.statusCode.DECOMPRESS_COMPLETE);
            object.put("msg", "");
            object.put("code", 0);
            object.put("task_info", hgDownloadTaskInfo.toString());
            if (needCompress) {
                object.put("compressed", 1);
            } else {
                object.put("compressed", 0);
            }

            if (isFolder) {
                if (hgUpdateFiles != null || hgTotalFiles != null) {
                    object.put("version", 2);
                    // For update-list tasks with failed patches, the event is rewritten to state
                    // 308, and its task_info carries the first failed file id instead of the
                    // current info.
                    if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                        object.put("state", 308);
                        HGDownloadTaskInfo info = new HGDownloadTaskInfo();
                        info.setState(308);
                        info.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                        object.put("task_info", info.toStringWithOutFolderId());
                    }
                } else {
                    object.put("version", 1);
                }
            } else {
                object.put("version", 0);
            }
            com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_decompress", object);
        }

        // A network-change report becomes a pause for lack of permission and unbinds the service.
        // Any other report is copied and, unless ignored, becomes the task's state.
        @Override
        public synchronized void failed(long taskId, HGDownloadTaskInfo info) {
            // Sets DOWNLOAD_ON_PAUSED_DATA_FALSE, which netWorkChange later resumes once Wi-Fi
            // returns.
            if (info.getState() == HGDownloadConst.statusCode.DOWNLOAD_NET_WORK_CHANGE) {
                HashMap<String, Object> speed = new HashMap<>();
                speed.put("downloaded_size", downloadSize);
                speed.put("download_speed", downloadSpeed);
                HashMap<String, Object> object = new HashMap<>();
                object.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                object.put("msg", "");
                synchronized (hgDownloadTaskInfo) {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                }
                object.put("code", 0);
                object.put("task_info", hgDownloadTaskInfo.toString());
                object.put("downloaded_size", downloadSize);
                if (isFolder) {
                    if (hgUpdateFiles != null || hgTotalFiles != null) {
                        object.put("version", 2);
                        object.put("patch_mode", 3);
                    } else {
                        object.put("version", 1);
                        object.put("patch_mode", 2);
                    }
                } else {
                    if (usePatch) {
                        object.put("patch_mode", 1);
                    } else {
                        object.put("patch_mode", 0);
                    }
                    object.put("version", 0);
                }
                com.quadavio.download.contacts.EventLogManager.getInstance().track("download_speed_metric", speed);
                com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_download", object);
                hgDownloadServiceKt.unBindService();
            } else {
                // This local copy shadows the field, which is why the field is reached through
                // HGDownloadTask.this below.
                HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
                hgDownloadTaskInfo.set(info);
                synchronized (HGDownloadTask.this.hgDownloadTaskInfo) {
                    // A report is ignored when the task has already failed, is pausing or paused,
                    // or is finished. This keeps the first failure code and stops a late report
                    // from overriding a pause.
                    if (HGDownloadTask.this.hgDownloadTaskInfo.getState() >= 200 || HGDownloadTask.this.hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_PAUSING || HGDownloadTask.this.hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || HGDownloadTask.this.hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE || HGDownloadTask.this.hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.TASK_FINISH) {
                    } else {
                        String exceptionTrack = "";
                        // Example: a recorded track of "timeout" becomes the message "timeout|".
                        // An empty track or "-1" gives an empty message.
                        if (!HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("") && !HGDownloadConst.ExceptionSaver.getExceptionTrack().equals("-1")) {
                            exceptionTrack = HGDownloadConst.ExceptionSaver.getExceptionTrack() + "|";
                        }
                        // The address is added to the copy only, so it reaches the stored state
                        // through the set call below.
                        if (!HGDownloadConst.ExceptionSaver.getIpAddress().equals("")) {
                            hgDownloadTaskInfo.setIp_address(HGDownloadConst.ExceptionSaver.getIpAddress());
                        }
                        HashMap<String, Object> speed = new HashMap<>();
                        speed.put("downloaded_size", downloadSize);
                        speed.put("download_speed", downloadSpeed);
                        HashMap<String, Object> object = new HashMap<>();
                        object.put("state", hgDownloadTaskInfo.getState());
                        object.put("msg", exceptionTrack);
                        object.put("code", HGDownloadConst.ExceptionSaver.getErrorCode());
                        object.put("task_info", hgDownloadTaskInfo.toString());
                        object.put("downloaded_size", downloadSize);
                        if (isFolder) {
                            if (hgUpdateFiles != null || hgTotalFiles != null) {
                                object.put("version", 2);
                                object.put("patch_mode", 3);
                            } else {
                                object.put("version", 1);
                                object.put("patch_mode", 2);
                            }
                        } else {
                            if (usePatch) {
                                object.put("patch_mode", 1);
                            } else {
                                object.put("patch_mode", 0);
                            }
                            object.put("version", 0);
                        }
                        // leave_download is sent only if the download side had not already
                        // finished.
                        if (!downloadFinish) {
                            com.quadavio.download.contacts.EventLogManager.getInstance().track("download_speed_metric", speed);
                            com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_download", object);
                        }
                        // When the failure hit during decompression, the open decompress phase is
                        // closed with its own leave_decompress event, using the same 308 rewrite
                        // as success.
                        if (startDecompress) {
                            startDecompress = false;
                            HashMap<String, Object> leaveDecompressObject = new HashMap<>();
                            leaveDecompressObject.put("state", hgDownloadTaskInfo.getState());
                            leaveDecompressObject.put("msg", exceptionTrack);
                            leaveDecompressObject.put("code", HGDownloadConst.ExceptionSaver.getErrorCode());
                            leaveDecompressObject.put("task_info", hgDownloadTaskInfo.toString());
                            if (needCompress) {
                                leaveDecompressObject.put("compressed", 1);
                            } else {
                                leaveDecompressObject.put("compressed", 0);
                            }
                            if (isFolder) {
                                if (hgUpdateFiles != null || hgTotalFiles != null) {
                                    leaveDecompressObject.put("version", 2);
                                    if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                        leaveDecompressObject.put("state", 308);
                                        HGDownloadTaskInfo patchFailInfo = new HGDownloadTaskInfo();
                                        patchFailInfo.setState(308);
                                        patchFailInfo.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                        leaveDecompressObject.put("task_info", patchFailInfo.toStringWithOutFolderId());
                                    }
                                } else {
                                    leaveDecompressObject.put("version", 1);
                                }
                            } else {
                                leaveDecompressObject.put("version", 0);
                            }
                            com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_decompress", leaveDecompressObject);
                        }
                        // Copies the report into the shared object only after the telemetry has
                        // been built from it.
                        HGDownloadTask.this.hgDownloadTaskInfo.set(hgDownloadTaskInfo);
                    }

                    // Runs for ignored reports too. For example, a second failure after one with a
                    // code of 200 or more unbinds again, while pausing or paused tasks stay bound.
                    if (HGDownloadTask.this.hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.DOWNLOAD_PAUSING && HGDownloadTask.this.hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED && HGDownloadTask.this.hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
                        hgDownloadServiceKt.unBindService();
                    }
                }
            }
        }

        // Ignored if a paused state is already set, for example by onInterrupted, so pause
        // telemetry is not sent twice.
        @Override
        public void onPaused(long taskId) {
            synchronized (hgDownloadTaskInfo) {
                if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE) {
                    return;
                } else if (isUseMobileData) {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
                } else {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                }
                HashMap<String, Object> speed = new HashMap<>();
                speed.put("downloaded_size", downloadSize);
                speed.put("download_speed", downloadSpeed);
                HashMap<String, Object> object = new HashMap<>();
                if (isUseMobileData) {
                    object.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
                } else {
                    object.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                }
                object.put("msg", "");
                object.put("code", 0);
                object.put("task_info", hgDownloadTaskInfo.toString());
                object.put("downloaded_size", downloadSize);
                if (isFolder) {
                    if (hgUpdateFiles != null || hgTotalFiles != null) {
                        object.put("version", 2);
                        object.put("patch_mode", 3);
                    } else {
                        object.put("version", 1);
                        object.put("patch_mode", 2);
                    }
                } else {
                    if (usePatch) {
                        object.put("patch_mode", 1);
                    } else {
                        object.put("patch_mode", 0);
                    }
                    object.put("version", 0);
                }
                // The speed and leave_download events are skipped when the download side already
                // finished, as in the other terminal callbacks.
                if (!downloadFinish) {
                    com.quadavio.download.contacts.EventLogManager.getInstance().track("download_speed_metric", speed);
                    com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_download", object);
                }
                if (startDecompress) {
                    startDecompress = false;
                    HashMap<String, Object> leaveDecompressObject = new HashMap<>();
                    if (isUseMobileData) {
                        leaveDecompressObject.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
                    } else {
                        leaveDecompressObject.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                    }
                    leaveDecompressObject.put("msg", "");
                    leaveDecompressObject.put("code", 0);
                    leaveDecompressObject.put("task_info", hgDownloadTaskInfo.toString());
                    if (needCompress) {
                        leaveDecompressObject.put("compressed", 1);
                    } else {
                        leaveDecompressObject.put("compressed", 0);
                    }
                    if (isFolder) {
                        if (hgUpdateFiles != null || hgTotalFiles != null) {
                            leaveDecompressObject.put("version", 2);
                            if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                leaveDecompressObject.put("state", 308);
                                HGDownloadTaskInfo patchFailInfo = new HGDownloadTaskInfo();
                                patchFailInfo.setState(308);
                                patchFailInfo.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                leaveDecompressObject.put("task_info", patchFailInfo.toStringWithOutFolderId());
                            }
                        } else {
                            leaveDecompressObject.put("version", 1);
                        }
                    } else {
                        leaveDecompressObject.put("version", 0);
                    }
                    com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_decompress", leaveDecompressObject);
                }
            }
        }

        // Completes a resume. RESUMING becomes the running state matching the mobile-data flag.
        @Override
        public void onResume(long taskId) {
            synchronized (hgDownloadTaskInfo) {
                if (isUseMobileData) {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOADING);
                } else {
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOADING_DATA_FALSE);
                }
            }
        }

        // Runs its body only on the first call. Once the state is TASK_FINISH, later calls change
        // nothing and return no permit.
        @Override
        public synchronized void onCanceled(long taskId, int cancelState, boolean isClear, boolean release) {
            synchronized (hgDownloadTaskInfo) {
                if (hgDownloadTaskInfo.getState() != HGDownloadConst.statusCode.TASK_FINISH) {
                    totalDownloadSize = 0;
                    hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.TASK_FINISH);
                    if (startDecompress) {
                        startDecompress = false;
                        HashMap<String, Object> leaveDecompressObject = new HashMap<>();
                        leaveDecompressObject.put("state", HGDownloadConst.statusCode.TASK_FINISH);
                        leaveDecompressObject.put("msg", "");
                        leaveDecompressObject.put("code", 0);
                        leaveDecompressObject.put("task_info", hgDownloadTaskInfo.toString());
                        if (needCompress) {
                            leaveDecompressObject.put("compressed", 1);
                        } else {
                            leaveDecompressObject.put("compressed", 0);
                        }
                        if (isFolder) {
                            if (hgUpdateFiles != null || hgTotalFiles != null) {
                                leaveDecompressObject.put("version", 2);
                                if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                    leaveDecompressObject.put("state", 308);
                                    HGDownloadTaskInfo info = new HGDownloadTaskInfo();
                                    info.setState(308);
                                    info.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                    leaveDecompressObject.put("task_info", info.toStringWithOutFolderId());
                                }
                            } else {
                                leaveDecompressObject.put("version", 1);
                            }
                        } else {
                            leaveDecompressObject.put("version", 0);
                        }
                        com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_decompress", leaveDecompressObject);
                    }
                    HashMap<String, Object> speed = new HashMap<>();
                    speed.put("downloaded_size", downloadSize);
                    speed.put("download_speed", downloadSpeed);
                    HashMap<String, Object> object = new HashMap<>();
                    object.put("state", HGDownloadConst.statusCode.TASK_FINISH);
                    object.put("msg", "");
                    object.put("code", 0);
                    object.put("task_info", hgDownloadTaskInfo.toString());
                    object.put("downloaded_size", downloadSize);
                    if (isFolder) {
                        if (hgUpdateFiles != null || hgTotalFiles != null) {
                            object.put("version", 2);
                            object.put("patch_mode", 3);
                        } else {
                            object.put("version", 1);
                            object.put("patch_mode", 2);
                        }
                    } else {
                        if (usePatch) {
                            object.put("patch_mode", 1);
                        } else {
                            object.put("patch_mode", 0);
                        }
                        object.put("version", 0);
                    }
                    if (!downloadFinish) {
                        com.quadavio.download.contacts.EventLogManager.getInstance().track("download_speed_metric", speed);
                        com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_download", object);
                    }
                    // When the directory downloadPath/versionId exists, it is deleted on the
                    // executor. The task is removed from the manager right away, whether or not
                    // the deletion has run yet.
                    if (isClear) {
                        File file = new File(downloadPath + "/" + versionId);
                        if (file.exists() && file.isDirectory())
                            workThread.execute(new Runnable() {
                                @Override
                                public void run() {
                                    HGDownloadKt.deleteDirectory(downloadPath + "/" + versionId);
                                }
                            });
                        hgDownloadTaskManagement.removeTask(versionId);
                    }
                    // The service is unbound only when the service asks for it through release.
                    if (release) {
                        hgDownloadServiceKt.unBindService();
                    }
                    // This permit matches the one taken by cancelDownload, cancelAndClearDownload or
                    // tryCancel. taskRemove is called only after the permit is back.
                    semaphore.release();
                    hgDownloadTaskManagement.taskRemove();
                }
            }

        }

        // A stop that leaves the task paused. Failure codes of 200 or more are kept in the state,
        // yet the telemetry below still reports a paused state.
        @Override
        public synchronized void onInterrupted(int state, boolean release) {
            synchronized (hgDownloadTaskInfo) {
                // A task already paused by onPaused returns here without sending events.
                if (hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED || hgDownloadTaskInfo.getState() == HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE)
                    return;
                else if (hgDownloadTaskInfo.getState() < 200) {
                    if (isUseMobileData) {
                        hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
                    } else {
                        hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                    }
                }
                if (startDecompress) {
                    startDecompress = false;
                    HashMap<String, Object> leaveDecompressObject = new HashMap<>();
                    if (isUseMobileData) {
                        leaveDecompressObject.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
                    } else {
                        leaveDecompressObject.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                    }
                    leaveDecompressObject.put("msg", "");
                    leaveDecompressObject.put("code", 0);
                    leaveDecompressObject.put("task_info", hgDownloadTaskInfo.toString());
                    if (needCompress) {
                        leaveDecompressObject.put("compressed", 1);
                    } else {
                        leaveDecompressObject.put("compressed", 0);
                    }
                    if (isFolder) {
                        if (hgUpdateFiles != null || hgTotalFiles != null) {
                            leaveDecompressObject.put("version", 2);
                            if (HGDownloadConst.PatchFailedSaver.getFailedList() != null && HGDownloadConst.PatchFailedSaver.getFailedList().length() > 0) {
                                leaveDecompressObject.put("state", 308);
                                HGDownloadTaskInfo info = new HGDownloadTaskInfo();
                                info.setState(308);
                                info.setFileId(HGDownloadConst.PatchFailedSaver.getFirst());
                                leaveDecompressObject.put("task_info", info.toStringWithOutFolderId());
                            }
                        } else {
                            leaveDecompressObject.put("version", 1);
                        }
                    } else {
                        leaveDecompressObject.put("version", 0);
                    }
                    com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_decompress", leaveDecompressObject);
                }
                // The state in this event is chosen from the mobile-data flag alone, not from the
                // task's current state.
                HashMap<String, Object> speed = new HashMap<>();
                speed.put("downloaded_size", downloadSize);
                speed.put("download_speed", downloadSpeed);
                HashMap<String, Object> object = new HashMap<>();
                if (isUseMobileData) {
                    object.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED);
                } else {
                    object.put("state", HGDownloadConst.statusCode.DOWNLOAD_ON_PAUSED_DATA_FALSE);
                }
                object.put("msg", "");
                object.put("code", 0);
                object.put("task_info", hgDownloadTaskInfo.toString());
                object.put("downloaded_size", downloadSize);
                if (isFolder) {
                    if (hgUpdateFiles != null || hgTotalFiles != null) {
                        object.put("version", 2);
                        object.put("patch_mode", 3);
                    } else {
                        object.put("version", 1);
                        object.put("patch_mode", 2);
                    }
                } else {
                    if (usePatch) {
                        object.put("patch_mode", 1);
                    } else {
                        object.put("patch_mode", 0);
                    }
                    object.put("version", 0);
                }
                if (!downloadFinish) {
                    com.quadavio.download.contacts.EventLogManager.getInstance().track("download_speed_metric", speed);
                    com.quadavio.download.contacts.EventLogManager.getInstance().track("leave_download", object);
                }
                if (release) {
                    hgDownloadServiceKt.unBindService();
                }
                // Returns the permit taken by the cancel path that led to this interrupt.
                semaphore.release();
            }
        }

        // Final step after finishTask: the task is finished, the service unbound, and the task
        // removed from its manager under the state lock.
        @Override
        public void onFinished(long taskId) {
            synchronized (hgDownloadTaskInfo) {
                totalDownloadSize = 0;
                hgDownloadTaskInfo.setState(HGDownloadConst.statusCode.TASK_FINISH);
                hgDownloadServiceKt.unBindService();
                hgDownloadTaskManagement.removeTask(versionId);
            }

        }

        // The service may call this more than once per run. begin_decompress is sent only on the
        // first call, and the flag then stays true until a terminal callback clears it.
        @Override
        public void startDecompress() {
            if (!startDecompress) {
                HashMap<String, Object> firstObject = new HashMap<>();
                if (isFolder) {
                    if (hgUpdateFiles != null || hgTotalFiles != null) {
                        firstObject.put("version", 2);
                    } else {
                        firstObject.put("version", 1);
                    }
                } else {
                    firstObject.put("version", 0);
                }
                com.quadavio.download.contacts.EventLogManager.getInstance().track("begin_decompress", firstObject);
            }
            startDecompress = true;
        }
    };

    /**
     * Only stores the latest figures for telemetry. The figures the getters return come from the
     * service.
     */
    private final HGDownloadUpdateListener hgDownloadUpdateListener = new HGDownloadUpdateListener() {
        @Override
        public void onUpdate(long speed, long size) {
            downloadSpeed = speed;
            downloadSize = size;
        }
    };


    /**
     * Rebuilds hgDownloadFileList and totalDownloadSize from hgUpdateFiles on the executor. Each
     * listed file already present locally is skipped. A file with a usable base is fetched as a
     * patch. Any other file is fetched whole. Nothing happens while hgUpdateFiles is null.
     */
    private void refreshDownloadList() {
        if (workThread != null)
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (hgUpdateFiles != null) {
                        // The URL given to update, when set, replaces the construction URL.
                        final String downloadUrl = TextUtils.isEmpty(updateUrl) ? HGDownloadTask.this.downloadUrl : updateUrl;
                        // The total is reset and the list cleared before rebuilding. Readers in
                        // the meantime see partial figures, and an empty list reads as size 0.
                        totalDownloadSize = 0;
                        hgDownloadFileList.clear();

                        // Example: downloadPath "/d" and versionId "v7" give "/d/v7/v7.json". Its
                        // lines are joined without separators before parsing.
                        File downloadFile = new File(downloadPath + "/" + versionId + "/" + versionId + ".json");
                        JSONObject downloadData = null;
                        if (downloadFile.exists()) {
                            JSONObject arrayJson = null;
                            StringBuilder fileBuilder = new StringBuilder();
                            try (BufferedReader bf = new BufferedReader(new FileReader(downloadFile))) {
                                String line;
                                while ((line = bf.readLine()) != null) {
                                    fileBuilder.append(line);
                                }
                                arrayJson = new JSONObject(fileBuilder.toString());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // downloadData maps a download URL to an earlier entry. A read or
                            // parse failure leaves it null, and every entry then gets a fresh
                            // random name.
                            if (arrayJson != null && arrayJson.has("downloadData")) {
                                try {
                                    downloadData = arrayJson.getJSONObject("downloadData");
                                } catch (JSONException e) {
                                    LogHelper.Log(2, e.toString());
                                }
                            }
                        }

                        for (HGUpdateFile hgUpdateFile : hgUpdateFiles.hgUpdateFiles) {
                            String filePath;
                            // Joins the root and the name with exactly one slash when the root
                            // lacks one. Example: "/game" and "a.pak" give "/game/a.pak", and
                            // "/game/" gives the same.
                            if (rootPath.endsWith("/")) {
                                filePath = rootPath + hgUpdateFile.name;
                            } else {
                                filePath = rootPath + "/" + hgUpdateFile.name;
                            }
                            File file = new File(filePath);
                            boolean needCreate = true;
                            // A file counts as present when diffType is 1 and its length equals
                            // the expected size, or, for other diff types, when its MD5 matches.
                            if (file.exists()) {
                                if (hgUpdateFile.diffType == 1) {
                                    if (file.length() == hgUpdateFile.size) {
                                        //文件存在
                                        needCreate = false;
                                    }
                                } else {
                                    String md5 = HGDownloadKt.getFileMD5(filePath);
                                    // The expected digest is lowercased, so only a lowercase hex
                                    // digest from getFileMD5 can match.
                                    if (md5 != null && md5.equals(hgUpdateFile.md5.toLowerCase())) {
                                        //文件存在
                                        needCreate = false;
                                    }
                                }
                            }
                            if (needCreate) {
                                // Patches are tried in list order, and the first whose base file
                                // checks out is used.
                                if (hgUpdateFile.patches.size() > 0) {
                                    boolean patchSuccess = false;
                                    for (HGUpdatePatch hgUpdatePatch : hgUpdateFile.patches) {
                                        String base = hgUpdatePatch.base;
                                        String baseFilePath;
                                        // The leading slash is stripped so the base joins under
                                        // rootPath rather than forming a double slash.
                                        if (base.startsWith("/"))
                                            base = base.substring(1);
                                        if (rootPath.endsWith("/")) {
                                            baseFilePath = rootPath + base;
                                        } else {
                                            baseFilePath = rootPath + "/" + base;
                                        }
                                        File baseFile = new File(baseFilePath);
                                        // A missing base file, or one whose length or MD5 differs,
                                        // moves on to the next patch.
                                        if (baseFile.exists()) {
                                            if (hgUpdateFile.diffType == 1) {
                                                if (baseFile.length() == hgUpdatePatch.base_size) {
                                                    patchSuccess = true;
                                                    totalDownloadSize += hgUpdatePatch.patch_size;
                                                    String filePatch = hgUpdatePatch.patch;
                                                    if (filePatch.startsWith("/"))
                                                        filePatch = filePatch.substring(1);
                                                    String downloadDiffUrl;
                                                    if (downloadUrl.endsWith("/")) {
                                                        downloadDiffUrl = downloadUrl + filePatch;
                                                    } else {
                                                        downloadDiffUrl = downloadUrl + "/" + filePatch;
                                                    }
                                                    // A random name is used unless the earlier record
                                                    // lists the same URL, in which case its fileName is
                                                    // kept.
                                                    String fileName = UUID.randomUUID().toString();
                                                    if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                                        try {
                                                            JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                                            fileName = oldDownloadJson.optString("fileName");
                                                        } catch (JSONException e) {
                                                            LogHelper.Log(2, e.toString());
                                                        }
                                                    }
                                                    // Patch entries carry the patch size, not the full
                                                    // file size, together with the patch's base as
                                                    // written. The total grows by the same patch size,
                                                    // so the list and the total stay consistent.
                                                    hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl, hgUpdatePatch.patch_size, hgUpdateFile.name, hgUpdateFile.fileId, true, fileName, hgUpdatePatch.base,""));
                                                    break;
                                                }
                                            } else {
                                                String md5 = HGDownloadKt.getFileMD5(baseFilePath);
                                                if (md5 != null && md5.equals(hgUpdatePatch.base_md5.toLowerCase())) {
                                                    patchSuccess = true;
                                                    totalDownloadSize += hgUpdatePatch.patch_size;
                                                    String filePatchFix = hgUpdatePatch.patch;
                                                    if (filePatchFix.startsWith("/"))
                                                        filePatchFix = filePatchFix.substring(1);
                                                    String downloadDiffUrl;
                                                    if (downloadUrl.endsWith("/")) {
                                                        downloadDiffUrl = downloadUrl + filePatchFix;
                                                    } else {
                                                        downloadDiffUrl = downloadUrl + "/" + filePatchFix;
                                                    }
                                                    String fileName = UUID.randomUUID().toString();
                                                    if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                                        try {
                                                            JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                                            fileName = oldDownloadJson.optString("fileName");
                                                        } catch (JSONException e) {
                                                            LogHelper.Log(2, e.toString());
                                                        }
                                                    }
                                                    hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl, hgUpdatePatch.patch_size, hgUpdateFile.name, hgUpdateFile.fileId, true, fileName, hgUpdatePatch.base,""));
                                                    break;
                                                }
                                            }

                                        }
                                    }
                                    // No base matched. The whole file is fetched from downloadUrl
                                    // plus its name, and the full size is added to the total.
                                    if (!patchSuccess) {
                                        totalDownloadSize += hgUpdateFile.size;
                                        String fileNameFix = hgUpdateFile.name;
                                        if (fileNameFix.startsWith("/"))
                                            fileNameFix = fileNameFix.substring(1);
                                        String downloadDiffUrl;
                                        if (downloadUrl.endsWith("/")) {
                                            downloadDiffUrl = downloadUrl + fileNameFix;
                                        } else {
                                            downloadDiffUrl = downloadUrl + "/" + fileNameFix;
                                        }

                                        String fileName = UUID.randomUUID().toString();
                                        if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                            try {
                                                JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                                fileName = oldDownloadJson.optString("fileName");
                                            } catch (JSONException e) {
                                                LogHelper.Log(2, e.toString());
                                            }
                                        }
                                        hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl, hgUpdateFile.size, hgUpdateFile.name, hgUpdateFile.fileId, false, fileName,"",""));
                                    }
                                } else {
                                    // A file without patches is always fetched whole. Example:
                                    // size 4000 adds 4000 to the total.
                                    totalDownloadSize += hgUpdateFile.size;
                                    String fileNameFix = hgUpdateFile.name;
                                    if (fileNameFix.startsWith("/"))
                                        fileNameFix = fileNameFix.substring(1);
                                    String downloadDiffUrl;
                                    if (downloadUrl.endsWith("/")) {
                                        downloadDiffUrl = downloadUrl + fileNameFix;
                                    } else {
                                        downloadDiffUrl = downloadUrl + "/" + fileNameFix;
                                    }

                                    String fileName = UUID.randomUUID().toString();
                                    if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                        try {
                                            JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                            fileName = oldDownloadJson.optString("fileName");
                                        } catch (JSONException e) {
                                            LogHelper.Log(2, e.toString());
                                        }
                                    }
                                    hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl, hgUpdateFile.size, hgUpdateFile.name, hgUpdateFile.fileId, false, fileName,"",""));
                                }
                            }
                        }
                    }
                }
            });
    }

    /**
     * V2 and V3 counterpart of refreshDownloadList. Every entry in hgTotalFiles yields one list
     * entry. A patch from patchUrl is used when a base file matching it is found under one of the
     * basePath roots, and the whole file from fileUrl otherwise. No check is made here for an
     * up-to-date local copy.
     */
    private void refreshDownloadListV2() {
        if (workThread != null)
            workThread.execute(new Runnable() {
                @Override
                public void run() {
                    if (hgTotalFiles != null) {//全量升级文件列表
                        totalDownloadSize = 0;
                        hgDownloadFileList.clear();

                        File downloadFile = new File(downloadPath + "/" + versionId + "/" + versionId + ".json");
                        JSONObject downloadData = null;
                        if (downloadFile.exists()) {
                            JSONObject arrayJson = null;
                            StringBuilder fileBuilder = new StringBuilder();
                            try (BufferedReader bf = new BufferedReader(new FileReader(downloadFile))) {
                                String line;
                                while ((line = bf.readLine()) != null) {
                                    fileBuilder.append(line);
                                }
                                arrayJson = new JSONObject(fileBuilder.toString());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (arrayJson != null && arrayJson.has("downloadData")) {
                                try {
                                    downloadData = arrayJson.getJSONObject("downloadData");
                                } catch (JSONException e) {
                                    LogHelper.Log(2, e.toString());
                                }
                            }
                        }

                        // An empty full file list leaves the list empty, so the queued start
                        // reports completion without the service.
                        if (hgTotalFiles != null && hgTotalFiles.hgTotalFiles.size() > 0) {
                            //判断文件是否需要patch更新
                            for (HGTotalFile hgTotalFile : hgTotalFiles.hgTotalFiles) {
                                boolean isNeedPatch = false;
                                // Only files named in the patch map are considered for patching.
                                // Any other file is fetched whole.
                                if (hgPatchInfo.hgPatchFileMap.containsKey(hgTotalFile.name)) {
                                    // Rebuilt for each patchable file. Entries that cannot be read
                                    // as strings are skipped, and a null basePath gives no roots,
                                    // so no patch can match.
                                    List<String> basePathNew = new ArrayList<>();
                                    if (basePath != null && basePath.length() > 0) {
                                        for (int i = 0; i < basePath.length(); i++) {
                                            try {
                                                basePathNew.add(basePath.getString(i));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    //本地存在项目目录，并且可以命中patch文件，对可以命中的patch信息生产下载任务
                                    HGPatchFile hgPatchFile = hgPatchInfo.hgPatchFileMap.get(hgTotalFile.name);
                                    if (hgPatchFile != null && hgPatchFile.patches.size() > 0) {
                                        for (HGUpdatePatch hgUpdatePatch : hgPatchFile.patches) {
                                            //遍历basePath，找到最先符合patch规则的路径
                                            for (String root : basePathNew) {
                                                // Roots are tried in basePath order for each patch,
                                                // and the first root holding a matching base wins.
                                                String base = hgUpdatePatch.base;
                                                if (base.startsWith("/")) {
                                                    base = base.substring(1);
                                                }
                                                String baseFilePath;
                                                if (root.endsWith("/")) {
                                                    baseFilePath = root + base;
                                                } else {
                                                    baseFilePath = root + "/" + base;
                                                }
                                                //尝试找到存在的patch文件，将filePath赋值到 hg_download_file
                                                File baseFile = new File(baseFilePath);
                                                if (baseFile.exists()) {
                                                    // diffType 1 checks the base by length; other types
                                                    // check it by lowercased MD5, as in
                                                    // refreshDownloadList.
                                                    if (hgPatchFile.diffType == 1) {
                                                        if (baseFile.length() == hgUpdatePatch.base_size) {
                                                            isNeedPatch = true;
                                                            totalDownloadSize += hgUpdatePatch.patch_size;
                                                            String filePatch = hgUpdatePatch.patch;
                                                            if (filePatch.startsWith("/")) {
                                                                filePatch = filePatch.substring(1);
                                                            }
                                                            String downloadDiffUrl;
                                                            if (patchUrl.endsWith("/")) {
                                                                downloadDiffUrl = patchUrl + filePatch;
                                                            } else {
                                                                downloadDiffUrl = patchUrl + "/" + filePatch;
                                                            }
                                                            String fileName = UUID.randomUUID().toString();
                                                            if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                                                try {
                                                                    JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                                                    fileName = oldDownloadJson.optString("fileName");
                                                                } catch (JSONException e) {
                                                                    LogHelper.Log(2, e.toString());
                                                                }
                                                            }
                                                            // Unlike refreshDownloadList, the entry stores the
                                                            // resolved baseFilePath and the full file's MD5.
                                                            hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl,
                                                                    hgUpdatePatch.patch_size, hgTotalFile.name,
                                                                    hgTotalFile.fileId, true, fileName, baseFilePath, true, hgTotalFile.md5));

                                                            // This break leaves only the roots loop. The
                                                            // isNeedPatch check after it leaves the patches
                                                            // loop, so each file gets at most one patch entry.
                                                            break;
                                                        }
                                                    } else {
                                                        String md5 = HGDownloadKt.getFileMD5(baseFilePath);
                                                        if (md5 != null && md5.equals(hgUpdatePatch.base_md5.toLowerCase())) {
                                                            isNeedPatch = true;
                                                            totalDownloadSize += hgUpdatePatch.patch_size;
                                                            String filePatchFix = hgUpdatePatch.patch;
                                                            if (filePatchFix.startsWith("/")) {
                                                                filePatchFix = filePatchFix.substring(1);
                                                            }

                                                            String downloadDiffUrl;
                                                            if (patchUrl.endsWith("/")) {
                                                                downloadDiffUrl = patchUrl + filePatchFix;
                                                            } else {
                                                                downloadDiffUrl = patchUrl + "/" + filePatchFix;
                                                            }

                                                            String fileName = UUID.randomUUID().toString();
                                                            if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                                                try {
                                                                    JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                                                    fileName = oldDownloadJson.optString("fileName");
                                                                } catch (JSONException e) {
                                                                    LogHelper.Log(2, e.toString());
                                                                }
                                                            }
                                                            hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl,
                                                                    hgUpdatePatch.patch_size, hgTotalFile.name,
                                                                    hgTotalFile.fileId, true, fileName, baseFilePath, true, hgTotalFile.md5));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if (isNeedPatch) {
                                                break;
                                            }
                                        }
                                    }
                                    // No patch and root combination matched. The whole file is
                                    // fetched from fileUrl and its full size counted.
                                    if (!isNeedPatch) {
                                        totalDownloadSize += hgTotalFile.size;
                                        String fileNameFix = hgTotalFile.name;
                                        if (fileNameFix.startsWith("/"))
                                            fileNameFix = fileNameFix.substring(1);
                                        String downloadDiffUrl;
                                        if (fileUrl.endsWith("/")) {
                                            downloadDiffUrl = fileUrl + fileNameFix;
                                        } else {
                                            downloadDiffUrl = fileUrl + "/" + fileNameFix;
                                        }

                                        String fileName = UUID.randomUUID().toString();
                                        if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                            try {
                                                JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                                fileName = oldDownloadJson.optString("fileName");
                                            } catch (JSONException e) {
                                                LogHelper.Log(2, e.toString());
                                            }
                                        }
                                        hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl,
                                                hgTotalFile.size, hgTotalFile.name, hgTotalFile.fileId,
                                                false, fileName, "", hgTotalFile.md5));
                                    }
                                } else {
                                    // Files absent from the patch map are fetched whole, with
                                    // their MD5 attached for checking.
                                    totalDownloadSize += hgTotalFile.size;
                                    String fileNameFix = hgTotalFile.name;
                                    if (fileNameFix.startsWith("/"))
                                        fileNameFix = fileNameFix.substring(1);
                                    String downloadDiffUrl;
                                    if (fileUrl.endsWith("/")) {
                                        downloadDiffUrl = fileUrl + fileNameFix;
                                    } else {
                                        downloadDiffUrl = fileUrl + "/" + fileNameFix;
                                    }

                                    String fileName = UUID.randomUUID().toString();
                                    if (downloadData != null && downloadData.has(downloadDiffUrl)) {
                                        try {
                                            JSONObject oldDownloadJson = downloadData.getJSONObject(downloadDiffUrl);
                                            fileName = oldDownloadJson.optString("fileName");
                                        } catch (JSONException e) {
                                            LogHelper.Log(2, e.toString());
                                        }
                                    }
                                    hgDownloadFileList.add(new HGDownloadUpdate(downloadDiffUrl,
                                            hgTotalFile.size, hgTotalFile.name, hgTotalFile.fileId,
                                            false, fileName, "", hgTotalFile.md5));
                                }
                            }
                        }
                        // Logs the final entry count once the rebuild is done.
                        LogHelper.Log(1, "hgDownloadFile" + hgDownloadFileList.size());
                    }
                }
            });
    }

}
