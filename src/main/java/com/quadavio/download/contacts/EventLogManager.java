/*
 * Process-wide wrapper around one EventLog instance that keeps its own copy of global properties
 * and merges temporary property maps. Calls made before init only touch the local maps; track and
 * the global setters reach EventLog only after init has created it.
 */
package com.quadavio.download.contacts;

import android.content.Context;

import com.quadavio.eventlog.EventLog;

import java.util.HashMap;
import java.util.Map;

public class EventLogManager {
    private EventLog s_eventLog;
    private boolean  isInit = false;
    private HashMap<String,Object> tempProperty;
    private HashMap<String,Object> payTempProperty;
    private HashMap<String,Object> globalProperty;
    private static final EventLogManager s_Instance = new EventLogManager();

    public static synchronized EventLogManager getInstance(){
        return s_Instance;
    }

    public void init(Context context){
        if (!isInit)
        {
            // Set first so a second init call on the singleton does nothing.
            isInit=true;
            this.s_eventLog = EventLog.getInstance(context, "YOUR_EVENTLOG_APP_KEY", "cn");
            // This map is sent directly and not kept in globalProperty, so getGlobalProperty does
            // not return sdk_version.
            Map<String, Object> eventLogProperties = new HashMap<String, Object>();
            eventLogProperties.put("sdk_version", "2.4.9");
            this.s_eventLog.setGlobalProperties(eventLogProperties);
        }
    }

    public void setGlobalProperty(HashMap<String,Object> property)
    {
        // Merges into the local map, with later values replacing equal keys, then sends the whole
        // map. Before init nothing is sent, and init does not send it either, so values set early
        // reach EventLog only with the next call after init.
        getGlobalProperty().putAll(property);
        if(s_eventLog!=null){
            s_eventLog.setGlobalProperties(globalProperty);
        }
    }

    public void setTempProperty(HashMap<String,Object> property)
    {
        if(tempProperty==null){
            tempProperty = new HashMap<>();
        }

        tempProperty.putAll(property);
    }

    public void  setPayTempProperty(HashMap<String,Object> property)
    {
        if(payTempProperty==null){
            payTempProperty = new HashMap<>();
        }

        payTempProperty.putAll(property);
    }

    public void clearTempProperty(){
        if(tempProperty!=null){
            tempProperty.clear();
        }
    }

    public HashMap<String,Object> getGlobalProperty(){
        if(globalProperty==null){
            globalProperty = new HashMap<>();
        }
        return globalProperty;
    }

    public void UnsetGlobalProperty(String[] arr){
        for (String str : arr) {
            if(globalProperty!=null){
                globalProperty.remove(str);
            }
        }

        if(s_eventLog!=null){
            s_eventLog.unsetGlobalProperties(arr);
        }
    }

    public void clearGlobalProperty(){
        // Dropped rather than cleared; the next getGlobalProperty call starts a new empty map.
        globalProperty=null;
        if(s_eventLog!=null){
            s_eventLog.clearGlobalProperties();
        }
    }

    public void track(String eventName,Map<String,Object> property){
        if(this.s_eventLog!=null){
            this.s_eventLog.event(eventName,property);
        }

    }

}
