/*
 * Parses one patch-file entry: a name, a non-negative diffType, and an optional "patch" array read
 * through HGUpdatePatch.byJson. Parsing is all-or-nothing: a missing field, a negative diffType or
 * any rejected patch gives null. JSON errors are logged through LogHelper at level 1.
 */
package com.quadavio.download.contacts;

import com.quadavio.download.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGPatchFile {
    public String name;
    public int diffType;
    public List<HGUpdatePatch> patches;


    /**
     * Private, so byJson is the only way instances are created.
     */
    private HGPatchFile(String name, int diffType, List<HGUpdatePatch> patches) {
        this.name = name;
        this.diffType = diffType;
        this.patches = patches;
    }

    public static HGPatchFile byJson(JSONObject jsonObject){
        String name;
        int diffType;
        List<HGUpdatePatch> hgUpdatePatches;
        try {
            name = jsonObject.getString("name");
            diffType = jsonObject.getInt("diffType");
            // Only negative values are rejected; 0 is accepted.
            if (diffType < 0){
                return null;
            }

            // A missing "patch" key or an empty array leaves this list empty, which still yields a
            // valid HGPatchFile.
            hgUpdatePatches = new ArrayList<>();

            if (jsonObject.has("patch")) {

                try {
                    JSONArray patchArray = jsonObject.getJSONArray("patch");
                    if (patchArray.length() > 0) {
                        boolean hasNull = false;
                        for (int i = 0; i < patchArray.length(); i++) {
                            // A null result for any element stops the loop, and the whole file is
                            // then rejected, discarding patches already parsed.
                            HGUpdatePatch hgUpdatePatch = HGUpdatePatch.byJson(patchArray.getJSONObject(i));
                            if (hgUpdatePatch != null) {
                                hgUpdatePatches.add(hgUpdatePatch);
                            } else {
                                hasNull = true;
                                break;
                            }
                        }

                        if (hasNull) {
                            return null;
                        }

                    }
                }catch (JSONException e){
                    // A "patch" value that is not an array, or an element that is not an object,
                    // is logged and gives null.
                    LogHelper.Log(1, e.toString());
                    return null;
                }
            }


        } catch (JSONException e) {
            LogHelper.Log(1, e.toString());
            return null;
        }
        return new HGPatchFile(name, diffType, hgUpdatePatches);
    }

}
