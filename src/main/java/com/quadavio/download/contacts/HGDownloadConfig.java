/*
 * Holds the base download path, given to the constructor or read by byJson, which returns this
 * same object for chaining.
 */
package com.quadavio.download.contacts;

import org.json.JSONException;
import org.json.JSONObject;

public class HGDownloadConfig {
    private String downloadPath;

    public HGDownloadConfig(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public HGDownloadConfig() {

    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public HGDownloadConfig byJson(JSONObject json) throws JSONException {
        // Throws when the key is absent, leaving the old path in place.
        downloadPath = json.getString(HGDownloadConst.DownloadTaskKey.DOWNLOAD_PATH);
        return this;
    }
}
