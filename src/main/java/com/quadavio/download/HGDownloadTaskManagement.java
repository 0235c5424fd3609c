/*
 * Tracks resumable file, folder and update download tasks stored under the configured path plus
 * /HGDownload, and holds at most one of them as the active task. init must finish first: on a
 * single-thread pool it reads the asset config, rebuilds tasks from index.json and each version's
 * own json, then sets sdkState to INIT_FINISH, which the start and id-based calls check. Start
 * calls key each task as file_, folder_ or update_ plus the version id. Before switching, they
 * cancel a different active task that can be interrupted and wait on a shared one-permit
 * semaphore. After changes the task map is written back to index.json, and the estimate methods
 * compute remaining bytes from the same on-disk records.
 */
package com.quadavio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.quadavio.download.contacts.EventLogManager;
import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadConst;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGDownloadTaskInfo;
import com.quadavio.download.contacts.HGDownloadUpdate;
import com.quadavio.download.contacts.HGGameFile;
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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadTaskManagement {

    /**
     * Set on every init call. Its download path is the base of every stored file, and rootPath and
     * basePath arguments must not contain it.
     */
    private HGDownloadConfig hgDownloadConfig;
    /**
     * volatile because the init runnable writes it on the pool thread while callers read it on
     * their own threads. It only moves NEED_INIT, then INIT_ING, then INIT_FINISH, and nothing
     * here sets it back.
     */
    private volatile int sdkState = HGDownloadConst.statusCode.NEED_INIT;

    /**
     * The config path plus /HGDownload. It is empty until init, and the start, estimate and clear
     * methods build every path from it.
     */
    private String downloadPath = "";

    /**
     * index.json inside the download folder. It stays null until the init runnable sets it, and
     * updateIndex writes through it, so that write needs init to have run.
     */
    private File indexFile;
    /**
     * In-memory copy of index.json, one entry per tracked task. updateTaskMap rebuilds it
     * wholesale; nothing edits single entries.
     */
    private JSONArray indexFileJson;
    /**
     * One permit with fair ordering, so waiters get it first come first served. Every task created
     * here receives this same object. The switching paths take the permit and return it at once,
     * which blocks until any current holder lets go.
     */
    private Semaphore semaphore;

    /**
     * Keyed by prefixed version id (file_, folder_, update_). A ConcurrentHashMap lets the loops
     * here iterate while the init runnable or other threads change it. It rejects null values, so
     * every put needs a non-null task.
     */
    private final Map<String,HGDownloadTask> hgDownloadTaskHashMap = new ConcurrentHashMap<>();

    /**
     * Static with one thread, so init loading, cache clearing and useless-file cleanup from every
     * instance run one at a time, in submit order.
     */
    private final static ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);

    /**
     * Also static with one thread. It is only handed to tasks, which therefore all share the same
     * worker.
     */
    private final static ScheduledThreadPoolExecutor workThreadPool = new ScheduledThreadPoolExecutor(1);

    /**
     * The active task, or null. Start calls replace it. When it is null, pause, resume and finish
     * promote the mapped task with the given id into it.
     */
    private HGDownloadTask hgDownloadTaskOnWork;

    /**
     * Only the semaphore is built here; everything else waits for init.
     */
    public HGDownloadTaskManagement(){
        semaphore = new Semaphore(1,true);
    }

    /**
     * Chosen once by loadLocalConfig inside the init runnable, before restored tasks are built, so
     * each restored task receives the chosen instance. It is null until then.
     */
    private HGDownloadKtBase hgDownloadServiceKt;

    /**
     * Stores the config and recomputes downloadPath on every call. Only a call made while sdkState
     * is still NEED_INIT schedules loading, so later calls change the path without reloading any
     * tasks.
     */
    void init(final Context context, HGDownloadConfig hgDownloadConfig) {
        EventLogManager.getInstance().init(context);
        this.hgDownloadConfig = hgDownloadConfig;
        downloadPath = this.hgDownloadConfig.getDownloadPath()+"/HGDownload";
        // INIT_ING is set before the runnable is submitted, so a second init arriving in the
        // meantime skips the load.
        if (sdkState == HGDownloadConst.statusCode.NEED_INIT){
            sdkState = HGDownloadConst.statusCode.INIT_ING;
            mainRunThreadPool.execute(new Runnable(){
                @Override
                public void run() {
                    // Runs first so that MAX_TASK_SIZE and hgDownloadServiceKt are settled before
                    // any task below is constructed.
                    loadLocalConfig(context);
                    // This local File shadows the String field, which is why the field is reached
                    // through HGDownloadTaskManagement.this.
                    File downloadPath = new File(HGDownloadTaskManagement.this.downloadPath);
                    if(downloadPath.exists()) {
                        // index.json holds a JSON array. Each element is read with getString and
                        // parsed again as an object, so elements stored as objects or as object
                        // text both load.
                        indexFile = new File(HGDownloadTaskManagement.this.downloadPath+"/index.json");
                        if (indexFile.exists()){
                            // Reset so that a read or parse failure below leaves null, which then
                            // falls back to an empty array.
                            indexFileJson = null;
                            StringBuilder stringBuilder = new StringBuilder();
                            try (BufferedReader bf = new BufferedReader(new FileReader(indexFile))) {
                                String content = "";
                                while((content = bf.readLine())!= null){
                                    stringBuilder.append(content);
                                }
                                // The lines are joined with no separator; JSON parsing does not
                                // need the newlines.
                                indexFileJson = new JSONArray(stringBuilder.toString());
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }catch (IOException e ){
                                e.printStackTrace();
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            if (indexFileJson == null){
                                indexFileJson  = new JSONArray();
                            }
                            // Each index element restores one task. A missing versionId, taskId,
                            // decompressPath, lastUpdateTime or needCompress throws a
                            // JSONException that skips only that element. rootPath, usePatch and
                            // downloadUrl fall back to an empty string, false and an empty string.
                            for (int i = 0;i<indexFileJson.length();++i ){
                                try {
                                    JSONObject jsonObject = new JSONObject(indexFileJson.getString(i));
                                    // The task's own record lives at
                                    // <downloadPath>/<versionId>/<versionId>.json. For example,
                                    // versionId file_7 gives .../HGDownload/file_7/file_7.json.
                                    File downloadFile = new File(HGDownloadTaskManagement.this.downloadPath+"/"+jsonObject.getString("versionId")+"/"+jsonObject.getString("versionId")+".json");
                                    if(downloadFile.exists()) {
                                        // An unreadable or unparsable record leaves this null. The
                                        // file list then stays empty and the task is restored
                                        // without one.
                                        JSONObject arrayJson = null;
                                        StringBuilder fileBuilder = new StringBuilder();
                                        try (BufferedReader bf = new BufferedReader(new FileReader(downloadFile))) {
                                            String content = "";
                                            while((content = bf.readLine())!= null){
                                                fileBuilder.append(content);
                                            }
                                            arrayJson = new JSONObject(fileBuilder.toString());
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }catch (IOException e ){
                                            e.printStackTrace();
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        List<HGDownloadBase> hgDownloadFileList = new LinkedList<>();
                                        if(arrayJson != null && arrayJson.length() > 0){
                                            // -1 when the record has no type or an unreadable one,
                                            // which selects the plain file branch of the switch.
                                            int downloadType = -1;
                                            if(arrayJson.has("downloadType")) {
                                                downloadType = arrayJson.optInt("downloadType", -1);
                                            }
                                            // downloadData maps keys to per-file resume objects.
                                            // Each object is rebuilt through the matching type's
                                            // byJson. A JSONException skips only that one object
                                            // and the loop goes on.
                                            if(arrayJson.has("downloadData")) {
                                                JSONObject downloadData = arrayJson.getJSONObject("downloadData");
                                                Iterator<String> it = downloadData.keys();
                                                while (it.hasNext()){
                                                    try {
                                                        JSONObject resumeData = downloadData.getJSONObject(it.next());
                                                        HGDownloadBase hgDownloadBase;
                                                        // 1: folder download, 2: update download, otherwise plain file download
                                                        switch (downloadType){
                                                            case 1:{
                                                                hgDownloadBase = new HGDownloadFolders().byJson(resumeData);

                                                            }
                                                            break;
                                                            case 2:{
                                                                hgDownloadBase = new HGDownloadUpdate().byJson(resumeData);
                                                            } break;
                                                            default:{
                                                                hgDownloadBase = new com.quadavio.download.contacts.HGDownloadFile().byJson(resumeData);
                                                            } break;
                                                        }
                                                        // byJson may return null; such entries are dropped
                                                        // rather than added to the list.
                                                        if(hgDownloadBase != null) {
                                                            hgDownloadFileList.add(hgDownloadBase);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // The construction calls below differ only in the file
                                        // list: the rebuilt list when it has entries, otherwise
                                        // null.
                                        if(hgDownloadFileList.size()>0){
                                            // Putting under versionId keeps the stored key,
                                            // including its prefix, as the map key. Later start
                                            // calls look tasks up by that key.
                                            hgDownloadTaskHashMap.put(jsonObject.getString("versionId")
                                                    ,new HGDownloadTask(context,HGDownloadTaskManagement.this,jsonObject.getString("versionId")
                                                            ,jsonObject.getLong("taskId"),HGDownloadTaskManagement.this.downloadPath
                                                            ,jsonObject.getString("decompressPath"), jsonObject.optString("rootPath"), jsonObject.optBoolean("usePatch", false), jsonObject.getLong("lastUpdateTime")
                                                            ,hgDownloadFileList,semaphore, hgDownloadServiceKt,workThreadPool,
                                                            jsonObject.getBoolean("needCompress")
                                                            , jsonObject.optString("downloadUrl", "")
                                                    ));
                                        }else {
                                            hgDownloadTaskHashMap.put(jsonObject.getString("versionId")
                                                    ,new HGDownloadTask(context,HGDownloadTaskManagement.this,jsonObject.getString("versionId")
                                                            ,jsonObject.getLong("taskId"),HGDownloadTaskManagement.this.downloadPath,jsonObject.getString("decompressPath")
                                                            , jsonObject.optString("rootPath"),jsonObject.optBoolean("usePatch", false), jsonObject.getLong("lastUpdateTime")
                                                            ,null,semaphore,hgDownloadServiceKt,workThreadPool
                                                            ,jsonObject.getBoolean("needCompress")
                                                            , jsonObject.optString("downloadUrl", "")
                                                    ));
                                        }
                                    }else {
                                        // No per-version record on disk. The task is still
                                        // restored from the index element alone, with a null file
                                        // list.
                                        hgDownloadTaskHashMap.put(jsonObject.getString("versionId")
                                                ,new HGDownloadTask(context,HGDownloadTaskManagement.this,jsonObject.getString("versionId")
                                                        ,jsonObject.getLong("taskId"),HGDownloadTaskManagement.this.downloadPath,jsonObject.getString("decompressPath")
                                                        , jsonObject.optString("rootPath"), jsonObject.optBoolean("usePatch", false), jsonObject.getLong("lastUpdateTime")
                                                        ,null,semaphore,hgDownloadServiceKt,workThreadPool
                                                        ,jsonObject.getBoolean("needCompress")
                                                        , jsonObject.optString("downloadUrl", "")
                                                        ));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            // The folder exists but has no index. Loading starts from an empty
                            // array. indexFile was already set above, so updateIndex creates the
                            // file.
                            indexFileJson = new JSONArray();
                        }
                    }else {
                        // mkdir creates only the last level, so the configured download path
                        // itself must already exist for this to succeed.
                        downloadPath.mkdir();
                        // The same path the other branch uses, built from the config instead of
                        // the field.
                        indexFile = new File(HGDownloadTaskManagement.this.hgDownloadConfig.getDownloadPath()+"/HGDownload/index.json");
                        indexFileJson = new JSONArray();
                    }
                    // Writes the loaded array back, or an empty one, so index.json exists once
                    // init ends.
                    updateIndex();
                    // Taken after restore, so it lists exactly the keys kept in the map.
                    // clearCache receives them together with the folder.
                    String[] versionIds = hgDownloadTaskHashMap.keySet().toArray(new String[0]);
                    HGDownloadKt.clearCache(HGDownloadTaskManagement.this.downloadPath, versionIds);
                    // Set only after the map and index are ready, so calls gated on INIT_FINISH
                    // always see the restored tasks.
                    sdkState = HGDownloadConst.statusCode.INIT_FINISH;
                    long initEndTime = System.currentTimeMillis();
                    HashMap<String, Object> data = new HashMap<>();
                    // Milliseconds from the start time kept by HGDownloadConst.InitTimeSaver to
                    // now. code 0 and an empty msg are sent on every completed init.
                    data.put("time_cost", (initEndTime - HGDownloadConst.InitTimeSaver.getInitStartTime()));
                    data.put("code", 0);
                    data.put("msg", "");
                    EventLogManager.getInstance().track("finish_sdk_init",data);
                }
            });
        }
    }

    /**
     * Synchronized like the other start methods, so only one caller at a time can replace the
     * active task. Returns the task's id or an errorCode constant. Only a positive id makes the
     * index get rewritten.
     */
    synchronized long startDownload(Context context, String versionId, String decompressPath, String rootPath, boolean usePatch, List<HGDownloadBase> fileList, boolean isUseMobileData, boolean needCompress){
        long taskId;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        // Unlike the other start methods, an empty rootPath skips this check. A rootPath that
        // contains the download path anywhere is refused: with download path /data/x, the rootPath
        // /data/x/game returns ROOT_PATH_ILLEGAL.
        if(hgDownloadConfig != null && !TextUtils.isEmpty(rootPath)) {
        if (rootPath.contains(hgDownloadConfig.getDownloadPath())) {
            return HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
        }
        }
        // Recreated when absent, for example after clearAllTasks has deleted the whole folder.
        File downloadPath = new File(this.downloadPath);
        if(!downloadPath.exists()) {
            downloadPath.mkdir();
        }
        // The file_ prefix keeps this key apart from folder and update tasks that use the same
        // version id.
        String fileVersion = "file_"+versionId;
        // Rewrites index.json from the in-memory array. After the folder was remade, this also
        // recreates the file.
        updateIndex();
        // Three cases follow: no active task, the same key already active, or another key active.
        if(hgDownloadTaskOnWork == null){
            // With no active task a new task is always built, even when the map already holds one
            // for this key.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,fileVersion,this.downloadPath,decompressPath, rootPath, usePatch,fileList,semaphore, hgDownloadServiceKt,workThreadPool,"");
            // Must come after the assignment, because it stores hgDownloadTaskOnWork under the
            // key. It may also evict the oldest other task.
            checkHashMapSize(fileVersion);
           // The arguments false here and true in startDownloadFolder are the only difference in
           // how the two kinds start a task.
           taskId = hgDownloadTaskOnWork.startDownload(context,fileList,isUseMobileData,needCompress,false);
           hgDownloadTaskHashMap.put(fileVersion,hgDownloadTaskOnWork);
           // A zero or negative result is an error code, so the index is left as checkHashMapSize
           // wrote it.
           if (taskId > 0){
               updateTaskMap();
           }
        }else {
            // Same key already active: the call resumes only if canBeResume allows it. Otherwise
            // it returns ALREADY_DOWNLOADING and changes nothing.
            if(hgDownloadTaskOnWork.getVersionId().equals(fileVersion)){
                if(hgDownloadTaskOnWork.canBeResume()){
                    taskId = hgDownloadTaskOnWork.startDownload(context,fileList,isUseMobileData,needCompress,false);
                    hgDownloadTaskHashMap.put(fileVersion,hgDownloadTaskOnWork);
                    if (taskId > 0){
                        updateTaskMap();
                    }
                }else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
            else {
                // Another key is active. It is switched out only if canBeInterrupted allows;
                // otherwise this call returns ALREADY_DOWNLOADING.
                if(hgDownloadTaskOnWork.canBeInterrupted()) {
                    hgDownloadTaskOnWork.tryCancel();
                    try {
                        // Blocks until any holder of the single permit releases it, then gives it
                        // back at once. Tasks receive this same semaphore, so the switch waits for
                        // the cancelled task to let go.
                        semaphore.acquire();
                        semaphore.release();
                        // Reuses a restored or earlier task for this key, so its saved progress
                        // carries over. Only a missing key builds a new task.
                        hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(fileVersion);
                        if(hgDownloadTaskOnWork == null) {
                            hgDownloadTaskOnWork = new HGDownloadTask(context, this, fileVersion, this.downloadPath, decompressPath, rootPath, usePatch, fileList, semaphore, hgDownloadServiceKt, workThreadPool,"");
                            checkHashMapSize(fileVersion);
                        }
                        taskId = hgDownloadTaskOnWork.startDownload(context,fileList, isUseMobileData,needCompress,false);
                        // Puts again, because checkHashMapSize ran before the start and a reused
                        // task never passed through it.
                        hgDownloadTaskHashMap.put(fileVersion, hgDownloadTaskOnWork);
                        if (taskId > 0){
                            updateTaskMap();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                    }
                }else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
        }
        return taskId;
    }

    /**
     * Same switching flow as startDownload under a folder_ key. rootPath serves as both the
     * decompress path and the root path, patches and compression are off, and the last start flag
     * is true. rootPath must be non-null, since contains is called on it directly.
     */
    synchronized long startDownloadFolder(Context context,String versionId,String rootPath, List<HGDownloadBase> fileList, boolean isUseMobileData) {
        long taskId;
        if (sdkState != HGDownloadConst.statusCode.INIT_FINISH) {
            return HGDownloadConst.errorCode.NOT_INIT;
        }
        if (hgDownloadConfig != null) {
            if (rootPath.contains(hgDownloadConfig.getDownloadPath())) {
                return HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            }
        }

        File downloadPath = new File(this.downloadPath);
        if(!downloadPath.exists()) {
            downloadPath.mkdir();
        }
        // The folder_ prefix lets a folder task and a file task for one version id coexist in the
        // map.
        String fileVersion = "folder_"+versionId;
        updateIndex();
        if(hgDownloadTaskOnWork == null){
            hgDownloadTaskOnWork = new HGDownloadTask(context,this, fileVersion,this.downloadPath,rootPath,rootPath,false,fileList,semaphore,hgDownloadServiceKt,workThreadPool,"");
            checkHashMapSize(fileVersion);
            // needCompress is fixed to false for folders, whatever the caller wants.
            taskId = hgDownloadTaskOnWork.startDownload(context,fileList,isUseMobileData,false,true);
            hgDownloadTaskHashMap.put(fileVersion,hgDownloadTaskOnWork);
            if (taskId > 0){
                updateTaskMap();
            }
        }else {
            if(hgDownloadTaskOnWork.getVersionId().equals(fileVersion)){
                if(hgDownloadTaskOnWork.canBeResume()){
                    taskId = hgDownloadTaskOnWork.startDownload(context,fileList,isUseMobileData,false,true);
                    hgDownloadTaskHashMap.put(fileVersion,hgDownloadTaskOnWork);
                    if (taskId > 0){
                        updateTaskMap();
                    }
                }else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
            else {
                if(hgDownloadTaskOnWork.canBeInterrupted()) {
                    // Cancellation is requested first; the semaphore wait below is what lets the
                    // cancelled task finish releasing.
                    hgDownloadTaskOnWork.tryCancel();
                    try {
                        semaphore.acquire();
                        semaphore.release();
                        hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(fileVersion);
                        if(hgDownloadTaskOnWork == null) {
                            hgDownloadTaskOnWork = new HGDownloadTask(context, this, fileVersion, this.downloadPath, rootPath, rootPath,false, fileList, semaphore, hgDownloadServiceKt, workThreadPool,"");
                            checkHashMapSize(fileVersion);
                        }
                        taskId = hgDownloadTaskOnWork.startDownload(context,fileList, isUseMobileData,false,true);
                        hgDownloadTaskHashMap.put(fileVersion, hgDownloadTaskOnWork);
                        if (taskId > 0){
                            updateTaskMap();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                    }
                }else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
        }
        return taskId;
    }

    /**
     * Same switching flow under an update_ key, calling the task's update with the URL and file
     * list instead of startDownload. The key is shared with startUpdateV2 and startUpdateV3, so
     * any of them can resume or reuse a task another one created.
     */
    synchronized long startUpdate(Context context, String versionId, String rootPath, String downloadUrl, HGUpdateFiles hgUpdateFiles, boolean isUseMobileData){
        long taskId;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        if(hgDownloadConfig != null) {
            if (rootPath.contains(hgDownloadConfig.getDownloadPath())) {
                return HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            }
        }
        File downloadPath = new File(this.downloadPath);
        if(!downloadPath.exists()) {
            downloadPath.mkdir();
        }
        // The update_ prefix is the same for all three update entry points.
        String updateVersion = "update_"+versionId;
        updateIndex();
        if(hgDownloadTaskOnWork == null){
            // This constructor takes downloadUrl and the update files directly. rootPath is passed
            // twice, as with folders.
            hgDownloadTaskOnWork = new HGDownloadTask(context,this,updateVersion,this.downloadPath,rootPath,rootPath,false,downloadUrl,hgUpdateFiles,semaphore, hgDownloadServiceKt,workThreadPool);
            checkHashMapSize(updateVersion);
            // update returns the task id or an error code; only a positive value persists the
            // index.
            taskId = hgDownloadTaskOnWork.update(context,downloadUrl,hgUpdateFiles,isUseMobileData);
            hgDownloadTaskHashMap.put(updateVersion,hgDownloadTaskOnWork);
            if (taskId > 0){
                updateTaskMap();
            }
        }else {
            if(hgDownloadTaskOnWork.getVersionId().equals(updateVersion)){
                if(hgDownloadTaskOnWork.canBeResume()){
                    taskId = hgDownloadTaskOnWork.update(context,downloadUrl,hgUpdateFiles,isUseMobileData);
                    hgDownloadTaskHashMap.put(updateVersion,hgDownloadTaskOnWork);
                    if (taskId > 0){
                        updateTaskMap();
                    }
                }else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
            else {
                if(hgDownloadTaskOnWork.canBeInterrupted()) {
                    // The other active task is cancelled before the wait, as in the download
                    // paths.
                    hgDownloadTaskOnWork.tryCancel();
                    try {
                        semaphore.acquire();
                        semaphore.release();
                        // A previously stored update task, possibly created by a V2 or V3 call, is
                        // reused as is.
                        hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(updateVersion);
                        if(hgDownloadTaskOnWork == null) {
                            hgDownloadTaskOnWork = new HGDownloadTask(context, this, updateVersion,this.downloadPath,rootPath,rootPath,false,downloadUrl, hgUpdateFiles, semaphore, hgDownloadServiceKt, workThreadPool);
                            checkHashMapSize(updateVersion);
                        }
                        taskId = hgDownloadTaskOnWork.update(context,downloadUrl, hgUpdateFiles,isUseMobileData);
                        hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
                        if (taskId > 0){
                            updateTaskMap();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                    }
                }else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
        }
        return taskId;
    }

    /**
     * Adds a basePath check before the usual switching flow: any base root that contains the
     * download path returns BASE_PATH_ILLEGAL. Both rootPath and every basePath entry must
     * therefore lie outside the managed folder.
     */
    synchronized long startUpdateV2(Context context, String versionId, JSONArray basePath, String rootPath, String fileUrl, String patchUrl, HGTotalFiles hgTotalFile, HGPatchInfo hgPatchInfo, boolean isUseMobileData) {
        long taskId;
        if (sdkState != HGDownloadConst.statusCode.INIT_FINISH) {
            return HGDownloadConst.errorCode.NOT_INIT;
        }
        if (hgDownloadConfig != null) {
            if (rootPath.contains(hgDownloadConfig.getDownloadPath())) {
                return HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            }
        }
        // A JSONException while reading basePath is only printed. It ends the scan, and the start
        // goes on as if no entry matched.
        try {
            boolean found = false;
            for (int i = 0; i< basePath.length(); i++) {
                String baseRootPath = basePath.getString(i);
                // Null entries are skipped rather than refused.
                if (baseRootPath == null){
                    continue;
                }
                // Needs hgDownloadConfig to be set, which init does before INIT_FINISH can be
                // reached.
                if (baseRootPath.contains(hgDownloadConfig.getDownloadPath())){
                    found = true;
                    break;
                }
            }
            if (found){
                return HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File downloadPath = new File(this.downloadPath);
        if (!downloadPath.exists()) {
            downloadPath.mkdir();
        }
        String updateVersion = "update_" + versionId;
        updateIndex();
        if (hgDownloadTaskOnWork == null) {
            // The V2 constructor also takes basePath, separate file and patch URLs, the total file
            // list and the patch info.
            hgDownloadTaskOnWork = new HGDownloadTask(context, this, basePath, updateVersion, this.downloadPath, rootPath, rootPath, false, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, semaphore, hgDownloadServiceKt, workThreadPool);
            checkHashMapSize(updateVersion);
            // updateV2 receives both URLs and both lists, plus the mobile-data flag.
            taskId = hgDownloadTaskOnWork.updateV2(context, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, isUseMobileData);
            hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
            if (taskId > 0) {
                updateTaskMap();
            }
        } else {
            if (hgDownloadTaskOnWork.getVersionId().equals(updateVersion)) {
                if (hgDownloadTaskOnWork.canBeResume()) {
                    taskId = hgDownloadTaskOnWork.updateV2(context, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, isUseMobileData);
                    hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
                    if (taskId > 0) {
                        updateTaskMap();
                    }
                } else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            } else {
                if (hgDownloadTaskOnWork.canBeInterrupted()) {
                    hgDownloadTaskOnWork.tryCancel();
                    try {
                        semaphore.acquire();
                        semaphore.release();
                        // An existing task under this key is reused even if it was built with
                        // other URLs or lists. The new values reach it only through updateV2's
                        // arguments.
                        hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(updateVersion);
                        if (hgDownloadTaskOnWork == null) {
                            hgDownloadTaskOnWork = new HGDownloadTask(context, this,basePath, updateVersion, this.downloadPath, rootPath, rootPath, false, fileUrl, patchUrl, hgTotalFile, hgPatchInfo,semaphore, hgDownloadServiceKt, workThreadPool);
                            checkHashMapSize(updateVersion);
                        }
                        taskId = hgDownloadTaskOnWork.updateV2(context, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, isUseMobileData);
                        hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
                        if (taskId > 0) {
                            updateTaskMap();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                    }
                } else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
        }
        return taskId;
    }

    /**
     * Identical to startUpdateV2 in every check and branch, except that checkType is passed
     * through to updateV3.
     */
    synchronized long startUpdateV3(Context context, String versionId, JSONArray basePath, String rootPath, String fileUrl, String patchUrl, HGTotalFiles hgTotalFile, HGPatchInfo hgPatchInfo, boolean isUseMobileData,int checkType) {
        long taskId;
        if (sdkState != HGDownloadConst.statusCode.INIT_FINISH) {
            return HGDownloadConst.errorCode.NOT_INIT;
        }
        if (hgDownloadConfig != null) {
            if (rootPath.contains(hgDownloadConfig.getDownloadPath())) {
                return HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            }
        }
        try {
            boolean found = false;
            for (int i = 0; i< basePath.length(); i++) {
                String baseRootPath = basePath.getString(i);
                if (baseRootPath == null){
                    continue;
                }
                if (baseRootPath.contains(hgDownloadConfig.getDownloadPath())){
                    found = true;
                    break;
                }
            }
            if (found){
                return HGDownloadConst.errorCode.BASE_PATH_ILLEGAL;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File downloadPath = new File(this.downloadPath);
        if (!downloadPath.exists()) {
            downloadPath.mkdir();
        }
        String updateVersion = "update_" + versionId;
        updateIndex();
        if (hgDownloadTaskOnWork == null) {
            hgDownloadTaskOnWork = new HGDownloadTask(context, this, basePath, updateVersion, this.downloadPath, rootPath, rootPath, false, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, semaphore, hgDownloadServiceKt, workThreadPool);
            checkHashMapSize(updateVersion);
            // checkType is forwarded untouched. This class never inspects it.
            taskId = hgDownloadTaskOnWork.updateV3(context, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, isUseMobileData,checkType);
            hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
            if (taskId > 0) {
                updateTaskMap();
            }
        } else {
            if (hgDownloadTaskOnWork.getVersionId().equals(updateVersion)) {
                if (hgDownloadTaskOnWork.canBeResume()) {
                    taskId = hgDownloadTaskOnWork.updateV3(context, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, isUseMobileData,checkType);
                    hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
                    if (taskId > 0) {
                        updateTaskMap();
                    }
                } else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            } else {
                if (hgDownloadTaskOnWork.canBeInterrupted()) {
                    hgDownloadTaskOnWork.tryCancel();
                    try {
                        semaphore.acquire();
                        semaphore.release();
                        hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(updateVersion);
                        if (hgDownloadTaskOnWork == null) {
                            hgDownloadTaskOnWork = new HGDownloadTask(context, this,basePath, updateVersion, this.downloadPath, rootPath, rootPath, false, fileUrl, patchUrl, hgTotalFile, hgPatchInfo,semaphore, hgDownloadServiceKt, workThreadPool);
                            checkHashMapSize(updateVersion);
                        }
                        taskId = hgDownloadTaskOnWork.updateV3(context, fileUrl, patchUrl, hgTotalFile, hgPatchInfo, isUseMobileData,checkType);
                        hgDownloadTaskHashMap.put(updateVersion, hgDownloadTaskOnWork);
                        if (taskId > 0) {
                            updateTaskMap();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                    }
                } else {
                    taskId = HGDownloadConst.errorCode.ALREADY_DOWNLOADING;
                }
            }
        }
        return taskId;
    }

    /**
     * Pauses only the task with this id. When a task is active and has a different id,
     * ERROR_TASK_ID comes back without searching the map. When none is active, the mapped task
     * with this id becomes active and is paused.
     */
    synchronized int pauseDownload(long id){
        int result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        if(hgDownloadTaskOnWork != null){
            if(hgDownloadTaskOnWork.getTaskId() == id){
                result = hgDownloadTaskOnWork.pauseDownload();
            }
        }else {
            HGDownloadTask hgDownloadTask = null;
            // Scans every key. If several tasks share the id, the last match found wins, because
            // each match overwrites the previous one.
            for (String versionId:hgDownloadTaskHashMap.keySet()) {
                if (Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id) {
                    hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
                    hgDownloadTaskOnWork = hgDownloadTask;
                }
            }
            // Nothing matched: the active field stays null and ERROR_TASK_ID is returned.
            if(hgDownloadTask != null) {
                result = hgDownloadTaskOnWork.pauseDownload();
            }
        }
        return result;
    }

    /**
     * Resumes the task with this id. A result of 0 is treated as success and rewrites index.json.
     * If another task is active, it must be interruptible, otherwise the call returns
     * ERROR_RESUME_STATUS.
     */
    synchronized int resumeDownload(long id){
        int result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        if(hgDownloadTaskOnWork != null){
            if(hgDownloadTaskOnWork.getTaskId() == id){
                result = hgDownloadTaskOnWork.resumeDownload();
                if (result == 0){
                    updateTaskMap();
                }
            }else {
                // The active task has a different id, so the target is looked up across the whole
                // map.
                HGDownloadTask hgDownloadTask = null;
                for (String versionId :
                        hgDownloadTaskHashMap.keySet()) {
                    if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id){
                        hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
                    }
                }
                if(hgDownloadTask != null) {
                    // The found task is resumed only after the active one has been cancelled and
                    // the semaphore has been passed through, the same handoff the start methods
                    // use.
                    if (hgDownloadTaskOnWork.canBeInterrupted()) {
                        hgDownloadTaskOnWork.tryCancel();
                        try {
                            semaphore.acquire();
                            semaphore.release();
                            hgDownloadTaskOnWork = hgDownloadTask;
                            result = hgDownloadTaskOnWork.resumeDownload();
                            // Re-puts the task under its own key, which already maps to it,
                            // keeping the map in step with the active field.
                            hgDownloadTaskHashMap.put(hgDownloadTaskOnWork.getVersionId(), hgDownloadTaskOnWork);
                            if (result == 0) {
                                updateTaskMap();
                            }
                        } catch (InterruptedException e) {
                            // Interrupted while waiting: the old task was told to cancel, but
                            // nothing is resumed and it stays active.
                            result = HGDownloadConst.errorCode.ERROR_RESUME_STATUS;
                        }
                    }else {
                        result = HGDownloadConst.errorCode.ERROR_RESUME_STATUS;
                    }
                }
            }
        }else {
            // No active task: the match becomes active and resumes. This path does not rewrite the
            // index.
            for (String versionId:hgDownloadTaskHashMap.keySet()) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id){
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(versionId);
                }
            }
            // Still null here means no task had this id, so ERROR_TASK_ID stands.
            if(hgDownloadTaskOnWork != null){
                result = hgDownloadTaskOnWork.resumeDownload();
            }
        }
        return result;
    }

    /**
     * Forwards to the task's finishTask and resolves the id the same way as pauseDownload,
     * including promoting a mapped task when none is active. Unlike the methods around it, it is
     * not synchronized.
     */
    int finishTask(long id){
        int result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        if(hgDownloadTaskOnWork != null){
            if(hgDownloadTaskOnWork.getTaskId() == id){
                result = hgDownloadTaskOnWork.finishTask();
            }
        }else {
            for (String versionId:hgDownloadTaskHashMap.keySet()) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                    hgDownloadTaskOnWork = hgDownloadTaskHashMap.get(versionId);
                }
            }
            if(hgDownloadTaskOnWork != null){
                result = hgDownloadTaskOnWork.finishTask();
            }
        }
        return result;
    }

    /**
     * Always returns a string: either the task's own info, or a fresh info whose state is NOT_INIT
     * or ERROR_TASK_ID, serialized with toStringWithOutFolderId. It searches the whole map, so
     * inactive restored tasks answer too.
     */
    String getTaskInfo(long id){
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){
            HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
            hgDownloadTaskInfo.setState(HGDownloadConst.errorCode.NOT_INIT);
            return hgDownloadTaskInfo.toStringWithOutFolderId();
        }
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            return hgDownloadTask.getTaskInfo();
        }else {
            HGDownloadTaskInfo hgDownloadTaskInfo = new HGDownloadTaskInfo();
            hgDownloadTaskInfo.setState(HGDownloadConst.errorCode.ERROR_TASK_ID);
            return hgDownloadTaskInfo.toStringWithOutFolderId();
        }
    }

    /**
     * Cancels the active task when it has this id, otherwise any mapped task with it. The active
     * field and the map are left as they are either way.
     */
    synchronized int cancelDownload(long id){
        int result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        // Checking the active task first saves the scan in the common case where the caller
        // targets the running download.
        if(hgDownloadTaskOnWork != null && hgDownloadTaskOnWork.getTaskId() == id){
            result = hgDownloadTaskOnWork.cancelDownload();
        }else {
            HGDownloadTask hgDownloadTask = null;
            for (String versionId:hgDownloadTaskHashMap.keySet()) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                    hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
                }
            }
            if(hgDownloadTask != null){
                result = hgDownloadTask.cancelDownload();
            }
        }
        return result;
    }

    /**
     * Same lookup as cancelDownload, but calls cancelAndClearDownload. This method itself removes
     * nothing from the map or the index.
     */
    synchronized int cancelAndClearDownload(long id){
        int result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        if(hgDownloadTaskOnWork != null && hgDownloadTaskOnWork.getTaskId() == id){
            result = hgDownloadTaskOnWork.cancelAndClearDownload();
        }else {
            HGDownloadTask hgDownloadTask = null;
            for (String versionId:hgDownloadTaskHashMap.keySet()) {
                if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                    hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
                }
            }
            if(hgDownloadTask != null){
                result = hgDownloadTask.cancelAndClearDownload();
            }
        }
        return result;
    }

    /**
     * The query methods from here on search the whole map by id, not just the active task, so they
     * also answer for restored tasks. When nothing matches they return ERROR_TASK_ID.
     */
    synchronized int getTaskStatus(long id){
        int result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.getTaskStatus();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Error codes travel in the same long as the speed value; callers tell them apart by the
     * HGDownloadConst constants.
     */
    synchronized long getDownloadSpeed(long id){
        long result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.getDownloadSpeed();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Reports the task's own downloaded-size figure. This is separate from the on-disk estimate in
     * getEstimatedDownloadSize.
     */
    synchronized long getDownloadSize(long id){
        long result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId()==id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.getDownloadSize();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Same id search, returning the task's total size or an error code.
     */
    synchronized long getTotalDownloadSize(long id){
        long result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.getTotalDownloadSize();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Same id search, returning the task's decompress progress or an error code.
     */
    synchronized int getDecompressProgress(long id){
        int result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId: hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.getDecompressProgress();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Forwards to the task whatever its state, since the whole map is searched. Returns the task's
     * result or an error code.
     */
    synchronized int enableMobileData(long id){
        int result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.enableMobileData();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Mirror of enableMobileData, with the same lookup and error codes.
     */
    synchronized int disableMobileData(long id){
        int result;
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        HGDownloadTask hgDownloadTask = null;
        for (String versionId:hgDownloadTaskHashMap.keySet()) {
            if(Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getTaskId() == id){
                hgDownloadTask = hgDownloadTaskHashMap.get(versionId);
            }
        }
        if(hgDownloadTask != null){
            result = hgDownloadTask.disableMobileData();
        }else {
            result = HGDownloadConst.errorCode.ERROR_TASK_ID;
        }
        return result;
    }

    /**
     * Cap on tracked tasks. It is 1 by default and replaced by maxTaskSize from the asset config
     * before any task loads. Only checkHashMapSize enforces it; tasks restored by init are not
     * checked against it.
     */
    private int MAX_TASK_SIZE = 1;

    // 移除最旧的任务数据
    void checkHashMapSize(String versionId){
        // Evicts one entry, the one with the smallest lastUpdateTime, whenever the map is at or
        // over MAX_TASK_SIZE and lacks this key. With the default size 1 and only file_a tracked, starting folder_b
        // removes file_a first and leaves only folder_b. The first key seen seeds the minimum.
        if(!hgDownloadTaskHashMap.containsKey(versionId) && hgDownloadTaskHashMap.size() >= MAX_TASK_SIZE){
            String oldestUpdateTimeVersionId = "";
            // Zero also marks that no entry has been seen yet.
            long oldestUpdate = 0L;
            for (String key:
                 hgDownloadTaskHashMap.keySet()) {
                if (oldestUpdate == 0L){
                    oldestUpdate = Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getLastUpdateTime();
                    oldestUpdateTimeVersionId = key;
                }else {
                    // A strict less-than keeps the earlier key on ties: with times 5, 3, 3 the
                    // first key with 3 is evicted.
                    if(Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getLastUpdateTime() < oldestUpdate){
                        oldestUpdate = Objects.requireNonNull(hgDownloadTaskHashMap.get(key)).getLastUpdateTime();
                        oldestUpdateTimeVersionId = key;
                    }
                }
            }
            // Only one entry is removed per call, so a map already several entries over the cap
            // shrinks by one each time.
            hgDownloadTaskHashMap.remove(oldestUpdateTimeVersionId);
        }

        // Stores the active task under the key even when the key was already present. Because the
        // map rejects null, hgDownloadTaskOnWork must be set before this call.
        hgDownloadTaskHashMap.put(versionId,hgDownloadTaskOnWork);
        // Rewrites index.json right away, so an evicted task disappears from it too.
        updateTaskMap();
        // A snapshot taken now: the queued runnable uses these keys even if the map changes before
        // it runs.
        String[] versionIds = hgDownloadTaskHashMap.keySet().toArray(new String[0]);
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HGDownloadKt.clearCache(downloadPath, versionIds);
            }
        });
    }

    /**
     * Rebuilds the index array from each task's getDataJson and saves it. Positions follow the
     * map's iteration order. A null json leaves its slot unfilled while count still advances. A
     * JSONException skips the task without advancing count.
     */
    void updateTaskMap(){
        indexFileJson = new JSONArray();
        int count = 0;
        for (String versionId : hgDownloadTaskHashMap.keySet()) {
            try {
                // Each task describes itself, so the fields init reads back (versionId, taskId,
                // decompressPath and so on) must come from getDataJson.
                JSONObject jsonObject= Objects.requireNonNull(hgDownloadTaskHashMap.get(versionId)).getDataJson();
                if(jsonObject != null) {
                    indexFileJson.put(count, jsonObject);
                }
                count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Written after the loop, so the file always holds the array as a whole.
        updateIndex();
    }

    /**
     * Overwrites index.json with the whole array. FileWriter truncates the file when it opens it.
     * An IOException, such as a missing parent folder, is only printed.
     */
    private void updateIndex(){
        try (Writer out = new BufferedWriter(new FileWriter(indexFile))) {
            out.write(indexFileJson.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the key if present and always rewrites the index, even when nothing was removed. It
     * does not touch hgDownloadTaskOnWork.
     */
    void removeTask(String versionId){
        if (hgDownloadTaskHashMap.get(versionId) != null){
            hgDownloadTaskHashMap.remove(versionId);
        }
        updateTaskMap();
    }

    /**
     * Not synchronized. Returns 0 even when the wait is interrupted, in which case nothing is
     * cleared and the active field is kept.
     */
    int clearAllTasks(){
        if(sdkState != HGDownloadConst.statusCode.INIT_FINISH){return HGDownloadConst.errorCode.NOT_INIT;}
        if(hgDownloadTaskOnWork != null){
            // Cancels the active task first, so it can let go of the semaphore the next step waits
            // for.
            hgDownloadTaskOnWork.cancelAndClearDownload();
        }
        try {
            // Holding the permit across the wipe keeps any task that shares the semaphore from
            // holding it while the map, the index array and the whole download folder are cleared.
            semaphore.acquire();
            indexFileJson = new JSONArray();
            hgDownloadTaskHashMap.clear();
            // The index file goes with the folder. The next start call recreates the folder and
            // writes a new index.
            HGDownloadKt.deleteDirectory(downloadPath);
            semaphore.release();
            // Cleared after the release, so the next start finds no active task and builds a fresh
            // one.
            hgDownloadTaskOnWork = null;
        } catch (InterruptedException ignored) {
        }
        return 0;
    }

    int getSdkState(){
        return sdkState;
    }

    /**
     * Returns the remaining bytes: the sum of the listed file sizes minus the bytes already found
     * for those files under file_<versionId>. Example: sizes 100 and 200, the first finished with
     * 100 bytes on disk and the second with a 50-byte .downloading file, gives 300 - 150 = 150.
     * Read or parse errors are printed and stop further counting.
     */
    long getEstimatedDownloadSize(String versionId ,List<com.quadavio.download.contacts.HGDownloadFile> hgDownloadFiles){
        long downloadSize = 0;
        long alreadyDownloadSize = 0;
        for (com.quadavio.download.contacts.HGDownloadFile hgDownloadFile:
        hgDownloadFiles) {
            downloadSize+=hgDownloadFile.getSize();
        }
        String fileVersion = "file_"+versionId;
        // The resume record maps each URL key to an object whose fileName names the stored file in
        // the download subfolder.
        File downloadJson = new File(downloadPath+"/"+fileVersion+"/"+fileVersion+".json");
        HashMap<String,JSONObject> downloadFilesMaps = new HashMap<>();
        // Without a resume record, only the decompress list below can count any bytes.
        if(downloadJson.exists()){
                StringBuilder stringBuilder = new StringBuilder();
                try (BufferedReader bf = new BufferedReader(new FileReader(downloadJson))) {
                    String content = "";
                    while((content = bf.readLine())!= null){
                        stringBuilder.append(content);
                    }
                    JSONObject downloadDataJson =  new JSONObject(stringBuilder.toString());
                    JSONObject downloadFilesJson = downloadDataJson.getJSONObject("downloadData");
                    Iterator<String> downloadJsonKeys = downloadFilesJson.keys();
                    while (downloadJsonKeys.hasNext()) {
                        String key = downloadJsonKeys.next();
                        JSONObject data = downloadFilesJson.optJSONObject(key);
                        if (data != null) {
                            // Both the record keys and the listed URLs pass through
                            // urlWithOutQuery, so they are compared in the same form.
                            downloadFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), data);
                        }
                    }
                    for (com.quadavio.download.contacts.HGDownloadFile hgDownloadFile:
                    hgDownloadFiles) {
                        JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.url));
                        String fileName = "";
                        if (data != null) {
                            fileName = data.optString("fileName", "");
                        }
                        // A finished file counts its full length. Failing that, a .downloading
                        // partial counts what has arrived so far. A file with neither counts 0.
                        if(!fileName.equals("")){
                            File donwnloadFile = new File(downloadPath+"/"+fileVersion+"/download/"+fileName);
                            if (donwnloadFile.exists()) {
                                alreadyDownloadSize += donwnloadFile.length();
                            } else {
                                donwnloadFile = new File(downloadPath + "/" + fileVersion + "/download/" + fileName + ".downloading");
                                if (donwnloadFile.exists()) {
                                    alreadyDownloadSize += donwnloadFile.length();
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e ){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        // -decompress.json maps URL keys to numbers, which are added to the done bytes as they
        // are. A value that is not a number reads as 0.
        File decompressedFileList = new File(downloadPath+"/"+fileVersion+"/"+fileVersion+"-decompress.json");
        if(decompressedFileList.exists()){
            StringBuilder stringBuilder = new StringBuilder();
            try (BufferedReader bf = new BufferedReader(new FileReader(decompressedFileList))) {
                String content = "";
                while((content = bf.readLine())!= null){
                    stringBuilder.append(content);
                }
                JSONObject decompressFileJson =  new JSONObject(stringBuilder.toString());
                HashMap<String,Long> decompressMaps = new HashMap<>();
                Iterator<String> decompressFileKeys = decompressFileJson.keys();
                while (decompressFileKeys.hasNext()) {
                    String key = decompressFileKeys.next();
                    long data = decompressFileJson.optLong(key, 0);
                    decompressMaps.put(HGDownloadKt.urlWithOutQuery(key),data);
                }
                for (com.quadavio.download.contacts.HGDownloadFile hgDownloadFile:
                        hgDownloadFiles) {
                    // Looked up separately from the resume record, so one URL can add both its
                    // downloaded bytes and its decompress figure.
                    Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.url));
                    if (data != null) {
                       alreadyDownloadSize+=data;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e ){
                e.printStackTrace();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else {
            LogHelper.Log(1, "notExist");
        }
        LogHelper.Log(1, "+++++++++++++++alreadyDownloadSize2:" + alreadyDownloadSize);

        return downloadSize - alreadyDownloadSize;
        }

    /**
     * Same method as getEstimatedDownloadSize, but for folder_<versionId>: it sums getPatchSize
     * and matches each entry by its patchUrl.
     */
    long GetEstimatedDownloadFolderSize(String versionId ,List<HGDownloadFolders> hgDownloadFiles){
        long downloadSize = 0;
        long alreadyDownloadSize = 0;
        for (HGDownloadFolders hgDownloadFile:
                hgDownloadFiles) {
            downloadSize+=hgDownloadFile.getPatchSize();
        }
        String fileVersion = "folder_"+versionId;
        File downloadJson = new File(downloadPath+"/"+fileVersion+"/"+fileVersion+".json");
        HashMap<String,JSONObject> downloadFilesMaps = new HashMap<>();
        if(downloadJson.exists()){
            {
                StringBuilder stringBuilder = new StringBuilder();
                try (BufferedReader bf = new BufferedReader(new FileReader(downloadJson))) {
                    String content = "";
                    while((content = bf.readLine())!= null){
                        stringBuilder.append(content);
                    }
                    JSONObject downloadDataJson =  new JSONObject(stringBuilder.toString());
                    JSONObject downloadFilesJson = downloadDataJson.getJSONObject("downloadData");
                    Iterator<String> downloadJsonKeys = downloadFilesJson.keys();
                    while (downloadJsonKeys.hasNext()) {
                        String key = downloadJsonKeys.next();
                        JSONObject data = downloadFilesJson.optJSONObject(key);
                        if (data != null) {
                            downloadFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), data);
                        }
                    }
                    for (HGDownloadFolders hgDownloadFile:
                            hgDownloadFiles) {
                        // patchUrl is both the lookup key here and the key used against the
                        // decompress list below.
                        JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.patchUrl));
                        String fileName = "";
                        if (data != null) {
                            fileName = data.optString("fileName", "");
                        }
                        if(!fileName.equals("")){
                            File donwnloadFile = new File(downloadPath+"/"+fileVersion+"/download/"+fileName);
                            if (donwnloadFile.exists()) {
                                alreadyDownloadSize += donwnloadFile.length();
                            } else {
                                donwnloadFile = new File(downloadPath + "/" + fileVersion + "/download/" + fileName + ".downloading");
                                if (donwnloadFile.exists()) {
                                    alreadyDownloadSize += donwnloadFile.length();
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e ){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
        // java.io.File collapses the doubled slash, so this names the same file as a single-slash
        // path.
        File decompressedFileList = new File(downloadPath+"/"+fileVersion+"//"+fileVersion+"-decompress.json");
        if(decompressedFileList.exists()){
            StringBuilder stringBuilder = new StringBuilder();
            try (BufferedReader bf = new BufferedReader(new FileReader(decompressedFileList))) {
                String content = "";
                while((content = bf.readLine())!= null){
                    stringBuilder.append(content);
                }
                JSONObject decompressFileJson =  new JSONObject(stringBuilder.toString());
                HashMap<String,Long> decompressMaps = new HashMap<>();
                Iterator<String> decompressFileKeys = decompressFileJson.keys();
                while (decompressFileKeys.hasNext()) {
                    String key = decompressFileKeys.next();
                    long data = decompressFileJson.optLong(key, 0);
                    decompressMaps.put(HGDownloadKt.urlWithOutQuery(key),data);
                }
                for (HGDownloadFolders hgDownloadFile:
                        hgDownloadFiles) {
                    Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(hgDownloadFile.patchUrl));
                    if (data != null) {
                        alreadyDownloadSize+=data;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e ){
                e.printStackTrace();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }else {
            LogHelper.Log(1, "notExist");
        }
        LogHelper.Log(1, "+++++++++++++++alreadyDownloadSize2:" + alreadyDownloadSize);

        return downloadSize - alreadyDownloadSize;
        }

    /**
     * For each update file, decides what would be fetched: nothing when the file under rootPath
     * already matches, one patch when a base file matches, otherwise the whole file. It then
     * subtracts what the update_<versionId> records show as already fetched. A null hgUpdateFiles
     * returns 0.
     */
    long getEstimatedUpdateSize(String versionId,  String rootPath, String downloadUrl, HGUpdateFiles hgUpdateFiles){
        long downloadSize = 0;
        long alreadyDownloadSize = 0;
        String updateVersion = "update_"+versionId;
        if(hgUpdateFiles != null){
            // The resume record is read only to map URLs to stored file names. Any failure leaves
            // the map empty, so nothing counts as downloaded.
            File donwnloadFile = new File(downloadPath+"/"+updateVersion+"/"+updateVersion+".json");
            JSONObject downloadData = null;
            HashMap<String,JSONObject> downloadFilesMaps = new HashMap<>();
            if (donwnloadFile.exists()) {
                JSONObject arrayJson = null;
                StringBuilder fileBuilder = new StringBuilder();
                try (BufferedReader bf = new BufferedReader(new FileReader(donwnloadFile))) {
                    String content = "";
                    while((content = bf.readLine())!= null){
                        fileBuilder.append(content);
                    }
                    arrayJson = new JSONObject(fileBuilder.toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e ){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (arrayJson != null && arrayJson.has("downloadData")) {
                    try {
                        downloadData = arrayJson.getJSONObject("downloadData");
                    } catch (JSONException e) {
                        LogHelper.Log(2,e.toString());
                    }
                }
            }
            if (downloadData != null) {
                Iterator<String> downloadJsonKeys = downloadData.keys();
                while (downloadJsonKeys.hasNext()) {
                    String key = downloadJsonKeys.next();
                    JSONObject data = downloadData.optJSONObject(key);
                    if (data != null) {
                        downloadFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), data);
                    }
                }
            }

            File decompressedFileList = new File(downloadPath+"/"+updateVersion+"//"+updateVersion+"-decompress.json");
            // Starts empty, so a missing or unreadable decompress list gives no entries instead of
            // null.
            JSONObject decompressFileJson= new JSONObject();
            if(decompressedFileList.exists()){
                StringBuilder stringBuilder = new StringBuilder();
                try (BufferedReader bf = new BufferedReader(new FileReader(decompressedFileList))) {
                    String content = "";
                    while((content = bf.readLine())!= null){
                        stringBuilder.append(content);
                    }
                    decompressFileJson = new JSONObject(stringBuilder.toString());

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e ){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                LogHelper.Log(1, "notExist");
            }

            HashMap<String,Long> decompressMaps = new HashMap<>();
            Iterator<String> decompressFileKeys = decompressFileJson.keys();
            while (decompressFileKeys.hasNext()) {
                String key = decompressFileKeys.next();
                long data = decompressFileJson.optLong(key, 0);
                decompressMaps.put(HGDownloadKt.urlWithOutQuery(key),data);
            }
            // rootPath and downloadUrl must be non-null here, as both are read without checks.
            for (HGUpdateFile hgUpdateFile:hgUpdateFiles.hgUpdateFiles){
                boolean hasFile = true;
                String targetFilePath;
                // A slash is added only when missing: /r and /r/ both give /r/a.bin for the name
                // a.bin.
                if (rootPath.endsWith("/")) {
                    targetFilePath = rootPath + hgUpdateFile.name;
                }else {
                    targetFilePath = rootPath + "/" + hgUpdateFile.name;
                }
                File targetFile = new File(targetFilePath);
                // A present file matches by exact size when diffType is 1, otherwise by MD5. A
                // match clears hasFile.
                if (targetFile.exists()){
                    // diffType 1 compares by file size, otherwise by MD5
                    if (hgUpdateFile.diffType == 1){
                        if (targetFile.length() == hgUpdateFile.size){
                            hasFile = false;
                        }
                    }else {
                        String md5 = HGDownloadKt.getFileMD5(targetFilePath);
                        if (md5 != null && md5.equals(hgUpdateFile.md5)){
                            hasFile = false;
                        }
                    }
                }
                if (hasFile){
                    // Patches are tried in list order. The first one whose base file under
                    // rootPath matches adds patch_size instead of the full size, and the loop ends
                    // there.
                    if(hgUpdateFile.patches.size()>0){
                        boolean hasBaseFile = false;
                        for(HGUpdatePatch hgUpdatePatch:hgUpdateFile.patches){
                            String baseRootPath = hgUpdatePatch.base;
                            // The leading slash is dropped so the join never doubles it: base
                            // /old/a.bin under /r becomes /r/old/a.bin.
                            if (baseRootPath.startsWith("/")){
                                baseRootPath = baseRootPath.substring(1);
                            }
                            String basePath;
                            if (rootPath.endsWith("/")){
                                basePath = rootPath + baseRootPath;
                            }else {
                                basePath = rootPath + "/" + baseRootPath;
                            }
                            File targetOldFiles = new File(basePath);
                            if(targetOldFiles.exists()){
                                if (hgUpdateFile.diffType == 1){
                                    // Size-only base check for diffType 1. A mismatch moves on to
                                    // the next patch.
                                    if (targetOldFiles.length() == hgUpdatePatch.base_size){
                                        hasBaseFile = true;
                                        downloadSize+=hgUpdatePatch.patch_size;
                                        String filePath = hgUpdatePatch.patch;
                                        if (filePath.startsWith("/")){
                                            filePath = filePath.substring(1);
                                        }
                                        String sDownloadUrl;
                                        // The patch URL is downloadUrl joined with the patch path,
                                        // a slash added only when needed. That string, without its
                                        // query, is then looked up in both maps.
                                        if (downloadUrl.endsWith("/")) {
                                            sDownloadUrl = downloadUrl + filePath;
                                        } else {
                                            sDownloadUrl = downloadUrl + "/" + filePath;
                                        }
                                        UUID.randomUUID().toString();
                                        // Bytes of the stored file, or of its .downloading
                                        // partial, for this URL count as fetched, plus any
                                        // decompress figure for the same URL.
                                        if(downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))){
                                            JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                            if (data != null) {
                                                String fileName = data.optString("fileName");
                                                if (!fileName.equals("")){
                                                    donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName);
                                                    if(donwnloadFile.exists()){
                                                        alreadyDownloadSize+= donwnloadFile.length();
                                                    }else {
                                                        donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName + ".downloading");
                                                        if(donwnloadFile.exists()){
                                                            alreadyDownloadSize+= donwnloadFile.length();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                            Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                            if (data != null) {
                                                alreadyDownloadSize+=data;
                                            }
                                        }
                                        break;
                                    }else {
                                        continue;
                                    }
                                }else {
                                    // MD5 base check for other diffType values. A null from
                                    // getFileMD5 counts as a mismatch.
                                    String md5 =  HGDownloadKt.getFileMD5(basePath);
                                    if(md5 != null && md5.equals(hgUpdatePatch.base_md5)){
                                        hasBaseFile = true;
                                        downloadSize+=hgUpdatePatch.patch_size;
                                        String filePath = hgUpdatePatch.patch;
                                        if (filePath.startsWith("/")){
                                            filePath = filePath.substring(1);
                                        }
                                        String sDownloadUrl;
                                        if (downloadUrl.endsWith("/")) {
                                            sDownloadUrl = downloadUrl + filePath;
                                        } else {
                                            sDownloadUrl = downloadUrl + "/" + filePath;
                                        }
                                        UUID.randomUUID().toString();
                                        if(downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))){
                                            JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                            if (data != null) {
                                                String fileName = data.optString("fileName");
                                                if (!fileName.equals("")){
                                                    donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName);
                                                    if(donwnloadFile.exists()){
                                                        alreadyDownloadSize+= donwnloadFile.length();
                                                    }else {
                                                        donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName + ".downloading");
                                                        if(donwnloadFile.exists()){
                                                            alreadyDownloadSize+= donwnloadFile.length();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                            Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                            if (data != null) {
                                                alreadyDownloadSize+=data;
                                            }
                                        }
                                        break;
                                    }else {
                                        continue;
                                    }
                                }
                            }
                        }
                        // No patch applies, so the whole file is needed, fetched from downloadUrl
                        // joined with the file's name.
                        if (!hasBaseFile){
                            downloadSize+= hgUpdateFile.size;
                            String filePath = hgUpdateFile.name;
                            if (filePath.startsWith("/")){
                                filePath = filePath.substring(1);
                            }
                            String sDownloadUrl;
                            if (downloadUrl.endsWith("/")) {
                                sDownloadUrl = downloadUrl + filePath;
                            } else {
                                sDownloadUrl = downloadUrl + "/" + filePath;
                            }
                            UUID.randomUUID().toString();
                            if(downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))){
                                JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                if (data != null) {
                                    String fileName = data.optString("fileName");
                                    if (!fileName.equals("")){
                                        donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName);
                                        if(donwnloadFile.exists()){
                                            alreadyDownloadSize+= donwnloadFile.length();
                                        }else {
                                            donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName + ".downloading");
                                            if(donwnloadFile.exists()){
                                                alreadyDownloadSize+= donwnloadFile.length();
                                            }
                                        }
                                    }
                                }
                            }
                            if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                if (data != null) {
                                    alreadyDownloadSize+=data;
                                }
                            }
                        }
                    }else {
                        // No patches are listed, so the count is the same full-file one as above.
                        downloadSize+= hgUpdateFile.size;
                        String filePath = hgUpdateFile.name;
                        if (filePath.startsWith("/")){
                            filePath = filePath.substring(1);
                        }
                        String sDownloadUrl;
                        if (downloadUrl.endsWith("/")) {
                            sDownloadUrl = downloadUrl + filePath;
                        } else {
                            sDownloadUrl = downloadUrl + "/" + filePath;
                        }
                        UUID.randomUUID().toString();
                        if(downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))){
                            JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                            if (data != null) {
                                String fileName = data.optString("fileName");
                                if (!fileName.equals("")){
                                    donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName);
                                    if(donwnloadFile.exists()){
                                        alreadyDownloadSize+= donwnloadFile.length();
                                    }else {
                                        donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName + ".downloading");
                                        if(donwnloadFile.exists()){
                                            alreadyDownloadSize+= donwnloadFile.length();
                                        }
                                    }
                                }
                            }
                        }
                        if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                            Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                            if (data != null) {
                                alreadyDownloadSize+=data;
                            }
                        }
                    }
                }else {
                    // The file is already in place: its size is added and its length subtracted,
                    // which nets to 0 under diffType 1. Example: files of 100 and 300 bytes, the
                    // first matching on disk and the second with no base and no progress, give 400
                    // - 100 = 300.
                    downloadSize+= hgUpdateFile.size;
                    alreadyDownloadSize+= targetFile.length();
                }
            }
        }
        LogHelper.Log(1,"totalSize"+downloadSize);
        LogHelper.Log(1,"downloadSize"+alreadyDownloadSize);
        return downloadSize - alreadyDownloadSize;
    }

    /**
     * Like getEstimatedUpdateSize, except that patches come from hgPatchInfo keyed by file name
     * and base files are looked up under each basePath root in turn. Current files under rootPath
     * are never compared, so every listed file counts as either a patch or a full download. Full
     * files use fileUrl and patches use patchUrl. Returns 0 when totalFiles is null or empty;
     * otherwise hgPatchInfo must be non-null.
     */
    long getEstimatedUpdateSizeV2(String versionId, JSONArray basePath, String rootPath, String fileUrl,String patchUrl, HGTotalFiles totalFiles, HGPatchInfo hgPatchInfo){
        long downloadSize = 0;
        long alreadyDownloadSize = 0;
        String updateVersion = "update_"+versionId;
        if(null != totalFiles&&totalFiles.hgTotalFiles!=null && totalFiles.hgTotalFiles.size()>0){
            File donwnloadFile = new File(downloadPath+"/"+updateVersion+"/"+updateVersion+".json");
            JSONObject downloadData = null;
            HashMap<String,JSONObject> downloadFilesMaps = new HashMap<>();
            if (donwnloadFile.exists()) {
                JSONObject arrayJson = null;
                StringBuilder fileBuilder = new StringBuilder();
                try (BufferedReader bf = new BufferedReader(new FileReader(donwnloadFile))) {
                    String content = "";
                    while((content = bf.readLine())!= null){
                        fileBuilder.append(content);
                    }
                    arrayJson = new JSONObject(fileBuilder.toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e ){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
                if (arrayJson != null && arrayJson.has("downloadData")) {
                    try {
                        downloadData = arrayJson.getJSONObject("downloadData");
                    } catch (JSONException e) {
                        LogHelper.Log(2,e.toString());
                    }
                }
            }
            if (downloadData != null) {
                Iterator<String> downloadJsonKeys = downloadData.keys();
                while (downloadJsonKeys.hasNext()) {
                    String key = downloadJsonKeys.next();
                    JSONObject data = downloadData.optJSONObject(key);
                    if (data != null) {
                        downloadFilesMaps.put(HGDownloadKt.urlWithOutQuery(key), data);
                    }
                }
            }

            File decompressedFileList = new File(downloadPath+"/"+updateVersion+"//"+updateVersion+"-decompress.json");
            JSONObject decompressFileJson= new JSONObject();
            if(decompressedFileList.exists()){
                StringBuilder stringBuilder = new StringBuilder();
                try (BufferedReader bf = new BufferedReader(new FileReader(decompressedFileList))) {
                    String content = "";
                    while((content = bf.readLine())!= null){
                        stringBuilder.append(content);
                    }
                    decompressFileJson = new JSONObject(stringBuilder.toString());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (IOException e ){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }else {
                LogHelper.Log(1, "notExist");
            }

            HashMap<String,Long> decompressMaps = new HashMap<>();
            Iterator<String> decompressFileKeys = decompressFileJson.keys();
            while (decompressFileKeys.hasNext()) {
                String key = decompressFileKeys.next();
                long data = decompressFileJson.optLong(key, 0);
                decompressMaps.put(HGDownloadKt.urlWithOutQuery(key),data);
            }
            for (HGTotalFile hgTotalFile:totalFiles.hgTotalFiles) {
                // Only names present in the patch map try patches. Others go straight to a full
                // download.
                if(hgPatchInfo.hgPatchFileMap.containsKey(hgTotalFile.name)){
                    // The root list is rebuilt for every file. Unreadable entries are skipped, and
                    // a null or empty basePath leaves no roots, so no patch can match.
                    List<String> basePathListString = new ArrayList<>();
                    if(basePath!= null && basePath.length()>0){
                        for (int i = 0; i< basePath.length(); i++) {
                            try {
                                basePathListString.add(basePath.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    boolean hasBaseFile = false;
                    HGPatchFile hgPatchFile = hgPatchInfo.hgPatchFileMap.get(hgTotalFile.name);
                   if (hgPatchFile != null && hgPatchFile.patches.size()>0){
                       for(HGUpdatePatch hgUpdatePatch: hgPatchFile.patches){
                           // Every root is tried for each patch in order. With roots A and B and
                           // patches p1 and p2, the order is p1 in A, p1 in B, p2 in A, p2 in B.
                           for (String oldRootPath :
                                   basePathListString) {
                               String baseRootPath = hgUpdatePatch.base;
                               if (baseRootPath.startsWith("/")) {
                                   baseRootPath = baseRootPath.substring(1);
                               }
                               String baseFilePath;
                               if (oldRootPath.endsWith("/")) {
                                   baseFilePath = oldRootPath + baseRootPath;
                               } else {
                                   baseFilePath = oldRootPath + "/" + baseRootPath;
                               }
                               File targetOldFiles = new File(baseFilePath);
                               if (targetOldFiles.exists()) {
                                   if (hgPatchFile.diffType == 1) {
                                       if (targetOldFiles.length() == hgUpdatePatch.base_size) {
                                           hasBaseFile = true;
                                           downloadSize += hgUpdatePatch.patch_size;
                                           String filePath = hgUpdatePatch.patch;
                                           if (filePath.startsWith("/")) {
                                               filePath = filePath.substring(1);
                                           }
                                           String sDownloadUrl;
                                           // Patches are fetched from patchUrl, not fileUrl. The
                                           // join follows the same slash rule as the other URLs.
                                           if (patchUrl.endsWith("/")) {
                                               sDownloadUrl = patchUrl + filePath;
                                           } else {
                                               sDownloadUrl = patchUrl + "/" + filePath;
                                           }
                                           UUID.randomUUID().toString();
                                           if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                               JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                               if (data != null) {
                                                   String fileName = data.optString("fileName");
                                                   if (!fileName.equals("")) {
                                                       donwnloadFile = new File(downloadPath + "/" + updateVersion + "/download/" + fileName);
                                                       if (donwnloadFile.exists()) {
                                                           alreadyDownloadSize += donwnloadFile.length();
                                                       } else {
                                                           donwnloadFile = new File(downloadPath + "/" + updateVersion + "/download/" + fileName + ".downloading");
                                                           if (donwnloadFile.exists()) {
                                                               alreadyDownloadSize += donwnloadFile.length();
                                                           }
                                                       }
                                                   }
                                               }
                                           }
                                           if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                               Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                               if (data != null) {
                                                   alreadyDownloadSize += data;
                                               }
                                           }
                                           // Leaves only the root loop; the hasBaseFile check
                                           // after it ends the patch loop as well.
                                           break;
                                       } else {
                                           continue;
                                       }
                                   } else {
                                       String md5 = HGDownloadKt.getFileMD5(baseFilePath);
                                       if (md5 != null && md5.equals(hgUpdatePatch.base_md5)) {
                                           hasBaseFile = true;
                                           downloadSize += hgUpdatePatch.patch_size;
                                           String filePath = hgUpdatePatch.patch;
                                           if (filePath.startsWith("/")) {
                                               filePath = filePath.substring(1);
                                           }
                                           String sDownloadUrl;
                                           if (patchUrl.endsWith("/")) {
                                               sDownloadUrl = patchUrl + filePath;
                                           } else {
                                               sDownloadUrl = patchUrl + "/" + filePath;
                                           }
                                           UUID.randomUUID().toString();
                                           if (downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                               JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                               if (data != null) {
                                                   String fileName = data.optString("fileName");
                                                   if (!fileName.equals("")) {
                                                       donwnloadFile = new File(downloadPath + "/" + updateVersion + "/download/" + fileName);
                                                       if (donwnloadFile.exists()) {
                                                           alreadyDownloadSize += donwnloadFile.length();
                                                       } else {
                                                           donwnloadFile = new File(downloadPath + "/" + updateVersion + "/download/" + fileName + ".downloading");
                                                           if (donwnloadFile.exists()) {
                                                               alreadyDownloadSize += donwnloadFile.length();
                                                           }
                                                       }
                                                   }
                                               }
                                           }
                                           if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                                               Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                                               if (data != null) {
                                                   alreadyDownloadSize += data;
                                               }
                                           }
                                           break;
                                       } else {
                                           continue;
                                       }
                                   }
                               }
                           }
                           // One matching base is enough for each file; later patches are not
                           // tried.
                           if(hasBaseFile){
                               break;
                           }
                       }
                    }
                    // No base matched anywhere, so the full file size counts, with progress looked
                    // up under fileUrl.
                    if (!hasBaseFile){
                        downloadSize+= hgTotalFile.size;
                        String filePath = hgTotalFile.name;
                        if (filePath.startsWith("/")){
                            filePath = filePath.substring(1);
                        }
                        String sDownloadUrl;
                        if (fileUrl.endsWith("/")) {
                            sDownloadUrl = fileUrl + filePath;
                        } else {
                            sDownloadUrl = fileUrl + "/" + filePath;
                        }
                        UUID.randomUUID().toString();
                        if(downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))){
                            JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                            if (data != null) {
                                String fileName = data.optString("fileName");
                                if (!fileName.equals("")){
                                    donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName);
                                    if(donwnloadFile.exists()){
                                        alreadyDownloadSize+= donwnloadFile.length();
                                    }else {
                                        donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName + ".downloading");
                                        if(donwnloadFile.exists()){
                                            alreadyDownloadSize+= donwnloadFile.length();
                                        }
                                    }
                                }
                            }
                        }
                        if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                            Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                            if (data != null) {
                                alreadyDownloadSize+=data;
                            }
                        }
                    }
                }else {
                    // The file has no patch entry, so it counts as a full download from fileUrl.
                    downloadSize+= hgTotalFile.size;
                    String filePath = hgTotalFile.name;
                    if (filePath.startsWith("/")){
                        filePath = filePath.substring(1);
                    }
                    String sDownloadUrl;
                    if (fileUrl.endsWith("/")) {
                        sDownloadUrl = fileUrl + filePath;
                    } else {
                        sDownloadUrl = fileUrl + "/" + filePath;
                    }
                    UUID.randomUUID().toString();
                    if(downloadFilesMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))){
                        JSONObject data = downloadFilesMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                        if (data != null) {
                            String fileName = data.optString("fileName");
                            if (!fileName.equals("")){
                                donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName);
                                if(donwnloadFile.exists()){
                                    alreadyDownloadSize+= donwnloadFile.length();
                                }else {
                                    donwnloadFile = new File(downloadPath + "/" +updateVersion +  "/download/" + fileName + ".downloading");
                                    if(donwnloadFile.exists()){
                                        alreadyDownloadSize+= donwnloadFile.length();
                                    }
                                }
                            }
                        }
                    }
                    if (decompressMaps.containsKey(HGDownloadKt.urlWithOutQuery(sDownloadUrl))) {
                        Long data = decompressMaps.get(HGDownloadKt.urlWithOutQuery(sDownloadUrl));
                        if (data != null) {
                            alreadyDownloadSize+=data;
                        }
                    }
                }
            }
        }
        // The result is the plain difference of the two totals.
        return downloadSize - alreadyDownloadSize;
    }

    /**
     * Drops the active reference without touching the map or the index. The next start call then
     * takes the no-active-task branch and builds a new task.
     */
    void taskRemove() {
        if(hgDownloadTaskOnWork != null){
            hgDownloadTaskOnWork = null;
        }
    }


    /**
     * The connectivity-change broadcast action that the receiver below listens for.
     */
    private final String NET_WORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private  boolean netWorkListener = false;
    /**
     * Registers the receiver once. If registration throws, the exception is printed but the flag
     * stays true, so later calls do not retry.
     */
    void onCreate(Context context){
        if(!netWorkListener) {
            netWorkListener = true;
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(NET_WORK_CHANGE);
                context.registerReceiver(netWorkStateReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Clears the flag before unregistering, so even a failed unregister lets a later onCreate
     * register again.
     */
    void onDestroy(Context context){
        if (netWorkListener) {
            netWorkListener = false;
            try {
                context.unregisterReceiver(netWorkStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards each connectivity change only to the active task; tasks that are only in the map
     * are not told.
     */
    private final BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                if (intent.getAction().equals(NET_WORK_CHANGE)) {
                    if(hgDownloadTaskOnWork != null) {
                        hgDownloadTaskOnWork.netWorkChange();
                    }
                }
            }
        }
    };

    /**
     * A plain flag set by onPause and onResume and read through getOnPause. Nothing else in this
     * class reads it.
     */
    private boolean onPause = false;

    void onPause(){
        onPause = true;
    }

    void onResume(){
        onPause = false;
    }

    boolean getOnPause(){
        return onPause;
    }

    /**
     * Deletes files under the listed folders of rootPath that are not named in their file lists. A
     * rootPath inside the download path returns ROOT_PATH_ILLEGAL. While the active task's status
     * is positive but neither TASK_FINISH nor DECOMPRESS_COMPLETE, the call returns
     * ERROR_CLEAR_USELESS_FILE. The work runs later on the main pool, so a return of 0 only means
     * it was queued.
     */
    int clearUselessFiles(final String rootPath, final List<HGGameFile> files){
        if (hgDownloadConfig != null){
            if (rootPath.contains(hgDownloadConfig.getDownloadPath())) {
                return HGDownloadConst.errorCode.ROOT_PATH_ILLEGAL;
            }
        }
        if (hgDownloadTaskOnWork != null){
            if(hgDownloadTaskOnWork.getTaskStatus() > 0
                    && hgDownloadTaskOnWork.getTaskStatus() != HGDownloadConst.statusCode.TASK_FINISH
                    && hgDownloadTaskOnWork.getTaskStatus() != HGDownloadConst.statusCode.DECOMPRESS_COMPLETE){
                return HGDownloadConst.errorCode.ERROR_CLEAR_USELESS_FILE;
            }
        }
        // Queued behind any pending init or cache clearing, since the pool has a single thread.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String path;
                // path always ends in a slash, so the joins below add none.
                if (rootPath.endsWith("/")){
                    path = rootPath;
                }else {
                    path = rootPath+"/";
                }
                Map<String,String> whiteList = new HashMap<>();
                // Two passes over the same entries: pass 0 only fills the white list, and pass 1
                // fills it again and scans. Example: rootPath /r and entry path /res with files
                // [a.png] whitelist /r/res/a.png; if the folder holds a.png and b.png,
                // /r/res/b.png is deleted.
                for (int pass = 0; pass < 2; pass++) {
                    for (HGGameFile hgGameFile:files) {
                        StringBuilder gameFilePath;
                        String subPath;
                        // A leading slash is dropped so the join to path never doubles it.
                        if (hgGameFile.getPath().startsWith("/")){
                            subPath = hgGameFile.getPath().substring(1);
                            gameFilePath = new StringBuilder(subPath);
                        }else {
                            subPath = hgGameFile.getPath();
                            gameFilePath = new StringBuilder(subPath);
                        }
                        // The trailing slash is only for joining file names. The folder scan uses
                        // subPath without it.
                        if (!gameFilePath.toString().endsWith("/")){
                            gameFilePath.append("/");
                        }
                        List<String> whiteFileList = hgGameFile.getFiles();
                        // An entry with a null file list is neither whitelisted nor scanned, so
                        // its folder is left alone.
                        if(whiteFileList != null){
                            for (String fileName:whiteFileList) {
                                StringBuilder gameFilePathSave = new StringBuilder(gameFilePath);
                                if(fileName.startsWith("/")){
                                    gameFilePathSave.append(fileName.substring(1));
                                }else {
                                    gameFilePathSave.append(fileName);
                                }
                                // The first pass fills the whole list, so a folder scan in the second
                                // pass sees names from every entry.
                                whiteList.put(path + gameFilePathSave, fileName);
                            }

                            // delete every file under the folder that is not on the white list
                            List<String> fileList = pass == 0 ? new ArrayList<String>() : HGDownloadKt.getAllFiles(path + subPath);
                            // Only what getAllFiles returns is compared, and its path strings must
                            // equal the white-list keys exactly to be kept.
                            for (String file:fileList) {
                                if(!whiteList.containsKey(file)){
                                    LogHelper.Log(1,"delete file:" + file);
                                    File deletFile = new File(file);
                                    // Directories never pass isFile, so only regular files are
                                    // removed and the folder tree stays.
                                    if(deletFile.isFile()){
                                        boolean result = deletFile.delete();
                                        LogHelper.Log(1,"delete file:" + file + " result"+result);
                                    }
                                }else {
                                    LogHelper.Log(1,"whitList file:" + file);
                                }
                            }
                        }
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Reads HGDownloadConfig.json from the app assets. A missing asset leaves nothing to parse;
     * the parse error is logged and the defaults stand: the service is not disabled and
     * MAX_TASK_SIZE is unchanged.
     */
    private void loadLocalConfig(Context context){
        String jsonContent;
        StringBuilder stringBuilder = new StringBuilder();

        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open("HGDownloadConfig.json")))) {
            String content = "";
            while ((content = bf.readLine()) != null) {
                stringBuilder.append(content);
            }
        } catch (IOException e) {
            LogHelper.Log(1,e.toString());
        }
        jsonContent = stringBuilder.toString();

        boolean disableService = false;
        try {
            JSONObject localConfig = new JSONObject(jsonContent);
            disableService = localConfig.optBoolean("disableService", false);
            // maxTaskSize is applied only when present. A value that is not a number yields 1
            // through optInt's fallback.
            if (localConfig.has("maxTaskSize")){
                MAX_TASK_SIZE = localConfig.optInt("maxTaskSize", 1);
            }
        } catch (JSONException e) {
            LogHelper.Log(1,e.toString());
        }

        // Chosen only once per instance: disableService selects HGDownloadActivityKt, otherwise
        // HGDownloadServiceKt is used.
        if (hgDownloadServiceKt == null){
            if (disableService){
                hgDownloadServiceKt = new HGDownloadActivityKt();
            }else {
                hgDownloadServiceKt = new HGDownloadServiceKt();
            }
        }
    }
}
