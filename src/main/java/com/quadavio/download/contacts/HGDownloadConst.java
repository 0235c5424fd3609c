/*
 * Groups the library's shared constants into nested holders: task and JSON keys, config keys,
 * state and failure status codes, error codes, and keys for update data and analytics events.
 * Three holders also keep process-wide static state behind static methods: the init start time,
 * the last exception trace with its address and error code, and the list of ids whose patch
 * failed.
 */
package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;

public class HGDownloadConst {
    /**
     * The TYPE_ values are what getType returns for a file (0) and a folder (1) task.
     * HGDownloadFile and HGDownloadFolders read several of these string values as literals in
     * byJson, so renaming one side breaks parsing.
     */
    public static final class DownloadTaskKey{
        public static final int TYPE_FILE = 0;
        public static final int TYPE_FOLDER = 1;
        public static final int TYPE_UPDATE = 2;

        public static final String URL = "url";
        public static final String FILE_ID = "fileId";
        public static final String FOLDER_ID = "folderId";
        public static final String SIZE = "size";
        public static final String PATCH_SIZE = "patchSize";
        public static final String PATH = "path";
        public static final String FILE_NAME = "fileName";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String DOWNLOAD_PATH = "downloadPath";
        public static final String DOWNLOAD_TYPE = "downloadType";
        /**
         * These three are readable labels containing spaces, unlike the field names around them.
         */
        public static final String WIFI = "Wi-Fi";
        public static final String MOBILE_DATA = "Mobile data";
        public static final String NO_NETWORK = "No network";
        public static final String DOWNLOAD_MD5 = "md5";
        public static final String BASE_FILE = "baseFile";
        public static final String PATCH_URL = "patchUrl";
        public static final String USE_PATCH = "usePatch";
        public static final String VERSION_ID = "versionId";
        public static final String ROOT_PATH = "rootPath";
        public static final String DECOMPRESS_PATH = "decompressPath";
        public static final String FILES = "files";
        public static final String BASE = "base";
        public static final String VERSION_UPDATE_KEY = "update_";
        public static final String VERSION_FILE_KEY = "file_";
        public static final String VERSION_FOLDER_KEY = "folder_";
        public static final String TASK_ID = "taskId";
        /**
         * This and INDEX_FILE_NAME begin with '/', so they can be appended to a directory string
         * without adding a separator.
         */
        public static final String HG_DOWNLOAD_PATH = "/HGDownload";
        public static final String DOWNLOAD_DATA = "downloadData";
        public static final String NEED_COMPRESS = "needCompress";
        public static final String LAST_UPDATE_TIME = "lastUpdateTime";
        public static final String INDEX_FILE_NAME = "/index.json";
    }

    public static final class ConfigKey {
        public static final String HG_MAX_TASK_SIZE = "maxTaskSize";
        /**
         * Unlike its two siblings this value is a file name, not a key.
         */
        public static final String HG_DOWNLOAD_CONFIG = "HGDownloadConfig.json";
        public static final String HG_DISABLE_SERVICE = "disableService";
    }

    /**
     * SUCCESS is 0, the values 100 to 115 name task states, 200 to 210 download failures and 300
     * to 308 decompress, move and patch failures, so the hundreds digit tells which group a code
     * belongs to.
     */
    public static final class statusCode {
        public static final int DOWNLOAD_ERROR = 200;
        public static final int DOWNLOAD_PATH_NOT_EXIST = 201;
        public static final int DOWNLOAD_IO_ERROR = 202;
        public static final int DOWNLOAD_DB_ERROR = 203;
        public static final int DOWNLOAD_SPACE_NOT_ENOUGH = 204;
        public static final int DOWNLOAD_INVALID_URL = 205;
        public static final int DOWNLOAD_NETWORK_ERROR = 206;
        public static final int DOWNLOAD_TIME_OUT = 207;
        public static final int INTEGRITY_VERIFICATION_FAILED = 208;
        public static final int DOWNLOAD_RECOVER_FAILED = 209;
        public static final int DOWNLOAD_NET_WORK_CHANGE = 210;
        public static final int DECOMPRESS_ERROR = 300;
        public static final int DECOMPRESS_PATH_NOT_EXIST = 301;
        public static final int DECOMPRESS_IO_ERROR = 302;
        public static final int DECOMPRESS_SPACE_NOT_ENOUGH = 303;
        public static final int DECOMPRESS_FAILED = 304;
        public static final int MOVE_FILE_FAILED = 305;
        public static final int PATCH_PART_FAILED = 306;
        public static final int UPDATE_PATCH_FAILED = 308;
        public static final int UPDATE_PART_FAILED = 308;
        public static final int DOWNLOAD_COMPLETE = 103;
        public static final int DOWNLOAD_ON_PAUSED = 102;
        public static final int DOWNLOAD_ON_PAUSED_DATA_FALSE = 113;
        public static final int DOWNLOADING_DATA_FALSE = 112;
        public static final int DOWNLOADING = 101;
        public static final int INIT_FINISH = 100;
        public static final int DECOMPRESSING = 104;
        public static final int DOWNLOAD_CREATING = 107;
        public static final int DOWNLOAD_PAUSING = 108;
        public static final int DOWNLOAD_RESUMING = 109;
        public static final int DOWNLOAD_COMPLETING = 111;
        public static final int DOWNLOAD_CANCELING = 110;
        public static final int DECOMPRESS_COMPLETE = 105;
        public static final int TASK_FINISH = 106;
        public static final int NEED_INIT = 114;
        public static final int INIT_ING = 115;
        public static final int SUCCESS = 0;
    }

