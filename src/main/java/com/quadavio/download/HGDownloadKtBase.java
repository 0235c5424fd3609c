/*
 * Contract for driving one download session. A single start call takes paths, the file list, a
 * task id, network, compression, patch and verification options, and two listeners. The other
 * methods then steer the session (pause, resume, cancel, interrupt, finish), poll its speed, sizes
 * and decompression progress, and switch mobile data on or off.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;

import java.util.List;

public interface HGDownloadKtBase {
    void startDownload(final Context ctx, String versionID, String downloadPATH, String unzipPATH, String basePath, boolean patch, List<HGDownloadBase> fileList, long id, boolean enableMobileData, boolean compress, boolean downloadFolder, boolean isNeedCheck, int verifyMode, HGDownloadUpdateListener hgDownloadUpdateListener, HGDownloadTaskListener downloadTaskManagementListener);

    void pause();

    boolean resume();

    void unBindService();

    void cancel(String versionID, HGDownloadTaskListener taskListener);

    void interrupt(String versionID, HGDownloadTaskListener taskListener);

    void cancelAndClear(String versionID, HGDownloadTaskListener taskListener);

    void finishTask();

    //获取当前总的下载速度，如果没有下载任务，则返回-1
    long getDownloadSpeed();

    long getDownloadSize();

    long getTotalDownloadSize();

    int getDecompressProgress();

    void enableMobileData();

    void disableMobileData();
}
