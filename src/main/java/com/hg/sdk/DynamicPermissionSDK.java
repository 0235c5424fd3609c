/*
 * Bridges integer-tagged calls from the U8SDK host to several companion SDKs (marquee, user
 * protocol, customer service, bulletin, web portal, webview, notifications), and sends
 * asynchronous outcomes back through U8SDK.onResult(54, json) as a JSON envelope of the form
 * {"code":..., "msg":...}. A lazily created singleton holds the only shared state: an EventLog
 * handle and the two config values used to build it. initWhenActivityCreate forwards activity
 * lifecycle events to the download SDK and starts the user-protocol flow unless the config
 * disables it. setData dispatches on the tag, and the config value U8_EventLog_RegionTag decides
 * which of two customer-service implementations is used: "sg" picks the one imported at the top,
 * any other value picks the fully qualified cn package. Tag 2000 is the only place where the
 * notification, marquee and web SDKs receive init calls; the other tags only push values such as
 * server, language or token into them.
 */
package com.hg.sdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renritia.customerservice.sg.CustomerServiceCallback;
import com.renritia.customerservice.sg.CustomerServiceSDK;
import com.renritia.customerservice.sg.helpshift.UnreadMessageCallback;
import com.quadavio.bulletin.BulletinSdk;
import com.quadavio.download.HGDownloadSDK;
import com.quadavio.eventlog.EventLog;
import com.quadavio.marquee.MarqueeSDK;
import com.quadavio.marquee.callback.MarqueeeMessageCallback;
import com.quadavio.push.NotificationSDK;
import com.quadavio.userprotocolplugin.ProtocolListener;
import com.quadavio.userprotocolplugin.ProtocolResult;
import com.quadavio.userprotocolplugin.UserProtocol;
import com.quadavio.webportal.WebPortalSdk;
import com.quadavio.webviewcore.WebViewSdk;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicPermissionSDK {
    private static final String TAG = "HG_PermissionRequest";

    /**
     * Tags 6 and 39 to 42 are inbound setData tags matched in the switch, while 11, 12 and 13 are
     * never switched on; they are written into the "code" field of replies sent through onResult.
     */
    private static final int U8_SET_DATA_TAG_OPEN_CUSTOM = 6;
    private static final int U8_SDK_CLOSE_CUSTOM = 13;
    private static final int U8_SDK_MARQUEE_DATA = 11;
    private static final int U8_SDK_CLOSE_WEB = 12;
    private static final int U8_SET_DATA_TAG_REGISTER = 39;
    private static final int U8_SET_DATA_TAG_UNREGISTER = 40;
    private static final int U8_SET_DATA_TAG_OPEN_GAME_PROTOCOL = 41;
    private static final int U8_SET_DATA_TAG_SET_SERVER = 42;

    /**
     * This is the switch tag for the unread-message query.
     */
    private static final int U8_SDK_DATA_QUERY_SERVICES_UNREAD_MESSAGE = 1003;

    /**
     * Has the same value, 1003, as the query tag; it is written into the reply envelope, so the
     * reply carries the same code as the request.
     */
    private static final int U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE = 1003;

    private static final int U8_SET_DATA_TAG_GLOBAL_ENV = 2000;
    private static final int U8_SET_DATA_TAG_GLOBAL_LANGUAGE = 2001;
    private static final int U8_SET_DATA_TAG_GLOBAL_TOKEN = 2002;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static DynamicPermissionSDK instance;

    /**
     * Stays null unless the user accepts the protocol and both EventLog config values are
     * non-empty; it is only used inside the Accept callback.
     */
    private EventLog s_eventLog = null;

    /**
     * The defaults are overwritten in Accept by whatever the config returns, which can be null;
     * the check there guards against that.
     */
    private String el_AppId = "";
    private String el_RegionTag = "cn";


    /**
     * Lazily creates the single instance on first use; later calls return the same object.
     */
    public static DynamicPermissionSDK getInstance() {
        if (instance == null) {
            instance = new DynamicPermissionSDK();
        }

        return instance;
    }

    // called when app create
    public void initSDKWhenAppCreate(Context context){
        Log.d(TAG, "init sdk when app create");
    }

    // called when activity create
    public void initWhenActivityCreate() {
        Log.d(TAG, "init sdk when activity create");
        // Each of the four lifecycle callbacks forwards to HGDownloadSDK, with onCreate and
        // onDestroy passing U8SDK's current context.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate(){
                Log.d("HGDownloadSDK", "app create");
                HGDownloadSDK.getInstance().onCreate(U8SDK.getInstance().getContext());
            }

            @Override
            public void onDestroy() {
                Log.d("HGDownloadSDK", "app destroy");
                HGDownloadSDK.getInstance().onDestroy(U8SDK.getInstance().getContext());
            }

            @Override
            public void onPause() {
                super.onPause();
                Log.d("HGDownloadSDK", "on Pause");
                HGDownloadSDK.getInstance().onPause();
            }

            @Override
            public void onResume() {
                super.onResume();
                Log.d("HGDownloadSDK", "on Resume");
                HGDownloadSDK.getInstance().onResume();

            }
        });

        // A boxed Boolean is used so that a missing key, or an exception while reading it, leaves
        // null, and null counts as "not disabled". Only an explicit true skips the protocol
        // dialog.
        Boolean disable_protocol = null;
        try {
            disable_protocol = U8SDK.getInstance().getSDKParams().getBoolean("DISABLE_PROTOCOL");
        } catch (Exception e){
            e.printStackTrace();
        }
        if (disable_protocol == null || disable_protocol == false) {
            // 初始化用户协议
            UserProtocol.getInstance().start(U8SDK.getInstance().getContext(), new ProtocolResult() {
                @Override
                public void Accept()
                {
                    // Accept needs both EventLog_AppID_PR and EventLog_RegionTag_PR to be non-null
                    // and non-empty; equalsIgnoreCase("") is just an emptiness test. Only then is
                    // an EventLog created and a single agreement event logged with no parameters.
                    SDKParams cfgs = U8SDK.getInstance().getSDKParams();
                    if (cfgs == null) {
                        Log.e(TAG, "EventLog params not found");
                    } else {
                        el_AppId = cfgs.getString("EventLog_AppID_PR");
                        el_RegionTag = cfgs.getString("EventLog_RegionTag_PR");

                        if (el_AppId != null && !el_AppId.equalsIgnoreCase("")
                                && el_RegionTag != null && !el_RegionTag.equalsIgnoreCase("")) {
                            s_eventLog = EventLog.getInstance(U8SDK.getInstance().getContext(), el_AppId, el_RegionTag);
                            if(s_eventLog!=null)
                            {
                                s_eventLog.event("privacy_agreement_agree_button_click", null);
                            }
                        }
                    }
                }

                @Override
                public void Exit()
                {
                    // 用户点击退出，强制关闭游戏
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            U8SDK.getInstance().getContext().finishAffinity();
                            System.exit(0);
                        }
                    });
                }
            });
        }
    }

    // ext data
    public void setData(int tag, String msg) {
        // Every call is logged at error level, whatever the tag.
        Log.e(TAG, "supported type of set data code:" + tag + "\n msg:" + msg);
        // A tag with no matching case does nothing and sends no reply.
        switch (tag) {
            // Expects msg like {"type":"t","filter":{"server":"s"}}. A missing key throws
            // JSONException, which the catch below logs, so no subscription is made. The filter
            // map passed on holds only the server entry, and the second argument is always an
            // empty string.
            case U8_SET_DATA_TAG_REGISTER: {
                try {
                    JSONObject data = new JSONObject(msg);
                    String noticeType = data.getString("type");
                    JSONObject filterObject = data.getJSONObject("filter");
                    String server = filterObject.getString("server");
                    HashMap<String, Object> filter = new HashMap<>();
                    filter.put("server", server);
                    MarqueeSDK.getInstance().subscribeMarqueeNotice(noticeType, "", filter, new MarqueeeMessageCallback() {
                        @Override
                        public void onMessage(String type, String data) {
                            // Each message is moved to the main thread and reported as an envelope
                            // with code 11. For example, type "notice" with data "hi" becomes
                            // {"code":11,"msg":{"type":"notice","msg":"hi"}}.
                            U8SDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject content = new JSONObject();
                                        content.put("type", type);
                                        content.put("msg", data);
                                        JSONObject bd = new JSONObject();
                                        bd.put("code", U8_SDK_MARQUEE_DATA);
                                        bd.put("msg", content);
                                        U8SDK.getInstance().onResult(54, bd.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }

            // Unsubscribing only needs the "type" key; a missing key is logged and ignored.
            case U8_SET_DATA_TAG_UNREGISTER: {
                try {
                    JSONObject data = new JSONObject(msg);
                    String noticeType = data.getString("type");
                    MarqueeSDK.getInstance().unsubscribeMarqueeNotice(noticeType);
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }

            // Reads "type" and shows the matching game protocol on the main thread. Every status
            // the dialog reports is forwarded, again on the main thread, as
            // {"code":12,"msg":{"code":status}}, so a status of 1 yields
            // {"code":12,"msg":{"code":1}}.
            case U8_SET_DATA_TAG_OPEN_GAME_PROTOCOL: {
                try {
                    JSONObject data = new JSONObject(msg);
                    final String type = data.getString("type");
                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            UserProtocol.getInstance()
                                    .showGameProtocol(U8SDK.getInstance().getContext(), type,
                                            new ProtocolListener() {
                                                @Override
                                                public void status(final int code) {
                                                    U8SDK.getInstance().runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                JSONObject content = new JSONObject();
                                                                content.put("code", code);
                                                                JSONObject bd = new JSONObject();
                                                                bd.put("code", U8_SDK_CLOSE_WEB);
                                                                bd.put("msg", content);
                                                                U8SDK.getInstance().onResult(54, bd.toString());
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }

            case U8_SET_DATA_TAG_OPEN_CUSTOM:
            {
                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                String el_region_tag = sdkParams.getString("U8_EventLog_RegionTag");
                // Only the exact value "sg" selects the customer-service SDK imported at the top;
                // an empty, missing or any other region tag uses the cn package in the else
                // branch.
                if (!TextUtils.isEmpty(el_region_tag) && el_region_tag.equals("sg")) {
                    try {
                        JSONObject data = new JSONObject(msg);
                        // Most fields default to an empty string, but clientVersion is read with
                        // getString. A message without it throws, the catch logs it, and the
                        // service is neither opened nor reported as closed.
                        String userId = data.optString("userId", "");
                        String roleId = data.optString("roleId", "");
                        String roleName = data.optString("roleName", "");
                        String roleLevel = data.optString("roleLevel", "");
                        String gameVersion = data.getString("clientVersion");
                        String serverName = data.optString("serverName", "");

                        // The keys are renamed for the customer-service SDK; serverName is stored
                        // under server_id.
                        Map<String, Object> roleInfoData = new HashMap<>();
                        roleInfoData.put("uid", userId);
                        roleInfoData.put("role_id", roleId);
                        roleInfoData.put("server_id", serverName);
                        roleInfoData.put("nickname", roleName);
                        roleInfoData.put("game_level", roleLevel);
                        roleInfoData.put("game_version", gameVersion);

                        // On the main thread, the close callback is registered before the service
                        // is opened. The callback ignores its own code and always reports
                        // {"code":13,"msg":{"code":0}}.
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CustomerServiceSDK.getInstance().registerCustomerServiceCallback(
                                            new CustomerServiceCallback() {

                                                public void onResult(int code) {
                                                    try {
                                                        JSONObject content = new JSONObject();
                                                        content.put("code", 0);
                                                        JSONObject bd = new JSONObject();
                                                        bd.put("code", U8_SDK_CLOSE_CUSTOM);
                                                        bd.put("msg", content);
                                                        U8SDK.getInstance().onResult(54, bd.toString());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    CustomerServiceSDK.getInstance().openCustomerService(U8SDK.getInstance().getContext(), roleInfoData);
                                } catch (Throwable t) {
                                    // customer service unavailable, report it as closed
                                    try {
                                        JSONObject content = new JSONObject();
                                        content.put("code", 0);
                                        JSONObject bd = new JSONObject();
                                        bd.put("code", U8_SDK_CLOSE_CUSTOM);
                                        bd.put("msg", content);
                                        U8SDK.getInstance().onResult(54, bd.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });

                    } catch (Exception e) {
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    }

                } else {
                    try {
                        U8SDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Log.d(TAG, "startCustomService");
                                    // In the cn branch no role information is passed to
                                    // openCustomerService, and only NoClassDefFoundError is
                                    // caught; it produces the same code-13 close reply.
                                    com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.registerCustomerServiceCallback(new com.quadavio.customerservice.cn.CustomerServiceCallback() {
                                        @Override
                                        public void onResult(int reason) {
                                            try {
                                                JSONObject content = new JSONObject();
                                                content.put("code", 0);
                                                JSONObject bd = new JSONObject();
                                                bd.put("code", U8_SDK_CLOSE_CUSTOM);
                                                bd.put("msg", content);
                                                U8SDK.getInstance().onResult(54, bd.toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.openCustomerService(U8SDK.getInstance().getContext());
                                } catch (NoClassDefFoundError error) {
                                    Log.d(TAG, "Missing class detected: " + error.getMessage());
                                    try {
                                        JSONObject content = new JSONObject();
                                        content.put("code", 0);
                                        JSONObject bd = new JSONObject();
                                        bd.put("code", U8_SDK_CLOSE_CUSTOM);
                                        bd.put("msg", content);
                                        U8SDK.getInstance().onResult(54, bd.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // This catch only covers posting the Runnable. The Runnable body runs
                        // later on the main thread, outside this try.
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    }
                }
                break;
            }

            case U8_SDK_DATA_QUERY_SERVICES_UNREAD_MESSAGE: {
                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                String el_region_tag = sdkParams.getString("U8_EventLog_RegionTag");

                // In the "sg" region, roleId is preferred as the id and userId is the fallback. If
                // msg does not parse, the id stays an empty string and the request is still made
                // with it.
                if (!TextUtils.isEmpty(el_region_tag) && el_region_tag.equals("sg")) {
                    String userId = "";

                    try {
                        JSONObject data = new JSONObject(msg);
                        String roleId = data.optString("roleId", "");
                        if (!TextUtils.isEmpty(roleId)) {
                            userId = roleId;
                        }

                        // fall back to userId when no roleId is given
                        if (TextUtils.isEmpty(userId)) {
                            userId = data.optString("userId", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The request is made on the caller's thread. A count delivered later, for
                    // example 3, is reported as {"code":1003,"msg":{"code":0,"msg":{"count":3}}}.
                    try {
                        // a non-zero return value means the request could not be started
                        int err = CustomerServiceSDK.getInstance()
                                .requestCustomerServiceUnreadMessageCount(userId, new UnreadMessageCallback() {
                            @Override
                            public void onResult(int count) {
                                try {
                                    JSONObject content = new JSONObject();
                                    content.put("count", count);

                                    JSONObject callbackMsg = new JSONObject();
                                    callbackMsg.put("code", 0);
                                    callbackMsg.put("msg", content);

                                    JSONObject bd = new JSONObject();
                                    bd.put("code", U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE);
                                    bd.put("msg", callbackMsg);
                                    U8SDK.getInstance().onResult(54, bd.toString());

                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        });

                        // When the call refuses to start, the reply uses inner code 1 with
                        // errorCode 0, not the returned err value, giving
                        // {"code":1003,"msg":{"code":1,"msg":{"errorCode":0}}}.
                        if (err != 0) {
                            try {
                                JSONObject content = new JSONObject();
                                content.put("errorCode", 0);

                                JSONObject callbackMsg = new JSONObject();
                                callbackMsg.put("code", 1);
                                callbackMsg.put("msg", content);

                                JSONObject bd = new JSONObject();
                                bd.put("code", U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE);
                                bd.put("msg", callbackMsg);
                                U8SDK.getInstance().onResult(54, bd.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }

                    } catch (Exception e) {
                        // If the call throws, for example because the SDK is absent, the same
                        // failure shape is sent with errorCode -1.
                        e.printStackTrace();
                        try {
                            JSONObject content = new JSONObject();
                            content.put("errorCode", -1);

                            JSONObject callbackMsg = new JSONObject();
                            callbackMsg.put("code", 1);
                            callbackMsg.put("msg", content);

                            JSONObject bd = new JSONObject();
                            bd.put("code", U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE);
                            bd.put("msg", callbackMsg);
                            U8SDK.getInstance().onResult(54, bd.toString());
                        } catch (JSONException e1) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e1));
                        }
                    }
                } else {
                    // Outside "sg", the reply is sent at once and always reports a count of 0 with
                    // success code 0.
                    try {
                        JSONObject content = new JSONObject();
                        content.put("count", 0);

                        JSONObject callbackMsg = new JSONObject();
                        callbackMsg.put("code", 0);
                        callbackMsg.put("msg", content);

                        JSONObject bd = new JSONObject();
                        bd.put("code", U8_QUERY_UNREAD_MSG_IN_CUSTOMER_SERVICE);
                        bd.put("msg", callbackMsg);
                        U8SDK.getInstance().onResult(54, bd.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    }
                }

                break;
            }

            // An empty "server" is skipped, and a missing one throws and is logged. Bulletin and
            // web portal always receive the server. The customer-service call is wrapped
            // separately so that a missing or failing SDK only prints a stack trace.
            case U8_SET_DATA_TAG_SET_SERVER: {
                try {
                    JSONObject data = new JSONObject(msg);
                    String serverStr = data.getString("server");
                    if (!TextUtils.isEmpty(serverStr)) {
                        Log.d("HGSDKTest", "Set server" + serverStr);
                        BulletinSdk.getInstance().setServer(serverStr);
                        WebPortalSdk.getInstance().setServer(serverStr);

                        SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                        String el_region_tag = sdkParams.getString("U8_EventLog_RegionTag");
                        if (!TextUtils.isEmpty(el_region_tag) && el_region_tag.equals("sg")) {
                            try {
                                CustomerServiceSDK.getInstance().setServerId(serverStr);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else {
                            try{
                                com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.setServerId(serverStr);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }

            // Nothing happens unless both env and the region tag are non-empty. Each of
            // notification and marquee gets its environment set before init; marquee's init also
            // receives the current channel.
            case U8_SET_DATA_TAG_GLOBAL_ENV: {
                try {
                    JSONObject data = new JSONObject(msg);
                    String env = data.getString("env");
                    SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                    String el_region_tag = sdkParams.getString("U8_EventLog_RegionTag");
                    if (!TextUtils.isEmpty(env) && !TextUtils.isEmpty(el_region_tag)) {
                        NotificationSDK.getInstance().setEnvironment(env);
                        NotificationSDK.getInstance().init(U8SDK.getInstance().getContext(), el_region_tag);
                        MarqueeSDK.getInstance().setEnvironment(env);
                        MarqueeSDK.getInstance().init(U8SDK.getInstance().getContext(), el_region_tag, U8SDK.getInstance().getCurrChannel());

                        // One globalEnv object holding channel, region and subChannel (from
                        // EXT_CONFIGS, defaulting to "") is shared by every web-based SDK. Each of
                        // them is configured in the order setupGlobalConfig, setContext, initSync.
                        JSONObject globalEnv = new JSONObject();
                        try {
                            globalEnv.put("channel", U8SDK.getInstance().getCurrChannel());
                            globalEnv.put("region", el_region_tag);
                            JSONObject ext_config = parseExtConfigs(U8SDK.getInstance().getSDKParams());
                            globalEnv.put("subChannel", ext_config.optString("subChannel", ""));

                            // These three SDKs are not individually guarded. A throw from any of
                            // them skips the SDKs after it, including customer service, and is
                            // logged by one of the catches below.
                            WebViewSdk.setupGlobalConfig(env, globalEnv, null);
                            WebViewSdk.setContext(U8SDK.getInstance().getContext());
                            WebViewSdk.initSync();
                            BulletinSdk.setupGlobalConfig(env, globalEnv, null);
                            BulletinSdk.setContext(U8SDK.getInstance().getContext());
                            BulletinSdk.initSync();
                            WebPortalSdk.setupGlobalConfig(env, globalEnv, null);
                            WebPortalSdk.setContext(U8SDK.getInstance().getContext());
                            WebPortalSdk.initSync();

                            // Customer-service setup goes through the same three steps in the same
                            // order, on whichever implementation the region selects; any Throwable
                            // is printed and then swallowed.
                            if (!TextUtils.isEmpty(el_region_tag) && el_region_tag.equals("sg")) {
                                try {
                                    CustomerServiceSDK.getInstance().setupGlobalConfig(env, globalEnv, null);
                                    CustomerServiceSDK.getInstance().setContext(U8SDK.getInstance().getContext());
                                    CustomerServiceSDK.getInstance().initSync();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            } else {
                                try {
                                    com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.setupGlobalConfig(env, globalEnv, null);
                                    com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.setContext(U8SDK.getInstance().getContext());
                                    com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.initSync();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }

            // The region tag is read only to choose the customer-service implementation. An empty
            // language changes nothing, and a missing "language" key is logged.
            case U8_SET_DATA_TAG_GLOBAL_LANGUAGE: {
                try {
                    JSONObject data = new JSONObject(msg);
                    String lang = data.getString("language");
                    SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                    String el_region_tag = sdkParams.getString("U8_EventLog_RegionTag");
                    if (!TextUtils.isEmpty(lang)) {
                        // These five SDKs are updated without individual guards, so an exception
                        // in one skips the ones after it and the customer-service update.
                        MarqueeSDK.getInstance().setLanguage(lang);
                        UserProtocol.getInstance().setLanguage(U8SDK.getInstance().getContext(), lang);
                        WebViewSdk.setLanguage(lang);
                        BulletinSdk.getInstance().setLanguage(lang);
                        WebPortalSdk.getInstance().setLanguage(lang);

                        if (!TextUtils.isEmpty(el_region_tag) && el_region_tag.equals("sg")) {
                            try {
                                CustomerServiceSDK.getInstance().setLanguage(lang);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else {
                            try{
                                com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.setLanguage(lang);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }

            // A non-empty token goes to bulletin, web portal and user protocol; the user protocol
            // also receives the current channel. Then the token goes to the customer-service
            // implementation chosen by region.
            case U8_SET_DATA_TAG_GLOBAL_TOKEN: {
                try {
                    JSONObject data = new JSONObject(msg);
                    String token = data.getString("token");
                    if (!TextUtils.isEmpty(token)) {
                        BulletinSdk.getInstance().setToken(token);
                        WebPortalSdk.getInstance().setToken(token);
                        UserProtocol.getInstance().setU8Info(token, U8SDK.getInstance().getCurrChannel());
                        SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                        String el_region_tag = sdkParams.getString("U8_EventLog_RegionTag");

                        if (!TextUtils.isEmpty(el_region_tag) && el_region_tag.equals("sg")) {
                            try {
                                CustomerServiceSDK.getInstance().setU8Token(token);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else {
                            try{
                                com.quadavio.customerservice.cn.CustomerServiceSDK.INSTANCE.setU8Token(token);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "forward setData with #error = " + CommonUtil.parseExceptionInfo(e));
                }

                break;
            }
        }
    }

    /**
     * A null params object, or an EXT_CONFIGS value that parses to null, yields an empty
     * JSONObject, so callers such as the tag-2000 case always get an object to call optString on.
     */
    private JSONObject parseExtConfigs(SDKParams params) {
        JSONObject extConfigs = null;
        if (params != null) {
            String extConfigsStr = params.getString("EXT_CONFIGS");
            extConfigs = CommonUtil.parseFlatDataToJson(extConfigsStr);
        }

        return extConfigs != null ? extConfigs : new JSONObject();
    }

    // ext data
    public String getData(int tag, String msg) {
        String data = "NOT_IMPL";

        if (tag == 10) {
            data = "TRUE";
        } else {
            Log.e(TAG, "unsupported type of getData");
        }

        return data;
    }
}