    /**
     * Negative values lie in the bands -100 to -123, -200 to -210 and -300 to -302. The positive
     * values 100 to 106 overlap numbers used in statusCode, and one name can carry different
     * values in the two holders: DOWNLOAD_ON_PAUSED is 103 here and 102 there. A code must
     * therefore be read against the holder that produced it.
     */
    public static final class errorCode {
        public static final int DOWNLOAD_FOLDER_ILLEGAL = -115;
        public static final int DOWNLOAD_PATH_ILLEGAL = -106;
        public static final int DOWNLOAD_VERSION_ILLEGAL = -105;
        public static final int DECOMPRESS_PATH_ILLEGAL = -107;
        public static final int SERIALIZE_DATA_FAIL = -108;
        public static final int NOTICE_TEXT_OVER_LENGTH = -109;
        public static final int DOWNLOAD_FILE_ILLEGAL = -104;
        public static final int DOWNLOAD_LIST_IS_NULL = -103;
        public static final int DOWNLOAD_URL_REPEAT = -102;
        public static final int ALREADY_DOWNLOADING = -101;
        public static final int ERROR_TASK_ID = -100;
        public static final int ERROR_PAUSE_STATUS = -200;
        public static final int ERROR_RESUME_STATUS = -201;
        public static final int ERROR_DECOMPRESS_STATUS = -202;
        public static final int ERROR_FINISH_TASK = -203;
        public static final int ERROR_GET_DOWNLOAD_SPEED = -204;
        public static final int ERROR_GET_DOWNLOAD_SIZE = -205;
        public static final int ERROR_GET_TOTAL_DOWNLOAD_SIZE = -206;
        public static final int ERROR_GET_DECOMPRESS_STATUS = -206;
        public static final int ERROR_CANCEL_STATUS = -207;
        public static final int ERROR_NET_TYPE_SET = -208;
        public static final int ERROR_SET_SUPPORT_NET = -209;
        public static final int ERROR_CLEAR_USELESS_FILE = -210;
        public static final int DOWNLOAD_INTERRUPT = 100;
        public static final int DOWNLOAD_CANCELED_CLEAR = 101;
        public static final int DOWNLOAD_CANCELED = 102;
        public static final int DOWNLOAD_ON_PAUSED = 103;
        public static final int DOWNLOAD_TIME_OUT = 104;
        public static final int DOWNLOAD_DECOMPRESS = 105;
        public static final int DOWNLOAD_DECOMPRESS_FINISH = 106;
        public static final int GAME_FILE_ILLEGAL = -114;

        public static final int DOWNLOAD_SUCCESS = 0;

        public static final int FILE_PATH_ILLEGAL = -111;
        public static final int ROOT_PATH_ILLEGAL = -112;
        public static final int FOLDER_URL_REPEAT = -113;

        public static final int BASE_PATH_ILLEGAL = -119;
        public static final int TARGET_FILES_ILLEGAL = -118;
        public static final int DOWNLOAD_URL_ILLEGAL = -117;
        public static final int ALL_FILE_ILLEGAL = -116;
        public static final int FILE_URL_ILLEGAL = -120;
        public static final int PATCH_URL_ILLEGAL = -121;
        public static final int TOTAL_FILES_ILLEGAL = -122;
        public static final int PATCH_INFO_ILLEGAL = -123;

        public static final int NOT_INIT = -300;
        public static final int ALREADY_INIT = -301;
        public static final int INVALID_LANGUAGE_CODE = -302;
    }

