/*
 * Wraps a bound Android download service. startDownload stores its arguments in fields, then
 * either passes them to an already connected binder or binds the service, and the connection
 * callback replays the stored arguments once the binder arrives. The pause, resume, progress and
 * mobile data methods delegate to the binder, and do nothing or return -1 while it is null.
 * cancel, interrupt and cancelAndClear use the binder only when the given versionId matches the
 * stored one; otherwise they report straight to a listener.
 */
package com.quadavio.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.utils.LogHelper;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

class HGDownloadServiceKt implements HGDownloadKtBase {
    private long taskId;
    private HGDownloadTaskListener downloadTaskManagementListener;
    private HGDownloadService.DownloadBinder mBinder;
    private boolean isResuming = false;
    private boolean isCanceled = false;
    private boolean isTimeOut = true;
    /**
     * Id of the current task, cleared on unbind; cancel, interrupt and cancelAndClear compare
     * against it to decide whether to act on the binder or only notify a listener.
     */
    private String versionId = "";
    private Intent localIntent;
    private boolean isBind = false;
    private List<HGDownloadBase> downloadFiles;
    private String downloadPath;
    private String unzipPath;
    private String rootPath;
    private boolean isUseMobileData = false;
    private Context context;
    private boolean needCompress = true;
    private HGDownloadUpdateListener hgDownloadUpdateListener;
    private boolean usePatch = false;
    private boolean isFolder = false;
    private boolean isUpdate = false;
    private int checkType = 0;

    private static final ScheduledThreadPoolExecutor mainRunThreadPool =
            new ScheduledThreadPoolExecutor(1);

