/*
 * Parses one patch description into an HGUpdatePatch, or null when it fails validation: a base
 * file with its MD5 and size, plus the patch file and its size.
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import com.quadavio.download.utils.LogHelper;

import org.json.JSONObject;

public class HGUpdatePatch {
    public String base;                     // 基础文件名称
    /**
     * The constructor always overwrites this initializer with the validated, non-empty parsed
     * value.
     */
    public String base_md5 = "";            // 基础文件MD5
    public long base_size;                  // 基础文件的size
    public String patch;                    // 当前zip文件的patch名称 stand_1_2.zpatch
    public long patch_size;                 // patch的size

    private HGUpdatePatch(String base, String base_md5, long base_size, String patch, long patch_size) {
        this.base = base;
        this.base_md5 = base_md5;
        this.base_size = base_size;
        this.patch = patch;
        this.patch_size = patch_size;
    }

    public static HGUpdatePatch byJson(JSONObject jsonObject) {
        HGUpdatePatch updatePatch = null;
        try {
            String base = jsonObject.getString("base_file");
            String base_md5 = jsonObject.getString("base_md5");
            long base_size = jsonObject.getLong("base_size");
            String patch = jsonObject.getString("patch");
            long patch_size = jsonObject.getLong("patch_size");

            // 所有字段必填, 大小必须大于0
            if (!TextUtils.isEmpty(base) && !TextUtils.isEmpty(base_md5) && !TextUtils.isEmpty(patch) && base_size > 0 && patch_size > 0) {
                updatePatch = new HGUpdatePatch(base, base_md5, base_size, patch, patch_size);
            }
        } catch (Exception e) {
            LogHelper.Log(1, e.toString());
        }

        return updatePatch;
    }
}
