/*
 * Runs an Android foreground service that downloads the files, folders or patches of one version,
 * unzips each item as soon as its download finishes, and reports progress through a notification
 * and listener callbacks. Clients bind and call DownloadBinder, whose start, pause, resume,
 * cancel, interrupt and finish requests are queued on one shared single-thread executor, so they
 * run in the order they were made. The download and unzip helpers are created for each run and
 * report back through two listener objects. Depending on the status code the binder passed when
 * stopping them (100 interrupt, 101 cancel and clear, 102 cancel, 103 pause, 104 read timeout),
 * those listeners drop state, delete files or mark the task paused. A timer sums per-URL progress
 * once a second into a total and a speed. Two JSON files in the version folder record download
 * entries and unzipped items, and a later start or resume reads them back.
 */
package com.quadavio.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGLanguageConfig;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every piece of task state is an instance field that the executor tasks, the timer thread and the
 * listener callbacks all read and write, so a helper must be stopped before the fields it relies
 * on are replaced.
 */
public class HGDownloadService extends Service {
    // 任务执行线程池
    private static final ScheduledThreadPoolExecutor mainRunThreadPool =
            new ScheduledThreadPoolExecutor(1);
    /**
     * Download helper for the current run. It is null when no download is active: each binder
     * request tests it to decide whether a stop goes through the helper's listener or must be
     * finished directly, and the download listener sets it to null when a run ends.
     */
    private HGDownloadUtil hgDownloadUtil;
    /**
     * Unzip helper for the current run. Like the download helper, it is null once its listener's
     * onAllSuccess or onAllFailed has run. resumeDownload replaces it when it reports isShutDown.
     */
    private HGUnzipUtil hgUnzipUtil;
    /**
     * Sum of all per-URL download progress, recomputed by the timer on every tick.
     * setDownLoadTaskTotalSize and clearTask reset it to 0, and the notification percentage uses
     * it as the numerator.
     */
    private long alreadyDownloadSize;
    /**
     * Total of patchSize for folder and update items plus size for plain file items. It is set
     * once per start in setDownLoadTaskTotalSize and is the denominator of the notification
     * percentage.
     */
    private long downloadTotalSize;
    /**
     * Copied from downloadTotalSize at start and used as the divisor in getDecompressProgress;
     * clearTask does not reset it.
     */
    private long decompressTotalSize;
    /**
     * Passed as the notification id to startForeground, notify and cancel, so every progress or
     * paused post replaces the one foreground notification.
     */
    private final int mNotificationChannelId = 53001;
    /**
     * Context given to startDownload. resumeDownload reuses it for submitAll, and getNotification
     * uses it to build the tap intent when it is an Activity.
     */
    private Context mContext;
    /**
     * Mobile-data permission handed to submitAll on start and resume; enableMobileData and
     * disableMobileData also push it to a live download helper.
     */
    private boolean mIsUseMobileData;
    /**
     * Passed unchanged to every unzip submit in unzipFile.
     */
    private boolean mNeedCompress;
    /**
     * True while a write of the decompress list is queued on the executor; onSuccess uses it so
     * that at most one such write waits at a time.
     */
    private boolean isUpdating = false;

    /**
     * Default channel id, replaced in onCreate by the package name plus a suffix before the
     * channel is created or any notification is built with it.
     */
    private static String ChannelId = "arkNights_Channel_01";

    /**
     * Default channel name, replaced in onCreate the same way as ChannelId.
     */
    private static String ChannelName = "arkNights";
    /**
     * -1 means not yet set. The first getNotification call fixes it to the current time, so every
     * later update shows the same timestamp instead of a new one.
     */
    private long noticeTime = -1;

    // 定时器
    private ScheduledExecutorService checkService;
    /**
     * Handle of the repeating upProgress task. startUpdateNotice and stopUpdateNotice cancel it
     * with interruption and set it to null.
     */
    private ScheduledFuture<?> checkFuture;

    // 下载服务上一次缓存的下载进度
    private long lastDownLoadSize;
    // 下载文件列表
    private final LinkedList<HGDownloadBase> s_arrayList = new LinkedList<>();
    // 当前的下载速度
    private long downLoadSpeed = 0;
    // 服务是否正在销毁
    private boolean isOnDestroy = false;
    // 读取超时次数
    private int readTimeoutCount = 0;
    // 发送速度次数
    private int sendSpeedCount = 0;

    // 任务id
    private long s_TaskId;
    // 下载进度更新回调
    private HGDownloadUpdateListener s_hgDownloadUpdateListener;

    /**
     * Combined with s_isFolder in createDownload to pick the stored downloadType: folder plus
     * update gives 2, folder alone gives 1, anything else gives 0.
     */
    private boolean s_isUpdate;
    /**
     * Also passed to every unzip submit, besides choosing the downloadType in createDownload.
     */
    private boolean s_isFolder;
    /**
     * Passed to submitAll on both start and resume.
     */
    private boolean s_usePatch;

    // 是不是暂停
    private boolean isPaused = false;

    // 更新绑定
    private final DownloadBinder mBinder = new DownloadBinder();
    // 下载任务状态信息
    private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
    // 服务回调
    private HGDownloadTaskListener s_downloadTaskManagementListener;
    // 根目录地址
    private String s_rootPath;
    // 下载文件夹地址
    private String s_downloadPath = "";
    // 解压文件夹地址
    private String s_decompressPath = "";
    // 下载 json 对象
    private JSONObject downloadFilesJson;
    // 版本号
    private String s_versionId;
    // 解压文件 json 对象
    private JSONObject decompressFileJson = new JSONObject();
    // 解压文件 json 字符串
    private String decompressFileStr = "";
    // 下载临时目录
    private String tempDirPath;

    // 校验类型
    private int s_checkType = 1;

    // 下载进度
    private final Map<String, Long> downloadProgressMap = new ConcurrentHashMap<>();

    /**
     * The lock is held only while returning the reference; reads and writes on the map itself rely
     * on ConcurrentHashMap and are not synchronized with each other.
     */
    private synchronized Map<String, Long> getDownloadProgressMap() {
        return downloadProgressMap;
    }

    // 解压进度
    private final Map<String, Long> decompressProgressMap = new ConcurrentHashMap<>();

    /**
     * Same pattern as getDownloadProgressMap: a synchronized getter that returns the one shared
     * ConcurrentHashMap.
     */
    private synchronized Map<String, Long> getDecompressProgressMap() {
        return decompressProgressMap;
    }