    @Override public void startDownload(Context context, String versionId, String downloadPath,
            String unzipPath, String rootPath, boolean usePatch, List<HGDownloadBase> downloadFiles,
            long taskId, boolean isUseMobileData, boolean needCompress, boolean isFolder,
            boolean isUpdate, int checkType, final HGDownloadUpdateListener hgDownloadUpdateListener,
            final HGDownloadTaskListener downloadTaskManagementListener) {
        isTimeOut = true;
        localIntent = new Intent(context, HGDownloadService.class);
        // The context is replaced only while unbound, so unBindService later unbinds through the
        // same context that made the binding.
        if (!isBind) {
            this.context = context;
        }
        this.versionId = versionId;
        this.downloadPath = downloadPath;
        this.unzipPath = unzipPath;
        this.downloadFiles = downloadFiles;
        this.taskId = taskId;
        this.downloadTaskManagementListener = downloadTaskManagementListener;
        // Clearing isCanceled here stops a cancel from an earlier run from making the pending
        // connection callback unbind at once.
        isResuming = false;
        isCanceled = false;
        this.isUseMobileData = isUseMobileData;
        this.needCompress = needCompress;
        this.rootPath = rootPath;
        this.usePatch = usePatch;
        this.isFolder = isFolder;
        this.isUpdate = isUpdate;
        this.checkType = checkType;
        this.hgDownloadUpdateListener = hgDownloadUpdateListener;
        // With a live binder the existing connection is reused and the download starts at once,
        // always as a fresh start rather than a resume.
        if (mBinder != null) {
            mBinder.startDownload(versionId, downloadPath, unzipPath, rootPath, usePatch,
                    downloadFiles, taskId, hgDownloadUpdateListener, downloadTaskManagementListener,
                    false, context, isUseMobileData, needCompress, isFolder,
                    isUpdate, checkType);
        } else {
            // BIND_AUTO_CREATE creates the service if needed; the download itself starts later, in
            // onServiceConnected, from the fields set above.
            context.bindService(localIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            //下载的服务
            isBind = true;
            isTimeOut = false;
            mBinder = (HGDownloadService.DownloadBinder) service;
            // If a cancel arrived while the bind was pending, the stored download is never started
            // and the new binding is released.
            if (!isCanceled) {
                mBinder.startDownload(versionId, downloadPath, unzipPath, rootPath, usePatch,
                        downloadFiles, taskId, hgDownloadUpdateListener, downloadTaskManagementListener,
                        isResuming, context, isUseMobileData,needCompress, isFolder, isUpdate,
                        checkType);
            } else {
                unBindService();
            }
        }

        // Nulling the binder makes the delegating methods fall back to no-ops or -1, and clearing
        // isBind makes unBindService skip.
        @Override public void onServiceDisconnected(ComponentName className) {
            isBind = false;
            mBinder = null;
        }
    };

    @Override public void pause() {
        if (mBinder != null) {
            mBinder.pauseDownload();
        }
    }

    /**
     * Returns true only when a binder exists and the resume request was passed to it.
     */
    @Override public boolean resume() {
        boolean result = false;
        if (mBinder != null) {
            mBinder.resumeDownload();
            result = true;
        }
        return result;
    }

    /**
     * Guarded by isBind, so a repeated call does nothing; the service is stopped as well as
     * unbound, after its notification is removed.
     */
    @Override public synchronized void unBindService() {
        LogHelper.Log(1, "++++++++++++++++unBindServices");
        if (isBind) {
            versionId = "";
            isBind = false;
            mBinder.removeNotification();
            context.unbindService(mConnection);
            if (localIntent != null) {
                context.stopService(localIntent);
            }
            mBinder = null;
        }
    }

    @Override
    public synchronized void cancel(String versionId, HGDownloadTaskListener listener) {
        // Set before the checks, so even with no binder yet a pending bind unbinds as soon as it
        // connects instead of starting.
        isCanceled = true;
        if (mBinder != null && this.versionId.equals(versionId)) {
            mBinder.cancelDownload();
        } else {
            // Same id but no binder means the task is still binding: the stored task listener is
            // told with its last flag true, while a foreign id goes to the caller's listener with
            // that flag false.
            if (this.versionId.equals(versionId) && downloadTaskManagementListener != null) {
                downloadTaskManagementListener.onCanceled(taskId, 0, false, true);
            } else {
                listener.onCanceled(taskId, 0, false, false);
            }
        }
    }

    @Override
    public synchronized void interrupt(String versionId, HGDownloadTaskListener listener) {
        // Unlike cancel, isCanceled is set only when the matching binder is present; otherwise the
        // caller is told at once that nothing was interrupted.
        if (mBinder != null && this.versionId.equals(versionId)) {
            isCanceled = true;
            mBinder.interrupt();
        } else {
            listener.onInterrupted(0, false);
        }
    }

    @Override
    public synchronized void cancelAndClear(String versionId, HGDownloadTaskListener listener) {
        isCanceled = true;
        if (mBinder != null && this.versionId.equals(versionId)) {
            mBinder.cancelAndClearDownload();
        } else {
            if (this.versionId.equals(versionId) && downloadTaskManagementListener != null) {
                // Same reporting as cancel, but the third argument is true to mark that the
                // download data is cleared too.
                downloadTaskManagementListener.onCanceled(taskId, 0, true, true);
            } else {
                listener.onCanceled(taskId, 0, true, false);
            }
        }
    }

    @Override public void finishTask() {
        if (mBinder != null) {
            mBinder.finishTask();
        }
    }

    /**
     * -1 here and in the other getters means no service is connected, not a measured value.
     */
    @Override public long getDownloadSpeed() {
        if (mBinder != null) {
            return mBinder.getDownloadSpeed();
        } else {
            return -1;
        }
    }

    @Override public long getDownloadSize() {
        if (mBinder != null) {
            return mBinder.getDownloadSize();
        } else {
            return -1;
        }
    }

    @Override public long getTotalDownloadSize() {
        if (mBinder != null) {
            return mBinder.getTotalDownloadSize();
        } else {
            return -1;
        }
    }

    @Override public int getDecompressProgress() {
        if (mBinder != null) {
            return mBinder.getDecompressProgress();
        } else {
            return -1;
        }
    }

    /**
     * Only forwarded to the service; isUseMobileData is not updated, so the next startDownload
     * uses its own argument.
     */
    @Override public void enableMobileData() {
        if (mBinder != null) {
            mBinder.enableMobileData();
        }
    }

    @Override public void disableMobileData() {
        if (mBinder != null) {
            mBinder.disableMobileData();
        }
    }
}
