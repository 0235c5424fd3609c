package com.quadavio.push.internal.http.message;

import android.util.Base64;

import org.json.JSONObject;

/**
 * 服务端消息
 * {"type":10001,"trace_id":"...","data":"<Base64 of JSON>"}
 * The data is Base64 like the data of the requests (ChannelSubscribeInfo); parse decodes it.
 */
public class WebSocketResult {
    public static final String KEY_TYPE = "type";
    public static final String KEY_TRACE_ID = "trace_id";
    public static final String KEY_DATA = "data";

    //消息类型 10001~10005
    public int type;
    public String traceId;
    public String data;
    public String filterHashId;
    public CommonMessage commonMessage;

    public static WebSocketResult parse(String text) throws Exception {
        JSONObject jsonObject = new JSONObject(text);
        WebSocketResult result = new WebSocketResult();
        result.type = jsonObject.optInt(KEY_TYPE);
        result.traceId = jsonObject.optString(KEY_TRACE_ID);
        result.data = new String(Base64.decode(jsonObject.optString(KEY_DATA), Base64.DEFAULT), "UTF-8");
        return result;
    }

    /**
     * Reads the filter hash of a subscribe reply; "" when the data has none.
     */
    public void parseFilterHashId() {
        try {
            filterHashId = new JSONObject(data).optString(NotificationMessage.KEY_HASH_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {"code":200,"reason":"...","lastest_seq":0}; leaves commonMessage null when data is not JSON.
     */
    public void parseCommonMessage() {
        try {
            JSONObject jsonObject = new JSONObject(data);
            CommonMessage message = new CommonMessage();
            message.code = jsonObject.optInt("code");
            message.reason = jsonObject.optString("reason");
            message.lastestSeq = jsonObject.optInt("lastest_seq", -1);
            commonMessage = message;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "WebSocketResult:[type:" + type + ",traceId:" + traceId + ",data:" + data + "]";
    }
}
