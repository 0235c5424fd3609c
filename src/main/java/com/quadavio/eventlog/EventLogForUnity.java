/*
 * Exposes the event log to Unity through one shared object whose methods take and return plain
 * strings and booleans. Methods without a suffix act on the instance stored by init(). V2 methods
 * fetch EventLog.getAppInstance() on every call, and eventV3 looks an instance up by context and
 * app id. Each instance method returns false or an empty string when its instance is null;
 * otherwise it returns true without checking the outcome, except setAppsFlyerId, which passes on
 * EventLog's own result. Static passthroughs cover app creation, region, environment, logging and
 * real-time send.
 */
package com.quadavio.eventlog;

import android.content.Context;

public class EventLogForUnity {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static EventLogForUnity s_Instance = new EventLogForUnity();

    public static synchronized EventLogForUnity getInstance() {
        return s_Instance;
    }

    /**
     * Null until init() finds an instance; only the methods without a suffix read it.
     */
    private EventLog eventLog;

    /**
     * A later call replaces the stored instance. If EventLog.getInstance yields null, the field
     * becomes null and every unsuffixed method returns false.
     */
    public boolean init(Context context, String appId, String region) {
        eventLog = EventLog.getInstance(context, appId, region);
        return eventLog != null;
    }


    /**
     * Static call that does not set the field read by the unsuffixed methods.
     */
    public boolean createAppInstance(Context context, String appId){
        return EventLog.createAppInstance(context, appId);
    }

    public boolean setRegionTag(String regionTag){
        return EventLog.setRegionTag(regionTag);
    }

    /**
     * The properties string is handed unchanged to EventLog.setGlobalPropertiesV2, just as the V2
     * wrapper does.
     */
    public boolean setGlobalProperties(String value) {
        if(eventLog == null) return false;
            eventLog.setGlobalPropertiesV2(value);
            return true;
    }

    /**
     * Reads the app instance fresh each time, so it needs no init() and follows whichever instance
     * EventLog currently returns.
     */
    public boolean setGlobalPropertiesV2(String value) {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.setGlobalPropertiesV2(value);
        return true;
    }

    public boolean unsetGlobalProperties(String key) {
        if(eventLog == null) return false;
            eventLog.unsetGlobalPropertiesV2(key);
            return true;
    }

    public boolean unsetGlobalPropertiesV2(String key) {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.unsetGlobalPropertiesV2(key);
        return true;
    }

    public boolean clearGlobalProperties() {
        if(eventLog == null) return false;
            eventLog.clearGlobalProperties();
            return true;
    }

    public boolean clearGlobalPropertiesV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.clearGlobalProperties();
        return true;
    }

    /**
     * Also routes to EventLog.eventV2, so the two event forms differ only in which instance
     * receives the call.
     */
    public boolean event(String eventName, String properties){
        if(eventLog == null) return false;
        eventLog.eventV2(eventName, properties);
            return true;
    }

    public boolean eventV2(String eventName, String properties){
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.eventV2(eventName, properties);
        return true;
    }

    /**
     * Looks up the instance by context and appId on each call, not through init() or the app
     * instance.
     */
    public boolean eventV3(Context context, String appId, String eventName, String properties){
        EventLog mEventlog = EventLog.getInstance(context,appId);
        if(mEventlog == null) return false;
        mEventlog.eventV2(eventName, properties);
        return true;
    }

    public boolean setEnvironment(String env){
        return EventLog.setEnvironment(env);
    }

    /**
     * The channel strings, beat flag and properties pass through unchanged; true here means only
     * that an instance was stored.
     */
    public boolean appStartEvent(String channel1, String channel2, boolean beat, String properties) {
        if(eventLog == null) return false;
            eventLog.appStartEventV2(channel1,channel2,beat,properties);
            return true;
    }

    public boolean appStartEventV2(String channel1, String channel2, boolean beat, String properties) {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.appStartEventV2(channel1,channel2,beat,properties);
        return true;
    }

    /**
     * Pause and resume forward to the instance's beat control and report only whether an instance
     * existed, not the beat state.
     */
    public boolean beatPause() {
        if(eventLog == null) return false;
            eventLog.beatPause();
            return true;
    }

    public boolean beatPauseV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.beatPause();
        return true;
    }

    public boolean beatResume() {
        if(eventLog == null) return false;
            eventLog.beatResume();
            return true;
    }

    public boolean beatResumeV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.beatResume();
        return true;
    }

    /**
     * Login wrappers forward to the V2 calls; there is no user or character validation at this
     * layer.
     */
    public boolean userLoginEvent(String userId, String properties) {
        if(eventLog == null) return false;
            eventLog.userLoginEventV2(userId, properties);
            return true;
    }

    public boolean userLoginEventV2(String userId, String properties) {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.userLoginEventV2(userId, properties);
        return true;
    }

    public boolean unsetUser() {
        if(eventLog == null) return false;
            eventLog.unsetUser();
            return true;
    }

    public boolean unsetUserV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.unsetUser();
        return true;
    }

    public boolean characterLoginEvent(String characterId, String serverId, String properties) {
        if(eventLog == null) return false;
            eventLog.characterLoginEventV2(characterId, serverId, properties);
            return true;
    }

    public boolean characterLoginEventV2(String characterId, String serverId, String properties) {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.characterLoginEventV2(characterId, serverId, properties);
        return true;
    }

    public boolean unsetCharacter() {
        if(eventLog == null) return false;
            eventLog.unsetCharacter();
            return true;
    }

    public boolean unsetCharacterV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        if(mEventlog == null) return false;
        mEventlog.unsetCharacter();
        return true;
    }

    /**
     * Returns "" when no instance is stored; otherwise it returns whatever string the instance
     * produces.
     */
    public String getPresetProperties() {
        return eventLog == null ? "" : eventLog.getPresetProperties();
    }

    public String getPresetPropertiesV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        return mEventlog == null ? "" : mEventlog.getPresetProperties();
    }

    public String getStaticPresetProperties() {
        return eventLog == null ? "" : eventLog.getStaticPresetProperties();
    }

    public String getStaticPresetPropertiesV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        return mEventlog == null ? "" : mEventlog.getStaticPresetProperties();
    }

    public String getDeviceIdProperties() {
        return eventLog == null ? "" : eventLog.getDeviceIdProperties();
    }

    public String getDeviceIdPropertiesV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        return mEventlog == null ? "" : mEventlog.getDeviceIdProperties();
    }

    /**
     * Unlike the other wrappers, this returns EventLog's own result, so a false value can also
     * come from a stored instance.
     */
    public boolean setAppsFlyerId(String id) {
        return eventLog == null ? false : eventLog.setAppsFlyerId(id);
    }

    public boolean setAppsFlyerIdV2(String id) {
        EventLog mEventlog = EventLog.getAppInstance();
        return mEventlog == null ? false : mEventlog.setAppsFlyerId(id);
    }

    /**
     * Returns nothing, so a missing instance is silent here.
     */
    public void flush() {
        if (eventLog != null) {
            eventLog.flush();
        }
    }

    public void flushV2() {
        EventLog mEventlog = EventLog.getAppInstance();
        if (mEventlog != null) {
            mEventlog.flush();
        }
    }

    /**
     * Static, so it needs no prior init().
     */
    public void enableLog(boolean debug) {
        EventLog.enableLog(debug);
    }

    /**
     * Static switch that EventSender later reads through Tools.isEnableRealTimeSend.
     */
    public boolean enableRealTimeSend(boolean enable) {
       return EventLog.enableRealTimeSend(enable);
    }
}
