/*
 * Holds two pairs of event log settings, one for the SDK's own log and one for the game's log;
 * EventLogManager reads them to decide which logs to create.
 */
package com.quadavio.platform.sharesdk.util;

public class EventLogConfig {
    private String EventLogAppId;
    private String EventLogGameAppId;
    private String EventLogRegionTag;
    private String EventLogGameRegionTag;

    /**
     * Takes the region tag first and the app id second; both stay null until this is called.
     */
    public void setEventLogInfo(String EventLogRegionTag, String EventLogAppId) {
        this.EventLogRegionTag = EventLogRegionTag;
        this.EventLogAppId = EventLogAppId;
    }

    public void setEventGameInfo(String EventLogGameRegionTag, String EventLogGameAppId) {
        this.EventLogGameRegionTag = EventLogGameRegionTag;
        this.EventLogGameAppId = EventLogGameAppId;
    }

    public String getEventLogAppId() {
        return EventLogAppId;
    }

    public String getEventLogGameAppId() {
        return EventLogGameAppId;
    }

    public String getEventLogRegionTag() {
        return EventLogRegionTag;
    }

    public String getEventLogGameRegionTag() {
        return EventLogGameRegionTag;
    }
}
