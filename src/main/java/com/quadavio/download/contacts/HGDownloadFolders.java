/*
 * Describes one folder task as a patch download: patch URL and size, folder id, target path and a
 * file name, with getType marking it as a folder. Unlike HGDownloadFile, toJson writes every
 * field, so byJson can read back what toJson wrote.
 */
package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadFolders implements HGDownloadBase{
    public String patchUrl;
    public long patchSize;
    public int folderId;
    public String path;
    public String fileName;

    /**
     * fileName stays null here. toJson then leaves out that key, since putting null removes it,
     * and byJson on that output generates a random UUID name.
     */
    public HGDownloadFolders(String patchUrl, long size, int folderId, String path) {
        this.patchUrl = patchUrl;
        this.patchSize = size;
        this.folderId = folderId;
        this.path = path;
    }

    public HGDownloadFolders(String patchUrl, long size, int folderId, String path, String fileName) {
        this.patchUrl = patchUrl;
        this.patchSize = size;
        this.folderId = folderId;
        this.path = path;
        this.fileName = fileName;
    }

    public HGDownloadFolders() {
    }

    public String getFileName() {
        return fileName;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public long getPatchSize() {
        return patchSize;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getPath() {
        return path;
    }

    public HGDownloadFolders byJson(JSONObject json) {
        HGDownloadFolders object = this;
        try {
            // folderId and patchSize are required; if patchSize is missing, folderId and path are
            // already overwritten when null is returned.
            folderId = json.getInt("folderId");
            path = json.optString("path");
            patchSize = json.getLong("patchSize");
            // patchUrl is optional and falls back to an empty string.
            patchUrl = json.optString("patchUrl");
            fileName = json.optString("fileName", UUID.randomUUID().toString());
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("patchUrl", patchUrl);
            json.put("patchSize", patchSize);
            json.put("folderId", folderId);
            json.put("path", path);
            json.put("fileName", fileName);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    @Override
    public int getType() {
        return HGDownloadConst.DownloadTaskKey.TYPE_FOLDER;
    }
}
