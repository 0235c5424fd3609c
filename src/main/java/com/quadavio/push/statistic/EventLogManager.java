package com.quadavio.push.statistic;

import android.content.Context;

import com.quadavio.eventlog.EventLog;
import com.quadavio.push.app.SDKEnv;

import java.util.HashMap;

/**
 * 埋点上报. The event log is created once, for SDKEnv's region; any environment other than prod
 * reports to the test app id. Events tracked before init are dropped.
 */
public class EventLogManager {
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_ID_TEST = "YOUR_APP_ID_TEST";

    private EventLog mEventLog;

    private static class SingletonHolder {
        private static final EventLogManager INSTANCE = new EventLogManager();
    }

    public static EventLogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        if (mEventLog == null) {
            boolean isTest = !SDKEnv.PROD.equals(SDKEnv.getInstance().getEnvironment());
            mEventLog = EventLog.getInstance(context, isTest ? APP_ID_TEST : APP_ID, SDKEnv.getInstance().getRegion());
        }
    }

    public void track(String event, HashMap<String, Object> content) {
        if (mEventLog != null) {
            mEventLog.event(event, content);
        }
    }
}
