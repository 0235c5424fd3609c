/*
 * Builds the JSON objects this event log sends: a single shared instance assembles each event from
 * preset keys read out of the static ParameterClass.DeviceInfo and ParameterClass.AppInfo fields,
 * per-app values from a PropertiesInfo, a build-time timestamp and fixed SDK version strings.
 * Caller-supplied global and per-event properties are then layered on top. The three event
 * builders follow one sequence: refresh network state, write presets, apply name-dependent
 * handling, merge global properties, then merge event properties, so later layers overwrite
 * earlier keys. Three further methods return property snapshots with no event name or timestamp,
 * each a different subset of the same device fields. On a JSON error each logs it and returns the
 * partly filled object instead of throwing.
 */
package com.quadavio.eventlog;

import android.text.TextUtils;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.PropertiesInfo;
import com.quadavio.eventlog.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-instance state, so one instance can serve every caller; every input is an argument
 * or a static field read at call time.
 */
public class EventClass {

    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and needs
     * no lazy check.
     */
    private static final EventClass s_Instance = new EventClass();

    /**
     * Returns the one shared instance; being package-private, only code in com.quadavio.eventlog
     * can obtain it.
     */
    static synchronized EventClass getInstance() {
        return s_Instance;
    }

    /**
     * Builds one event from presets plus caller properties. Java picks this overload when the
     * third argument's static type is HashMap or the literal null, since HashMap is more specific
     * than Map; a Map-typed argument goes to the overload below, which always sends #seq and adds
     * app-start and login extras. eventName and propertiesForEvent must be non-null:
     * eventName.equals and the getters would throw NullPointerException, which the JSONException
     * catch does not handle.
     */
    JSONObject track(String eventName, HashMap<String, Object> globalProperties, HashMap<String, Object> properties, PropertiesInfo propertiesForEvent) {
        // Runs before any DeviceInfo field is read, so whatever it updates is already in place
        // when the #network check below runs.
        Utils.reFreshNetState();
        JSONObject eventJson = new JSONObject();
        try {
            // Each put replaces an earlier value for the same key, and org.json removes the key
            // when the value is null instead of storing JSON null, so a preset whose source field
            // is null is simply absent from the event.
            eventJson.put("#name", eventName);
            eventJson.put("#app_id", propertiesForEvent.getAppId());
            // Identifier presets are read straight from static DeviceInfo fields on every call, so
            // they hold whatever was last stored there; nothing in this class fills or checks
            // them.
            eventJson.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            eventJson.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            eventJson.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            eventJson.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            eventJson.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            eventJson.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            eventJson.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            eventJson.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            eventJson.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            eventJson.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            eventJson.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            eventJson.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            eventJson.put("#device_id_s", ParameterClass.DeviceInfo.device_id_s);
            eventJson.put("#device_id_p", ParameterClass.DeviceInfo.device_id_p);
            eventJson.put("#device_id", ParameterClass.DeviceInfo.device_id);
            // The SDK version name and code are fixed literals repeated in the three event
            // builders and getPresetProperties, so changing them means editing each copy.
            eventJson.put("#sdk_vn", "1.9.2");
            eventJson.put("#sdk_vc", "192");
            eventJson.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            eventJson.put("#height", ParameterClass.DeviceInfo.screenHeight);
            eventJson.put("#width", ParameterClass.DeviceInfo.screenWidth);
            eventJson.put("#carrier", ParameterClass.DeviceInfo.carrier);
            eventJson.put("#brand", ParameterClass.DeviceInfo.brand);
            eventJson.put("#model", ParameterClass.DeviceInfo.model);
            // TextUtils.isEmpty is true for both null and an empty string, so an empty network
            // value is left out rather than sent as "".
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                eventJson.put("#network", ParameterClass.DeviceInfo.network);
            }
            eventJson.put("#app_vn", ParameterClass.AppInfo.app_vn);
            eventJson.put("#app_vc", ParameterClass.AppInfo.app_vc);
            // Stamped with the device wall clock in milliseconds when the event is built, not when
            // it is sent; a changed system clock shifts it.
            eventJson.put("#ts_c", System.currentTimeMillis());
            // Channel, user, character and server values come from the PropertiesInfo passed in,
            // so two PropertiesInfo objects yield events with identical device presets but
            // different app-level ids.
            eventJson.put("#channel1", propertiesForEvent.getChannel1());
            eventJson.put("#channel2", propertiesForEvent.getChannel2());
            eventJson.put("#user_id", propertiesForEvent.getUser_id());
            eventJson.put("#character_id", propertiesForEvent.getCharacter_id());
            eventJson.put("#server_id", propertiesForEvent.getServer_id());
            eventJson.put("#language", ParameterClass.DeviceInfo.language);
            eventJson.put("#ram", ParameterClass.DeviceInfo.ram);
            eventJson.put("#disk", ParameterClass.DeviceInfo.disk);
            eventJson.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            eventJson.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            eventJson.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
            eventJson.put("#appsflyer_id", propertiesForEvent.getAppsFlayerId());
            eventJson.put("#cpu", ParameterClass.DeviceInfo.cpu);
            eventJson.put("#cpu_abi", ParameterClass.DeviceInfo.cpu_abi);
            eventJson.put("#simulator", ParameterClass.DeviceInfo.simulator);
            eventJson.put("#is_first_launched", ParameterClass.DeviceInfo.isFirstLaunched);
            eventJson.put("#opengl_version", ParameterClass.DeviceInfo.opengl_version);
            eventJson.put("#gpu_vendor", ParameterClass.DeviceInfo.gpu_vendor);
            eventJson.put("#vulkan_api_version", ParameterClass.DeviceInfo.vulkan_api_version);
            eventJson.put("#vulkan_instance_version", ParameterClass.DeviceInfo.vulkan_instance_version);
            // The #vulkan_driver_version key takes its value from the vulkan_loader_version field;
            // every builder that sends this key uses the same pairing, so keep them in step if
            // either name changes.
            eventJson.put("#vulkan_driver_version", ParameterClass.DeviceInfo.vulkan_loader_version);
            eventJson.put("#device_type", ParameterClass.DeviceInfo.device_type);
            eventJson.put("#shumei_id", ParameterClass.DeviceInfo.unique_device_id);
            eventJson.put("#core_risk_control_info", ParameterClass.DeviceInfo.core_risk_control_info);
            // heartbeat events carry no sequence number
            if (!eventName.equals("#beat")) {
                eventJson.put("#seq", propertiesForEvent.getSeq());
            }
            // Global properties are merged after all presets, so a global key such as #channel1
            // overwrites the preset value; a null map skips this step.
            if (globalProperties != null) {
                JSONObject JSONGlobalProperties = Utils.mapToJson(globalProperties);
                Iterator<String> itGlobalProperties = JSONGlobalProperties.keys();
                while (itGlobalProperties.hasNext()) {
                    String key = itGlobalProperties.next();
                    // Order matters only when keys clash: with preset #channel1 "a", global "b"
                    // and event property "c", this loop leaves "b" and the loop below leaves "c",
                    // so the per-event value wins.
                    eventJson.put(key, JSONGlobalProperties.get(key));
                }
            }
            // Event properties go last, so they override both presets and global properties for
            // any shared key, including reserved ones such as #name or #ts_c.
            if (properties != null) {
                JSONObject JSONProperties = Utils.mapToJson(properties);
                Iterator<String> itProperties = JSONProperties.keys();
                while (itProperties.hasNext()) {
                    String key = itProperties.next();
                    eventJson.put(key, JSONProperties.get(key));
                }
            }
        } catch (JSONException e) {
            // A JSONException, for example from a NaN or infinite double that org.json rejects,
            // stops the remaining puts; the error is logged and the keys written so far are
            // returned, so callers get a partial event, never null.
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return eventJson;
    }

