/*
 * Parses a patch manifest made of an optional "version" and a "files" array of HGPatchFile
 * entries, indexed by name. An empty string gives an empty manifest with version "". Malformed
 * JSON, a missing "files" array, a non-object element or any entry HGPatchFile.byJson rejects
 * gives null.
 */
package com.quadavio.download.contacts;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGPatchInfo {
    public String version;
    public Map<String, HGPatchFile> hgPatchFileMap;

    public boolean hasRepeatName = false;

    private HGPatchInfo(String version, Map<String, HGPatchFile> hgPatchFileMap, boolean hasRepeatName) {
        this.version = version;
        this.hgPatchFileMap = hgPatchFileMap;
        this.hasRepeatName = hasRepeatName;
    }

    public static HGPatchInfo byJson(String json){
        // An empty string is treated as a valid manifest with no files, not as an error.
        if (json.equals("")){
            Map<String, HGPatchFile> patchFiles = new HashMap<>();
            return new HGPatchInfo("", patchFiles, false);
        }
        JSONObject patchInfo;
        String version = "";
        Map<String, HGPatchFile> patchFiles;
        boolean hasRepeatName = false;
        try{
            patchInfo = new JSONObject(json);
            version = patchInfo.optString("version", "");
            JSONArray patchFileList = patchInfo.getJSONArray("files");
            patchFiles = new HashMap<>();
            if (patchFileList.length() > 0){
                boolean hasSuccess = true;
                for (int i = 0; i < patchFileList.length(); i++){
                    JSONObject patchJson = patchFileList.getJSONObject(i);
                    HGPatchFile hgUpdatePatch = HGPatchFile.byJson(patchJson);
                    if (hgUpdatePatch == null){
                        hasSuccess = false;
                        break;
                    }
                    // A repeated name sets hasRepeatName, and the later entry replaces the earlier
                    // in the map. For example, two entries named "a" leave one map entry and the
                    // flag true.
                    if (patchFiles.containsKey(hgUpdatePatch.name)){
                        hasRepeatName = true;
                    }
                    patchFiles.put(hgUpdatePatch.name, hgUpdatePatch);
                }
                if (!hasSuccess) {
                    return null;
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        return new HGPatchInfo(version, patchFiles, hasRepeatName);
    }
}
