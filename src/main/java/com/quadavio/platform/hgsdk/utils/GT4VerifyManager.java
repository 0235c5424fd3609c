package com.quadavio.platform.hgsdk.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.geetest.captcha.GTCaptcha4Client;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Runs the human verification that the server asks for (status 1 with data.captcha) through the
 * GT4 captcha client, on the page that is open.
 */
public class GT4VerifyManager {
    private static final String TAG = "GT4VerifyManager";

    public interface GT4VerifyCallBack {
        void onSuccess(String captcha);

        void onClose();

        void onFailed();
    }

    private WeakReference<Context> mContext = new WeakReference<>(null);
    private GTCaptcha4Client mClient;

    private static class Holder {
        private static final GT4VerifyManager INSTANCE = new GT4VerifyManager();
    }

    public static GT4VerifyManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Remembers the page the challenge is shown on; each SDK page calls it when it opens.
     */
    public void init(Context context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * captcha is the challenge from the server, a JSON object naming its "captchaId". The
     * callback gets the verification result to send back with the request.
     */
    public void requestVerifyOnUI(String captcha, final GT4VerifyCallBack callBack) {
        Context context = mContext.get();
        String captchaId;
        try {
            captchaId = new JSONObject(captcha).getString("captchaId");
        } catch (JSONException e) {
            ULog.e(TAG, "requestVerifyOnUI bad captcha:" + captcha, e);
            callBack.onFailed();
            return;
        }
        if (context == null) {
            callBack.onFailed();
            return;
        }
        onDestroy();
        mClient = GTCaptcha4Client.getClient(context).init(captchaId)
                .addOnSuccessListener(new GTCaptcha4Client.OnSuccessListener() {
                    @Override
                    public void onSuccess(boolean status, String response) {
                        if (status) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onFailed();
                        }
                    }
                })
                .addOnFailureListener(new GTCaptcha4Client.OnFailureListener() {
                    @Override
                    public void onFailure(String error) {
                        ULog.i(TAG, "verify failed:" + error);
                        callBack.onFailed();
                    }
                });
        mClient.verifyWithCaptcha();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mClient != null) {
            mClient.configurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        if (mClient != null) {
            mClient.destroy();
            mClient = null;
        }
    }
}
