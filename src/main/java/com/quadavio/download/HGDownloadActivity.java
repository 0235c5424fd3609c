/*
 * Runs one versioned download-and-unzip job and reports its state to an HGDownloadTaskListener.
 * The public control methods (start, pause, resume, interrupt, cancel, cancel-and-clear, finish)
 * each queue their body on one static single-thread executor, so their changes to the shared
 * fields happen one after another. startDownload writes a per-version cache JSON and hands the
 * files to HGDownloadUtil. Each finished file comes back through downloadListener.onThreadFinish
 * and goes to HGUnzipUtil, whose results come back through unzipTaskListener and are saved to a
 * "-decompress.json" file that later submissions receive. A once-a-second timer adds up per-URL
 * progress to report speed and to retry or stop a stalled download. Stop requests travel as codes
 * into each utility's shutDownNow, and the matching onAllFailed callback then cleans up and
 * notifies according to that code.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGUnzipParams;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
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

public class HGDownloadActivity {

	/**
	 * Static, so every instance shares this one worker thread. The control methods and the queued
	 * decompress-JSON writes therefore run in the order they were submitted; for example, a pause
	 * queued after a start sees the fields the start set.
	 */
	private final static ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);

	/**
	 * Timer service and its periodic future for upProgress. startUpdateNotice replaces both and
	 * stopUpdateNotice clears both.
	 */
	private ScheduledExecutorService checkService;

	private ScheduledFuture<?> checkFuture;

	private HGDownloadUtil hgDownloadUtil;

	private HGUnzipUtil hgUnzipUtil;

	private HGDownloadTaskListener s_downloadTaskManagementListener;

	private HGDownloadUpdateListener s_hgDownloadUpdateListener;

	private long s_TaskId;

	/**
	 * Number of consecutive one-second ticks in which the downloaded total did not change.
	 * upProgress resets it to 0 whenever progress is seen or a retry succeeds.
	 */
	private int readTimeoutCount = 0;

	/**
	 * Ticks since the last speed metric event was sent. It wraps at 30, so with the one-second
	 * timer a metric goes out about every 30 seconds.
	 */
	private int sendSpeedCount = 0;

	private int sengSpeedCount = 0;

	/**
	 * Set by createDownload to "<downloadPath>/<versionId>/download" and passed to every submitAll
	 * call.
	 */
	private String tempDirPath;

	private long downloadTotalSize;

	/**
	 * Copied from downloadTotalSize and used as the denominator in getDecompressProgress.
	 */
	private long decompressTotalSize;

	private long alreadyDownloadSize;

	private Context mContext;

	private boolean mIsUseMobileData;

	// 是否需要解压
	private boolean mNeedCompress;

	private final int mNotificationChannelId = 53001;

	/**
	 * Keeps at most one decompress-JSON write queued at a time. Entries that onSuccess adds while
	 * a write is pending reach the file only through a later write.
	 */
	private boolean isUpdating = false;

	private String s_downloadPath = "";

	private String s_decompressPath = "";

	/**
	 * Bytes downloaded so far for each URL, with its query string stripped. The download callbacks
	 * write it and the timer thread reads it, which is why it is a concurrent map.
	 */
	private final Map<String, Long> downloadProgressMap = new ConcurrentHashMap<>();

	private final Map<String, Long> decompressProgressMap = new ConcurrentHashMap<>();

	private boolean isCanceled = false;

	/**
	 * Files of the current run, sorted largest first. resumeDownload resubmits them, and clearTask
	 * empties the list.
	 */
	private final LinkedList<HGDownloadBase> s_arrayList = new LinkedList<>();

	private boolean s_isFolder;

	private boolean s_isUpdate;

	private boolean s_usePatch;

	private long downLoadSpeed = 0;

	private String s_rootPath;

	private long lastDownLoadSize;

	private boolean isOnDestroy = false;

	private String s_versionId;

	private boolean isPaused = false;

	private final HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();

	/**
	 * Built by createDownload, one entry per file URL, and handed to submitAll on start and on
	 * resume.
	 */
	private JSONObject downloadFilesJson;

	/**
	 * Maps each decompressed file URL to its decompressed size. It is loaded from
	 * "<versionId>-decompress.json" when that file exists, and onSuccess adds to it.
	 */
	private JSONObject decompressFileJson = new JSONObject();

	/**
	 * Snapshot of decompressFileJson that updateDecompressFile writes out. It is taken when a
	 * write is scheduled, not when the write runs.
	 */
	private String decompressFileStr = "";

	private int s_checkType = 1;

	/**
	 * The lock only covers fetching the reference. Reads and writes go straight to the concurrent
	 * map.
	 */
	private synchronized Map<String, Long> getDownloadProgressMap() {
		return downloadProgressMap;
	}

	private synchronized Map<String, Long> getDecompressProgressMap() {
		return decompressProgressMap;
	}

	public void startDownload(final String versionId, final String downloadPath, final String unzipPath, final String rootPath, final boolean usePatch, final List<HGDownloadBase> downloadFiles, final long taskId, final HGDownloadUpdateListener hgDownloadUpdateListener, final HGDownloadTaskListener downloadTaskManagementListener, final boolean isResuming, final Context context, final boolean isUseMobileData, final boolean needCompress, final boolean isFolder, final boolean isUpdate,final int checkType) {
		// Reset on the caller's thread at once, unlike the rest of the setup, which runs later on
		// the shared executor.
		isOnDestroy = false;
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Any utilities left from an earlier run on this instance are stopped before their
				// references are replaced below.
				if (hgDownloadUtil != null) {
					hgDownloadUtil.shutDownNow();
				}
				if (hgUnzipUtil != null) {
					hgUnzipUtil.shutDownNow();
				}

				// Sorts the caller's list in place, largest first: by patchSize for types 1 and 2
				// and by size otherwise, so sizes 5, 20, 10 become 20, 10, 5. Both items are cast
				// by the type of the first, so a list that mixes kinds throws ClassCastException.
				if (downloadFiles.size() > 1) {
					// 降序排序
					Collections.sort(downloadFiles, new Comparator<HGDownloadBase>() {
						@Override
						public int compare(HGDownloadBase hgDownloadFile, HGDownloadBase t1) {
							if (hgDownloadFile.getType() == 1) {
								return Long.compare(((HGDownloadFolders) t1).patchSize, ((HGDownloadFolders) hgDownloadFile).patchSize);
							} else if (hgDownloadFile.getType() == 2) {
								return Long.compare(((HGDownloadUpdate) t1).patchSize, ((HGDownloadUpdate) hgDownloadFile).patchSize);
							} else {
								return Long.compare(((HGDownloadFile) t1).size, ((HGDownloadFile) hgDownloadFile).size);
							}
						}
					});
				}
				// Clearing first makes the resume list hold only this run's files.
				clearTask();
				mContext = context;
				mIsUseMobileData = isUseMobileData;
				mNeedCompress = needCompress;
				isCanceled = false;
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
				getDownloadProgressMap().clear();
				getDecompressProgressMap().clear();
				isPaused = false;
				hgDownloadTaskInfo.setState(0);
				// Totals are taken from the already sorted list. They are then reported to the
				// task listener below.
				setDownLoadTaskTotalSize(downloadFiles);
				File versionDir = new File(downloadPath + "/" + versionId);
				s_downloadTaskManagementListener = downloadTaskManagementListener;
				s_downloadTaskManagementListener.setDownloadTotalSize(downloadTotalSize);
				// 如果下载路径不存在，则创建路径
				boolean isMkDir = true;
				// mkdir creates only the last path element, so the parent of downloadPath must
				// already exist. isMkDir reflects the last mkdir attempted. If downloadPath cannot
				// be made, the version directory inside it cannot be made either, and the start
				// reports state 203.
				File downloadPathFile = new File(downloadPath);
				if (!downloadPathFile.exists()) {
					isMkDir = downloadPathFile.mkdir();
				}

				if (!versionDir.exists()) {
					isMkDir = versionDir.mkdir();
				}

				//获取已解压列表json
				decompressFileJson = new JSONObject();
				// The empty object set above stays in place unless the saved file exists and
				// parses.
				getDecompressedFile(downloadPath + "/" + versionId, versionId);

				if (isMkDir) {
					// 创建下载任务
					if (createDownload(downloadPath + "/" + versionId, versionId, downloadFiles)) {
						// Created before any download is submitted, because a finished file goes
						// through onThreadFinish to unzipFile, which calls hgUnzipUtil.submit.
						hgUnzipUtil = new HGUnzipUtil(downloadFiles.size(), unzipTaskListener);
						s_versionId = versionId;
						hgDownloadUtil = new HGDownloadUtil();

						hgDownloadUtil.setPath(downloadPath + "/" + versionId, unzipPath, rootPath);
						hgDownloadUtil.setConfig(downloadListener, s_checkType);

						hgDownloadUtil.submitAll(downloadFiles, tempDirPath, downloadFilesJson, decompressFileJson, context, isUseMobileData, usePatch);

						startUpdateNotice();
						// A resumed task is reported through onResume; a fresh one through
						// createDownloadComplete.
						if (isResuming) {
							s_downloadTaskManagementListener.onResume(taskId);
						} else {
							s_downloadTaskManagementListener.createDownloadComplete();
						}
					} else {
						// 下载任务创建失败
						hgDownloadTaskInfo.setCode(0);
						hgDownloadTaskInfo.setState(203);
						downloadTaskManagementListener.failed(taskId, hgDownloadTaskInfo);
					}
				} else {
					hgDownloadTaskInfo.setCode(0);
					hgDownloadTaskInfo.setState(203);
					downloadTaskManagementListener.failed(taskId, hgDownloadTaskInfo);
				}
			}
		});
	}


	public void pauseDownload() {
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// With neither utility running, no onAllFailed(103) callback will arrive to set
				// the paused flag, so it is set here. Otherwise the listeners' case 103 sets it
				// once the stop is done.
				if (hgDownloadUtil == null && hgUnzipUtil == null) {
					isPaused = true;
				}
				isCanceled = false;
				// 暂停下载
				if (hgDownloadUtil != null) {
					hgDownloadUtil.shutDownNow(103);
				}

				if (hgUnzipUtil != null) {
					hgUnzipUtil.shutDownNow(103);
				}
			}
		});

	}

	public void resumeDownload() {
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Acts only when paused. In any other state nothing happens, not even onResume.
				if (isPaused) {
					isPaused = false;
					isCanceled = false;
					// 重新读取上次解压的文件列表
					getDecompressedFile(s_downloadPath + "/" + s_versionId, s_versionId);
					// An unzip utility that has already shut down is thrown away and a fresh one
					// is made, sized to the saved file list.
					if (hgUnzipUtil != null && hgUnzipUtil.isShutDown()) {
						hgUnzipUtil = null;
					}
					if (hgUnzipUtil == null) {
						hgUnzipUtil = new HGUnzipUtil(s_arrayList.size(), unzipTaskListener);
					}

					if (hgDownloadUtil == null) {
						hgDownloadUtil = new HGDownloadUtil();
						hgDownloadUtil.setConfig(downloadListener, s_checkType);
						hgDownloadUtil.setPath(s_downloadPath + "/" + s_versionId, s_decompressPath, s_rootPath);
					}

					// When the saved list is empty, for example after clearTask, nothing is
					// submitted and the timer stays off. onResume is still reported.
					if (s_arrayList.size() > 0) {
						hgDownloadUtil.setConfig(downloadListener, s_checkType);
						hgDownloadUtil.submitAll(s_arrayList, tempDirPath, downloadFilesJson, decompressFileJson, mContext, mIsUseMobileData, s_usePatch);
						startUpdateNotice();
					}
					s_downloadTaskManagementListener.onResume(s_TaskId);
				}
			}
		});

	}

	/**
	 * Deletes the whole version directory, including its cache JSON files, whatever state the task
	 * is in, and then reports onFinished.
	 */
	public void finishTask() {
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				clearDirectory(s_downloadPath, s_versionId);
				if (null != s_downloadTaskManagementListener) {
					s_downloadTaskManagementListener.onFinished(s_TaskId);
				}
			}
		});
	}



	/**
	 * Code 100 asks both utilities to stop, and their onAllFailed(100) handlers then clean up and
	 * notify. When paused, or when nothing is running, no such callback follows, so this method
	 * clears the task and notifies itself.
	 */
	public void interrupt() {
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// 中断
				isCanceled = true;
				if (hgDownloadUtil != null) {
					hgDownloadUtil.shutDownNow(100);
				}
				if (hgUnzipUtil != null) {
					hgUnzipUtil.shutDownNow(100);
				}
				if (isPaused) {
					clearTask();
					stopUpdateNotice();
					if (hgUnzipUtil != null) {
						hgUnzipUtil.shutDownNow(100);
					}

					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onInterrupted(101, true);
						// Nulling the listener keeps later callbacks from reporting the
						// interruption a second time.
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

	/**
	 * Code 102. A running download is left to downloadListener.onAllFailed, and a running unzip to
	 * unzipTaskListener.onAllFailed. A paused or idle task is cleaned up and reported here,
	 * because no callback would follow.
	 */
	public void cancelDownload() {
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				isCanceled = true;
				// 取消下载
				if (hgDownloadUtil != null) {
					hgDownloadUtil.shutDownNow(102);
				} else if (isPaused) {
					clearTask();
					stopUpdateNotice();
					if (hgUnzipUtil != null) {
						hgUnzipUtil.shutDownNow(102);
					}

					if (s_downloadTaskManagementListener!= null) {
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
					}
				} else if (hgUnzipUtil != null) {
					hgUnzipUtil.shutDownNow(102);
				} else {
					if (s_downloadTaskManagementListener!= null) {
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, false, true);
					}
				}
			}
		});
	}

	/**
	 * Code 101 works like cancel, but the files are deleted too. Whichever side stops last, with
	 * the other utility already null, deletes the version directory, so the files are not removed
	 * while the unzip is still reading them.
	 */
	public void cancelAndClearDownload() {
		mainRunThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				isCanceled = true;
				// 取消下载并清空文件
				if (hgDownloadUtil != null) {
					hgDownloadUtil.shutDownNow(101);
				} else if (isPaused) {
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
					}

					clearTask();
					stopUpdateNotice();

					if (hgUnzipUtil == null) {
						clearDirectory(s_downloadPath, s_versionId);
					} else {
						hgUnzipUtil.shutDownNow(101);
					}
				} else {
					if (hgUnzipUtil != null) {
						hgUnzipUtil.shutDownNow(101);
					} else {
						clearDirectory(s_downloadPath, s_versionId);
						if (s_downloadTaskManagementListener != null) {
							s_downloadTaskManagementListener.onCanceled(s_TaskId, 0, true, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Called through onThreadFinish for each downloaded file. mkdirs builds the whole unzip path.
	 * If that fails, state 301 is reported and both utilities are stopped, and the file is not
	 * submitted.
	 */
	private synchronized void unzipFile(HGUnzipParams hgUnzipParams) {
		// 如果解压路径不存在创建解压路径
		boolean isExists = true;
		File decompressPath = new File(s_decompressPath);
		if (!decompressPath.exists()) {
			//创建解压目录
			if (!decompressPath.mkdirs()) {
				isExists = false;
				hgDownloadTaskInfo.setCode(0);
				hgDownloadTaskInfo.setState(301);
				s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
				if (hgDownloadUtil != null) {
					hgDownloadUtil.shutDownNow();
				}
				if (hgUnzipUtil != null) {
					hgUnzipUtil.shutDownNow(301);
				}
			}
		}

		if (isExists) {
			//解压
			s_downloadTaskManagementListener.startDecompress();
			hgUnzipUtil.submit(s_versionId, s_downloadPath, hgUnzipParams, s_decompressPath, decompressFileJson, mNeedCompress, s_isFolder);
		}
	}

	long getDownloadSpeed() {
		return downLoadSpeed;
	}

	/**
	 * @return 获取已下载字节数
	 */
	long getDownloadSize() {
		// Sums the per-URL byte counts; for example, {a: 100, b: 250} gives 350.
		long size = 0;
		Set<String> set = getDownloadProgressMap().keySet();
		for (String s : set) {
			size += getDownloadProgressMap().get(s);
		}
		return size;
	}

	/**
	 * @return 获取总下载字节数
	 */
	long getTotalDownloadSize() {
		return downloadTotalSize;
	}

	/**
	 * @return 获取解压进度
	 */
	int getDecompressProgress() {
		long size = 0;
		Set<String> set = getDecompressProgressMap().keySet();
		for (String s : set) {
			size += getDecompressProgressMap().get(s);
		}
		// Progress in hundredths of a percent: 250 of 1000 bytes gives 2500, that is 25.00%. With
		// a zero total, double division gives NaN (cast to 0) when nothing is decompressed, and
		// Integer.MAX_VALUE otherwise.
		return (int) ((size / (decompressTotalSize * 1.0)) * 10000);
	}

	/**
	 * 关闭通知栏
	 */
	void removeNotification() {
	}

	/**
	 * The stored flag is what resumeDownload passes to a later submitAll. The running utility is
	 * also told at once.
	 */
	void enableMobileData() {
		mIsUseMobileData = true;
		if (hgDownloadUtil != null) {
			hgDownloadUtil.setIsMobileData(true);
		}
	}

	void disableMobileData() {
		mIsUseMobileData = false;
		if (hgDownloadUtil != null) {
			hgDownloadUtil.setIsMobileData(false);
		}
	}

	/**
	 * 设置下载任务总大小
	 *
	 * @param arrayList HGDownloadFile 任务集合
	 */
	private void setDownLoadTaskTotalSize(List<HGDownloadBase> arrayList) {
		// Uses patchSize for types 1 and 2 and size otherwise, the same keys the sort uses. The
		// decompress total is assumed equal to the download total.
		downloadTotalSize = 0;
		alreadyDownloadSize = 0;
		for (HGDownloadBase hgDownloadFile : arrayList) {
			if (hgDownloadFile.getType() == 1) {
				downloadTotalSize += ((HGDownloadFolders) hgDownloadFile).patchSize;
			} else if (hgDownloadFile.getType() == 2) {
				downloadTotalSize += ((HGDownloadUpdate) hgDownloadFile).patchSize;
			} else {
				downloadTotalSize += ((HGDownloadFile) hgDownloadFile).size;
			}
		}
		decompressTotalSize = downloadTotalSize;
	}

	/**
	 * 清空下载路径
	 */
	private synchronized void clearDirectory(String downloadPath, String versionId) {
		// Removes the entries of "<downloadPath>/<versionId>", with subdirectories going through
		// deleteDirectory, and then the directory itself. The ".json" cache and "-decompress.json"
		// files live there, so they go too. File.delete reports failure only by its ignored return
		// value.
		File file = new File(downloadPath + "/" + versionId);
		File[] subFile = file.listFiles();
		// 遍历该目录下的文件对象
		if (subFile != null) {
			for (File value : subFile) {
				if (value.isDirectory()) {
					HGDownloadKt.deleteDirectory(value.getAbsolutePath());
				} else {
					value.delete();
				}
			}
		}
		file.delete();
	}

	/**
	 * 清除下载任务数据
	 */
	private void clearTask() {
		// Resets the file list, the pause flag and the speed counters. Paths, listeners and the
		// progress maps are left as they are.
		s_arrayList.clear();
		isPaused = false;
		lastDownLoadSize = 0;
		downLoadSpeed = 0;
		alreadyDownloadSize = 0;
		downloadTotalSize = 0;
	}

	/**
	 * 更新已解压过的文件信息
	 */
	private synchronized void updateDecompressFile(String downloadPath, String versionId) throws IOException {
		// Overwrites the whole file with the snapshot string, not the current JSON object.
		File decompressedFileList = new File(downloadPath + "/" + versionId + "-decompress.json");
		Writer opt = new BufferedWriter(new FileWriter(decompressedFileList));
		opt.write(decompressFileStr);
		opt.close();
	}

	/**
	 * 获取已解压过的文件信息
	 */
	private void getDecompressedFile(String downloadPath, String versionId) {
		// Any read or parse error is printed and leaves decompressFileJson as it was.
		File decompressedFileList = new File(downloadPath + "/" + versionId + "-decompress.json");
		if (decompressedFileList.exists()) {
			StringBuilder stringBuilder = new StringBuilder();
			try {
				BufferedReader bf = new BufferedReader(new FileReader(decompressedFileList));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				bf.close();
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
	 * 创建下载缓存文件
	 *
	 * @param downloadPath 下载路径
	 * @param versionId    版本号
	 * @param filesList    文件列表
	 * @return 是否创建成功
	 */
	private boolean createDownload(String downloadPath, String versionId, List<HGDownloadBase> filesList) {
		// The cache is "<versionId>.json" inside the version directory. Saved entries are keyed by
		// URL without its query string, so an entry still matches when only the query changed; it
		// is then stored under the current full URL. Files with no match get a fresh toJson()
		// entry. The return value reflects only the temp directory, since read and write errors
		// are printed and ignored.
		File downloadCache = new File(downloadPath + "/" + versionId + ".json");
		JSONObject downloadFilesJsonTemp = null;
		if (downloadCache.exists()) {
			StringBuilder stringBuilder = new StringBuilder();
			try {
				BufferedReader bf = new BufferedReader(new FileReader(downloadCache));
				String line;
				while ((line = bf.readLine()) != null) {
					stringBuilder.append(line);
				}
				bf.close();
				downloadFilesJsonTemp = new JSONObject(stringBuilder.toString()).getJSONObject("downloadData");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (downloadFilesJsonTemp == null) {
			downloadFilesJsonTemp = new JSONObject();
		}

		downloadFilesJson = new JSONObject();

		HashMap<String, JSONObject> downloadMaps = new HashMap<>();

		Iterator<String> downloadFilesTempKeys = downloadFilesJsonTemp.keys();
		while (downloadFilesTempKeys.hasNext()) {
			String key = downloadFilesTempKeys.next();
			JSONObject data = downloadFilesJsonTemp.optJSONObject(key);
			if (data != null) {
				downloadMaps.put(HGDownloadKt.urlWithOutQuery(key), data);
			}
		}

		for (HGDownloadBase hgDownloadFile : filesList) {
			if (hgDownloadFile.getType() == 1) {
				if (downloadMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl))) {
					try {
						JSONObject tempJson = downloadMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFolders) hgDownloadFile).patchUrl));
						if (tempJson != null) {
							tempJson.put("patchUrl", ((HGDownloadFolders) hgDownloadFile).patchUrl);
							downloadFilesJson.put(((HGDownloadFolders) hgDownloadFile).patchUrl, tempJson);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (hgDownloadFile.getType() == 2) {
				if (downloadMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl))) {
					try {
						JSONObject tempJson = downloadMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadUpdate) hgDownloadFile).patchUrl));
						if (tempJson != null) {
							tempJson.put("patchUrl", ((HGDownloadUpdate) hgDownloadFile).patchUrl);
							downloadFilesJson.put(((HGDownloadUpdate) hgDownloadFile).patchUrl, tempJson);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (downloadMaps.containsKey(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) hgDownloadFile).url))) {
					try {
						JSONObject tempJson = downloadMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) hgDownloadFile).url));
						if (tempJson != null) {
							tempJson.put("url", ((HGDownloadFile) hgDownloadFile).url);
							downloadFilesJson.put(((HGDownloadFile) hgDownloadFile).url, downloadMaps.get(HGDownloadKt.urlWithOutQuery(((HGDownloadFile) hgDownloadFile).url)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		for (HGDownloadBase hgDownloadFile : filesList) {
			if (hgDownloadFile.getType() == 1) {
				// optString returns "" for a missing key, so only files not restored in the loop
				// above get a fresh entry.
				if (downloadFilesJson.optString(((HGDownloadFolders) hgDownloadFile).patchUrl, "").equals("")) {
					try {
						downloadFilesJson.put(((HGDownloadFolders) hgDownloadFile).patchUrl, ((HGDownloadFolders) hgDownloadFile).toJson());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (hgDownloadFile.getType() == 2) {
				if (downloadFilesJson.optString(((HGDownloadUpdate) hgDownloadFile).patchUrl, "").equals("")) {
					try {
						downloadFilesJson.put(((HGDownloadUpdate) hgDownloadFile).patchUrl, ((HGDownloadUpdate) hgDownloadFile).toJson());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (downloadFilesJson.optString(((HGDownloadFile) hgDownloadFile).url, "").equals("")) {
					try {
						downloadFilesJson.put(((HGDownloadFile) hgDownloadFile).url, ((HGDownloadFile) hgDownloadFile).toJson());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}


		JSONObject downloadData = new JSONObject();
		try {
			// downloadType is 2 for a folder update, 1 for any other folder task, and 0 for a
			// non-folder task.
			if (s_isFolder) {
				if (s_isUpdate) {
					downloadData.put("downloadType", 2);
				} else {
					downloadData.put("downloadType", 1);
				}
			} else {
				downloadData.put("downloadType", 0);
			}
			downloadData.put("downloadData", downloadFilesJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			Writer opt = new BufferedWriter(new FileWriter(downloadCache));
			opt.write(downloadData.toString());
			opt.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		tempDirPath = downloadPath + "/" + "download";
		boolean isExists = true;
		File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
			isExists = tempDir.mkdir();
		}
		return isExists;
	}

	/**
	 * Runs once a second on checkService. Speed is the byte change since the last tick; for
	 * example, 4000 then 6500 gives 2500. Ten still ticks raise the counter to 10, and the
	 * eleventh calls retry. If retry returns false, the download stops with code 104, which
	 * downloadListener turns into a state 207 failure.
	 */
	private final Runnable upProgress = new Runnable() {

		@Override
		public void run() {
			alreadyDownloadSize = 0;
			//统计下载进度
			for (long itemSize : getDownloadProgressMap().values()) {
				alreadyDownloadSize += itemSize;
			}
			//计算下载速度
			downLoadSpeed = alreadyDownloadSize - lastDownLoadSize;
			// 如果上1s和当前下载进度一致，表示上1s卡住了
			if (downLoadSpeed == 0) {
				// 卡住了超过十秒都没有变化就去重试
				if (readTimeoutCount < 10) {
					readTimeoutCount++;
				} else {
					// 重试失败则按读取超时结束
					if (hgDownloadUtil != null) {
						if (hgDownloadUtil.retry()) {
							readTimeoutCount = 0;
						} else {
							hgDownloadUtil.shutDownNow(104);
						}
					}
				}
			} else {
				readTimeoutCount = 0;
			}
			lastDownLoadSize = alreadyDownloadSize;
			sendSpeedCount++;
			//设置进度
			if (s_hgDownloadUpdateListener != null) {
				s_hgDownloadUpdateListener.onUpdate(downLoadSpeed, alreadyDownloadSize);
			}

			if (sendSpeedCount >= 30) {
				sendSpeedCount = 0;
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("downloaded_size", alreadyDownloadSize);
				hashMap.put("download_speed", downLoadSpeed);
				EventLogManager.getInstance().track("download_speed_metric", hashMap);
			}
		}
	};


	/**
	 * Callbacks from HGDownloadUtil. onAllFailed receives the code that was passed to shutDownNow
	 * and decides the cleanup from it.
	 */
	private final HGDownloadListener downloadListener = new HGDownloadListener() {

		@Override
		public void onAllSuccess() {
			// Nulling the reference tells later control calls and the unzip side that no download
			// is active. The unzip side may still be working.
			hgDownloadUtil = null;
			if (s_downloadTaskManagementListener != null) {
				s_downloadTaskManagementListener.downloadFinish(s_TaskId);
			}
			stopUpdateNotice();

		}

		@Override
		public synchronized void onAllFailed(int code, int fileId) {
			// Nulled before the switch so that the unzip side's own onAllFailed, reached through
			// the shutDownNow calls below, sees the download as already stopped.
			hgDownloadUtil = null;
			switch (code) {
				// 取消下载并清空文件
				case 101:
					stopUpdateNotice();
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, true, true);
					}
					clearTask();
					// With no unzip running, this side stops last and deletes the files. Otherwise
					// the 101 is passed on, and unzipTaskListener deletes them.
					if (hgUnzipUtil == null) {
						clearDirectory(s_downloadPath, s_versionId);
					} else {
						hgUnzipUtil.shutDownNow(101);
					}
					break;
				// 取消下载
				case 102:
					stopUpdateNotice();
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 101, false, true);
					}
					clearTask();


					if (hgUnzipUtil != null) {
						hgUnzipUtil.shutDownNow(102);
					}
					break;
				// 中断
				case 100:
					stopUpdateNotice();
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onInterrupted(101, true);
						s_downloadTaskManagementListener = null;
					}
					clearTask();
					if (hgUnzipUtil != null) {
						hgUnzipUtil.shutDownNow(100);
					}
					break;
				// 暂停下载
				case 103:
					isPaused = true;
					s_downloadTaskManagementListener.onPaused(s_TaskId);
					stopUpdateNotice();
					break;
				//104-读取超时重试
				case 104:
					stopUpdateNotice();
					// A read timeout is reported with the failing file's id. The task is marked
					// paused so that resumeDownload can submit it again.
					hgDownloadTaskInfo.setState(207);
					hgDownloadTaskInfo.setFileId(fileId);
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
					}
					isPaused = true;
					break;
				default:
					// Any other code only marks the task paused and stops the timer.
					isPaused = true;
					stopUpdateNotice();
					break;
			}
		}

		@Override
		public synchronized void onFailed(final String fileUrl, final int errorCode, int fileId) {
			hgDownloadTaskInfo.setState(errorCode);
			hgDownloadTaskInfo.setFileId(fileId);
			stopUpdateNotice();
			if (s_downloadTaskManagementListener != null) {
				s_downloadTaskManagementListener.failed(s_TaskId, hgDownloadTaskInfo);
			}

			if (hgDownloadUtil != null) {
				hgDownloadUtil.shutDownNow();
			}
			isCanceled = true;
			if (hgUnzipUtil != null) {
				hgUnzipUtil.shutDownNow(errorCode);
			}
		}

		@Override
		public void onThreadInterrupted(final String fileUrl) {

		}

		@Override
		public synchronized void onThreadFinish(final String fileUrl, final HGUnzipParams params) {
			unzipFile(params);
		}

		@Override
		public synchronized void onThreadProgressChange(final String fileUrl, final long percent) {
			// Keyed without the query string, like the cache. A stored value is only raised,
			// unless it is 0: with 500 stored, 300 is ignored and 700 is kept.
			String url = HGDownloadKt.urlWithOutQuery(fileUrl);
			if (getDownloadProgressMap().containsKey(url) && getDownloadProgressMap().get(url) != null) {
				try {
					Long oldPercent = getDownloadProgressMap().get(url);
					if (oldPercent != null && (oldPercent == 0 || percent > oldPercent)) {
						getDownloadProgressMap().put(url, percent);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				getDownloadProgressMap().put(url, percent);
			}
		}

	};

	private final HGUnzipTaskListener unzipTaskListener = new HGUnzipTaskListener() {
		@Override
		public void onAllSuccess() {
			// The final decompress JSON is written on the callback's own thread, not the shared
			// executor, before success is reported.
			hgUnzipUtil = null;
			decompressFileStr = decompressFileJson.toString();
			try {
				updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (s_downloadTaskManagementListener != null) {
				s_downloadTaskManagementListener.success(s_TaskId);
			}
		}

		@Override
		public void onSuccess(String url, long DecompressSize, String newUrlStr) {
			try {
				// Records the decompressed size for this URL so later submissions can be given the
				// file's state.
				decompressFileJson.put(url, DecompressSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!isUpdating) {
				isUpdating = true;
				decompressFileStr = decompressFileJson.toString();
				// The write runs on the shared executor. isUpdating clears only after it
				// completes.
				mainRunThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							updateDecompressFile(s_downloadPath + "/" + s_versionId, s_versionId);
						} catch (IOException e) {
							e.printStackTrace();
						}
						isUpdating = false;
					}
				});
			}

		}

		@Override
		public void onProgress(String url, long DecompressSize) {
			// Keyed without the query string. getDecompressProgress sums these values.
			getDecompressProgressMap().put(HGDownloadKt.urlWithOutQuery(url), DecompressSize);
		}

		@Override
		public void onFailed(HGDownloadTaskInfo errorCode) {
			if (s_downloadTaskManagementListener != null) {
				s_downloadTaskManagementListener.failed(s_TaskId, errorCode);
			}
			if (hgUnzipUtil != null) {
				hgUnzipUtil.shutDownNow();
			}
			if (hgDownloadUtil != null) {
				hgDownloadUtil.shutDownNow();
			}
		}

		@Override
		public void onAllFailed(int code, int fileCode) {
			// Nulled first so that downloadListener.onAllFailed, reached through the shutDownNow
			// calls below, sees the unzip side as stopped.
			hgUnzipUtil = null;
			switch (code) {
				// 清除下载文件
				case 101:
					stopUpdateNotice();
					clearTask();

					// With no download running, this side stops last and deletes the version
					// directory. Otherwise the download handles it with code 101.
					if (hgDownloadUtil == null) {
						clearDirectory(s_downloadPath, s_versionId);
					} else {
						hgDownloadUtil.shutDownNow(101);
					}
					if (s_downloadTaskManagementListener != null) {
						// 通知任务已删除
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, true, true);
					}

					break;
				// 取消
				case 102:
					stopUpdateNotice();
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onCanceled(s_TaskId, 104, false, true);
					}
					clearTask();

					if (hgDownloadUtil != null) {
						hgDownloadUtil.shutDownNow(102);
					}
					break;
				// 中断
				case 100:
					stopUpdateNotice();
					if (s_downloadTaskManagementListener != null) {
						s_downloadTaskManagementListener.onInterrupted(104, true);
						s_downloadTaskManagementListener = null;
					}
					clearTask();

					if (hgDownloadUtil != null) {
						hgDownloadUtil.shutDownNow(100);
					}

					break;
				case 103:
					isPaused = true;
					// While the download is still stopping, its listener reports the pause once
					// it has stopped, so that a cancel or resume after it finds it stopped.
					if (hgDownloadUtil == null) {
						s_downloadTaskManagementListener.onPaused(s_TaskId);
					}
					stopUpdateNotice();
					break;
				default:
					// Any other code only marks the task paused and stops the timer.
					isPaused = true;
					stopUpdateNotice();
					break;
			}
		}

		@Override
		public void onFinishButFailed(String url, long DecompressSize, String newUrlStr) {

		}
	};

	/**
	 * Any existing timer is replaced, so repeated starts never leave two running. The first tick
	 * comes after 50 ms and the next ones every 1000 ms. Fixed-rate runs of the same task never
	 * overlap, even in the two-thread pool.
	 */
	private void startUpdateNotice() {
		if (null != checkService) {
			checkService.shutdownNow();
			checkService = null;
		}
		if (null != checkFuture) {
			checkFuture.cancel(true);
			checkFuture = null;
		}
		checkService = Executors.newScheduledThreadPool(2);
		checkFuture = checkService.scheduleAtFixedRate(upProgress, 50, 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * cancel(true) interrupts a tick that is running, and shutdownNow ends the pool, so a new
	 * timer needs startUpdateNotice.
	 */
	private void stopUpdateNotice() {
		if (null != checkFuture) {
			checkFuture.cancel(true);
			checkFuture = null;
		}
		if (null != checkService) {
			checkService.shutdownNow();
			checkService = null;
		}
	}

}
