/*
 * Describes one update download: URL, size, target path, id, base, file name and md5. It is filled
 * by a constructor or in place from JSON, and can be written back to JSON. As an HGDownloadBase it
 * reports type 2.
 */
package com.quadavio.download.contacts;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadUpdate implements HGDownloadBase {
    public  String patchUrl;
    public  long patchSize;
    public  String path;
    public  int updateId;
    public  boolean needPatch;
    public String fileName;
    public String base;
    public boolean isFullPath = false;
    public String md5;

    public HGDownloadUpdate() {
    }

    /**
     * isFullPath is not a parameter here, so it keeps its default of false.
     */
    public HGDownloadUpdate(String patchUrl, long patchSize, String path, int updateId, boolean needPatch, String fileName, String base, String md5) {
            this.patchUrl = patchUrl;
            this.patchSize = patchSize;
            this.updateId = updateId;
            this.path = path;
            this.fileName = fileName;
            this.needPatch = needPatch;
            this.base = base;
            this.md5 = md5;
    }

    public HGDownloadUpdate(String patchUrl, long patchSize, String path, int updateId, boolean needPatch, String fileName, String base, boolean isFullPath, String md5) {
        this.patchUrl = patchUrl;
        this.patchSize = patchSize;
        this.updateId = updateId;
        this.path = path;
        this.fileName = fileName;
        this.needPatch = needPatch;
        this.base = base;
        this.isFullPath = isFullPath;
        this.md5 = md5;
    }

    /**
     * Overwrites this instance's fields and returns this instance, or null on JSONException. If
     * "fileId" is missing or not numeric, nothing has changed yet. If "patchSize" fails, updateId
     * and path have already been overwritten. needPatch and isFullPath are never read.
     */
    public HGDownloadUpdate byJson(JSONObject jsonObject){
        try {
            updateId = jsonObject.getInt("fileId");
            path = jsonObject.optString("path");
            // Read as a long to match the field.
            patchSize = jsonObject.getLong("patchSize");
            patchUrl = jsonObject.optString("patchUrl");
            base = jsonObject.optString("base");
            // A missing fileName gets a fresh random UUID, so parsing the same JSON twice gives
            // two different names.
            fileName = jsonObject.optString("fileName", UUID.randomUUID().toString());
            md5 = jsonObject.optString("md5", "");
        } catch (JSONException e) {
            return null;
        }
        return this;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Writes updateId under "fileId", the same key byJson reads it from. needPatch and isFullPath
     * are not written, so a toJson/byJson round trip does not carry them. Returns null if a put
     * throws.
     */
    public JSONObject toJson(){
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("patchUrl",patchUrl);
            json.put("patchSize",patchSize);
            json.put("fileId", updateId);
            json.put("path", path);
            json.put("base", base);
            json.put("fileName", fileName);
            json.put("md5", md5);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
