/*
 * Describes one file by name, id, size and md5, and is built only through two validating factories
 * that return null on bad input. byJson accepts a missing md5 as "", while byJsonV2 requires a
 * non-empty md5 other than "0".
 */
package com.quadavio.download.contacts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HGTotalFile {
    public String name;
    public int fileId;
    public long size;
    public String md5;

    /**
     * Private, so only byJson and byJsonV2 create instances.
     */
    private HGTotalFile(String name, int filedId, long size, String md5) {
        this.name = name;
        this.fileId = filedId;
        this.size = size;
        this.md5 = md5;
    }

    public static HGTotalFile byJson(JSONObject jsonObject){
        String name;
        int fileId;
        long size;
        String md5;
        try{
            name = jsonObject.getString("name");
            fileId = jsonObject.getInt("fileId");
            size = jsonObject.getLong("size");
            md5 = jsonObject.optString("md5", "");
            // The checks run after every field is read, so a missing field leaves through the
            // JSONException path first.
            if (TextUtils.isEmpty(name)){
                return null;
            }

            // Zero is allowed for both id and size; only negative values are rejected.
            if (fileId < 0 || size < 0){
                return null;
            }
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        return new HGTotalFile(name, fileId, size, md5);
    }

    public static HGTotalFile byJsonV2(JSONObject jsonObject){
        String name;
        int fileId;
        long size;
        String md5;
        try {
            name = jsonObject.getString("name");
            fileId = jsonObject.getInt("fileId");
            size = jsonObject.getLong("size");
            // getString makes md5 required here: a missing key throws and the factory returns
            // null.
            md5 = jsonObject.getString("md5");

            if (TextUtils.isEmpty(name)) {
                return null;
            }

            if (fileId < 0 || size < 0) {
                return null;
            }

            if (TextUtils.isEmpty(md5)) {
                return null;
            } else {
                // A md5 of "0" is rejected just like an empty one.
                if (md5.equals("0")) {
                    return null;
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return new HGTotalFile(name, fileId, size, md5);
    }
}
