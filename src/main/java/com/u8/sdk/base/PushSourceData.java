/*
 * Carries the fields of a push notification as strings and turns them back into a JSON object
 * string. Each field starts as the empty string and changes only through its setter. toString
 * writes all six fields under the key names from Constants.
 */
package com.u8.sdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息的bean类
 */
public class PushSourceData{

    /**
     * Every field defaults to "", so a value that was never set still appears in the JSON with an
     * empty value. A setter given null makes toString drop that key, because JSONObject.put
     * removes the entry when the value is null.
     */
    private String click_type 	= "";
    private String source 		= "";
    private String push_type 	= "";
    private String push_task_id = "";
    private String push_act_id 	= "";
    private String language_id  = "";

    public String getClick_type() {
        return click_type;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public String getPush_act_id() {
        return push_act_id;
    }

    public String getPush_task_id() {
        return push_task_id;
    }

    public String getPush_type() {
        return push_type;
    }

    public String getSource() {
        return source;
    }

    public void setClick_type(String click_type) {
        this.click_type = click_type;
    }

    public void setLanguage_id(String language_id) {
        this.language_id = language_id;
    }

    public void setPush_act_id(String push_act_id) {
        this.push_act_id = push_act_id;
    }

    public void setPush_task_id(String push_task_id) {
        this.push_task_id = push_task_id;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString(){
        // A JSONException is only logged, and control then falls through to return "", so callers
        // get an empty string rather than an exception.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(Constants.SOURCE, this.source);
            jsonObject.put(Constants.CLICK_TYPE, this.click_type);
            jsonObject.put(Constants.PUSH_TYPE, this.push_type);
            jsonObject.put(Constants.PUSH_TASK_ID, this.push_task_id);
            jsonObject.put(Constants.PUSH_ACT_ID, this.push_act_id);
            jsonObject.put(Constants.LANGUAGE_ID, this.language_id);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
