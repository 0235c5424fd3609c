/*
 * Holds the path of a game package and the names of the files inside it, built directly or read
 * from JSON by byJson.
 */
package com.quadavio.download.contacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里记录下游戏包内的文件信息
 * 内容格式为:
 *   {
 *     path:xxx,       //游戏包路径+名称
 *     files:[a.pck,b.pck,c.ab,d.ab]    // 游戏包内的文件名称
 *   }
 */
public class HGGameFile {
    private String path = "";
    private List<String> files = new ArrayList<>();
    public HGGameFile() {
    }
    public HGGameFile(String gameFile, List<String> files){
        this.path = gameFile;
        this.files = files;
    }

    public String getPath() {
        return path;
    }

    public List<String> getFiles() {
        return files;
    }

    /**
     * Appends to the current list rather than replacing it, so a second call adds names to the
     * ones already there. path is set before "files" is read, so a missing or invalid array
     * returns null with path already changed.
     */
    public HGGameFile byJson(JSONObject jsonObject){
        try {
            path = jsonObject.getString("path");
            JSONArray filesList = jsonObject.getJSONArray("files");
            for (int i = 0; i < filesList.length(); i++){
                files.add(filesList.getString(i));
            }
        } catch (JSONException e){
            return null;
        }
        return this;
    }

}
