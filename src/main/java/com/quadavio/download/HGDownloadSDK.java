/*
 * Exposes a single shared entry point that validates caller arguments and hands accepted requests
 * to one HGDownloadTaskManagement instance, which does the downloading, updating, cleanup and size
 * estimation. init must succeed first: it sets the shared s_init flag, and the start, estimate and
 * settings calls return NOT_INIT until then, while the per-task controls, queries and lifecycle
 * hooks forward without checking it. Each start call (download, downloadFolder, update, updateV2,
 * updateV3) tracks a begin_task event and runs its checks in a fixed order, so the first failure
 * decides the returned code. It then tracks a leave_task event carrying either that code or the
 * manager's result. Error codes come from HGDownloadConst.errorCode or are literal numbers, and
 * are widened to long where the method returns long.
 */
package com.quadavio.download;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.download.contacts.HGLanguageConfig;
import com.quadavio.download.contacts.HGPatchInfo;
import com.quadavio.download.contacts.HGTotalFiles;
import com.quadavio.download.contacts.HGUpdateFiles;
import com.quadavio.download.utils.HGDownloadKt;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no per-task state itself; every downloadId passed to the control and query methods is
 * resolved by the shared manager.
 */
public class HGDownloadSDK {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * creation; its synchronized modifier only serialises a plain read.
     */
    private static final HGDownloadSDK s_Instance = new HGDownloadSDK();

    /**
     * Set once by a successful init and never cleared by the shown code, so a second init, even
     * with a new config, returns ALREADY_INIT and never reaches the manager again.
     */
    private boolean s_init = false;

    /**
     * The one manager every public method delegates to; start calls reach it only after init has
     * passed it the context and config.
     */
    private final HGDownloadTaskManagement hgDownloadTaskManagement = new HGDownloadTaskManagement();

    public synchronized static HGDownloadSDK getInstance() {
        return s_Instance;
    }

    /**
     * Returns 0 on success. A null config is reported as ALREADY_INIT, the same code as a repeated
     * call, and is checked before the path. The download path must be non-empty and already exist
     * on disk, because nothing here creates it. Only when both hold are the flag set, the start
     * time stored, and the language config and then the manager initialised, in that order.
     */
    public int init(Context context, HGDownloadConfig config) {
        int ret = 0;
        if (config == null || s_init) {
            ret = HGDownloadConst.errorCode.ALREADY_INIT;
        } else if (TextUtils.isEmpty(config.getDownloadPath()) || !new File(config.getDownloadPath()).exists()) {
            ret = HGDownloadConst.errorCode.DOWNLOAD_PATH_ILLEGAL;
        } else {
            s_init = true;
            // Stored before the two init calls below, so it is the time initialisation began
            // rather than when it finished.
            HGDownloadConst.InitTimeSaver.setInitStartTime(System.currentTimeMillis());
            HGLanguageConfig.getInstance().init(context);
            hgDownloadTaskManagement.init(context, config);
        }
        return ret;
    }

