/*
 * Holds a download task's code, state, file id and remote IP, and turns them into JSON. set copies
 * every field from another instance through its getters. toString and getJSONObject also write the
 * list returned by HGDownloadConst.PatchFailedSaver.getFailedList() under the "folderIds" key.
 * toStringWithOutFolderId writes an empty array there instead. clear resets the three numbers but
 * keeps the IP.
 */
package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadTaskInfo {

    /**
     * JSON keys shared by all three serializers. FOLDER_ID maps to the plural key "folderIds", and
     * CODE, STATE and FILE_ID are read back nowhere in this class.
     */
    final String CODE        = "code";
    final String STATE        = "state";
    final String FILE_ID     = "fileId";
    final String FOLDER_ID = "folderIds";
    final String REMOTE_IP = "remote_ip";


    private int code = 0;
    private int state = 0;
    private int fileId = 0;
    private String ip_address = "";




    public void set(HGDownloadTaskInfo hgDownloadTaskInfo){
        this.code = hgDownloadTaskInfo.getCode();
        this.state = hgDownloadTaskInfo.getState();
        this.fileId = hgDownloadTaskInfo.getFileId();
        this.ip_address = hgDownloadTaskInfo.getIp_address();
    }


    public int getCode(){
        return code;
    }

    public int getFileId(){
        return fileId;
    }

    public int getState() {
        return state;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * ip_address is left as it is, so a cleared instance still carries the last remote IP.
     */
    public void clear(){
        code = 0;
        fileId = 0;
        state = 0;
    }

    @Override
    public String toString() {
        // If a put throws JSONException, the stack trace is printed and "" is returned, so callers
        // get an empty string rather than partial JSON.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CODE, code);
            jsonObject.put(STATE, state);
            jsonObject.put(FILE_ID, fileId);
            jsonObject.put(REMOTE_IP, ip_address);
            // The failed list is read at the moment of serialization, so two calls can give
            // different "folderIds" if that shared list changes in between.
            jsonObject.put(FOLDER_ID, HGDownloadConst.PatchFailedSaver.getFailedList());
            result =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject getJSONObject(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(CODE, code);
            jsonObject.put(STATE, state);
            jsonObject.put(FILE_ID, fileId);
            jsonObject.put(REMOTE_IP, ip_address);
            jsonObject.put(FOLDER_ID, HGDownloadConst.PatchFailedSaver.getFailedList());
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike toString, a failure here gives null rather than an empty result, so callers
            // must check for null.
            jsonObject = null;
        }
        return jsonObject;
    }

    public String toStringWithOutFolderId(){
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CODE, code);
            jsonObject.put(STATE, state);
            jsonObject.put(FILE_ID, fileId);
            jsonObject.put(REMOTE_IP, ip_address);
            // An empty array keeps the "folderIds" key present, so readers see the same shape as
            // the full form without the failed list.
            jsonObject.put(FOLDER_ID, new JSONArray());
            result =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
