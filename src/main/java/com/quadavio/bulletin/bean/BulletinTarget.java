package com.quadavio.bulletin.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One bulletin of the config: its name for the host, its numeric type, the page entry and the
 * params its page and info requests carry.
 */
public class BulletinTarget {
    public String typeName;
    public int type;
    public String entry;
    public List<String> paramList;
    public boolean needPreload;

    /**
     * typeName, type and entry are required; paramList defaults to empty and needPreload to false.
     */
    public static BulletinTarget parse(JSONObject json) throws Exception {
        BulletinTarget target = new BulletinTarget();
        target.typeName = json.getString("typeName");
        target.type = json.getInt("type");
        target.entry = json.getString("entry");
        target.paramList = new ArrayList<>();
        JSONArray params = json.optJSONArray("paramList");
        for (int i = 0; params != null && i < params.length(); i++) {
            target.paramList.add(params.getString(i));
        }
        target.needPreload = json.optBoolean("needPreload");
        return target;
    }
}