    public static final class InitTimeSaver {
        /**
         * Stays 0 until setInitStartTime is called; both accessors lock the class, which also
         * makes reading and writing this long atomic.
         */
        private static long initStartTime = 0;

        public synchronized static void setInitStartTime(long startTime) {
            initStartTime = startTime;
        }

        public synchronized static long getInitStartTime() {
            return initStartTime;
        }
    }

    public static final class ExceptionSaver {
        /**
         * All three fields are touched only through synchronized static methods. setExceptionTrack
         * replaces track and address together in one locked step, while the error code is set on
         * its own.
         */
        private static String exceptionTrack = "";
        private static String ipAddress = "";
        private static int errorCode = 0;

        public synchronized static String getIpAddress() {
            return ipAddress;
        }

        public synchronized static String getExceptionTrack() {
            return exceptionTrack;
        }

        public synchronized static void setExceptionTrack(String track, String address) {
            exceptionTrack = track;
            ipAddress = address;
        }

        public synchronized static int getErrorCode() {
            return errorCode;
        }

        public synchronized static void setErrorCode(int code) {
            errorCode = code;
        }

    }

    public static final class PatchFailedSaver {
        /**
         * Process-wide and shared by every caller; HGUnzipUtil's constructor calls clear at the
         * start of each batch.
         */
        private static JSONArray failedList = new JSONArray();

        public PatchFailedSaver() {
        }

        public static JSONArray getFailedList() {
            // Returns the live array, not a copy, so later addId calls show through it until clear
            // swaps in a new one.
            return failedList;
        }

        public static void addId(int id) {
            // Appends without checking for duplicates, so an id added twice appears twice.
            failedList.put(id);
        }

        public static void clear() {
            // Replaces the array instead of emptying it, so an array fetched earlier by
            // getFailedList keeps its old ids.
            failedList = new JSONArray();
        }

        /**
         * Returns the first id added, or 0 when the list is empty; after addId(7) then addId(9) it
         * returns 7.
         */
        public static int getFirst() {
            int id = 0;
            try {
                if (failedList != null && failedList.length() > 0) {
                    id = failedList.getInt(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * Snake-case names for update data that differ from DownloadTaskKey for the same idea: BASE is
     * base_file here but base there, and PATCH_SIZE is patch_size against patchSize. Each format
     * must use its own holder.
     */
    public static final class UpdateSerializeKey {
        public static final String VERSION = "version";
        public static final String BASE = "base_file";
        public static final String PATCH = "patch";
        public static final String FILES = "files";
        public static final String DIFF_TYPE = "diffType";
        public static final String NAME = "name";
        public static final String FILE_ID = "fileId";
        public static final String SIZE = "size";
        public static final String BASE_SIZE = "base_size";
        public static final String PATCH_SIZE = "patch_size";
        public static final String MD5 = "md5";
        public static final String BASE_MD5 = "base_md5";
    }

    /**
     * Event names come in begin_ and leave_ pairs for the task, download and decompress phases,
     * with finish_sdk_init on its own. The rest are property names, and SDK_VERSION matches the
     * global property key that EventLogManager.init sets.
     */
    public static final class OLAPTrackKey {
        public static final String BEGIN_TASK = "begin_task";
        public static final String BEGIN_DOWNLOAD = "begin_download";
        public static final String LEAVE_DOWNLOAD = "leave_download";
        public static final String BEGIN_DECOMPRESS = "begin_decompress";
        public static final String LEAVE_DECOMPRESS = "leave_decompress";
        public static final String LEAVE_TASK = "leave_task";
        public static final String FINISH_SDK_INIT = "finish_sdk_init";
        public static final String VERSION = "version";
        public static final String FILE_ID = "file_id";
        public static final String FOLDER_ID = "folder_id";
        public static final String STATE = "state";
        public static final String USE_PATCH = "patch_mode";
        public static final String DOWNLOAD_SIZE = "downloaded_size";
        public static final String PATCH_FAIL = "patch_fail";
        public static final String TIME_COST = "time_cost";
        public static final String DOWNLOAD_SPEED_METRIC = "download_speed_metric";
        public static final String DOWNLOAD_SPEED = "download_speed";
        public static final String SDK_VERSION = "sdk_version";
        public static final String FOLDER_PATCH_FAIL = "folder_patch_fail";
        public static final String DECOMPRESS = "compressed";
        public static final String CODE = "code";
        public static final String MSG = "msg";
        public static final String TASK_INFO = "task_info";
    }
}
