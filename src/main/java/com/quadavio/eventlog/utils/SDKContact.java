/*
 * Shared constants for the event log code: keys read from the bundled config asset, remote
 * environment names, event list and batch limits, string keys for risk-control and device-id
 * values, certificate and library names, and network-type labels.
 */
package com.quadavio.eventlog.utils;

public class SDKContact {
    /**
     * Top-level keys of the config asset read by GetConfigWithFile. The object under INIT_CONFIG
     * holds the two ENABLE_* flags.
     */
    public static final String PARAMS_CONFIG = "params_config";
    public static final String INIT_CONFIG = "init_config";
    public static final String ENABLE_GRAPHIC_INFO = "enable_graphic_info";
    public static final String ENABLE_RISK_CONTROL = "enable_risk_control";

    //event list 最大个数
    public static final int MAX_EVENT_SIZE = 1000;

    /**
     * Name of the asset file that GetConfigWithFile opens through the app's AssetManager.
     */
    public static final  String EVENT_LOG_CONFIG = "HGEventLogConfig.json";
    /**
     * These strings match the names of the Tools.REMOTE enum constants dev, staging and prod.
     */
    public static final String REMOTE_PROD = "prod";
    public static final String REMOTE_DEV = "dev";
    public static final String REMOTE_STAGING = "staging";

    /**
     * Integer division: 100 * 1024 * 1024 = 104857600, and 104857600 / 800 = 131072.
     */
    public static final int MAX_SIZE = 100 * 1024 * 1024 / 800;
    public static final int BATCH_INTERVAL = 10 * 1000;  // 批量上报时间
    public static final int BATCH_SIZE = 50;  // 批量上报条数
    /**
     * A batch has BATCH_SIZE = 50 entries, and MAX_BATCH_SIZE allows up to twice that.
     */
    public static final int MAX_BATCH_SIZE = 100;  // 批量上报条数
    public final static String RISK_CONTROL_INFO = "risk_control_info";
    public final static String PC_EMULATOR = "pc_emulator";
    public final static String DEVICE_TYPE = "device_type";
    public final static String CACHE_TIME_IN_HOUR = "cache_time_in_hour";
    public final static String CORE_RISK_CONTROL_INFO = "core_risk_control_info";
    public final static String RISK_CONTROL_LAST_TS = "risk_control_last_ts";
    public final static String RISK_INFO_CACHE = "risk_info_cache";
    public final static String UNIQUE_DEVICE_ID = "unique_device_id";

    public static final String SM_PUBLIC_KEY = "sm_public_key";
    public static final String SM_ORGANIZATION = "sm_organization";
    public static final String SM_APP_ID = "sm_app_id";
    public static final String OAID_PEM = "eventLog.cert.pem";

    /**
     * 网络类型
     */
    public static final String WIFI = "Wi-Fi";
    public static final String MOBILE_DATA = "Mobile data";
    public static final String NO_NETWORK = "";

    public static final String OAID_LIB_NAME = "msaoaidsec";

    public static final String LOCAL_CACHE_TIME = "local_cache_time";

}