    /**
     * Chosen when the third argument's static type is Map rather than HashMap. Unlike the HashMap
     * overload it writes #seq for every name, including #beat, and adds extra keys for #app_start,
     * #user_login and #character_login. The same non-null requirements on eventName and
     * propertiesForEvent apply.
     */
    JSONObject track(String eventName, HashMap<String, Object> globalProperties, Map<String, Object> properties, PropertiesInfo propertiesForEvent) {
        Utils.reFreshNetState();
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("#name", eventName);
            eventJson.put("#app_id", propertiesForEvent.getAppId());
            eventJson.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            eventJson.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            eventJson.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            eventJson.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            eventJson.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            eventJson.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            eventJson.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            eventJson.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            eventJson.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            eventJson.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            eventJson.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            eventJson.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            eventJson.put("#device_id_s", ParameterClass.DeviceInfo.device_id_s);
            eventJson.put("#device_id_p", ParameterClass.DeviceInfo.device_id_p);
            eventJson.put("#device_id", ParameterClass.DeviceInfo.device_id);
            eventJson.put("#sdk_vn", "1.9.2");
            eventJson.put("#sdk_vc", "192");
            eventJson.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            eventJson.put("#height", ParameterClass.DeviceInfo.screenHeight);
            eventJson.put("#width", ParameterClass.DeviceInfo.screenWidth);
            eventJson.put("#carrier", ParameterClass.DeviceInfo.carrier);
            eventJson.put("#brand", ParameterClass.DeviceInfo.brand);
            eventJson.put("#model", ParameterClass.DeviceInfo.model);
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                eventJson.put("#network", ParameterClass.DeviceInfo.network);
            }
            eventJson.put("#app_vn", ParameterClass.AppInfo.app_vn);
            eventJson.put("#app_vc", ParameterClass.AppInfo.app_vc);
            eventJson.put("#ts_c", System.currentTimeMillis());
            eventJson.put("#channel1", propertiesForEvent.getChannel1());
            eventJson.put("#channel2", propertiesForEvent.getChannel2());
            eventJson.put("#user_id", propertiesForEvent.getUser_id());
            eventJson.put("#character_id", propertiesForEvent.getCharacter_id());
            eventJson.put("#server_id", propertiesForEvent.getServer_id());
            eventJson.put("#language", ParameterClass.DeviceInfo.language);
            eventJson.put("#ram", ParameterClass.DeviceInfo.ram);
            eventJson.put("#disk", ParameterClass.DeviceInfo.disk);
            eventJson.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            eventJson.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            eventJson.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
            eventJson.put("#appsflyer_id", propertiesForEvent.getAppsFlayerId());
            // Written for every event name in this overload, with no #beat exception.
            eventJson.put("#seq", propertiesForEvent.getSeq());
            eventJson.put("#cpu", ParameterClass.DeviceInfo.cpu);
            eventJson.put("#cpu_abi", ParameterClass.DeviceInfo.cpu_abi);
            eventJson.put("#simulator", ParameterClass.DeviceInfo.simulator);
            eventJson.put("#is_first_launched", ParameterClass.DeviceInfo.isFirstLaunched);
            eventJson.put("#opengl_version", ParameterClass.DeviceInfo.opengl_version);
            eventJson.put("#gpu_vendor", ParameterClass.DeviceInfo.gpu_vendor);
            eventJson.put("#vulkan_api_version", ParameterClass.DeviceInfo.vulkan_api_version);
            eventJson.put("#vulkan_instance_version", ParameterClass.DeviceInfo.vulkan_instance_version);
            eventJson.put("#vulkan_driver_version", ParameterClass.DeviceInfo.vulkan_loader_version);
            eventJson.put("#device_type", ParameterClass.DeviceInfo.device_type);
            eventJson.put("#shumei_id", ParameterClass.DeviceInfo.unique_device_id);
            eventJson.put("#core_risk_control_info", ParameterClass.DeviceInfo.core_risk_control_info);
            // These extras are added only on an exact, case-sensitive match; a name differing in
            // case or whitespace gets none of them.
            if (eventName.equals("#app_start")) {
                // A null or empty IPv6 value leaves out both #ipv6 and #ipv6_time.
                if(!TextUtils.isEmpty(ParameterClass.DeviceInfo.ipv6)){
                    // A stored value of "getError" is not sent as the address, but #ipv6_time
                    // below is still written for it, so the time goes out whenever the field is
                    // non-empty.
                    if(!ParameterClass.DeviceInfo.ipv6.equals("getError")){
                        eventJson.put("#ipv6", ParameterClass.DeviceInfo.ipv6);
                    }
                    eventJson.put("#ipv6_time", ParameterClass.DeviceInfo.ipv6_time);
                }
                // The status object is sent as its serialized string, not as a nested object, so
                // consumers must parse #sdk_status a second time; a null result omits the key.
                JSONObject sdkStatusSum = ParameterClass.SdkStatus.getJSON();
                if(sdkStatusSum != null){
                    eventJson.put("#sdk_status", sdkStatusSum.toString());
                }
                // -1 serves as the not-set value: the key is omitted then, while any other number,
                // including 0, is sent.
                if (ParameterClass.DeviceInfo.risk_control_time != -1) {
                    eventJson.put("#risk_control_time", ParameterClass.DeviceInfo.risk_control_time);
                }
            }
            // This block also matches #app_start, so an app-start event gets both the extras above
            // and the risk-control keys here.
            if (eventName.equals("#app_start") || eventName.equals("#user_login") || eventName.equals("#character_login")) {
                // Written without an emptiness check, unlike the timestamps around it; a null
                // field still drops the key because put removes on null.
                eventJson.put("#risk_control_info", ParameterClass.DeviceInfo.risk_control_info);
                // Same -1 rule as the time check above: -1 skips the key, any other value is sent.
                if (ParameterClass.DeviceInfo.risk_control_last_ts != -1) {
                    eventJson.put("#risk_control_last_ts", ParameterClass.DeviceInfo.risk_control_last_ts);
                }
            }
            if (globalProperties != null) {
                JSONObject JSONGlobalProperties = Utils.mapToJson(globalProperties);
                Iterator<String> itGlobalProperties = JSONGlobalProperties.keys();
                while (itGlobalProperties.hasNext()) {
                    String key = itGlobalProperties.next();
                    eventJson.put(key, JSONGlobalProperties.get(key));
                }
            }
            // Per-event properties are merged last here too, so a caller key overrides presets,
            // the app-start and login extras and global properties alike.
            if (properties != null) {
                JSONObject JSONProperties = Utils.mapToJson(properties);
                Iterator<String> itProperties = JSONProperties.keys();
                while (itProperties.hasNext()) {
                    String key = itProperties.next();
                    eventJson.put(key, JSONProperties.get(key));
                }
            }
        } catch (JSONException e) {
            // Same recovery as the first overload: log the error and return the partly built
            // object.
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return eventJson;
    }


    /**
     * Same presets and name-dependent extras as the Map overload, with #seq always written, but
     * event properties arrive as a ready JSONObject and are copied entry by entry without passing
     * through Utils.mapToJson.
     */
    JSONObject trackV2(String eventName, HashMap<String, Object> globalProperties, JSONObject properties, PropertiesInfo propertiesForEvent) {
        Utils.reFreshNetState();
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("#name", eventName);
            eventJson.put("#app_id", propertiesForEvent.getAppId());
            eventJson.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            eventJson.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            eventJson.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            eventJson.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            eventJson.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            eventJson.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            eventJson.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            eventJson.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            eventJson.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            eventJson.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            eventJson.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            eventJson.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            eventJson.put("#device_id_s", ParameterClass.DeviceInfo.device_id_s);
            eventJson.put("#device_id_p", ParameterClass.DeviceInfo.device_id_p);
            eventJson.put("#device_id", ParameterClass.DeviceInfo.device_id);
            eventJson.put("#sdk_vn", "1.9.2");
            eventJson.put("#sdk_vc", "192");
            eventJson.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            eventJson.put("#height", ParameterClass.DeviceInfo.screenHeight);
            eventJson.put("#width", ParameterClass.DeviceInfo.screenWidth);
            eventJson.put("#carrier", ParameterClass.DeviceInfo.carrier);
            eventJson.put("#brand", ParameterClass.DeviceInfo.brand);
            eventJson.put("#model", ParameterClass.DeviceInfo.model);
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                eventJson.put("#network", ParameterClass.DeviceInfo.network);
            }
            eventJson.put("#app_vn", ParameterClass.AppInfo.app_vn);
            eventJson.put("#app_vc", ParameterClass.AppInfo.app_vc);
            eventJson.put("#ts_c", System.currentTimeMillis());
            eventJson.put("#channel1", propertiesForEvent.getChannel1());
            eventJson.put("#channel2", propertiesForEvent.getChannel2());
            eventJson.put("#user_id", propertiesForEvent.getUser_id());
            eventJson.put("#character_id", propertiesForEvent.getCharacter_id());
            eventJson.put("#server_id", propertiesForEvent.getServer_id());
            eventJson.put("#language", ParameterClass.DeviceInfo.language);
            eventJson.put("#ram", ParameterClass.DeviceInfo.ram);
            eventJson.put("#disk", ParameterClass.DeviceInfo.disk);
            eventJson.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            eventJson.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            eventJson.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
            eventJson.put("#appsflyer_id", propertiesForEvent.getAppsFlayerId());
            eventJson.put("#seq", propertiesForEvent.getSeq());
            eventJson.put("#cpu", ParameterClass.DeviceInfo.cpu);
            eventJson.put("#cpu_abi", ParameterClass.DeviceInfo.cpu_abi);
            eventJson.put("#simulator", ParameterClass.DeviceInfo.simulator);
            eventJson.put("#is_first_launched", ParameterClass.DeviceInfo.isFirstLaunched);
            eventJson.put("#opengl_version", ParameterClass.DeviceInfo.opengl_version);
            eventJson.put("#gpu_vendor", ParameterClass.DeviceInfo.gpu_vendor);
            eventJson.put("#vulkan_api_version", ParameterClass.DeviceInfo.vulkan_api_version);
            eventJson.put("#vulkan_instance_version", ParameterClass.DeviceInfo.vulkan_instance_version);
            eventJson.put("#vulkan_driver_version", ParameterClass.DeviceInfo.vulkan_loader_version);
            eventJson.put("#device_type", ParameterClass.DeviceInfo.device_type);
            eventJson.put("#shumei_id", ParameterClass.DeviceInfo.unique_device_id);
            eventJson.put("#core_risk_control_info", ParameterClass.DeviceInfo.core_risk_control_info);
            // The #app_start and login extras below mirror the Map overload; a change to either
            // copy leaves the two builders producing different keys unless both are edited.
            if (eventName.equals("#app_start")) {
                if(!TextUtils.isEmpty(ParameterClass.DeviceInfo.ipv6)){
                    if(!ParameterClass.DeviceInfo.ipv6.equals("getError")){
                        eventJson.put("#ipv6", ParameterClass.DeviceInfo.ipv6);
                    }
                    eventJson.put("#ipv6_time", ParameterClass.DeviceInfo.ipv6_time);
                }
                JSONObject sdkStatusSum = ParameterClass.SdkStatus.getJSON();
                if(sdkStatusSum != null){
                    eventJson.put("#sdk_status", sdkStatusSum.toString());
                }
                if (ParameterClass.DeviceInfo.risk_control_time != -1) {
                    eventJson.put("#risk_control_time", ParameterClass.DeviceInfo.risk_control_time);
                }
            }
            if (eventName.equals("#app_start") || eventName.equals("#user_login") || eventName.equals("#character_login")) {
                eventJson.put("#risk_control_info", ParameterClass.DeviceInfo.risk_control_info);
                if (ParameterClass.DeviceInfo.risk_control_last_ts != -1) {
                    eventJson.put("#risk_control_last_ts", ParameterClass.DeviceInfo.risk_control_last_ts);
                }
            }
            if (globalProperties != null) {
                JSONObject JSONGlobalProperties = Utils.mapToJson(globalProperties);
                Iterator<String> itGlobalProperties = JSONGlobalProperties.keys();
                while (itGlobalProperties.hasNext()) {
                    String key = itGlobalProperties.next();
                    eventJson.put(key, JSONGlobalProperties.get(key));
                }
            }
            // Values are read back with get and written as they are, so nested JSONObject or
            // JSONArray values keep their form; because this loop runs last, a caller key such as
            // #name or #ts_c replaces the preset.
            if (properties != null) {
                Iterator<String> itProperties = properties.keys();
                while (itProperties.hasNext()) {
                    String key = itProperties.next();
                    eventJson.put(key, properties.get(key));
                }
            }
        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return eventJson;
    }



    /**
     * Returns a snapshot of device and app presets for the given PropertiesInfo, with no event
     * name, timestamp, #seq, app id, or user, character and server ids. Unlike the event builders
     * it adds #os, #bundle_id and #sdk_type, always writes #risk_control_info and both -1-guarded
     * risk-control times, and does not call Utils.reFreshNetState, so #network reflects the last
     * stored value.
     */
    JSONObject getPresetProperties(PropertiesInfo propertiesForUpload){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            jsonObject.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            jsonObject.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            jsonObject.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            jsonObject.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            jsonObject.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            jsonObject.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            jsonObject.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            jsonObject.put("#sdid_c", ParameterClass.DeviceInfo.sdid_c);
            jsonObject.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            jsonObject.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            jsonObject.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            jsonObject.put("#device_id_s", ParameterClass.DeviceInfo.device_id_s);
            jsonObject.put("#device_id_p", ParameterClass.DeviceInfo.device_id_p);
            jsonObject.put("#device_id", ParameterClass.DeviceInfo.device_id);
            jsonObject.put("#height", ParameterClass.DeviceInfo.screenHeight);
            jsonObject.put("#width", ParameterClass.DeviceInfo.screenWidth);
            jsonObject.put("#carrier", ParameterClass.DeviceInfo.carrier);
            // #os and, below, #sdk_type are the fixed string "Android" rather than values read
            // from the device.
            jsonObject.put("#os","Android");
            jsonObject.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            jsonObject.put("#brand", ParameterClass.DeviceInfo.brand);
            jsonObject.put("#model", ParameterClass.DeviceInfo.model);
            if (!TextUtils.isEmpty(ParameterClass.DeviceInfo.network)) {
                jsonObject.put("#network", ParameterClass.DeviceInfo.network);
            }
            // #bundle_id reads AppInfo.app_bd and appears only in the two snapshot methods, never
            // in built events.
            jsonObject.put("#bundle_id", ParameterClass.AppInfo.app_bd);
            jsonObject.put("#app_vn", ParameterClass.AppInfo.app_vn);
            jsonObject.put("#app_vc", ParameterClass.AppInfo.app_vc);
            jsonObject.put("#sdk_vn", "1.9.2");
            jsonObject.put("#sdk_vc", "192");
            jsonObject.put("#sdk_type", "Android");
            jsonObject.put("#channel1", propertiesForUpload.getChannel1());
            jsonObject.put("#channel2", propertiesForUpload.getChannel2());
            jsonObject.put("#language", ParameterClass.DeviceInfo.language);
            jsonObject.put("#ram", ParameterClass.DeviceInfo.ram);
            jsonObject.put("#disk", ParameterClass.DeviceInfo.disk);
            jsonObject.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            jsonObject.put("#consumed_ram", ParameterClass.DeviceInfo.consumed_ram);
            jsonObject.put("#cpu", ParameterClass.DeviceInfo.cpu);
            jsonObject.put("#remaining_battery", ParameterClass.DeviceInfo.remaining_battery);
            jsonObject.put("#cpu_abi", ParameterClass.DeviceInfo.cpu_abi);
            jsonObject.put("#simulator",ParameterClass.DeviceInfo.simulator);
            jsonObject.put("#is_first_launched",ParameterClass.DeviceInfo.isFirstLaunched);
            jsonObject.put("#opengl_version",ParameterClass.DeviceInfo.opengl_version);
            jsonObject.put("#gpu_vendor",ParameterClass.DeviceInfo.gpu_vendor);
            jsonObject.put("#vulkan_api_version",ParameterClass.DeviceInfo.vulkan_api_version);
            jsonObject.put("#vulkan_instance_version",ParameterClass.DeviceInfo.vulkan_instance_version);
            jsonObject.put("#vulkan_driver_version",ParameterClass.DeviceInfo.vulkan_loader_version);
            jsonObject.put("#device_type",ParameterClass.DeviceInfo.device_type);
            jsonObject.put("#core_risk_control_info",ParameterClass.DeviceInfo.core_risk_control_info);
            jsonObject.put("#risk_control_info",ParameterClass.DeviceInfo.risk_control_info);

            // Both timestamps keep the -1 not-set rule of the event builders, but here they are
            // sent on every call, not only for app-start or login events.
            if(ParameterClass.DeviceInfo.risk_control_last_ts != -1){
                jsonObject.put("#risk_control_last_ts", ParameterClass.DeviceInfo.risk_control_last_ts);
            }
            if(ParameterClass.DeviceInfo.risk_control_time != -1){
                jsonObject.put("#risk_control_time", ParameterClass.DeviceInfo.risk_control_time);
            }
            jsonObject.put("#shumei_id", ParameterClass.DeviceInfo.unique_device_id);

        } catch (JSONException e) {
            // Logs the error and returns whatever keys were written before it.
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return jsonObject;

    }

    /**
     * Returns a narrower snapshot than getPresetProperties: it keeps identifier, screen, OS, app,
     * channel and hardware keys but has no #sdid_c, #network, SDK version or type, #consumed_ram,
     * #remaining_battery, or risk-control key other than #core_risk_control_info. Like
     * getPresetProperties it writes #os as "Android" and does not refresh network state.
     */
    JSONObject getStaticProperties(PropertiesInfo propertiesForUpload){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            jsonObject.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            jsonObject.put("#anid_c", ParameterClass.DeviceInfo.anid_c);
            jsonObject.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            jsonObject.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            jsonObject.put("#oaid_c", ParameterClass.DeviceInfo.oaid_c);
            jsonObject.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            jsonObject.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            jsonObject.put("#gaid_c", ParameterClass.DeviceInfo.gaid_c);
            jsonObject.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            jsonObject.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            jsonObject.put("#device_id_s", ParameterClass.DeviceInfo.device_id_s);
            jsonObject.put("#device_id_p", ParameterClass.DeviceInfo.device_id_p);
            jsonObject.put("#device_id", ParameterClass.DeviceInfo.device_id);
            jsonObject.put("#height", ParameterClass.DeviceInfo.screenHeight);
            jsonObject.put("#width", ParameterClass.DeviceInfo.screenWidth);
            jsonObject.put("#carrier", ParameterClass.DeviceInfo.carrier);
            jsonObject.put("#os", "Android");
            jsonObject.put("#os_ver", ParameterClass.DeviceInfo.os_ver);
            jsonObject.put("#brand", ParameterClass.DeviceInfo.brand);
            jsonObject.put("#model", ParameterClass.DeviceInfo.model);
            jsonObject.put("#bundle_id", ParameterClass.AppInfo.app_bd);
            jsonObject.put("#app_vn", ParameterClass.AppInfo.app_vn);
            jsonObject.put("#app_vc", ParameterClass.AppInfo.app_vc);
            jsonObject.put("#channel1", propertiesForUpload.getChannel1());
            jsonObject.put("#channel2", propertiesForUpload.getChannel2());
            jsonObject.put("#language", ParameterClass.DeviceInfo.language);
            jsonObject.put("#ram", ParameterClass.DeviceInfo.ram);
            jsonObject.put("#disk", ParameterClass.DeviceInfo.disk);
            jsonObject.put("#cpu", ParameterClass.DeviceInfo.cpu);
            jsonObject.put("#remaining_disk", ParameterClass.DeviceInfo.remaining_disk);
            jsonObject.put("#cpu_abi", ParameterClass.DeviceInfo.cpu_abi);
            jsonObject.put("#simulator",ParameterClass.DeviceInfo.simulator);
            jsonObject.put("#is_first_launched",ParameterClass.DeviceInfo.isFirstLaunched);
            jsonObject.put("#opengl_version",ParameterClass.DeviceInfo.opengl_version);
            jsonObject.put("#gpu_vendor",ParameterClass.DeviceInfo.gpu_vendor);
            jsonObject.put("#vulkan_api_version",ParameterClass.DeviceInfo.vulkan_api_version);
            jsonObject.put("#vulkan_instance_version",ParameterClass.DeviceInfo.vulkan_instance_version);
            jsonObject.put("#vulkan_driver_version",ParameterClass.DeviceInfo.vulkan_loader_version);
            jsonObject.put("#device_type",ParameterClass.DeviceInfo.device_type);
            jsonObject.put("#core_risk_control_info",ParameterClass.DeviceInfo.core_risk_control_info);
            jsonObject.put("#shumei_id", ParameterClass.DeviceInfo.unique_device_id);

        } catch (JSONException e) {
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return jsonObject;
    }


    /**
     * Returns only identifier keys: the _p and _s forms of anid, oaid, sdid and gaid plus the
     * three device_id keys, eleven in all, with no _c forms. It takes no PropertiesInfo, so the
     * result depends only on the static DeviceInfo fields, and a null field leaves its key out.
     */
    JSONObject getDeviceIdProperties() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("#anid_p", ParameterClass.DeviceInfo.anid_p);
            jsonObject.put("#anid_s", ParameterClass.DeviceInfo.anid_s);
            jsonObject.put("#oaid_p", ParameterClass.DeviceInfo.oaid_p);
            jsonObject.put("#oaid_s", ParameterClass.DeviceInfo.oaid_s);
            jsonObject.put("#sdid_s", ParameterClass.DeviceInfo.sdid_s);
            jsonObject.put("#sdid_p", ParameterClass.DeviceInfo.sdid_p);
            jsonObject.put("#gaid_p", ParameterClass.DeviceInfo.gaid_p);
            jsonObject.put("#gaid_s", ParameterClass.DeviceInfo.gaid_s);
            jsonObject.put("#device_id_s", ParameterClass.DeviceInfo.device_id_s);
            jsonObject.put("#device_id_p", ParameterClass.DeviceInfo.device_id_p);
            jsonObject.put("#device_id", ParameterClass.DeviceInfo.device_id);
        } catch (JSONException e) {
            // As in the other builders, a JSONException is logged and the partly filled object is
            // returned.
            LogHelper.Log(LogHelper.E_LOG, e.toString());
        }
        return jsonObject;
    }
}
