/*
 * Gives a Unity caller a string-and-int interface to HGDownloadSDK. File lists and config arrive
 * as JSON text, and boolean options arrive as ints where only exactly 1 counts as true. Each task
 * method converts its arguments and forwards them to the same-named SDK method. A caught
 * JSONException becomes a negative code: -108 for config and download lists, -116 for the cleanup
 * list. Results from the SDK, including its own codes, are returned unchanged.
 */
package com.quadavio.download;

import android.content.Context;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadSDKForUnity {
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object without
     * synchronization.
     */
    static private HGDownloadSDKForUnity s_Instance = new HGDownloadSDKForUnity();

    static public HGDownloadSDKForUnity getInstance() {
        return s_Instance;
    }

    /**
     * The config must be one JSON object. Malformed text, or a JSONException from
     * HGDownloadConfig.byJson, returns -108 without calling the SDK; otherwise the SDK's own init
     * code is returned.
     */
    public int init(Context context, String HGSDKConfig) {
        try {
            JSONObject config = new JSONObject(HGSDKConfig);
            HGDownloadConfig hgConfig = new HGDownloadConfig().byJson(config);
            return HGDownloadSDK.getInstance().init(context, hgConfig);
        } catch (JSONException e) {
            return -108;
        }
    }

    /**
     * Each array element is read with getString and parsed as its own JSONObject, then turned into
     * an HGDownloadFile. A parse failure or a null from byJson aborts with -108 and nothing is
     * forwarded. An empty array "[]" passes an empty list on.
     */
    public long download(Context context, String versionID, String files, String unzipPath, int enableMobileData, int checkFile) {
        List<HGDownloadBase> fileList = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(files);
            for (int index = 0; index < array.length(); index++) {
                // An element that is not valid object text throws JSONException, which the catch
                // below turns into -108.
                JSONObject data = new JSONObject(array.getString(index));
                HGDownloadFile file = new HGDownloadFile().byJson(data);
                if (file == null)
                    return -108L;
                fileList.add(file);
            }
            // Flags map only from exactly 1, so enableMobileData 2 gives false. This overload
            // always passes an empty root path and no patch mode.
            boolean use = enableMobileData == 1;
            boolean compress = checkFile == 1;
            boolean usePatch = false;
            return HGDownloadSDK.getInstance().download(context, versionID, fileList, "", unzipPath, use, compress, usePatch);
        } catch (JSONException e) {
            return -108L;
        }
    }

    /**
     * Parses the list the same way as the shorter overload, but the caller supplies the root path.
     * checkType 1 turns on patch mode; 0 or any other value leaves it off.
     */
    public long download(Context context, String versionID, String files, String rootPath, String unzipPath, int enableMobileData, int checkFile, int checkType) {
        List<HGDownloadBase> fileList = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(files);
            for (int index = 0; index < array.length(); index++) {
                JSONObject data = new JSONObject(array.getString(index));
                HGDownloadFile file = new HGDownloadFile().byJson(data);
                if (file == null)
                    return -108L;
                fileList.add(file);
            }
            boolean use = enableMobileData == 1;
            boolean compress = (checkFile == 1);
            boolean usePatch = (checkType == 1);
            return HGDownloadSDK.getInstance().download(context, versionID, fileList, rootPath, unzipPath, use, compress, usePatch);
        } catch (JSONException e) {
            return -108L;
        }
    }

    /**
     * Elements become HGDownloadFolders instead of files, and the SDK's folder download receives
     * only the base path and the mobile-data flag besides the list.
     */
    public long downloadFolder(Context context, String versionID, String basePath, String files, int enableMobileData) {
        List<HGDownloadBase> fileList = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(files);
            for (int index = 0; index < array.length(); index++) {
                JSONObject data = new JSONObject(array.getString(index));
                HGDownloadFolders file = new HGDownloadFolders().byJson(data);
                if (file == null)
                    return -108L;
                fileList.add(file);
            }
            boolean use = enableMobileData == 1;
            return HGDownloadSDK.getInstance().downloadFolder(context, versionID, basePath, fileList, use);
        } catch (JSONException e) {
            return -108L;
        }
    }

    /**
     * The update variants take no JSON. Only enableMobileData is converted before forwarding;
     * checkType in updateV3 and the patch info string are passed on as is.
     */
    public long update(Context context, String versionID, String basePath, String baseURL, String resURL, int enableMobileData) {
        boolean use = enableMobileData == 1;
        return HGDownloadSDK.getInstance().update(context, versionID, basePath, baseURL, resURL, use);
    }

    public long updateV2(Context context, String versionID, String basePath, String largeFilePath, String fileURL, String patchURL, String totalURL, String patchUpdateInfo, int enableMobileData) {
        boolean use = enableMobileData == 1;
        return HGDownloadSDK.getInstance().updateV2(context, versionID, basePath, largeFilePath, fileURL, patchURL, totalURL, patchUpdateInfo, use);
    }

    public long updateV3(Context context, String versionID, String basePath, String largeFilePath, String fileURL, String patchURL, String totalURL, String patchUpdateInfo, int enableMobileData, int checkType) {
        boolean use = enableMobileData == 1;
        return HGDownloadSDK.getInstance().updateV3(context, versionID, basePath, largeFilePath, fileURL, patchURL, totalURL, patchUpdateInfo, use, checkType);
    }

    /**
     * The task-control and query methods below pass the task id straight to the SDK and return its
     * result unchanged.
     */
    public int pause(long taskID) {
        return HGDownloadSDK.getInstance().pause(taskID);
    }

    public int resume(long taskID) {
        return HGDownloadSDK.getInstance().resume(taskID);
    }

    public int cancelAndClear(long taskID) {
        return HGDownloadSDK.getInstance().cancelAndClear(taskID);
    }

    public int cancel(long taskID) {
        return HGDownloadSDK.getInstance().cancel(taskID);
    }

    public int finish(long taskID) {
        return HGDownloadSDK.getInstance().finish(taskID);
    }

    /**
     * State comes back as an int and info as a string produced by the SDK; neither is interpreted
     * here.
     */
    public int getTaskState(long taskID) {
        return HGDownloadSDK.getInstance().getTaskState(taskID);
    }

    public String getTaskInfo(long taskID) {
        return HGDownloadSDK.getInstance().getTaskInfo(taskID);
    }

    public long getDownloadSpeed(long taskID) {
        return HGDownloadSDK.getInstance().getDownloadSpeed(taskID);
    }

    public long getDownloadedSize(long taskID) {
        return HGDownloadSDK.getInstance().getDownloadedSize(taskID);
    }

    public long getTotalDownloadSize(long taskID) {
        return HGDownloadSDK.getInstance().getTotalDownloadSize(taskID);
    }

    public int getDecompressedProgress(long taskID) {
        return HGDownloadSDK.getInstance().getDecompressedProgress(taskID);
    }

    public int enableMobileData(long taskID) {
        return HGDownloadSDK.getInstance().enableMobileData(taskID);
    }

    /**
     * Configuration setters are forwarded as is; the title config string is not parsed here.
     */
    public int setLanguageType(int languageType) { return HGDownloadSDK.getInstance().setLanguageType(languageType); }

    public int setNotificationTitle(String titleConfig) { return HGDownloadSDK.getInstance().setNotificationTitle(titleConfig); }
    /**
     * Builds an HGDownloadFile list the same way download does, returning -108 on any bad element,
     * then returns the SDK's estimate for that list.
     */
    public long getEstimatedDownloadSize(String versionID, String files) {
        List<HGDownloadFile> fileList = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(files);
            for (int index = 0; index < array.length(); index++) {
                JSONObject data = new JSONObject(array.getString(index));
                HGDownloadFile file = new HGDownloadFile().byJson(data);
                if (file == null)
                    return -108L;
                fileList.add(file);
            }
            return HGDownloadSDK.getInstance().getEstimatedDownloadSize(versionID, fileList);
        } catch (JSONException e) {
            return -108L;
        }
    }

    /**
     * Folder counterpart of the estimate above, parsing HGDownloadFolders elements.
     */
    public long getEstimatedDownloadFolderSize(String versionID, String files) {
        List<HGDownloadFolders> fileList = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(files);
            for (int index = 0; index < array.length(); index++) {
                JSONObject data = new JSONObject(array.getString(index));
                HGDownloadFolders file = new HGDownloadFolders().byJson(data);
                if (file == null)
                    return -108L;
                fileList.add(file);
            }
            return HGDownloadSDK.getInstance().getEstimatedDownloadFolderSize(versionID, fileList);
        } catch (JSONException e) {
            return -108L;
        }
    }

    /**
     * Update estimates take URLs and paths directly; the V2 form also takes the previous version
     * id.
     */
    public long getEstimatedUpdateSize(String versionID, String basePath, String baseURL, String resURL) {
        return HGDownloadSDK.getInstance().getEstimatedUpdateSize(versionID, basePath, baseURL, resURL);
    }

    public long getEstimatedUpdateSizeV2(String versionID, String preVersionId, String basePath, String largeFilePath, String fileURL, String patchURL, String totalURL) {
        return HGDownloadSDK.getInstance().getEstimatedUpdateSizeV2(versionID, preVersionId, basePath, largeFilePath, fileURL, patchURL, totalURL);
    }

    /**
     * Forwarded without arguments; the SDK's code is returned as is.
     */
    public int clearAllTasks() {
        return HGDownloadSDK.getInstance().clearAllTasks();
    }

    /**
     * Parses HGGameFile entries from the JSON array. Unlike the other list methods, failures here
     * return -116, and an empty array passes an empty list.
     */
    public int clearUselessFiles(String basePath, String files) {
        List<HGGameFile> fileList = new LinkedList<>();
        try {
            JSONArray array = new JSONArray(files);
            for (int index = 0; index < array.length(); index++) {
                JSONObject data = new JSONObject(array.getString(index));
                HGGameFile file = new HGGameFile().byJson(data);
                if (file == null)
                    return -116;
                fileList.add(file);
            }
            return HGDownloadSDK.getInstance().clearUselessFiles(basePath, fileList);
        } catch (JSONException e) {
            return -116;
        }
    }

    /**
     * Passes through the SDK's overall state code.
     */
    public int getSDKState() {
        return HGDownloadSDK.getInstance().getSDKState();
    }
}
