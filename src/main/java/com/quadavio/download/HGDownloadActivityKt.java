/*
 * Implements HGDownloadKtBase by handing every call to one HGDownloadActivity that startDownload
 * creates, so startDownload must run before any control or query call does anything. Until then,
 * and after pause or unBindService drops that instance, the control methods do nothing and the
 * size, speed and progress getters return -1. The start arguments are copied into fields and then
 * passed on, reordered to fit the inner startDownload signature.
 */
package com.quadavio.download;

import android.content.Context;
import android.content.Intent;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

public class HGDownloadActivityKt implements HGDownloadKtBase {
    private Context context;
    private List<HGDownloadBase> downloadFiles;
    private String downloadPath, unzipPath;
    private boolean isResuming = false, isCanceled = false, isTimeOut = true;

    private Intent localIntent;
    private String versionId = "";
    private long taskId;
    private HGDownloadUpdateListener hgDownloadUpdateListener;
    private HGDownloadTaskListener downloadTaskManagementListener;
    private HGDownloadService.DownloadBinder mBinder;
    private boolean isBind = false;

    private boolean isUseMobileData = false, needCompress = true;
    private String rootPath;
    private boolean usePatch = false, isFolder = false;
    private int checkType = 0;

    /**
     * The only object the other methods act on; null means there is no live session.
     */
    private HGDownloadActivity hgDownloadActivity;


    @Override
    public void startDownload(final Context ctx, String versionID, String downloadPATH, String unzipPATH, String basePath, boolean patch, List<HGDownloadBase> fileList, long id, boolean enableMobileData, boolean compress, boolean downloadFolder,  boolean isNeedCheck, int verifyMode, HGDownloadUpdateListener hgDownloadUpdateListener, HGDownloadTaskListener downloadTaskManagementListener) {

        isTimeOut = true;

        localIntent = new Intent(ctx, HGDownloadService.class);
        this.context = ctx;
        versionId = versionID;
        downloadPath = downloadPATH;
        unzipPath = unzipPATH;
        downloadFiles = fileList;
        taskId = id;
        this.downloadTaskManagementListener = downloadTaskManagementListener;
        isResuming = false;
        isCanceled = false;
        isUseMobileData = enableMobileData;
        needCompress = compress;
        rootPath = basePath;
        usePatch = patch;
        isFolder = downloadFolder;
        checkType = verifyMode;

        // A new instance per call replaces the reference held from any earlier call.
        hgDownloadActivity = new HGDownloadActivity();
        // The update and task listeners are this call's own parameters, forwarded unchanged. The
        // literal false fills the inner method's tenth argument.
        hgDownloadActivity.startDownload(versionId, downloadPath, unzipPath, rootPath, usePatch, downloadFiles, taskId, hgDownloadUpdateListener, downloadTaskManagementListener, false, ctx, isUseMobileData, needCompress, isFolder, isNeedCheck, verifyMode);

    }

    @Override
    public void pause() {
        if(hgDownloadActivity != null)
            hgDownloadActivity.pauseDownload();
        // The reference is cleared right after pausing, so a later resume on this object returns
        // false and the getters return -1.
        hgDownloadActivity = null;
    }

    @Override
    public boolean resume() {
        // Returns true whenever an instance exists, whatever resumeDownload itself does.
        if(hgDownloadActivity != null) {
            hgDownloadActivity.resumeDownload();
            return true;
        } else
            return false;
    }

    @Override
    public void unBindService() {
        // Only drops the reference; nothing is stopped or unbound here.
        hgDownloadActivity = null;
    }

    @Override
    public void cancel(String versionID, HGDownloadTaskListener taskListener) {
        if(hgDownloadActivity != null)
            hgDownloadActivity.cancelDownload();
    }

    @Override
    public void interrupt(String versionID, HGDownloadTaskListener taskListener) {
        if(hgDownloadActivity != null)
            hgDownloadActivity.interrupt();
    }

    @Override
    public void cancelAndClear(String versionID, HGDownloadTaskListener taskListener) {
        if(hgDownloadActivity != null)
            hgDownloadActivity.cancelAndClearDownload();
    }

    @Override
    public void finishTask() {
        if(hgDownloadActivity != null)
            hgDownloadActivity.finishTask();
    }

    //获取当前总的下载速度，如果没有下载任务，则返回-1
    @Override
    public long getDownloadSpeed() {
        return hgDownloadActivity == null ? -1 : hgDownloadActivity.getDownloadSpeed();
    }

    /**
     * As with the speed getter, -1 means there is no session, not a zero-byte download.
     */
    @Override
    public long getDownloadSize() {
        return hgDownloadActivity == null ? -1 : hgDownloadActivity.getDownloadSize();
    }

    @Override
    public long getTotalDownloadSize() {
        return hgDownloadActivity == null ? -1 : hgDownloadActivity.getTotalDownloadSize();
    }

    @Override
    public int getDecompressProgress() {
        return hgDownloadActivity == null ? -1 : hgDownloadActivity.getDecompressProgress();
    }

    @Override
    public void enableMobileData() {
        if(hgDownloadActivity != null)
            hgDownloadActivity.enableMobileData();
    }

    @Override
    public void disableMobileData() {
        if(hgDownloadActivity != null)
            hgDownloadActivity.disableMobileData();
    }
}