    /**
     * Validates a list of single files and starts a task for them. Checks run in this order and
     * stop at the first failure: init flag, version id, non-empty list, decompress path, root path
     * (only when usePatch is set), then each entry. The return value is either the error code or
     * whatever startDownload returns.
     */
    public long download(
            Context context,
            String versionId,
            List<HGDownloadBase> files,
            String rootPath,
            String decompressPath,
            boolean isUseMobileData,
            boolean needCompress,
            boolean usePatch) {

        int code = 0;
        String msg = "";
        Map<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "");
        // begin_task is tracked before any validation, always with code 0 and an empty msg, so
        // every call produces a begin and a leave event even when it fails at once.
        EventLogManager.getInstance().track("begin_task", params);
        // Replacing the map rather than clearing it leaves the map already passed to track for
        // begin_task untouched.
        params = new HashMap<>();
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (versionId == null || versionId.equals("") || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (files == null || files.size() == 0) {
            code = HGDownloadConst.errorCode.DOWNLOAD_LIST_IS_NULL;
        } else if (decompressPath == null || decompressPath.equals("") || HGDownloadKt.hasNoASCII(decompressPath)) {
            code = HGDownloadConst.errorCode.DECOMPRESS_PATH_ILLEGAL;
        } else if (usePatch && TextUtils.isEmpty(rootPath)) {
            code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
        } else {
            // urlSet holds the urls seen so far, and add returns false for a repeat, so with urls
            // [a, b, a] the third entry stops the loop with DOWNLOAD_URL_REPEAT.
            Set<String> urlSet = new HashSet<>();
            for (HGDownloadBase file : files) {
                if (file == null) {
                    code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                    break;
                } else {
                    // Each element must be an HGDownloadFile; any other HGDownloadBase subtype
                    // makes this cast throw ClassCastException instead of producing a code.
                    HGDownloadFile hgDownloadFile = (HGDownloadFile) file;
                    if (TextUtils.isEmpty(hgDownloadFile.url)) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                        break;
                    } else if (hgDownloadFile.size <= 0) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                        break;
                    } else if (hgDownloadFile.fileId < 0) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                        break;
                    } else if (!urlSet.add(hgDownloadFile.url)) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_URL_REPEAT;
                        break;
                    } else if (!needCompress && TextUtils.isEmpty(hgDownloadFile.path)) {
                        // Files without a path are only allowed when needCompress is set.
                        code = HGDownloadConst.errorCode.FILE_PATH_ILLEGAL;
                        break;
                    }
                }
            }
        }

        // Only a call that passes all validation reaches the manager; any nonzero code skips it
        // and falls through to the leave_task logging at the end.
        if (code == 0) {
            long ret = hgDownloadTaskManagement.startDownload(
                    context,
                    versionId,
                    decompressPath,
                    rootPath,
                    usePatch,
                    files,
                    isUseMobileData,
                    needCompress
            );
            // A positive result is logged as code 0, while 0 or a negative result is logged as is;
            // the caller receives the raw value in both cases.
            if (ret > 0) {
                params.put("code", 0);
            } else {
                params.put("code", ret);
            }
            params.put("msg", msg);
            EventLogManager.getInstance().track("leave_task", params);
            return ret;
        }

        params.put("code", code);
        params.put("msg", msg);
        EventLogManager.getInstance().track("leave_task", params);

        // Validation failures return the int code widened to long.
        return code;
    }

    /**
     * Folder variant of download. rootPath is always required, every entry is cast to
     * HGDownloadFolders, and patchUrl takes the place of url in the repeat check. There is no
     * decompress path or compression flag.
     */
    public long downloadFolder(Context context, String versionId, String rootPath, List<HGDownloadBase> files, boolean isUseMobileData) {
        int code = 0;
        String msg = "";
        Map<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "");
        EventLogManager.getInstance().track("begin_task", params);
        params = new HashMap<>();
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (versionId == null || versionId.equals("") || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (files == null || files.size() == 0) {
            // A null or empty list returns -114 here, rather than the DOWNLOAD_LIST_IS_NULL that
            // download uses.
            code = -114;
        } else if (TextUtils.isEmpty(rootPath)) {
            code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
        } else {
            Set<String> urlSet = new HashSet<>();
            for (HGDownloadBase file : files) {
                if (file == null) {
                    code = HGDownloadConst.errorCode.DOWNLOAD_FOLDER_ILLEGAL;
                    break;
                } else {
                    // Any element that is not an HGDownloadFolders makes this cast throw
                    // ClassCastException.
                    HGDownloadFolders hgDownloadFile = (HGDownloadFolders) file;
                    // A missing patchUrl returns -104, while the other entry faults below share
                    // DOWNLOAD_FOLDER_ILLEGAL.
                    if (TextUtils.isEmpty(hgDownloadFile.patchUrl)) {
                        code = -104;
                        break;
                    } else if (hgDownloadFile.patchSize <= 0) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_FOLDER_ILLEGAL;
                        break;
                    } else if (hgDownloadFile.folderId < 0) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_FOLDER_ILLEGAL;
                        break;
                    } else if (TextUtils.isEmpty(hgDownloadFile.path)) {
                        code = HGDownloadConst.errorCode.DOWNLOAD_FOLDER_ILLEGAL;
                        break;
                    } else if (!urlSet.add(hgDownloadFile.patchUrl)) {
                        code = HGDownloadConst.errorCode.FOLDER_URL_REPEAT;
                        break;
                    }
                }
            }
        }

        if (code == 0) {
            long ret = hgDownloadTaskManagement.startDownloadFolder(
                    context,
                    versionId,
                    rootPath,
                    files,
                    isUseMobileData
            );
            // The manager's result is logged and returned the same way as in download.
            if (ret > 0) {
                params.put("code", 0);
            } else {
                params.put("code", ret);
            }
            params.put("msg", msg);
            EventLogManager.getInstance().track("leave_task", params);
            return ret;
        }

        params.put("code", code);
        params.put("msg", msg);
        EventLogManager.getInstance().track("leave_task", params);

        return code;
    }

    /**
     * Starts an update from a single fileUrl and a JSON description of the target files. files
     * must be non-empty text that HGUpdateFiles.byJson turns into an object, and a null parse
     * result is reported as TARGET_FILES_ILLEGAL, the same code as an empty string.
     */
    public long update(Context context, String versionId, String rootPath, String fileUrl, String files, boolean isUseMobileData) {
        int code = 0;
        String msg = "";
        Map<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "");
        EventLogManager.getInstance().track("begin_task", params);
        params = new HashMap<>();
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (TextUtils.isEmpty(versionId) || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (TextUtils.isEmpty(rootPath)) {
            code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
        } else if (TextUtils.isEmpty(fileUrl)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_URL_ILLEGAL;
        } else if (TextUtils.isEmpty(files)) {
            code = HGDownloadConst.errorCode.TARGET_FILES_ILLEGAL;
        } else {
            // Parsing happens only after every plain string check passes, so the JSON is never
            // read when an earlier argument is already bad.
            HGUpdateFiles updateFiles = HGUpdateFiles.byJson(files);
            if (updateFiles == null) {
                code = HGDownloadConst.errorCode.TARGET_FILES_ILLEGAL;
            } else {
                long ret = hgDownloadTaskManagement.startUpdate(context, versionId, rootPath, fileUrl, updateFiles, isUseMobileData);
                if (ret > 0) {
                    params.put("code", 0);
                } else {
                    params.put("code", ret);
                }
                params.put("msg", msg);
                EventLogManager.getInstance().track("leave_task", params);
                // The success path returns from inside this branch, so the logging at the end of
                // the method runs only for validation failures.
                return ret;
            }
        }

        params.put("code", code);
        params.put("msg", msg);
        EventLogManager.getInstance().track("leave_task", params);

        return code;
    }

    /**
     * Takes the base paths as a JSON array string, plus the total file list and the patch info as
     * JSON strings. Checks run in this order: init, version id, basePath null, basePath parse,
     * rootPath, fileUrl, patchUrl, totalFiles, then patch info. Each parsed object is also
     * rejected with -102 when its hasRepeatName flag is set.
     */
    public long updateV2(Context context, String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String totalFiles, String files, boolean isUseMobileData) {
        int code = 0;
        String msg = "";
        Map<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "");
        EventLogManager.getInstance().track("begin_task", params);
        params = new HashMap<>();
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (TextUtils.isEmpty(versionId) || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (basePath == null) {
            code = HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
        } else {
            JSONArray baseArray = null;
            // An empty basePath is accepted as an empty JSONArray, so it behaves like explicit
            // empty array text; only null is rejected outright.
            if (basePath.isEmpty()) {
                baseArray = new JSONArray();
            } else {
                try {
                    baseArray = new JSONArray(basePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (baseArray == null) {
                code = HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
            } else if (TextUtils.isEmpty(rootPath)) {
                code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            } else if (TextUtils.isEmpty(fileUrl)) {
                code = HGDownloadConst.errorCode.FILE_URL_ILLEGAL;
            } else if (TextUtils.isEmpty(patchUrl)) {
                code = HGDownloadConst.errorCode.PATCH_URL_ILLEGAL;
            } else if (totalFiles == null) {
                code = HGDownloadConst.errorCode.TOTAL_FILES_ILLEGAL;
            } else {
                HGTotalFiles hgTotalFiles = HGTotalFiles.byJson(totalFiles);
                if (hgTotalFiles == null) {
                    code = HGDownloadConst.errorCode.TOTAL_FILES_ILLEGAL;
                } else if (hgTotalFiles.hasRepeatName) {
                    code = -102;
                } else if (files == null) {
                    code = HGDownloadConst.errorCode.PATCH_INFO_ILLEGAL;
                } else {
                    HGPatchInfo patchInfo = HGPatchInfo.byJson(files);
                    if (patchInfo == null) {
                        code = HGDownloadConst.errorCode.PATCH_INFO_ILLEGAL;
                    } else if (patchInfo.hasRepeatName) {
                        code = -102;
                    } else {
                        long ret = hgDownloadTaskManagement.startUpdateV2(context, versionId, baseArray, rootPath, fileUrl, patchUrl, hgTotalFiles, patchInfo, isUseMobileData);
                        if (ret > 0) {
                            params.put("code", 0);
                        } else {
                            params.put("code", ret);
                        }
                        params.put("msg", msg);
                        EventLogManager.getInstance().track("leave_task", params);
                        return ret;
                    }
                }
            }
        }

        params.put("code", code);
        params.put("msg", msg);
        EventLogManager.getInstance().track("leave_task", params);

        return code;
    }

    /**
     * Same checks in the same order as updateV2, except that totalFiles is parsed with
     * HGTotalFiles.byJsonV2. contentDifferenceCheckType is not validated here and goes straight to
     * startUpdateV3.
     */
    public long updateV3(Context context, String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String totalFiles, String files, boolean isUseMobileData, int contentDifferenceCheckType) {
        int code = 0;
        String msg = "";
        Map<String, Object> params = new HashMap<>();
        params.put("code", 0);
        params.put("msg", "");
        EventLogManager.getInstance().track("begin_task", params);
        params = new HashMap<>();
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (TextUtils.isEmpty(versionId) || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (basePath == null) {
            code = HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
        } else {
            JSONArray baseArray = null;
            if (basePath.isEmpty()) {
                baseArray = new JSONArray();
            } else {
                try {
                    baseArray = new JSONArray(basePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (baseArray == null) {
                code = HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
            } else if (TextUtils.isEmpty(rootPath)) {
                code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            } else if (TextUtils.isEmpty(fileUrl)) {
                code = HGDownloadConst.errorCode.FILE_URL_ILLEGAL;
            } else if (TextUtils.isEmpty(patchUrl)) {
                code = HGDownloadConst.errorCode.PATCH_URL_ILLEGAL;
            } else if (totalFiles == null) {
                code = HGDownloadConst.errorCode.TOTAL_FILES_ILLEGAL;
            } else {
                // This parser is the only parsing difference from updateV2; the patch info still
                // goes through HGPatchInfo.byJson.
                HGTotalFiles hgTotalFiles = HGTotalFiles.byJsonV2(totalFiles);
                if (hgTotalFiles == null) {
                    code = HGDownloadConst.errorCode.TOTAL_FILES_ILLEGAL;
                } else if (hgTotalFiles.hasRepeatName) {
                    code = -102;
                } else if (files == null) {
                    code = HGDownloadConst.errorCode.PATCH_INFO_ILLEGAL;
                } else {
                    HGPatchInfo patchInfo = HGPatchInfo.byJson(files);
                    if (patchInfo == null) {
                        code = HGDownloadConst.errorCode.PATCH_INFO_ILLEGAL;
                    } else if (patchInfo.hasRepeatName) {
                        code = -102;
                    } else {
                        long ret = hgDownloadTaskManagement.startUpdateV3(context, versionId, baseArray, rootPath, fileUrl, patchUrl, hgTotalFiles, patchInfo, isUseMobileData, contentDifferenceCheckType);
                        if (ret > 0) {
                            params.put("code", 0);
                        } else {
                            params.put("code", ret);
                        }
                        params.put("msg", msg);
                        EventLogManager.getInstance().track("leave_task", params);
                        return ret;
                    }
                }
            }
        }

        params.put("code", code);
        params.put("msg", msg);
        EventLogManager.getInstance().track("leave_task", params);

        return code;
    }

    /**
     * pause and the other per-task controls and queries below forward the downloadId without
     * checking the init flag, so the manager's own result decides what a call made before init
     * returns.
     */
    public int pause(long downloadId) {
        return hgDownloadTaskManagement.pauseDownload(downloadId);
    }

    public int resume(long downloadId) {
        return hgDownloadTaskManagement.resumeDownload(downloadId);
    }

    public int cancelAndClear(long downloadId) {
        return hgDownloadTaskManagement.cancelAndClearDownload(downloadId);
    }

    /**
     * Validates a list of game file entries against rootPath, then asks the manager to clear files
     * under that root. It does not check the init flag. When every check passes, the result is the
     * manager's return value.
     */
    public int clearUselessFiles(String rootPath, List<HGGameFile> files) {
        int code = 0;
        // Kept in a local so that an empty path, a repeated path, an empty file name and a missing
        // root directory all return the same ALL_FILE_ILLEGAL.
        int state = HGDownloadConst.errorCode.ALL_FILE_ILLEGAL;
        if (TextUtils.isEmpty(rootPath)) {
            code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
        } else if (files == null || files.size() == 0) {
            code = HGDownloadConst.errorCode.ALL_FILE_ILLEGAL;
        } else {
            // Every entry needs a unique, non-empty path and only non-empty file names.
            Set<String> patchSet = new HashSet<>();
            for (HGGameFile hgGameFile : files) {
                // A path already in patchSet makes add return false, so for entries with paths [x,
                // y, x] the third entry stops the loop.
                if (TextUtils.isEmpty(hgGameFile.getPath()) || !patchSet.add(hgGameFile.getPath())) {
                    code = state;
                    break;
                }

                boolean allNamesValid = true;
                List<String> fileList = hgGameFile.getFiles();
                // An entry with an empty file list passes, because this loop never runs and
                // allNamesValid stays true.
                for (String name : fileList) {
                    if (TextUtils.isEmpty(name)) {
                        allNamesValid = false;
                        break;
                    }
                }
                if (allNamesValid) {
                    continue;
                }

                code = state;
                break;
            }
        }

        // The root is checked only after the entry list passes, so a bad list is reported even
        // when the root is also missing; both give the same code.
        if (code == 0) {
            File rootFile = new File(rootPath);
            // rootPath must name an existing directory; a regular file at that path fails as well.
            if (!rootFile.exists() || !rootFile.isDirectory()) {
                code = state;
            } else {
                code = hgDownloadTaskManagement.clearUselessFiles(rootPath, files);
            }
        }

        return code;
    }

    public int finish(long downloadId) {
        return hgDownloadTaskManagement.finishTask(downloadId);
    }

    public int getTaskState(long downloadId) {
        return hgDownloadTaskManagement.getTaskStatus(downloadId);
    }

    public String getTaskInfo(long downloadId) {
        return hgDownloadTaskManagement.getTaskInfo(downloadId);
    }

    public long getDownloadSpeed(long downloadId) {
        return hgDownloadTaskManagement.getDownloadSpeed(downloadId);
    }

    public long getDownloadedSize(long downloadId) {
        return hgDownloadTaskManagement.getDownloadSize(downloadId);
    }

    public long getTotalDownloadSize(long downloadId) {
        return hgDownloadTaskManagement.getTotalDownloadSize(downloadId);
    }

    public int getDecompressedProgress(long downloadId) {
        return hgDownloadTaskManagement.getDecompressProgress(downloadId);
    }

    public int cancel(long downloadId) {
        return hgDownloadTaskManagement.cancelDownload(downloadId);
    }

    /**
     * Unlike pause and the other controls, this setting refuses to run before init and returns
     * NOT_INIT.
     */
    public int setLanguageType(int type) {
        if (!s_init) {
            return HGDownloadConst.errorCode.NOT_INIT;
        }
        return HGLanguageConfig.getInstance().setLanguageType(type);
    }

    public int enableMobileData(long downloadId) {
        return hgDownloadTaskManagement.enableMobileData(downloadId);
    }

    public int disableMobileData(long downloadId) {
        return hgDownloadTaskManagement.disableMobileData(downloadId);
    }

    /**
     * Guarded by the init flag like setLanguageType; the text is passed on without any check here.
     */
    public int setNotificationTitle(String text) {
        if (!s_init) {
            return HGDownloadConst.errorCode.NOT_INIT;
        }
        return HGLanguageConfig.getInstance().setNotificationTitle(text);
    }

    /**
     * Repeats download's version, list and per-entry checks, but starts no task and tracks no
     * events. It does not test for repeated urls or empty paths, so a list that download would
     * reject can still be estimated. code is a long here, so the manager's estimate and an error
     * code share one return value.
     */
    public long getEstimatedDownloadSize(String versionId, List<HGDownloadFile> downloadFiles) {
        long code = 0;
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (versionId == null || versionId.equals("") || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (downloadFiles == null || downloadFiles.size() == 0) {
            code = HGDownloadConst.errorCode.DOWNLOAD_LIST_IS_NULL;
        } else {
            for (HGDownloadFile file : downloadFiles) {
                // A null entry and a null or empty url share one branch; the list is already typed
                // as HGDownloadFile, so no cast is needed.
                if (file == null || file.url == null || file.url.equals("")) {
                    code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                    break;
                } else if (file.size <= 0) {
                    code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                    break;
                } else if (file.fileId < 0) {
                    code = HGDownloadConst.errorCode.DOWNLOAD_FILE_ILLEGAL;
                    break;
                }
            }
        }

        if (code == 0) {
            code = hgDownloadTaskManagement.getEstimatedDownloadSize(
                    versionId,
                    downloadFiles
            );
        }

        return code;
    }

    /**
     * Folder counterpart of getEstimatedDownloadSize. Every entry fault, including a null entry,
     * returns -104, and no path or repeat check is made.
     */
    public long getEstimatedDownloadFolderSize(String versionId, List<HGDownloadFolders> folders) {
        long code = 0;
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (versionId == null || versionId.equals("") || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (folders == null || folders.size() == 0) {
            code = HGDownloadConst.errorCode.DOWNLOAD_LIST_IS_NULL;
        } else {
            for (HGDownloadFolders file : folders) {
                if (file == null || TextUtils.isEmpty(file.patchUrl)) {
                    code = -104;
                    break;
                } else if (file.patchSize <= 0) {
                    code = -104;
                    break;
                } else if (file.folderId < 0) {
                    code = -104;
                    break;
                }
            }
        }

        if (code == 0) {
            code = hgDownloadTaskManagement.GetEstimatedDownloadFolderSize(
                    versionId,
                    folders
            );
        }

        return code;
    }

    /**
     * Same checks and parsing as update, in the same order, but it returns the manager's estimate
     * instead of starting a task, and tracks no events.
     */
    public long getEstimatedUpdateSize(String versionId, String rootPath, String fileUrl, String files) {
        long code = 0;
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (versionId == null || versionId.equals("") || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (TextUtils.isEmpty(rootPath)) {
            code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
        } else if (TextUtils.isEmpty(fileUrl)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_URL_ILLEGAL;
        } else if (TextUtils.isEmpty(files)) {
            code = HGDownloadConst.errorCode.TARGET_FILES_ILLEGAL;
        } else {
            HGUpdateFiles updateFiles = HGUpdateFiles.byJson(files);
            if (updateFiles == null) {
                code = HGDownloadConst.errorCode.TARGET_FILES_ILLEGAL;
            } else {
                code = hgDownloadTaskManagement.getEstimatedUpdateSize(
                        versionId,
                        rootPath,
                        fileUrl,
                        updateFiles
                );
            }
        }

        return code;
    }

    /**
     * Mirrors updateV2's checks, but it does not reject a total file list or patch info whose
     * hasRepeatName is set. It parses totalFiles with byJson, never byJsonV2.
     */
    public long getEstimatedUpdateSizeV2(String versionId, String basePath, String rootPath, String fileUrl, String patchUrl, String totalFiles, String files) {
        long code = 0;
        if (!s_init) {
            code = HGDownloadConst.errorCode.NOT_INIT;
        } else if (TextUtils.isEmpty(versionId) || HGDownloadKt.hasNoASCII(versionId)) {
            code = HGDownloadConst.errorCode.DOWNLOAD_VERSION_ILLEGAL;
        } else if (basePath == null) {
            code = HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
        } else {
            JSONArray baseArray = null;
            if (basePath.isEmpty()) {
                baseArray = new JSONArray();
            } else {
                try {
                    baseArray = new JSONArray(basePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (baseArray == null) {
                code = HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
            } else if (TextUtils.isEmpty(rootPath)) {
                code = HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            } else if (TextUtils.isEmpty(fileUrl)) {
                code = HGDownloadConst.errorCode.FILE_URL_ILLEGAL;
            } else if (TextUtils.isEmpty(patchUrl)) {
                code = HGDownloadConst.errorCode.PATCH_URL_ILLEGAL;
            } else if (totalFiles == null) {
                code = HGDownloadConst.errorCode.TOTAL_FILES_ILLEGAL;
            } else {
                HGTotalFiles hgTotalFiles = HGTotalFiles.byJson(totalFiles);
                if (hgTotalFiles == null) {
                    code = HGDownloadConst.errorCode.TOTAL_FILES_ILLEGAL;
                } else if (files == null) {
                    code = HGDownloadConst.errorCode.PATCH_INFO_ILLEGAL;
                } else {
                    HGPatchInfo patchInfo = HGPatchInfo.byJson(files);
                    if (patchInfo == null) {
                        code = HGDownloadConst.errorCode.PATCH_INFO_ILLEGAL;
                    } else {
                        code = hgDownloadTaskManagement.getEstimatedUpdateSizeV2(
                                versionId,
                                baseArray,
                                rootPath,
                                fileUrl,
                                patchUrl,
                                hgTotalFiles,
                                patchInfo
                        );
                    }
                }
            }
        }

        return code;
    }

    /**
     * Guarded by the init flag; otherwise the manager's return value is passed straight through.
     */
    public int clearAllTasks() {
        if (!s_init) {
            return HGDownloadConst.errorCode.NOT_INIT;
        }
        return hgDownloadTaskManagement.clearAllTasks();
    }

    /**
     * Not guarded by the init flag, so the manager reports its state even before init.
     */
    public int getSDKState() {
        return hgDownloadTaskManagement.getSdkState();
    }


    /**
     * The lifecycle hooks forward to the manager without checking the init flag, so they reach it
     * even before init has run.
     */
    public void onCreate(Context context) {
        hgDownloadTaskManagement.onCreate(context);
    }

    public void onDestroy(Context context) {
        hgDownloadTaskManagement.onDestroy(context);
    }

    public void onPause() {
        hgDownloadTaskManagement.onPause();
    }

    public void onResume() {
        hgDownloadTaskManagement.onResume();
    }

}
