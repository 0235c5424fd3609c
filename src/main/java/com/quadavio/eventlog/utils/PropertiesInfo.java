/*
 * Mutable holder for seven string identifiers and a running sequence counter. Setters store values
 * as given, null included, and getters return them unchanged.
 */
package com.quadavio.eventlog.utils;

public class PropertiesInfo {
    private String appId;
    private String channel1;
    private String channel2;
    private String character_id;
    private String server_id;
    private String user_id;
    private String appsFlayerId;
    /**
     * Starts at 0, and only addSeq changes it; there is no reset. After Integer.MAX_VALUE the
     * increment wraps to a negative value.
     */
    private int seq = 0;

    public String getAppId() {
        return appId;
    }

    public String getChannel1() {
        return channel1;
    }

    public String getChannel2() {
        return channel2;
    }

    public String getCharacter_id() {
        return character_id;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getAppsFlayerId() {
        return appsFlayerId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel1(String channel1) {
        this.channel1 = channel1;
    }

    public void setChannel2(String channel2) {
        this.channel2 = channel2;
    }

    public void setCharacter_id(String character_id) {
        this.character_id = character_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setAppsFlayerId(String appsFlayerId) {
        this.appsFlayerId = appsFlayerId;
    }

    /**
     * Adds one. Whether callers read getSeq before or after calling this decides if numbering
     * starts at 0 or 1.
     */
    public void addSeq() {
        seq++;
    }

    public int getSeq() {
        return seq;
    }

}
