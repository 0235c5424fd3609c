/*
 * Sends GET and POST requests through NetworkService and turns the replies into HGSDKCallback
 * results; the replies arrive as Android Messages on the main looper. Each send creates a new
 * handler that holds a weak reference to the Context and the listener, and the singleton stores
 * that handler along with the URL or body. Both handlers record the outcome code and message as
 * temporary event-log properties, then branch on msg.what: 0 goes to a success parser, while 1 and
 * any other code go straight to the listener. If a POST reply's converted body reports status 1, a
 * verification challenge starts, and on success the stored body is resent with the captcha result
 * added.
 */
package com.quadavio.platform.hgsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.http.convert.HGResponseDataConverter;
import com.quadavio.platform.hgsdk.http.convert.IResponseDataConverter;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequestManager {

    private static String TAG = "NetworkRequestManager";
    /**
     * Built eagerly when the class loads, so the synchronized getInstance only returns an object
     * that already exists.
     */
    private static NetworkRequestManager s_Instance = new NetworkRequestManager();


    /**
     * This singleton keeps only the body and handler of the latest POST. The captcha retry resends
     * whatever these fields hold when the verification challenge starts.
     */
    private JSONObject requestJsonObject;
    private String requestGetUrl;
    private NetworkRequestGetHandler networkRequestGetHandler;
    private NetworkRequestPostHandler networkRequestPostHandler;

    public static synchronized NetworkRequestManager getInstance() {
        return s_Instance;
    }

    /**
     * Keys read from reply JSON; CAPTCHA is also the key under which the verification result is
     * written into the resent POST body.
     */
    public static final String STATUS = "status";
    public static final String MSG = "msg";
    public static final String DATA = "data";
    public static final String CAPTCHA = "captcha";

    /**
     * Each call replaces the stored GET handler and URL. An earlier handler still receives its own
     * reply, but these fields refer only to the newest request.
     */
    public void sendGetRequest(Context context, String url, final HGSDKCallback listener) {
        networkRequestGetHandler = new NetworkRequestGetHandler(context, listener);
        requestGetUrl = url;
        NetworkService.getInstance().Get(requestGetUrl, networkRequestGetHandler);
    }


    /**
     * Defaults to HGResponseDataConverter, which turns the reply's body string into ResponseData.
     */
    public void sendPostRequest(Context context, JSONObject jsonObject, String url, final HGSDKCallback listener) {
        sendPostRequest(context, jsonObject, url, listener, new HGResponseDataConverter());
    }

    /**
     * The body is stored by reference, so any change made to it later during a captcha retry
     * happens on the caller's own JSONObject.
     */
    public void sendPostRequest(Context context, JSONObject jsonObject, String url, final HGSDKCallback listener, IResponseDataConverter converter) {
        networkRequestPostHandler = new NetworkRequestPostHandler(context, converter, listener);
        requestJsonObject = jsonObject;
        NetworkService.getInstance().Post(requestJsonObject, url, networkRequestPostHandler);
    }

    /**
     * Handles GET outcomes. msg.what is the outcome code and msg.obj is the payload: a String for
     * code 0 and for the default case, and a boxed int for code 1.
     */
    private static class NetworkRequestGetHandler extends Handler {
        private WeakReference<Context> mContext;
        private HGSDKCallback mCallBack;

        public NetworkRequestGetHandler(Context context, HGSDKCallback listener) {
            // Binding to the main looper means handleMessage, and therefore the listener, runs on
            // the UI thread no matter which thread posts the reply.
            super(Looper.getMainLooper());
            // Because the reference is weak, the Context can be collected; once it is, replies are
            // dropped and the listener is never called.
            mContext = new WeakReference<>(context);
            mCallBack = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            HashMap<String, Object> apiMap = new HashMap<>();
            if (context == null || msg == null) {
                return;
            }

            // This is a static field shared by both handlers, so it holds the code of whichever
            // reply was handled last.
            SDKConst.HTTP_CODE = msg.what;
            if (msg.what == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
                EventLogManager.getInstance().putApiProperty("hg_s_code", msg.what);
                EventLogManager.getInstance().putApiProperty("hg_s_msg", msg.obj);
            }

            // Code 0 is logged as "200". If the reply is not JSON or has no msg, the exception is
            // printed and hg_s_msg is left out, but dispatch below still goes ahead.
            if (msg.what == 0) {
                apiMap.put("hg_s_code", "200");
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    apiMap.put("hg_s_msg", jsonObject.get("msg"));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } else if (msg.what == 1) {
                apiMap.put("hg_s_code", "1");
                apiMap.put("hg_s_msg", "fail");
            } else {
                apiMap.put("hg_s_code", String.valueOf(msg.what));
                apiMap.put("hg_s_msg", msg.obj);
            }
            // Runs before the switch, so these API properties are already set when any listener
            // call below happens.
            EventLogManager.getInstance().setTempProperty(apiMap);

            switch (msg.what) {
                case 0:
                    NetworkRequestManager.getInstance().handleGetSuccess(mCallBack, (String) msg.obj);
                    break;
                case 1:
                    // For code 1 the result code comes from msg.obj itself, and the message is
                    // empty.
                    if (null != mCallBack) {
                        mCallBack.result((int) msg.obj, "");
                    }
                    break;
                default:
                    if (null != mCallBack) {
                        mCallBack.result(msg.what, (String) msg.obj);
                    }
                    break;
            }
        }

    }

    /**
     * 处理GET成功，解析数据
     */
    private void handleGetSuccess(final HGSDKCallback listener, String result) {
        // Both status branches pass the raw reply string with code 0. Parsing only decides whether
        // RESPONSE_ERROR is reported instead, for example when status is missing, or when status
        // is 1 and data is absent or not a JSON object.
        if (listener != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int status = jsonObject.getInt(STATUS);
                if (status == 1) {
                    JSONObject jsonData = new JSONObject(jsonObject.getString(DATA));
                    listener.result(0, result);
                } else {
                    listener.result(0, result);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                if (listener != null) {
                    listener.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
                }
            }
        }
    }


    /**
     * Follows the same flow as the GET handler but also keeps the converter for the success path.
     * On code 0 it expects msg.obj to be a JSON wrapper whose body field holds the server reply as
     * a string.
     */
    private static class NetworkRequestPostHandler extends Handler {
        private WeakReference<Context> mContext;
        private IResponseDataConverter mConverter;
        private HGSDKCallback mCallBack;

        public NetworkRequestPostHandler(Context context, IResponseDataConverter converter, HGSDKCallback listener) {
            super(Looper.getMainLooper());
            mContext = new WeakReference<>(context);
            mConverter = converter;
            mCallBack = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            HashMap<String, Object> apiMap = new HashMap<>();
            if (context == null || msg == null) {
                return;
            }

            SDKConst.HTTP_CODE = msg.what;
            if (msg.what == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
                EventLogManager.getInstance().putApiProperty("hg_s_code", msg.what);
                EventLogManager.getInstance().putApiProperty("hg_s_msg", msg.obj);
            }

            if (msg.what == 0) {
                apiMap.put("hg_s_code", "200");
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    // The logged msg comes from the inner body string, not from the wrapper, so a
                    // wrapper without body records no hg_s_msg.
                    JSONObject innerJsonObject = new JSONObject(jsonObject.getString("body"));
                    apiMap.put("hg_s_msg", innerJsonObject.get("msg"));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } else if (msg.what == 1) {
                apiMap.put("hg_s_code", "1");
                apiMap.put("hg_s_msg", "fail");
            } else {
                apiMap.put("hg_s_code", String.valueOf(msg.what));
                apiMap.put("hg_s_msg", msg.obj);
            }
            EventLogManager.getInstance().setTempProperty(apiMap);

            switch (msg.what) {
                case 0:
                    NetworkRequestManager.getInstance().handlePostSuccess(mCallBack, (String) msg.obj, mConverter);
                    break;
                case 1:
                    if (null != mCallBack) {
                        mCallBack.result((int) msg.obj, "");
                    }
                    break;
                default:
                    if (null != mCallBack) {
                        mCallBack.result(msg.what, (String) msg.obj);
                    }
                    break;
            }
        }

    }

    /**
     * 处理POST成功，解析数据
     */
    private void handlePostSuccess(final HGSDKCallback listener, String result, IResponseDataConverter converter) {
        // With no listener the reply is never parsed, so no challenge starts and the global
        // properties stay unchanged.
        if (listener == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // The wrapper's url is kept so that a verified retry posts to the same endpoint.
            final String url = jsonObject.getString("url");
            // The map is written back with setGlobalProperty only if the try block finishes
            // without a JSONException.
            HashMap<String, Object> globalMap = EventLogManager.getInstance().getGlobalProperty();

            Utils.ResponseData responseData = converter.convert(jsonObject.getString("body"));
            // A null from the converter is reported as RESPONSE_ERROR and returns early, so the
            // global properties are not written back.
            if (responseData == null) {
                listener.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
                return;
            }
            // Status 1 means verification is required. The data must hold a captcha string for the
            // challenge UI, and the listener is called later from one of the three callbacks below
            // rather than now.
            if (responseData.status == 1) {
                globalMap.put("is_man_machine_verify", true);
                JSONObject jsonData = new JSONObject(responseData.data);
                EventProperty.obtain("hg_c_manMachineVerify_start").loginModelAndLoginType().track();
                final String captcha = jsonData.getString(CAPTCHA);
                final JSONObject postBody = requestJsonObject;
                // The stored handler receives the retry's reply and runs this method again, so a
                // second status 1 would start another challenge.
                final NetworkRequestPostHandler postHandler = networkRequestPostHandler;
                GT4VerifyManager.getInstance().requestVerifyOnUI(captcha, new GT4VerifyManager.GT4VerifyCallBack() {
                    @Override
                    public void onSuccess(String captcha) {
                        EventProperty.obtain("hg_c_manMachineVerify_end").loginModelAndLoginType()
                                .channelCode(0).channelMsg(captcha).track(true);
                        log("GT4VerifyManager onSuccess:" + captcha);

                        try {
                            // The challenge's success string must itself be JSON, and it is nested
                            // as an object under captcha. If parsing fails, RESPONSE_ERROR is
                            // reported and nothing is resent.
                            postBody.put(CAPTCHA, new JSONObject(captcha));
                            NetworkService.getInstance().Post(postBody, url, postHandler);
                        } catch (JSONException jsonException) {
                            listener.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
                            jsonException.printStackTrace();
                        }
                    }

                    @Override
                    public void onClose() {
                        EventProperty.obtain("hg_c_manMachineVerify_end").loginModelAndLoginType()
                                .channelCode(SDKConst.SDKCode.VERIFY_FAILED).channelMsg("onClose").track(true);
                        log("GT4VerifyManager onClose:");
                        listener.result(SDKConst.SDKCode.VERIFY_FAILED, "");
                    }

                    @Override
                    public void onFailed() {
                        EventProperty.obtain("hg_c_manMachineVerify_end").loginModelAndLoginType()
                                .channelCode(SDKConst.SDKCode.VERIFY_FAILED).channelMsg("onFailed").track(true);
                        log("GT4VerifyManager onFailed:");
                        listener.result(SDKConst.SDKCode.VERIFY_FAILED, "");
                    }
                });
            } else {
                // Without verification the listener receives code 0 and the raw body string, not
                // the converted ResponseData.
                globalMap.put("is_man_machine_verify", false);
                listener.result(0, jsonObject.getString("body"));
            }
            // On the status 1 path this runs right after the challenge is requested, so
            // is_man_machine_verify is already true before the verification outcome is known.
            EventLogManager.getInstance().setGlobalProperty(globalMap);
        } catch (JSONException e) {
            error("handlePostSuccess JSONException", e);
            listener.result(SDKConst.SDKCode.RESPONSE_ERROR, "");
        }

    }

    /**
     * Logging helpers that pass this class's tag to ULog.
     */
    private void error(String msg, Throwable throwable) {
        ULog.e(TAG, msg, throwable);
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }
}
