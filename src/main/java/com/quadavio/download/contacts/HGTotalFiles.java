/*
 * Parses a JSON array of file entries into an ordered list of HGTotalFile and flags repeated
 * names. byJson validates entries with the lenient HGTotalFile.byJson and byJsonV2 with the
 * stricter HGTotalFile.byJsonV2; otherwise the two are identical. An empty string gives an empty
 * list. Malformed JSON, a non-object element or any rejected entry gives null.
 */
package com.quadavio.download.contacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGTotalFiles {

    /**
     * Keeps array order and keeps duplicates, unlike HGPatchInfo, whose map keeps only the last
     * entry per name.
     */
    public List<HGTotalFile> hgTotalFiles;
    public boolean hasRepeatName = false;

    private HGTotalFiles(List<HGTotalFile> hgTotalFiles, boolean hasRepeatName) {
        this.hgTotalFiles = hgTotalFiles;
        this.hasRepeatName = hasRepeatName;
    }

    public static HGTotalFiles byJson(String json){
        if (json.equals("")){
            List<HGTotalFile> hgTotalFileList = new ArrayList<>();
            return new HGTotalFiles(hgTotalFileList, false);
        }
        JSONArray data = null;
        try {
            data = new JSONArray(json);
            List<HGTotalFile> hgTotalFileList = new ArrayList<>();
            boolean hasRepeatName = false;

            // Names seen so far; add returns false when a name repeats.
            Set<String> strings = new HashSet<>();

            if (data.length() > 0){
                boolean hasSuccess = true;
                for (int i = 0; i < data.length(); i++){
                    JSONObject jsonData = data.getJSONObject(i);
                    HGTotalFile hgTotalFile = HGTotalFile.byJson(jsonData);
                    if (hgTotalFile == null) {
                        hasSuccess = false;
                        break;
                    }
                    // For example, names "a", "b", "a" give a list of three entries with
                    // hasRepeatName true.
                    if (!strings.add(hgTotalFile.name)) {
                        hasRepeatName = true;
                    }
                    hgTotalFileList.add(hgTotalFile);
                }
                // One rejected entry discards every entry parsed before it.
                if (!hasSuccess){
                    return null;
                }
            }

            return new HGTotalFiles(hgTotalFileList, hasRepeatName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as byJson, except that entries go through HGTotalFile.byJsonV2. An entry whose md5 is
     * missing, empty or "0" therefore makes the whole result null.
     */
    public static HGTotalFiles byJsonV2(String json){
        if (json.equals("")){
            List<HGTotalFile> hgTotalFileList = new ArrayList<>();
            return new HGTotalFiles(hgTotalFileList, false);
        }
        JSONArray data = null;
        try {
            data = new JSONArray(json);
            List<HGTotalFile> hgTotalFileList = new ArrayList<>();
            boolean hasRepeatName = false;

            Set<String> strings = new HashSet<>();

            if (data.length() > 0){
                boolean hasSuccess = true;
                for (int i = 0; i < data.length(); i++){
                    JSONObject jsonData = data.getJSONObject(i);
                    HGTotalFile hgTotalFile = HGTotalFile.byJsonV2(jsonData);
                    if (hgTotalFile == null) {
                        hasSuccess = false;
                        break;
                    }
                    if (!strings.add(hgTotalFile.name)) {
                        hasRepeatName = true;
                    }
                    hgTotalFileList.add(hgTotalFile);
                }
                if (!hasSuccess){
                    return null;
                }
            }

            return new HGTotalFiles(hgTotalFileList, hasRepeatName);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
