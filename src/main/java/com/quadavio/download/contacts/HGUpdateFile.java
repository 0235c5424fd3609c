/*
 * Turns one entry of an update manifest into an HGUpdateFile, or null when the entry is unusable.
 * byJson reads and validates the required scalar fields. It then builds the patch list by calling
 * HGUpdatePatch.byJson for each element of the optional "patch" array. The constructor is private,
 * so byJson is the only way to get an instance.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGUpdateFile {
    public String name;                 // 更新的文件名 stand.zip
    public String md5 ;                 // 当前zip的md5
    public long size;                   // 对应的size大小
    public int fileId;                  // 对应的文件id
    public int diffType;                // 对应的文件差异类型
    /**
     * After byJson this is never null: absent or empty patch data yields an empty list.
     */
    public List<HGUpdatePatch> patches; // patch 文件列表

    private HGUpdateFile(String name, String md5, long size, int fileId, int diffType, List<HGUpdatePatch> patches) {
        this.name = name;
        this.md5 = md5;
        this.size = size;
        this.fileId = fileId;
        this.diffType = diffType;
        this.patches = patches;
    }

    public static HGUpdateFile byJson(JSONObject jsonObject) {
        HGUpdateFile hgUpdateFile = null;
        try {
            String name = jsonObject.getString("name");
            String md5 = jsonObject.getString("md5");
            long size = jsonObject.getLong("size");
            int fileId = jsonObject.getInt("fileId");
            int diffType = jsonObject.getInt("diffType");

            // md5是必填字段
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(md5) && size > 0 && fileId > 0 && diffType >= 0) {
                List<HGUpdatePatch> hgUpdatePatches = new ArrayList<>();
                if (jsonObject.has("patch")) {
                    try {
                        JSONArray patchArray = jsonObject.getJSONArray("patch");

                        if (patchArray.length() > 0) {
                            boolean hasError = false;
                            for (int patchIndex = 0; patchIndex < patchArray.length(); patchIndex ++) {
                                HGUpdatePatch updatePatch = HGUpdatePatch.byJson(patchArray.getJSONObject(patchIndex));
                                if (updatePatch != null) {
                                    hgUpdatePatches.add(updatePatch);
                                } else {
                                    hasError = true;
                                    break;
                                }
                            }
                            // One invalid patch rejects the whole file, and HGUpdateFiles.byJson
                            // then rejects the whole manifest.
                            if (hasError) {
                                hgUpdateFile = null;
                            } else {
                                hgUpdateFile = new HGUpdateFile(name, md5, size, fileId, diffType, hgUpdatePatches);
                            }
                        } else {
                            hgUpdateFile = new HGUpdateFile(name, md5, size, fileId, diffType, hgUpdatePatches);
                        }
                    } catch (JSONException e) {
                        LogHelper.Log(1, e.toString());
                        hgUpdateFile = new HGUpdateFile(name, md5, size, fileId, diffType, hgUpdatePatches);
                    }
                } else {
                    hgUpdateFile = new HGUpdateFile(name, md5, size, fileId, diffType, new ArrayList<HGUpdatePatch>());
                }
            }
        } catch (JSONException e) {
            LogHelper.Log(1, e.toString());
        }

        return hgUpdateFile;
    }


}
