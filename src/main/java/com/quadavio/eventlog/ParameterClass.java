/*
 * Holds shared constants and process-wide mutable state: reserved event names and parameter keys,
 * the SDK version, and static fields for device, app and status data. The two black-list sets
 * gather the reserved names and keys into hash sets for constant-time contains checks. All state
 * sits in static fields, so every caller in the process sees the same values and no instance of
 * the class is needed.
 */
package com.quadavio.eventlog;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterClass {

    /**
     * Contains all four names declared in EventName, each starting with '#'. The set is built once
     * when the class loads, and a new event name added to EventName is not in it until listed here
     * too.
     */
    public static HashSet<String> blackListEventName = new HashSet<String>(Arrays.asList
            (EventName.APP_START, EventName.BEAT, EventName.CHARACTER_LOGIN, EventName
                    .USER_LOGIN));

    /**
     * Contains every key declared in EventParams, checked one by one against the class below. A
     * key added there must also be added to this list to be included, since nothing links the two
     * automatically.
     */
    public static HashSet<String> blackListParams = new HashSet<String>(Arrays.asList
            (EventParams.NAME, EventParams.TS, EventParams.CHANNEL1, EventParams.CHANNEL2,
                    EventParams.USER_ID, EventParams.CHARACTER_ID, EventParams.SERVER_ID,
                    EventParams.APPSFLYER_ID, EventParams.APP_ID, EventParams.SDID_P,
                    EventParams.SDID_S, EventParams.SDID_C, EventParams.ANID_P, EventParams.ANID_S,
                    EventParams.ANID_C, EventParams.OAID_P, EventParams.OAID_S, EventParams.OAID_C,
                    EventParams.IMEI_P, EventParams.IMEI_S, EventParams.IMEI_C, EventParams.GAID_P,
                    EventParams.GAID_S, EventParams.GAID_C, EventParams.DEVICE_ID_P,
                    EventParams.DEVICE_ID_S, EventParams.DEVICE_ID, EventParams.SDK_TYPE,
                    EventParams.SDK_VN, EventParams.SDK_VC, EventParams.TS_C, EventParams.TS_S,
                    EventParams.SEQ, EventParams.SDK_STATUS, EventParams.BUNDLE_ID,
                    EventParams.APP_VN, EventParams.APP_VC, EventParams.HEIGHT, EventParams.WIDTH,
                    EventParams.RAM, EventParams.DISK, EventParams.CONSUMED_RAM,
                    EventParams.REMAINING_DISK, EventParams.REMAINING_BATTERY, EventParams.OS,
                    EventParams.OS_VER, EventParams.BRAND, EventParams.MODEL, EventParams.CARRIER,
                    EventParams.LANGUAGE, EventParams.NETWORK, EventParams.CPU, EventParams.IPV4,
                    EventParams.CONTINENT_CODE, EventParams.COUNTRY_ISO_CODE,
                    EventParams.SUBDIVISION_1_ISO_CODE, EventParams.GEONAME_ID,
                    EventParams.LATITUDE, EventParams.LONGITUDE, EventParams.TIME_ZONE,
                    EventParams.IPV6, EventParams.IPV6_TIME, EventParams.CPU_ABI,
                    EventParams.SIMULATOR, EventParams.IS_FIRST_LAUNCHED,
                    EventParams.OPENGL_VERSION, EventParams.GPU_VENDOR,
                    EventParams.VULKAN_API_VERSION, EventParams.VULKAN_INSTANCE_VERSION,
                    EventParams.VULKAN_DRIVER_VERSION, EventParams.DEVICE_TYPE,
                    EventParams.SHUMEI_ID, EventParams.CORE_RISK_CONTROL_INFO,
                    EventParams.RISK_CONTROL_INFO, EventParams.RISK_CONTROL_LAST_TS,
                    EventParams.RISK_CONTROL_TIME));

    /**
     * The names are package-private, so although the holder class is public, only code in
     * com.quadavio.eventlog can read them.
     */
    public static class EventName {
        final static String APP_START = "#app_start";
        final static String BEAT = "#beat"; // 心跳;
        final static String CHARACTER_LOGIN = "#character_login";
        final static String USER_LOGIN = "#user_login";
    }

    /**
     * Parameter keys are package-private like the event names. Each value is the constant's name
     * in lower case with a leading '#', for example CONSUMED_RAM is "#consumed_ram".
     */
    public static class EventParams {
        final static String NAME = "#name";
        final static String TS = "#ts";
        final static String CHANNEL1 = "#channel1";
        final static String CHANNEL2 = "#channel2";
        final static String USER_ID = "#user_id";
        final static String CHARACTER_ID = "#character_id";
        final static String SERVER_ID = "#server_id";
        final static String APPSFLYER_ID = "#appsflyer_id";
        final static String APP_ID = "#app_id";
        final static String SDID_P = "#sdid_p";
        final static String SDID_S = "#sdid_s";
        final static String SDID_C = "#sdid_c";
        final static String ANID_P = "#anid_p";
        final static String ANID_S = "#anid_s";
        final static String ANID_C = "#anid_c";
        final static String OAID_P = "#oaid_p";
        final static String OAID_S = "#oaid_s";
        final static String OAID_C = "#oaid_c";
        final static String IMEI_P = "#imei_p";
        final static String IMEI_S = "#imei_s";
        final static String IMEI_C = "#imei_c";
        final static String GAID_P = "#gaid_p";
        final static String GAID_S = "#gaid_s";
        final static String GAID_C = "#gaid_c";
        final static String DEVICE_ID_P = "#device_id_p";
        final static String DEVICE_ID_S = "#device_id_s";
        final static String DEVICE_ID = "#device_id";
        final static String SDK_TYPE = "#sdk_type";
        final static String SDK_VN = "#sdk_vn";
        final static String SDK_VC = "#sdk_vc";
        final static String TS_C = "#ts_c"; // client timeStamp
        final static String TS_S = "#ts_s"; // server timeStamp
        final static String SEQ = "#seq"; // sequence number
        final static String SDK_STATUS = "#sdk_status";
        final static String BUNDLE_ID = "#bundle_id";
        final static String APP_VN = "#app_vn";
        final static String APP_VC = "#app_vc";
        final static String HEIGHT = "#height";
        final static String WIDTH = "#width";
        final static String RAM = "#ram";
        final static String DISK = "#disk";
        final static String CONSUMED_RAM = "#consumed_ram";
        final static String REMAINING_DISK = "#remaining_disk";
        final static String REMAINING_BATTERY = "#remaining_battery";
        final static String OS = "#os";
        final static String OS_VER = "#os_ver";
        final static String BRAND = "#brand";
        final static String MODEL = "#model";
        final static String CARRIER = "#carrier";
        final static String LANGUAGE = "#language";
        final static String NETWORK = "#network";
        final static String CPU = "#cpu";
        final static String IPV4 = "#ipv4";
        final static String CONTINENT_CODE = "#continent_code";
        final static String COUNTRY_ISO_CODE = "#country_iso_code";
        final static String SUBDIVISION_1_ISO_CODE = "#subdivision_1_iso_code";
        final static String GEONAME_ID = "#geoname_id";
        final static String LATITUDE = "#latitude";
        final static String LONGITUDE = "#longitude";
        final static String TIME_ZONE = "#time_zone";
        final static String IPV6 = "#ipv6";
        final static String IPV6_TIME = "#ipv6_time";
        final static String CPU_ABI = "#cpu_abi";
        final static String SIMULATOR = "#simulator";
        final static String IS_FIRST_LAUNCHED = "#is_first_launched";
        final static String OPENGL_VERSION = "#opengl_version";
        final static String GPU_VENDOR = "#gpu_vendor";
        final static String VULKAN_API_VERSION = "#vulkan_api_version";
        final static String VULKAN_INSTANCE_VERSION = "#vulkan_instance_version";
        final static String VULKAN_DRIVER_VERSION = "#vulkan_driver_version";
        final static String DEVICE_TYPE = "#device_type";
        final static String SHUMEI_ID = "#shumei_id";
        final static String CORE_RISK_CONTROL_INFO = "#core_risk_control_info";
        final static String RISK_CONTROL_INFO = "#risk_control_info";
        final static String RISK_CONTROL_LAST_TS = "#risk_control_last_ts";
        final static String RISK_CONTROL_TIME = "#risk_control_time";
    }

    /**
     * sdk_vn is public while sdk_vc is package-private. sdk_vc matches sdk_vn with its dots
     * removed, "1.6.0" giving "160", so a version change must update both.
     */
    public static class SdkInfo {
        public final static String sdk_vn = "1.6.0";
        final static String sdk_vc = "160";
    }

    /**
     * Fields without an initializer start as null for strings and 0 for numbers. os_ver, brand and
     * model start as empty strings, and the three risk-control related longs start at -1.
     */
    public static class DeviceInfo {
        /**
         * The only constant here and the only field not public; every other field is public and
         * writable from anywhere.
         */
        final static String os = "Android";
        public static String sdid_p;
        public static String sdid_s;
        public static String sdid_c;
        public static String anid_p;
        public static String anid_s;
        public static String anid_c;
        public static String oaid_p;
        public static String oaid_s;
        public static String oaid_c;
        public static String gaid_p;
        public static String gaid_s;
        public static String gaid_c;
        public static String device_id_p;
        public static String device_id_s;
        public static String device_id;
        public static String cpu;
        public static String carrier;
        public static String network;
        public static String language;
        public static String unique_device_id;
        public static long consumed_ram = 0;
        public static long disk = 0;
        public static int remaining_battery;
        public static String ipv6;
        public static long ipv6_time;
        public static String cpu_abi;
        public static String simulator;
        public static boolean isFirstLaunched = false;
        public static String opengl_version;
        public static String gpu_vendor;
        public static String vulkan_api_version;
        public static String vulkan_instance_version;
        public static String vulkan_loader_version;
        public static String device_type;
        public static String core_risk_control_info;
        public static String risk_control_info;
        /**
         * risk_control_last_ts, cache_time_in_hour and risk_control_time all begin at -1 rather
         * than Java's default 0.
         */
        public static long risk_control_last_ts = -1;
        public static long cache_time_in_hour = -1L;
        public static long risk_control_time = -1L;
        public static String os_ver = "";
        public static String brand = "";
        public static long ram;
        public static long screenHeight = 0;
        public static long screenWidth = 0;
        public static long remaining_disk;

        public static String model = "";
    }

    /**
     * App bundle id, version name and version code start as empty strings rather than null.
     */
    public static class AppInfo {
        public static String app_bd = "";
        public static String app_vn = "";
        public static String app_vc = "";

    }

    /**
     * properties_timeout is one process-wide flag, false until some code sets it.
     */
    public static class SdkStatus {
        public static boolean properties_timeout = false;

        /**
         * Builds a fresh object on each call, for example {"preset_properties_timeout":false} by
         * default. If put throws JSONException, the method returns null instead of propagating, so
         * callers must allow for a null result.
         */
        public static JSONObject getJSON() {
            JSONObject json;
            try {
                json = new JSONObject();
                json.put("preset_properties_timeout", properties_timeout);
            } catch (JSONException e) {
                json = null;
            }
            return json;
        }

    }

}
