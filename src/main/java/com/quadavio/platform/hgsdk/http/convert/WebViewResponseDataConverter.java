/*
 * Maps the web host's envelope onto Utils.ResponseData and reads "code" into status, so callers
 * can handle both envelopes the same way.
 */
package com.quadavio.platform.hgsdk.http.convert;

import com.quadavio.platform.hgsdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web host's envelope {"code","msg","data"}: "code" stands where "status" does.
 */
public class WebViewResponseDataConverter implements IResponseDataConverter {
    @Override
    public Utils.ResponseData convert(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            Utils.ResponseData responseData = new Utils.ResponseData();
            responseData.status = obj.getInt("code");
            responseData.msg = obj.getString("msg");
            // "data" is optional; when it is absent, the field is left unset.
            if (obj.has("data")) {
                responseData.data = obj.getString("data");
            }
            return responseData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A body that is not JSON, or that lacks "code" or "msg", gives null.
        return null;
    }
}