    // 是否被取消
    private boolean isCanceled = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance, which is the only way this class lets a
        // caller start or steer a task.
        return mBinder;
    }

    /**
     * Control surface for bound clients. The public methods only queue a Runnable on
     * mainRunThreadPool and return at once, so a caller learns the outcome through the listeners.
     * The package-private getters read progress fields directly on the caller's thread.
     */
    public class DownloadBinder extends Binder {
        // 开始新的下载
        // 参数:versionId: 版本Id
        //   downloadPath：下载目录路径
        //   unzipPath：解压目录路径
        //   rootPath：根目录位置
        //   downloadFiles：下载文件，可以是目录或者文件
        //   taskId：任务id
        //   hgDownloadUpdateListener：下载进度更新回调
        //   downloadTaskManagementListener：启动服务回调
        //   isResuming: 是否为恢复下载
        //   context：Activity上下文
        //   isUseMobileData：是否使用移动网络下载
        //   checkType：校验类型
        public void startDownload(final String versionId,
                                  final String downloadPath,
                                  final String unzipPath,
                                  final String rootPath,
                                  final boolean usePatch,
                                  final List<HGDownloadBase> downloadFiles,
                                  final long taskId,
                                  final HGDownloadUpdateListener hgDownloadUpdateListener,
                                  final HGDownloadTaskListener downloadTaskManagementListener,
                                  final boolean isResuming, final Context context,
                                  final boolean isUseMobileData,
                                  boolean needCompress,
                                  final boolean isFolder,
                                  final boolean isUpdate, final int checkType) {
            // 服务开启状态
            isOnDestroy = false;
            // Queuing the whole setup means it runs after any earlier pause, resume or cancel
            // request, and never at the same time as one.
            mainRunThreadPool.execute(
                    new Runnable() {
                        @SuppressLint({"NewApi", "UnspecifiedImmutableFlag"})
                        @Override
                        public void run() {
                            // Stops helpers left over from an earlier run before the fields they
                            // report into are overwritten below; this shutDownNow takes no status
                            // code.
                            if (hgDownloadUtil != null) {
                                hgDownloadUtil.shutDownNow();
                            }
                            if (hgUnzipUtil != null) {
                                hgUnzipUtil.shutDownNow();
                            }
                            // The comparator compares t1 to the first argument, which sorts items
                            // by size in descending order. For example, files of size 10, 50 and
                            // 20 are submitted as 50, 20, 10.
                            if (downloadFiles.size() > 1) {
                                Collections.sort(downloadFiles, new Comparator<HGDownloadBase>() {
                                    @Override
                                    public int compare(HGDownloadBase hgDownloadFile,
                                                       HGDownloadBase t1) {
                                        // Only the first argument's type chooses the cast, and the
                                        // same cast is applied to both items, so the list is
                                        // expected to hold items of one type. Type 1 and type 2
                                        // items compare patchSize.
                                        if (hgDownloadFile.getType() == 1) {
                                            return Long.compare(((HGDownloadFolders)t1).patchSize,
                                                    ((HGDownloadFolders)hgDownloadFile).patchSize);
                                        } else if (hgDownloadFile.getType() == 2) {
                                            return Long.compare(((HGDownloadUpdate)t1).patchSize,
                                                    ((HGDownloadUpdate)hgDownloadFile)
                                                            .patchSize);
                                        }
                                        // Any type other than 1 or 2 is treated as a plain file
                                        // and compared by size.
                                        return Long.compare(((HGDownloadFile)t1).size,
                                                ((HGDownloadFile)hgDownloadFile).size);
                                    }
                                });
                            }
                            // 清空下载结果集
                            clearTask();
                            // These fields are assigned only after clearTask, so the reset cannot
                            // wipe the new run's values.
                            mContext = context;
                            mIsUseMobileData = isUseMobileData;
                            mNeedCompress = needCompress;
                            isCanceled = false;
                            // Keeps the sorted items so resumeDownload can submit them again;
                            // clearTask just emptied the list, so it holds only this run's items.
                            s_arrayList.addAll(downloadFiles);
                            s_TaskId = taskId;
                            s_downloadPath = downloadPath;
                            s_decompressPath = unzipPath;
                            s_rootPath = rootPath;
                            s_usePatch = usePatch;
                            s_isFolder = isFolder;
                            s_isUpdate = isUpdate;
                            s_checkType = checkType;
                            s_hgDownloadUpdateListener = hgDownloadUpdateListener;
                            // Emptying both maps makes the timer and the binder getters start from
                            // zero instead of adding in the previous run's URLs.
                            getDownloadProgressMap().clear();
                            getDecompressProgressMap().clear();
                            isPaused = false;
                            // The same task info object is later filled with failure states such
                            // as 203, 207, 301 or a helper's error code and handed to the
                            // listener's failed.
                            hgDownloadTaskInfo.setState(0);
                            setDownLoadTaskTotalSize(downloadFiles);
                            // All per-version data lives under downloadPath/versionId: the
                            // download record, the decompress list and the temp download folder.
                            File versionDir = new File(downloadPath + "/" + versionId);
                            s_downloadTaskManagementListener = downloadTaskManagementListener;
                            s_downloadTaskManagementListener
                                    .setDownloadTotalSize(downloadTotalSize);
                            boolean isMkDir = true;
                            File downloadPathFile = new File(downloadPath);
                            if (!downloadPathFile.exists()) {
                                isMkDir = downloadPathFile.mkdir();    // 创建文件夹
                            }
                            if (!versionDir.exists()) {
                                isMkDir = versionDir.mkdir();    // 创建文件夹
                            }
                            // 读取已解压文件列表
                            decompressFileJson = new JSONObject();
                            // Replaces decompressFileJson only when the -decompress.json file
                            // exists and parses; otherwise the empty object from the line above is
                            // kept.
                            getDecompressedFile(downloadPath + "/" + versionId, versionId);
                            // Either the version folder or the temp folder made by createDownload
                            // failing leads to state 203 and removal of the foreground
                            // notification.
                            if (isMkDir) {
                                // 根据已有下载记录创建下载列表
                                if (createDownload(downloadPath + "/" + versionId, versionId,
                                        downloadFiles)) {
                                    // The helper is sized by the item count, and its completion
                                    // and failure reports go to unzipTaskListener.
                                    hgUnzipUtil = new HGUnzipUtil(downloadFiles.size(),
                                            unzipTaskListener);
                                    s_versionId = versionId;
                                    // The helper is created only after createDownload has filled
                                    // downloadFilesJson and tempDirPath, which submitAll receives.
                                    hgDownloadUtil = new HGDownloadUtil();
                                    hgDownloadUtil.setPath(downloadPath + "/" + versionId,
                                            unzipPath, rootPath);
                                    // The second argument is the check type chosen by the caller;
                                    // failures and completions from this helper arrive in
                                    // downloadListener.
                                    hgDownloadUtil.setConfig(downloadListener, s_checkType);
                                    hgDownloadUtil.submitAll(downloadFiles, tempDirPath,
                                            downloadFilesJson, decompressFileJson, context,
                                            isUseMobileData, usePatch);
                                    // 开始服务通知的定时器
                                    startUpdateNotice();
                                    // A resumed task reports onResume, and a new one reports
                                    // createDownloadComplete; both come after the timer has
                                    // started.
                                    if (isResuming) {
                                        s_downloadTaskManagementListener.onResume(taskId);
                                    } else {
                                        s_downloadTaskManagementListener.createDownloadComplete();
                                    }
                                } else {
                                    // Reached when createDownload could not create the temp
                                    // download folder.
                                    hgDownloadTaskInfo.setCode(0);
                                    hgDownloadTaskInfo.setState(203);
                                    downloadTaskManagementListener.failed(taskId,
                                            hgDownloadTaskInfo);
                                    // Removes the notification that onCreate put up, since nothing
                                    // will be downloaded.
                                    stopForeground(true);
                                }
                            } else {
                                // Reached when the download or version folder could not be
                                // created.
                                hgDownloadTaskInfo.setCode(0);
                                hgDownloadTaskInfo.setState(203);
                                downloadTaskManagementListener.failed(taskId, hgDownloadTaskInfo);
                                stopForeground(true);
                            }
                        }
                    });
        }

        // 下载暂停
        public void pauseDownload() {
            // Pausing is queued like the other requests, so it cannot overlap a start or resume
            // still in progress.
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // With no helper running, no listener will report code 103, so the paused flag
                    // is set here directly. Otherwise it is set when onAllFailed receives 103.
                    if (hgDownloadUtil == null && hgUnzipUtil == null) {
                        isPaused = true;    // 更新暂停标识
                    }
                    // With isCanceled false, an onFailed arriving during the pause posts the
                    // paused notification instead of removing it.
                    isCanceled = false;
                    // 如果下载类不为空，则更新取消标识为暂停
                    if (hgDownloadUtil != null) {
                        // Code 103 comes back in downloadListener.onAllFailed, where case 103
                        // marks the task paused, calls onPaused and posts the paused text.
                        hgDownloadUtil.shutDownNow(103);
                    }
                    // 如果解压类不为空，则更新取消标识为暂停
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(103);
                    }
                }
            });
        }

        // 下载恢复
        public void resumeDownload() {
            // Does nothing unless a pause or a failure has set isPaused, so a second resume or a
            // resume during a download has no effect.
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // 在暂停时，允许恢复下载
                    if (isPaused) {
                        // The failure and timeout paths drop the foreground state, so it is
                        // entered again with the last known progress; Android 14 and later need
                        // the data-sync type stated.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            startForeground(mNotificationChannelId,
                                    getNotification(
                                            HGLanguageConfig.getInstance().getDownloadingText(),
                                            HGDownloadKt.getDownloadProgress(
                                                    alreadyDownloadSize, downloadTotalSize),
                                            0, 0),
                                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
                        } else {
                            startForeground(mNotificationChannelId,
                                    getNotification(
                                            HGLanguageConfig.getInstance().getDownloadingText(),
                                            HGDownloadKt.getDownloadProgress(
                                                    alreadyDownloadSize, downloadTotalSize),
                                            0, 0));
                        }
                        // Clearing both flags before resubmitting lets the next failure post the
                        // paused notification again.
                        isPaused = false;
                        isCanceled = false;
                        // 读取已解压文件列表
                        getDecompressedFile(s_downloadPath + "/" + s_versionId, s_versionId);
                        // 如果解压类已经停止，则将实例设置为空
                        if (hgUnzipUtil != null && hgUnzipUtil.isShutDown()) {
                            // A helper that has already shut down cannot take new work, so it is
                            // discarded and rebuilt below.
                            hgUnzipUtil = null;
                        }
                        // 如果解压类为空，则初始化
                        if (hgUnzipUtil == null) {
                            // Rebuilt with the size of the remembered item list, matching how
                            // startDownload sized it.
                            hgUnzipUtil = new HGUnzipUtil(s_arrayList.size(),
                                    unzipTaskListener);
                        }
                        // 如果下载类为空，则初始化
                        if (hgDownloadUtil == null) {
                            hgDownloadUtil = new HGDownloadUtil();
                            hgDownloadUtil.setConfig(downloadListener, s_checkType);
                            hgDownloadUtil.setPath(s_downloadPath + "/" + s_versionId,
                                    s_decompressPath, s_rootPath);
                        }
                        // 如果下载列表不为空，则提交下载
                        if (s_arrayList.size() > 0) {
                            // setConfig is repeated so a reused helper also reports to
                            // downloadListener with the stored check type.
                            hgDownloadUtil.setConfig(downloadListener, s_checkType);
                            // Submits every item of the run again, together with the record loaded
                            // at start and the decompress list just reread from disk.
                            hgDownloadUtil.submitAll(s_arrayList, tempDirPath,
                                    downloadFilesJson, decompressFileJson, mContext,
                                    mIsUseMobileData, s_usePatch);
                            // 开始服务通知的定时器
                            startUpdateNotice();
                        }
                        // 回调恢复下载
                        s_downloadTaskManagementListener.onResume(s_TaskId);
                    }
                }
            });
        }

        // 任务结束
        public void finishTask() {
            // Queued behind any pending request, so the folder is not deleted while a start or
            // resume is still setting up.
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Deletes the whole version folder, including both JSON files and the temp
                    // folder, before onFinished is reported.
                    clearDirectory(s_downloadPath, s_versionId);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onFinished(s_TaskId);
                    }
                    // Stops the service once the task is finished; onDestroy then shuts down any
                    // remaining helpers.
                    stopSelf();
                }
            });
        }

        // 中断下载
        public void interrupt() {
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Set first so that an onFailed fired while the helpers stop removes the
                    // foreground notification instead of posting paused text.
                    isCanceled = true;
                    // 如果下载类不为空，则根据异常状态取消下载并更新状态码
                    if (hgDownloadUtil != null) {
                        // Code 100 reaches downloadListener case 100, which reports onInterrupted,
                        // drops the listener and clears the task.
                        hgDownloadUtil.shutDownNow(100);
                    }
                    // 如果解压类不为空，则根据异常状态取消解压并更新状态码
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                        // The foreground notification is removed as soon as an unzip helper is
                        // told to stop.
                        stopForeground(true);
                    }
                    // 如果当前正处于暂停状态
                    if (isPaused) {
                        // 清空当前任务
                        clearTask();
                        // 结束通知定时器
                        stopUpdateNotice();
                        // 在解压类不为空时中断解压
                        if (hgUnzipUtil != null) {
                            // The unzip helper is told to stop a second time here when the task
                            // was paused.
                            hgUnzipUtil.shutDownNow(100);
                        }
                        // 结束当前Android系统通知
                        stopForeground(true);
                        // 向下载管理器监听器回调用户中断错误状态
                        // 并且将监听器更新为空
                        if (s_downloadTaskManagementListener != null) {
                            // Once the listener is set to null, every later callback in this run
                            // skips it, so the interruption is reported only once.
                            s_downloadTaskManagementListener.onInterrupted(101, true);
                            s_downloadTaskManagementListener = null;
                        }
                    } else if (hgUnzipUtil == null && hgDownloadUtil == null) {
                        if (s_downloadTaskManagementListener != null) {
                            s_downloadTaskManagementListener.onInterrupted(101, true);
                            s_downloadTaskManagementListener = null;
                        }
                    }
                }
            });
        }

        // 取消下载
        public void cancelDownload() {
            // Unlike cancelAndClearDownload, this path never deletes the version folder, so a
            // later start can reuse the saved record and files.
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    isCanceled = true;
                    // 如果下载类不为空，则结束下载并设置错误状态为取消
                    if (hgDownloadUtil != null) {
                        // Code 102 reaches downloadListener case 102, which reports onCanceled
                        // without clearing files and also stops the unzip helper with 102.
                        hgDownloadUtil.shutDownNow(102);
                    } else if (isPaused) { // 如果当前处于暂停状态
                        clearTask();    // 清理当前任务
                        stopUpdateNotice(); // 结束通知定时器
                        // 如果解压类不为空，则结束解压
                        if (hgUnzipUtil != null) {
                            hgUnzipUtil.shutDownNow(102);
                        }
                        stopForeground(true); // 结束Android通知
                        // 如果下载监听器不为空
                        // 则回调取消成功
                        if (s_downloadTaskManagementListener != null) {
                            // The third argument is false here and true in cancelAndClearDownload,
                            // the variant that deletes the version folder.
                            s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                    0, false, true);
                        }
                    } else if (hgUnzipUtil != null) {   // 如果解压类不为空
                        // 在这里不提供清理文件的功能
                        hgUnzipUtil.shutDownNow(102);
                        // The unzip listener's case 102 reports onCanceled once this helper has
                        // stopped.
                        stopForeground(true); // 结束Android通知
                    } else {
                        // 如果下载监听器不为空
                        // 则回调取消成功
                        if (s_downloadTaskManagementListener != null) {
                            // No helper is running and the task is not paused, so the cancel is
                            // reported directly.
                            s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                    0, false, true);
                        }
                    }
                }
            });
        }

        // 取消并清除下载
        public void cancelAndClearDownload() {
            // Cancel variant that also deletes the version folder, either now or through a
            // listener once the helpers have stopped.
            mainRunThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    isCanceled = true;
                    // 如果下载类不为空，则结束下载
                    if (hgDownloadUtil != null) {
                        // Code 101 reaches downloadListener case 101, which deletes the folder
                        // when no unzip helper remains and otherwise passes 101 on to it.
                        hgDownloadUtil.shutDownNow(101);
                    } else if (isPaused) { // 如果当前处于暂停状态
                        // 如果下载监听器不为空
                        // 则回调取消成功
                        if (s_downloadTaskManagementListener != null) {
                            // On this paused path, success is reported before the task is cleared
                            // and the files are removed.
                            s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                    0, true, true);
                        }
                        clearTask();    // 清除当前任务
                        stopUpdateNotice();  // 结束定时器
                        // When an unzip helper still exists, deletion is left to the unzip
                        // listener's case 101, which removes the folder once no download helper is
                        // left.
                        if (hgUnzipUtil == null) {
                            clearDirectory(s_downloadPath,
                                    s_versionId);
                        } else {
                            hgUnzipUtil.shutDownNow(101);
                        }
                        stopForeground(true); // 停止前台服务
                    } else {
                        // 在解压类不为空的情况下会结束解压后停止前台服务
                        if (hgUnzipUtil != null) {
                            hgUnzipUtil.shutDownNow(101);
                            stopForeground(true);   // 停止前台服务
                        } else { // 否则直接清除文件并回调下载监听器取消下载成功
                            // Nothing is running, so the files are deleted here and the cancel is
                            // reported right away.
                            clearDirectory(s_downloadPath,
                                    s_versionId);
                            if (s_downloadTaskManagementListener != null) {
                                s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                        0, true, true);
                            }
                        }
                    }
                }
            });
        }

        // 解压文件
        // 参数：hgUnzipParams：解压任务参数
        private synchronized void unzipFile(HGUnzipParams hgUnzipParams) {
            // 解压目录是否已存在
            boolean isExists = true;
            // Synchronized on the binder, so unzip submissions from several download threads are
            // made one at a time.
            File decompressPath = new File(s_decompressPath);
            // 如果解压目录不存在
            if (!decompressPath.exists()) {
                // mkdirs also creates missing parent folders of the unzip path.
                if (decompressPath.mkdirs()) {  // 目录创建成功则直接解压
                    // Setting the flag to false stops the second submit below from running for
                    // this same item.
                    isExists = false;
                    s_downloadTaskManagementListener.startDecompress();
                    hgUnzipUtil.submit(s_versionId,
                            s_downloadPath, hgUnzipParams, s_decompressPath,
                            decompressFileJson, mNeedCompress, s_isFolder);
                } else {
                    // 创建失败则回调创建解压文件失败状态并且停止下载、解压操作
                    isExists = false;
                    // State 301 marks an unzip folder that could not be created; code 0 is set
                    // alongside it.
                    hgDownloadTaskInfo.setCode(0);
                    hgDownloadTaskInfo.setState(301);
                    s_downloadTaskManagementListener
                            .failed(s_TaskId, hgDownloadTaskInfo);
                    // 如果下载类不为空
                    if (hgDownloadUtil != null) {
                        // The download is stopped without a status code, so it reaches onAllFailed
                        // with whatever code the helper reports.
                        hgDownloadUtil.shutDownNow();
                    }
                    // 如果解压类不为空
                    if (hgUnzipUtil != null) {
                        // 301 is passed on so the unzip listener falls into its default branch and
                        // marks the task paused.
                        hgUnzipUtil.shutDownNow(301);
                    }
                }
            }
            // 解压目录已存在
            if (isExists) {
                // 直接解压文件
                s_downloadTaskManagementListener.startDecompress();
                // Common path: the folder already existed, so the item is submitted directly.
                hgUnzipUtil.submit(s_versionId,
                        s_downloadPath, hgUnzipParams, s_decompressPath,
                        decompressFileJson, mNeedCompress, s_isFolder);
            }
        }

        /**
         * Difference in summed progress between the two most recent timer ticks, one second apart.
         */
        long getDownloadSpeed() {
            return downLoadSpeed;
        }

        /**
         * Sums the map live on the caller's thread, so it can run ahead of alreadyDownloadSize,
         * which changes only once per tick.
         */
        long getDownloadSize() {
            long size = 0;
            Set<String> set = getDownloadProgressMap().keySet();
            for (String s : set) {
                // Each key is read again from the concurrent map while iterating its key set.
                size += getDownloadProgressMap().get(s);
            }
            return size;
        }

        /**
         * Returns 0 after clearTask, since that resets the total.
         */
        long getTotalDownloadSize() {
            return downloadTotalSize;
        }

        /**
         * Returns hundredths of a percent: 30 of 120 unzipped gives 30 / 120.0 * 10000 = 2500.
         */
        int getDecompressProgress() {
            long size = 0;
            Set<String> set = getDecompressProgressMap().keySet();
            for (String s : set) {
                size += getDecompressProgressMap().get(s);
            }
            // With decompressTotalSize 0, the double division gives NaN when nothing is unzipped,
            // which casts to 0, and Infinity otherwise, which casts to Integer.MAX_VALUE.
            return (int) (size / (decompressTotalSize * 1.0) * 10000);
        }

        // 取消通知
        void removeNotification() {
            // Removes only this service's notification, using the same id as every post.
            getNotificationManager().cancel(mNotificationChannelId);
        }

        /**
         * 启用移动数据，此时程序可以在移动网络下载文件
         */
        void enableMobileData() {
            // Stored for later submitAll calls and pushed to a running download helper straight
            // away.
            mIsUseMobileData = true;
            if (hgDownloadUtil != null) {
                hgDownloadUtil.setIsMobileData(true);
            }
        }

        /**
         * 禁用移动数据，此时程序不可以在移动网络下载文件
         */
        void disableMobileData() {
            // Stored for later submitAll calls and pushed to a running download helper straight
            // away.
            mIsUseMobileData = false;
            if (hgDownloadUtil != null) {
                hgDownloadUtil.setIsMobileData(false);
            }
        }
    }

    // 下载监听器
    private final HGDownloadListener downloadListener = new HGDownloadListener() {

        @Override
        public void onAllSuccess() {
            // Setting the helper to null lets later pause, cancel and interrupt requests see the
            // download as done while unzipping may still go on.
            hgDownloadUtil = null;
            // downloadFinish only marks the end of downloading; success is reported by the unzip
            // listener's onAllSuccess.
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.downloadFinish(s_TaskId);
            }
            // The timer stops here, so the notification no longer updates while the remaining
            // unzips run.
            stopUpdateNotice();
            stopForeground(true);
        }

        @Override
        public synchronized void onAllFailed(int code, int fileId) {
            // Setting the helper to null first lets the binder and the unzip listener treat the
            // download as stopped in every case below.
            hgDownloadUtil = null;
            switch (code) {
                // Pause: the notification stays but shows the paused text. For example, 30 MB of
                // 120 MB shows a 25 percent bar.
                case 103: {
                    isPaused = true;
                    s_downloadTaskManagementListener.onPaused(s_TaskId);
                    stopUpdateNotice();
                    getNotificationManager().notify(mNotificationChannelId,
                            getNotification(
                                    HGLanguageConfig.getInstance().getDownloadPausedText(),
                                    HGDownloadKt.getDownloadProgress(alreadyDownloadSize,
                                            downloadTotalSize),
                                    alreadyDownloadSize * 1.0 / downloadTotalSize * 100, -1));
                    break;
                }
                // Cancel and clear: reports onCanceled with clear set to true. The folder is
                // deleted now only if no unzip helper remains; otherwise that helper's own 101
                // handling deletes it.
                case 101: {
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                101, true, true);
                    }
                    clearTask();
                    if (hgUnzipUtil == null) {
                        clearDirectory(s_downloadPath,
                                s_versionId);
                    } else {
                        hgUnzipUtil.shutDownNow(101);
                    }
                    break;
                }
                // Cancel that keeps the files: the clear argument is false, and the status passed
                // is 101 as in case 101.
                case 102: {
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                101, false, true);
                    }
                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(102);
                    }
                    break;
                }
                // Interrupt: the listener is set to null after onInterrupted, so later callbacks
                // in this run report nothing more.
                case 100: {
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(101, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgUnzipUtil != null) {
                        hgUnzipUtil.shutDownNow(100);
                    }
                    break;
                }
                // Read timeout from the timer or onTimeout: reports state 207 with the file id and
                // leaves the task paused, so resumeDownload can restart it.
                case 104: {
                    stopUpdateNotice();
                    stopForeground(true);
                    hgDownloadTaskInfo.setState(207);
                    hgDownloadTaskInfo.setFileId(fileId);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.failed(
                                s_TaskId, hgDownloadTaskInfo);
                    }
                    isPaused = true;
                    break;
                }
                // Any other code marks the task paused and removes the foreground notification
                // without calling the management listener here.
                default: {
                    isPaused = true;
                    stopUpdateNotice();
                    stopForeground(true);
                    break;
                }
            }
        }

        @Override
        public synchronized void onFailed(String url, int errorCode,
                                          int fileId) {
            // The helper's error code becomes the task state reported to failed below.
            hgDownloadTaskInfo.setState(errorCode);
            hgDownloadTaskInfo.setFileId(fileId);

            // Progress updates stop, so the notification posted next is not overwritten by the
            // timer.
            stopUpdateNotice();
            // After a cancel or interrupt the notification is removed; otherwise a paused
            // notification with the last progress is shown.
            if (isCanceled) {
                stopForeground(true);
            } else {
                getNotificationManager().notify(mNotificationChannelId,
                        getNotification(
                                HGLanguageConfig.getInstance().getDownloadPausedText(),
                                HGDownloadKt.getDownloadProgress(alreadyDownloadSize,
                                        downloadTotalSize),
                                alreadyDownloadSize * 1.0 / downloadTotalSize * 100, -1));
            }

            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(
                        s_TaskId, hgDownloadTaskInfo);
            }
            // shutDownNow is called without a code, and the unzip helper below gets the download
            // error code itself.
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
            // Set after the notification choice, so a later onFailed in this run removes the
            // foreground notification until a start, pause or resume clears the flag.
            isCanceled = true;
            // 如果解压类不为空
            if (hgUnzipUtil != null) {
                // The unzip helper is stopped with the download's error code, which falls into the
                // unzip listener's default branch unless it is one of 100 to 103.
                hgUnzipUtil.shutDownNow(errorCode);
            }
        }

        @Override
        public synchronized void onThreadProgressChange(String url, long percent) {
            // Removing the query makes the same file share one entry even when it is requested
            // with a different query string.
            String newUrl = HGDownloadKt.urlWithOutQuery(url);
            if (getDownloadProgressMap().containsKey(newUrl) &&
                    getDownloadProgressMap().get(newUrl) != null) {
                try {
                    Long oldPercent = getDownloadProgressMap().get(newUrl);
                    // Keeps the highest value seen: stored 500 and a report of 300 keeps 500,
                    // while a stored 0 is always replaced.
                    if (oldPercent != null && (oldPercent == 0 || percent > oldPercent)) {
                        getDownloadProgressMap().put(newUrl, percent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // First report for this URL, so it is stored whatever its value.
                getDownloadProgressMap().put(newUrl, percent);
            }
        }

        @Override
        public synchronized void onThreadFinish(String url, HGUnzipParams hgUnzipParams) {
            // Each item goes to unzip as soon as its download finishes, so unzipping overlaps the
            // remaining downloads.
            mBinder.unzipFile(hgUnzipParams);
        }

        @Override
        public void onThreadInterrupted(String url) {

        }
    };

    // 解压监听器
    private final HGUnzipTaskListener unzipTaskListener = new HGUnzipTaskListener() {
        @Override
        public void onAllSuccess() {
            // Setting the helper to null marks unzipping as finished for the binder and the
            // download listener's checks.
            hgUnzipUtil = null;
            // Takes a fresh snapshot, because updateDecompressFile writes decompressFileStr and an
            // earlier snapshot could lack the last entries.
            decompressFileStr = decompressFileJson.toString();
            try {
                // This write runs on the listener's own thread, not on mainRunThreadPool.
                updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (s_downloadTaskManagementListener != null) {
                // success is reported only after the decompress list has been written, even if
                // that write failed.
                s_downloadTaskManagementListener.success(s_TaskId);
            }
        }

        @Override
        public void onAllFailed(int code, int fileCode) {
            // Setting the helper to null first makes later binder requests treat unzipping as
            // stopped.
            hgUnzipUtil = null;
            switch (code) {
                case 103: {
                    isPaused = true;
                    // While the download is still stopping, its listener reports the pause once
                    // it has stopped, so that a cancel or resume after it finds it stopped.
                    if (hgDownloadUtil == null) {
                        s_downloadTaskManagementListener.onPaused(s_TaskId);
                    }
                    stopUpdateNotice();
                    // The paused notification is posted even when onPaused waits for the download
                    // listener.
                    getNotificationManager().notify(mNotificationChannelId,
                            getNotification(
                                    HGLanguageConfig.getInstance().getDownloadPausedText(),
                                    HGDownloadKt.getDownloadProgress(alreadyDownloadSize,
                                            downloadTotalSize),
                                    alreadyDownloadSize * 1.0 / downloadTotalSize * 100, -1));
                    break;
                }
                // Cancel and clear during unzip. The folder is deleted only if no download helper
                // is left; otherwise the download helper is stopped with 101 so its listener
                // deletes it.
                case 101: {
                    stopUpdateNotice();
                    stopForeground(true);
                    clearTask();
                    if (hgDownloadUtil == null) {
                        clearDirectory(s_downloadPath,
                                s_versionId);
                    } else {
                        hgDownloadUtil.shutDownNow(101);
                    }
                    if (s_downloadTaskManagementListener != null) {
                        // Status 104 is passed here, where the download listener passes 101 for
                        // the same cancel.
                        s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                104, true, true);
                    }
                    break;
                }
                // Cancel that keeps the files; a running download helper is stopped with 102.
                case 102: {
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onCanceled(s_TaskId,
                                104, false, true);
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(102);
                    }
                    break;
                }
                // Interrupt: reports 104 and sets the listener to null, so a download helper
                // stopped afterwards reports nothing more.
                case 100: {
                    stopUpdateNotice();
                    stopForeground(true);
                    if (s_downloadTaskManagementListener != null) {
                        s_downloadTaskManagementListener.onInterrupted(104, true);
                        s_downloadTaskManagementListener = null;
                    }
                    clearTask();
                    if (hgDownloadUtil != null) {
                        hgDownloadUtil.shutDownNow(100);
                    }
                    break;
                }
                // Any other code, such as 301 or a download error code, leaves the task paused.
                default: {
                    isPaused = true;
                    stopUpdateNotice();
                    stopForeground(true);
                    break;
                }
            }
        }

        @Override
        public void onProgress(String url, long DecompressSize) {
            // Stores the latest reported value as it is, with no highest-value check unlike
            // download progress.
            getDecompressProgressMap().put(HGDownloadKt.urlWithOutQuery(url), DecompressSize);
        }

        @Override
        public void onSuccess(String url, long size, String filePath) {
            try {
                // Each finished item is recorded by URL with its size; this is the object saved as
                // -decompress.json.
                decompressFileJson.put(url, size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // While a write is queued, further successes only update the JSON. Those entries reach
            // disk with the next write that starts after it, or in onAllSuccess.
            if (!isUpdating) {
                isUpdating = true;
                // The snapshot is taken on the listener's thread, so the queued write saves the
                // list as it was at this moment.
                decompressFileStr = decompressFileJson.toString();
                // The write runs on the executor, so it waits behind any queued binder request.
                mainRunThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Cleared only after the write, so the next success queues a new snapshot.
                        isUpdating = false;
                    }
                });
            }
        }

        @Override
        public void onFinishButFailed(String url, long size, String filePath) {

        }

        @Override
        public void onFailed(HGDownloadTaskInfo errorCode) {
            if (s_downloadTaskManagementListener != null) {
                s_downloadTaskManagementListener.failed(s_TaskId, errorCode);
            }
            // 如果解压类不为空
            if (hgUnzipUtil != null) {
                hgUnzipUtil.shutDownNow();
            }
            // 如果下载类不为空
            if (hgDownloadUtil != null) {
                hgDownloadUtil.shutDownNow();
            }
        }
    };

    /**
     * 进度通知
     */
    private final Runnable upProgress = new Runnable() {
        @Override
        public void run() {
            // 缓存已下载的文件大小
            alreadyDownloadSize = 0;
            // 累加各下载项的已下载大小
            for (long progress : getDownloadProgressMap().values()) {
                // Adds every URL's highest reported progress; URLs not yet reported add nothing.
                alreadyDownloadSize += progress;
            }

            // 计算服务在 1 秒之内的下载速度
            downLoadSpeed = alreadyDownloadSize - lastDownLoadSize;
            // 服务正常运行的应该采取更新进度状态
            if (!isOnDestroy) {
                // The percentage is alreadyDownloadSize / downloadTotalSize * 100, so 30 MB of 120
                // MB gives 25.0. With a total of 0 and nothing downloaded the ratio is NaN, and
                // getNotification leaves out the bar and text. After onDestroy the notification is
                // not re-posted.
                getNotificationManager().notify(mNotificationChannelId,
                        getNotification(
                                HGLanguageConfig.getInstance().getDownloadingText(),
                                HGDownloadKt.getDownloadProgress(alreadyDownloadSize,
                                        downloadTotalSize),
                                alreadyDownloadSize * 1.0 / downloadTotalSize * 100,
                                downLoadSpeed));
            }
            // 得到下载速度为0
            if (downLoadSpeed == 0) {
                // 得到下载速度为0，读取超时次数加1，一秒一次读取
                if (readTimeoutCount < 10) {
                    // Counts consecutive zero-speed ticks: ten ticks raise the count to 10, and
                    // the eleventh zero tick in a row triggers a retry.
                    readTimeoutCount++;
                } else if (hgDownloadUtil != null) {
                    // 尝试重试，如果重试成功则将次数重置为0
                    if (hgDownloadUtil.retry()) {
                        // A successful retry restarts the count, giving the helper another eleven
                        // ticks.
                        readTimeoutCount = 0;
                    } else {
                        // 重试失败则以读取超时结束下载
                        hgDownloadUtil.shutDownNow(104);
                    }
                }
                // 如果读取速度有恢复则重置次数
            } else {
                // Any growth in progress restarts the timeout count.
                readTimeoutCount = 0;
            }
            // 记录新一次的文件下载大小
            lastDownLoadSize = alreadyDownloadSize;
            // 发送速度统计次数加1
            sendSpeedCount++;
            // The update listener is called on the timer thread on every tick, including ticks
            // after onDestroy.
            if (s_hgDownloadUpdateListener != null) {
                s_hgDownloadUpdateListener.onUpdate(downLoadSpeed, alreadyDownloadSize);
            }
            // Every 30th tick, about every 30 seconds, logs the current total and speed once.
            if (sendSpeedCount >= 30) {
                sendSpeedCount = 0;
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("downloaded_size", alreadyDownloadSize);
                hashMap.put("download_speed", downLoadSpeed);
                // The metric carries the same values that were just passed to onUpdate.
                EventLogManager.getInstance().track("download_speed_metric", hashMap);
            }
        }
    };

    // 前台服务超时时由系统调用，停止下载或解压
    @Override
    public void onTimeout(int startId, int timeoutType) {
        // Called by the system when the foreground service's time limit runs out.
        super.onTimeout(startId, timeoutType);
        if (hgDownloadUtil != null) {
            // Code 104 follows the read-timeout path: failure state 207, then paused.
            hgDownloadUtil.shutDownNow(104);
        } else if (hgUnzipUtil != null) {
            hgUnzipUtil.shutDownNow(104);
        } else {
            // Nothing is running, so the service stops and drops its notification directly.
            stopSelf();
            isOnDestroy = true;
            stopForeground(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel names depend on the package, so they can only be set once a Context exists.
        ChannelId = this.getPackageName() + "_Channel_01";
        ChannelName = this.getPackageName() + "_HyperChannel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before the first notification is posted to it on Android 8
            // and later.
            getNotificationManager().createNotificationChannel(getNotificationChannel());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Enters the foreground state at once with zero progress; Android 14 and later need
            // the data-sync type stated.
            startForeground(mNotificationChannelId,
                    getNotification(
                            HGLanguageConfig.getInstance().getDownloadingText(),
                            HGDownloadKt.getDownloadProgress(alreadyDownloadSize,
                                    downloadTotalSize),
                            0, 0),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(mNotificationChannelId,
                    getNotification(
                            HGLanguageConfig.getInstance().getDownloadingText(),
                            HGDownloadKt.getDownloadProgress(alreadyDownloadSize,
                                    downloadTotalSize),
                            0, 0));
        }
        // Cleared after startForeground so the timer can post updates again.
        isOnDestroy = false;
    }

    /**
     * 下载服务销毁
     */
    @Override
    public void onDestroy() {
        stopSelf();
        // Set before the timer is stopped, so a tick that is already running does not post the
        // notification again.
        isOnDestroy = true;
        stopUpdateNotice();
        if (hgDownloadUtil != null) {
            // Helpers are stopped without codes, so their listeners receive whatever codes the
            // helpers report.
            hgDownloadUtil.shutDownNow();
        }
        if (hgUnzipUtil != null) {
            hgUnzipUtil.shutDownNow();
        }
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * 创建通道
     */
    private NotificationChannel getNotificationChannel() {
        // Returns null below Android 8, but the only caller runs on Android 8 and later.
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(ChannelId, ChannelName,
                    NotificationManager.IMPORTANCE_LOW);
        }
        return channel;
    }

    private NotificationManager getNotificationManager() {
        // Looked up on each call instead of being cached in a field.
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * 设置下载任务的总尺寸
     *
     * @param arrayList 下载任务文件列表
     */
    private void setDownLoadTaskTotalSize(List<HGDownloadBase> arrayList) {
        // Resets the downloaded size with the total, so the timer's first tick is measured against
        // the new task.
        downloadTotalSize = 0;
        alreadyDownloadSize = 0;
        for (HGDownloadBase hgDownloadFile : arrayList) {
            // Folder (type 1) and update (type 2) items count patchSize and other items count
            // size, so a folder with patchSize 40 and a file of size 10 give a total of 50.
            if (hgDownloadFile.getType() == 1) {
                downloadTotalSize += ((HGDownloadFolders)hgDownloadFile).patchSize;
            } else if (hgDownloadFile.getType() == 2) {
                downloadTotalSize += ((HGDownloadUpdate)hgDownloadFile).patchSize;
            } else {
                downloadTotalSize += ((HGDownloadFile)hgDownloadFile).size;
            }
        }
        // The unzip total is taken to be the same as the download total.
        decompressTotalSize = downloadTotalSize;
    }


    /**
     * 获取下载通知
     *
     * @param title    通知的标题
     * @param count    下载进度文本
     * @param progress 进度
     * @param speed    下载速度
     * @return 通知的消息体
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private Notification getNotification(String title, String count, double progress,
                                         long speed) {
        @SuppressLint("NewApi")
        Notification.Builder builder = new Notification.Builder(getBaseContext());

        // 0 means no small icon was found, so the app icon is used instead.
        int id = HGDownloadKt.getSmallIconId(getBaseContext());
        if (id == 0) {
            id = getBaseContext().getApplicationInfo().icon;
        }
        // Fixed once per service instance; clearTask does not reset it.
        if (noticeTime == -1) {
            noticeTime = System.currentTimeMillis();
        }
        // The large icon is decoded from the app icon on every call.
        builder.setSmallIcon(id).setWhen(noticeTime)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        this.getBaseContext().getApplicationInfo().icon))
                .setContentTitle(title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ChannelId);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        }
        if (mContext != null) {
            // A tap reopens the same Activity class that started the download; any other context
            // type leaves out the tap action.
            if (mContext instanceof Activity) {
                Intent intent = new Intent(mContext, ((Activity) mContext).getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent;
                // Android 12 and later require an explicit mutability flag on a PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
                            intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this.getBaseContext(), 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setContentIntent(pendingIntent);
            }
        }

        // A negative progress leaves out the bar and text. (int) drops the fraction, so 25.9
        // percent draws as 25.
        if (progress >= 0) {
            String ContentText = HGDownloadKt.getDownLoadSpeed(speed);
            ContentText = ContentText + " " + count;
            builder.setProgress(100, (int) progress, false);
            builder.setContentText(ContentText);
        }
        return builder.build();
    }

    /**
     * 删除选中文件目录
     *
     * @param savePath  下载路径
     * @param versionId 版本号
     */
    private synchronized void clearDirectory(String savePath, String versionId) {
        // Works on downloadPath/versionId, the same folder startDownload created.
        File file = new File(savePath + "/" + versionId);
        // listFiles returns null when the path is not a folder or cannot be read, and then only
        // the final delete is tried.
        File[] subFile = file.listFiles();
        if (subFile != null) {
            for (File value : subFile) {
                if (value.isDirectory()) {
                    // Subfolders such as the temp download folder are removed through
                    // HGDownloadKt.deleteDirectory.
                    HGDownloadKt.deleteDirectory(value.getAbsolutePath());
                } else {
                    value.delete();
                }
            }
        }
        // File.delete removes a folder only when it is empty, so this succeeds only if every entry
        // above was deleted.
        file.delete();
    }

    /**
     * 清空任务，重置暂停、进度、速度为0
     */
    private void clearTask() {
        // Does not touch the helpers, the progress maps, decompressTotalSize or the listeners;
        // callers stop or replace those themselves.
        s_arrayList.clear();
        isPaused = false;
        lastDownLoadSize = 0;
        downLoadSpeed = 0;
        alreadyDownloadSize = 0;
        downloadTotalSize = 0;
    }

    /**
     * 更新解压完文件列表
     *
     * @param savePath  下载路径
     * @param versionId 版本号
     */
    private synchronized void updateDecompressFile(String savePath, String versionId) throws IOException {
        // Writes to the same file that getDecompressedFile reads.
        File decompressedFileList = new File(savePath +
                "/" + versionId + "-decompress.json");
        // FileWriter replaces the whole file on each write.
        BufferedWriter bw = new BufferedWriter(new FileWriter(decompressedFileList));
        // Writes decompressFileStr as last captured by the unzip listener, not
        // decompressFileJson itself. The file is <versionId>-decompress.json in the version
        // folder, and getDecompressedFile reads it back on start and resume.
        bw.write(decompressFileStr);
        // If the write fails, close is skipped and the IOException reaches the caller, which only
        // prints it.
        bw.close();
    }

    /**
     * 获取解压完对象
     *
     * @param savePath  下载路径
     * @param versionId 版本号
     */
    private void getDecompressedFile(String savePath, String versionId) {
        // Reads the list that updateDecompressFile writes.
        File decompressedFileList = new File(savePath +
                "/" + versionId + "-decompress.json");
        // With no file present, decompressFileJson keeps whatever object it held before this call.
        if (decompressedFileList.exists()) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf;
            try {
                bf = new BufferedReader(new FileReader(decompressedFileList));
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bf.close();
                // Lines are joined without line breaks, which still parses because the content is
                // JSON.
                decompressFileJson = new JSONObject(stringBuilder.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 创建下载记录
     *
     * @param savePath   下载路径
     * @param versionId  版本号
     * @param filesList 当前需要下载的文件
     * @return 临时下载目录是否可用
     */
    private boolean createDownload(String savePath, String versionId,
                                   List<HGDownloadBase> filesList) {
        boolean isCreateFile = true;
        // The download record for the version is stored as versionId.json in the version folder.
        File downloadCache = new File(savePath +
                "/" + versionId + ".json");
        JSONObject downloadFilesJsonTemp = null;
        if (downloadCache.exists()) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf;
            try {
                bf = new BufferedReader(new FileReader(downloadCache));
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bf.close();
                // Only the downloadData object of the stored record is used; a missing key throws
                // and is treated like a missing file.
                downloadFilesJsonTemp = new JSONObject(stringBuilder.toString())
                        .getJSONObject("downloadData");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Any read or parse failure leaves the saved map empty, so every item gets a fresh entry
        // in the second pass.
        if (downloadFilesJsonTemp == null) {
            downloadFilesJsonTemp = new JSONObject();
        }
        // Rebuilt from scratch, so entries for items no longer in the list are dropped from the
        // record.
        downloadFilesJson = new JSONObject();

        // Saved entries are keyed by URL without its query, so they match an item whose URL
        // differs only in the query.
        HashMap<String, JSONObject> downloadMaps = new HashMap<>();
        Iterator<String> downloadFilesTempKeys = downloadFilesJsonTemp.keys();
        while (downloadFilesTempKeys.hasNext()) {
            String key = downloadFilesTempKeys.next();
            // optJSONObject gives null for values that are not objects, and those entries are
            // skipped.
            JSONObject data = downloadFilesJsonTemp.optJSONObject(key);
            if (data != null) {
                downloadMaps.put(HGDownloadKt.urlWithOutQuery(key), data);
            }
        }

        for (HGDownloadBase hgDownloadFile : filesList) {
            if (hgDownloadFile.getType() == 1) {
                // Folder items are matched on patchUrl, after removing the query from both sides.
                if (downloadMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders)hgDownloadFile).patchUrl))) {
                    try {
                        JSONObject tempJson = downloadMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders)hgDownloadFile)
                                .patchUrl));
                        if (tempJson != null) {
                            // The saved entry is updated to the current patchUrl, query included,
                            // and stored under that full URL.
                            tempJson.put("patchUrl", ((HGDownloadFolders)hgDownloadFile)
                                    .patchUrl);
                            downloadFilesJson.put(((HGDownloadFolders)hgDownloadFile)
                                    .patchUrl, tempJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (hgDownloadFile.getType() == 2) {
                if (downloadMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate)hgDownloadFile)
                        .patchUrl))) {
                    try {
                        JSONObject tempJson = downloadMaps.get(HGDownloadKt.urlWithOutQuery(
                                ((HGDownloadUpdate)hgDownloadFile).patchUrl));
                        if (tempJson != null) {
                            tempJson.put("patchUrl",
                                    ((HGDownloadUpdate)hgDownloadFile)
                                            .patchUrl);
                            downloadFilesJson.put(
                                    ((HGDownloadUpdate)hgDownloadFile)
                                            .patchUrl, tempJson);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (downloadMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFile)hgDownloadFile).url))) {
                    try {
                        JSONObject tempJson = downloadMaps.get(
                                HGDownloadKt.urlWithOutQuery(((HGDownloadFile)hgDownloadFile).url));
                        if (tempJson != null) {
                            tempJson.put("url",
                                    ((HGDownloadFile)hgDownloadFile).url);
                            // Plain files are matched on url; the saved entry with its url updated
                            // is stored under the current full URL.
                            downloadFilesJson.put(((HGDownloadFile)hgDownloadFile).url,
                                    downloadMaps.get(
                                            HGDownloadKt.urlWithOutQuery(((HGDownloadFile)hgDownloadFile).url)));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Second pass: optString returns a stored object's text, which is never empty, so only
        // items without a saved entry get a fresh toJson entry.
        for (HGDownloadBase hgDownloadFile : filesList) {
            if (hgDownloadFile.getType() == 1) {
                if (downloadFilesJson.optString(((HGDownloadFolders)hgDownloadFile)
                        .patchUrl, "").equals("")) {
                    try {
                        downloadFilesJson.put(((HGDownloadFolders)hgDownloadFile)
                                .patchUrl, ((HGDownloadFolders)hgDownloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (hgDownloadFile.getType() == 2) {
                if (downloadFilesJson.optString(((HGDownloadUpdate)hgDownloadFile)
                        .patchUrl, "").equals("")) {
                    try {
                        downloadFilesJson.put(((HGDownloadUpdate)hgDownloadFile).patchUrl,
                                ((HGDownloadUpdate)hgDownloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (downloadFilesJson.optString(((HGDownloadFile)hgDownloadFile).url,
                        "").equals("")) {
                    try {
                        downloadFilesJson.put(((HGDownloadFile)hgDownloadFile).url,
                                ((HGDownloadFile)hgDownloadFile).toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The record stores the download type from s_isFolder and s_isUpdate next to the per-URL
        // entries.
        JSONObject downloadData = new JSONObject();
        try {
            if(s_isFolder){
                if(s_isUpdate) {
                    downloadData.put("downloadType", 2);
                }
                else{
                    downloadData.put("downloadType", 1);
                }
            }
            else {
                downloadData.put("downloadType", 0);
            }
            downloadData.put("downloadData", downloadFilesJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The record is rewritten on every start; a failed write is only printed and does not
        // change the return value.
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(downloadCache));
            bw.write(downloadData.toString());
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // tempDirPath is always set here, and submitAll in start and resume receives it.
        tempDirPath = savePath + "/download";
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            // The return value reflects only whether the temp folder exists or could be created.
            isCreateFile = tempDir.mkdir();
        }
        return isCreateFile;
    }

    /**
     * 开始服务通知定时器
     */
    private void startUpdateNotice() {
        // Any earlier timer is shut down first, so only one upProgress schedule runs at a time.
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        // The first tick runs after 50 ms, and later ticks run every 1000 ms, which is why the
        // speed counts progress per second.
        checkService = Executors.newScheduledThreadPool(2);
        // 初始化定时器
        checkFuture = checkService.scheduleAtFixedRate(upProgress, 50, 1000,
                TimeUnit.MILLISECONDS);
    }

    /**
     * 停止服务通知定时器
     */
    private void stopUpdateNotice() {
        // Cancelling with interruption stops the schedule; a tick already running may still
        // finish.
        if (checkFuture != null) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
        if (checkService != null) {
            checkService.shutdownNow();
            checkService = null;
        }
    }
}
