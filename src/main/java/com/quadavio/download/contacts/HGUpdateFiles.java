/*
 * Parses a whole update manifest string into a version and its list of HGUpdateFile entries, all
 * or nothing. byJson returns null when the JSON is malformed, a key is missing, the version is
 * empty, the files array is empty, or HGUpdateFile.byJson rejects any entry; exceptions are logged
 * as warnings.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HGUpdateFiles {
    public String version;
    public List<HGUpdateFile> hgUpdateFiles;

    private HGUpdateFiles(String version, List<HGUpdateFile> hgUpdateFiles) {
        this.version = version;
        this.hgUpdateFiles = hgUpdateFiles;
    }

    public static HGUpdateFiles byJson(String str) {
        HGUpdateFiles updateFiles = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            String version = jsonObject.getString("version");
            if (!TextUtils.isEmpty(version)) {
                JSONArray updateFileArray = jsonObject.getJSONArray("files");

                // An empty files array returns null rather than a manifest with no files.
                if (updateFileArray.length() != 0) {
                    List<HGUpdateFile> hgUpdateFiles = new ArrayList<>();
                    boolean hasError = false;
                    for (int i = 0; i < updateFileArray.length(); i++) {
                        HGUpdateFile updateFile = HGUpdateFile.byJson(updateFileArray.getJSONObject(i));
                        if (updateFile != null) {
                            hgUpdateFiles.add(updateFile);
                        } else {
                            hasError = true;
                            // Stopping at the first rejected entry discards the entries already
                            // parsed.
                            break;
                        }
                    }

                    if (!hasError) {
                        updateFiles = new HGUpdateFiles(version, hgUpdateFiles);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.Log(1, e.toString());
        }

        return updateFiles;
    }
}
