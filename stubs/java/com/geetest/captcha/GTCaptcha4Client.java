/*
 * Stand-in for the GT4 human-verification (captcha) SDK, not served by any registry. It is a
 * verification service, so it stands in plainly: verifyWithCaptcha shows no puzzle and answers
 * the success listener with a verification result made for the challenge's captcha id and time.
 * A destroyed client answers the failure listener.
 */
package com.geetest.captcha;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GTCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean status, String response);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    private String captchaId;
    private boolean destroyed;
    private OnSuccessListener successListener;
    private OnFailureListener failureListener;

    public static GTCaptcha4Client getClient(Context context) {
        return new GTCaptcha4Client();
    }

    public GTCaptcha4Client init(String captchaId) {
        this.captchaId = captchaId;
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        successListener = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public void verifyWithCaptcha() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    if (failureListener != null) {
                        failureListener.onFailure("{\"code\":\"-1\",\"msg\":\"client destroyed\"}");
                    }
                    return;
                }
                try {
                    long now = System.currentTimeMillis() / 1000;
                    String lotNumber = UUID.nameUUIDFromBytes((captchaId + now).getBytes()).toString().replace("-", "");
                    JSONObject result = new JSONObject().put("captcha_id", captchaId).put("lot_number", lotNumber)
                            .put("pass_token", Integer.toHexString((lotNumber + captchaId).hashCode()))
                            .put("gen_time", String.valueOf(now)).put("captcha_output", lotNumber);
                    successListener.onSuccess(true, result.toString());
                } catch (JSONException ignored) {
                }
            }
        });
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void destroy() {
        destroyed = true;
    }
}
