/*
 * Describes one file to download: source URL, expected size, numeric id, stored name, target path,
 * and an optional patch URL and base file, built through a constructor or byJson. toJson writes
 * only url, size, fileId, fileName and path, so patchUrl and baseFile are lost in a JSON round
 * trip.
 */
package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadFile implements HGDownloadBase{
    public String url;
    public long size;
    public int fileId;
    public String fileName;
    public String path;
    public String patchUrl;
    public String baseFile;

    public HGDownloadFile(String url, long size, int fileId, String path) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        // Without a given name each object gets a fresh random UUID, so two objects for the same
        // URL get different names.
        this.fileName = UUID.randomUUID().toString();
        this.path = path;
    }

    public HGDownloadFile(String url, long size, int fileId, String fileName, String path) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        this.fileName = fileName;
        this.path = path;
    }

    public HGDownloadFile(String url, long size, int fileId, String fileName, String path, String patchUrl, String baseFile) {
        this.url = url;
        this.size = size;
        this.fileId = fileId;
        this.fileName = fileName;
        this.path = path;
        this.patchUrl = patchUrl;
        this.baseFile = baseFile;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public HGDownloadFile() {
    }

    public HGDownloadFile byJson(JSONObject json) {
        HGDownloadFile object = this;
        try {
            // url, size and fileId are required, and a missing one makes byJson return null.
            // Fields assigned before the throw stay changed: JSON without fileId still leaves url
            // and size overwritten on this object.
            url = json.getString("url");
            size = json.getLong("size");
            fileId = json.getInt("fileId");
            fileName = json.optString("fileName", UUID.randomUUID().toString());
            // These default to an empty string, not null, when absent.
            path = json.optString("path");
            baseFile = json.optString("baseFile");
            patchUrl = json.optString("patchUrl");
        } catch (JSONException e) {
            object = null;
        }
        return object;
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("url", url);
            json.put("size", size);
            json.put("fileId", fileId);
            json.put("fileName", fileName);
            json.put("path", path);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    @Override
    public int getType() {
        return HGDownloadConst.DownloadTaskKey.TYPE_FILE;
    }
}
