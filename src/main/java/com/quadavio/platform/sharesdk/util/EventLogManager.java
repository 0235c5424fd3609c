/*
 * Creates up to two event log instances from an EventLogConfig, an SDK log and a game log, and
 * forwards events and global properties to them. Each log exists only when its app id and region
 * tag are both set. When a log is null, calls for it only update the local property map or are
 * dropped.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.util.Log;

import com.quadavio.eventlog.EventLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventLogManager {
    private final EventLog eventLog;
    private HashMap<String, Object> eventLogGlobalProperties = new HashMap<>();
    private final EventLog eventLogGame;
    private HashMap<String, Object> eventLogGameGlobalProperties = new HashMap<>();

    /**
     * setEnvironment is static and is applied before either instance is fetched. The SDK log
     * starts with fixed version properties and a random track id that differs per manager; the
     * game log starts with none.
     */
    public EventLogManager(Context context, EventLogConfig eventLogConfig, String channel) {
        EventLog.setEnvironment(channel);
        eventLogGlobalProperties.clear();
        eventLogGameGlobalProperties.clear();

        eventLogGlobalProperties.put("sharesdk_vn", "1.3.2");
        eventLogGlobalProperties.put("sharesdk_vc", "132");
        eventLogGlobalProperties.put("sharesdk_track_id", UUID.randomUUID().toString());
        if (eventLogConfig.getEventLogAppId() != null && eventLogConfig.getEventLogRegionTag() != null) {
            eventLog = EventLog.getInstance(context, eventLogConfig.getEventLogAppId(), eventLogConfig.getEventLogRegionTag());
            if (eventLog != null)
                eventLog.setGlobalProperties(eventLogGlobalProperties);
        } else {
            eventLog = null;
        }

        if (eventLogConfig.getEventLogGameAppId() != null && eventLogConfig.getEventLogGameRegionTag() != null) {
            eventLogGame = EventLog.getInstance(context, eventLogConfig.getEventLogGameAppId(), eventLogConfig.getEventLogGameRegionTag());
        } else {
            eventLogGame = null;
        }
    }

    public void track(String event, Map<String, Object> properties) {
        if (eventLog != null) {
            eventLog.event(event, properties);
        }else {
            // track logs this debug line when the SDK log was not created, whereas trackGame drops
            // events silently.
            Log.d("HGEventLog","EVENTLOGISNULL");
        }
    }

    /**
     * Sends the whole accumulated map each time, so earlier keys are re-sent along with the new
     * one.
     */
    public void setEventLogGlobalProperties(String key, Object value) {
        if(eventLogGlobalProperties != null)
            eventLogGlobalProperties.put(key, value);

        if(eventLog != null)
            eventLog.setGlobalProperties(eventLogGlobalProperties);
    }

    /**
     * key must not be null, since it is iterated; names are removed locally and unset on the log.
     */
    public void unSetGlobalProperties(String[] key) {
        if(eventLogGlobalProperties != null){
            for(String item : key){
                eventLogGlobalProperties.remove(item);
            }
        }

        if(eventLog != null)
            eventLog.unsetGlobalProperties(key);
    }

    public void setEventLogGameGlobalProperties(String key, Object value) {
        if(eventLogGameGlobalProperties != null)
            eventLogGameGlobalProperties.put(key, value);
        if(eventLogGame != null)
            eventLogGame.setGlobalProperties(eventLogGameGlobalProperties);
    }

    public void trackGame(String event, Map<String, Object> properties) {
        if (eventLogGame != null) {
            eventLogGame.event(event, properties);
        }

    }
}
