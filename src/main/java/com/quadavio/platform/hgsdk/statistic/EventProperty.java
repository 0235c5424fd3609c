/*
 * Builds one analytics event: a name plus a property map that EventLogManager sends. Each setter
 * stores its value in a field and writes it under a fixed key into propertyMap, returning this so
 * calls chain; the map is what gets sent, and the fields only back the getters. track,
 * track(String) and track(boolean) hand the object to trackEventV2, and traceGameEvent hands it to
 * the app-level path. getProperties returns the live map, so keys the manager adds while sending
 * stay in this object.
 */
package com.quadavio.platform.hgsdk.statistic;

import android.text.TextUtils;

import com.quadavio.platform.hgsdk.contants.SDKConst;

import java.util.HashMap;

public class EventProperty {
    private static final String EVENT_KEY_PAY_CLIENT_CODE = "c_code";
    private static final String EVENT_KEY_PAY_CLIENT_ERROR_CODE = "c_error_code";
    private static final String EVENT_KEY_PAY_HTTP_CODE = "http_code";
    private static final String EVENT_KEY_PAY_ORDER_ID = "order_id";
    private static final String EVENT_KEY_PAY_REQUEST_DATA = "request_data";
    private static final String EVENT_KEY_PAY_S_STATUS = "s_status";
    private static final String EVENT_KEY_PAY_TYPE = "pay_type";
    private static final String EVENT_KEY_PRODUCT_ID = "product_id";
    private static final String EVENT_KEY_PRODUCT_PRICE = "product_price";
    private static final String TAG = "EventProperty";
    private int mChannelCode;
    private String mChannelMsg;
    private int mClientCode;
    private String mEventName;
    private String mFromPage;
    private int mIsShow;
    private int mLoginModel;
    private int mLoginType;
    private String mPage;
    private int mPayClientCode;
    private int mPayClientErrorCode;
    private int mPayHttpCode;
    private String mPayOrderId;
    private String mPayRequestData;
    private int mPayServerStatus;
    private String mPayType;
    private String mProductId;
    private double mProductPrice;
    private int mSDKState;
    private int mSendType;
    private int mServerCode;
    private String mServerMsg;
    private int mServerStatus;
    private String mThirdPartyType;
    /**
     * Package-visible and returned without copying by getProperties, so any holder of the map
     * changes what is sent.
     */
    HashMap<String, Object> propertyMap = new HashMap<>();

    public EventProperty(String eventName) {
        mEventName = eventName;
    }

    public static EventProperty obtain(String eventName) {
        // Returns a new object on every call; nothing is pooled or reused.
        return new EventProperty(eventName);
    }

    public EventProperty add(String str, Object obj) {
        propertyMap.put(str, obj);
        return this;
    }

    public EventProperty addAll(HashMap<String, Object> hashMap) {
        propertyMap.putAll(hashMap);
        return this;
    }

    public EventProperty channelCode(int channelCode) {
        mChannelCode = channelCode;
        // Stored as a string, unlike the other integer codes, which go into the map as boxed
        // integers.
        propertyMap.put("channel_code", String.valueOf(mChannelCode));
        return this;
    }

    public EventProperty channelMsg(String channelMsg) {
        mChannelMsg = channelMsg;
        propertyMap.put("channel_msg", channelMsg);
        return this;
    }

    public EventProperty clientCode(int clientCode) {
        mClientCode = clientCode;
        propertyMap.put("hg_c_code", clientCode);
        return this;
    }

    public EventProperty fromPage(String fromPage) {
        mFromPage = fromPage;
        propertyMap.put("from_page", fromPage);
        return this;
    }

    public String getEventName() {
        return mEventName;
    }

    public String getFromPage() {
        return mFromPage;
    }

    public int getLoginModel() {
        return mLoginModel;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public String getPage() {
        return mPage;
    }

    public HashMap<String, Object> getProperties() {
        return propertyMap;
    }

    public int getSendType() {
        return mSendType;
    }

    /**
     * True only when show(true) was called, since mIsShow holds 1 or 0.
     */
    public boolean isShow() {
        return mIsShow > 0;
    }

    /**
     * 记录登陆模式和登陆类型
     *
     * @return
     */
    public EventProperty loginModelAndLoginType() {
        // login_type is added only when the model is 1, and login_method=1 only when that type is
        // 4; otherwise mLoginType keeps whatever it held before.
        mLoginModel = LoginStatus.INSTANCE.getLoginModel();
        propertyMap.put("login_model", mLoginModel);
        if (mLoginModel == 1) {
            mLoginType = LoginStatus.INSTANCE.getLoginType();
            propertyMap.put("login_type", mLoginType);
            if (mLoginType == 4) {
                propertyMap.put("login_method", 1);
            }
        }
        return this;
    }

    public EventProperty page(String page) {
        mPage = page;
        propertyMap.put("page", page);
        return this;
    }

    /**
     * Network errors record c_error_code parsed from clientErrorCode, falling back to resultCode
     * when it is null or not numeric (for example "abc"). Otherwise http_code is set;
     * VERIFY_FAILED or RESPONSE_ERROR give s_status 1, resultCode 1 gives no s_status, and any
     * other code passes serverStatus on, which payServerStatus drops when it is -1.
     */
    public EventProperty payApiResult(int resultCode, String clientErrorCode, int serverStatus) {
        if (resultCode == SDKConst.SDKCode.REQUEST_NETWORK_ERROR) {
            try {
                payClientErrorCode(Integer.parseInt(clientErrorCode));
            } catch (NumberFormatException e) {
                payClientErrorCode(resultCode);
            }
        } else {
            payHttpCode(SDKConst.HTTP_CODE);
            if (resultCode == SDKConst.SDKCode.VERIFY_FAILED || resultCode == SDKConst.SDKCode.RESPONSE_ERROR) {
                payServerStatus(1);
            } else if (resultCode != 1) {
                payServerStatus(serverStatus);
            }
        }
        return this;
    }

    public EventProperty payClientCode(int payClientCode) {
        mPayClientCode = payClientCode;
        propertyMap.put(EVENT_KEY_PAY_CLIENT_CODE, payClientCode);
        return this;
    }

    public EventProperty payClientErrorCode(int clientErrorCode) {
        mPayClientErrorCode = clientErrorCode;
        propertyMap.put(EVENT_KEY_PAY_CLIENT_ERROR_CODE, clientErrorCode);
        return this;
    }

    public EventProperty payHttpCode(int httpCode) {
        mPayHttpCode = httpCode;
        propertyMap.put(EVENT_KEY_PAY_HTTP_CODE, httpCode);
        return this;
    }

    public EventProperty payOrderId(String orderId) {
        // A null or empty orderId is ignored, leaving any earlier order_id in the map and field.
        if (!TextUtils.isEmpty(orderId)) {
            mPayOrderId = orderId;
            propertyMap.put(EVENT_KEY_PAY_ORDER_ID, orderId);
        }
        return this;
    }

    public EventProperty payRequestData(String requestData) {
        mPayRequestData = requestData;
        propertyMap.put(EVENT_KEY_PAY_REQUEST_DATA, requestData);
        return this;
    }

    public EventProperty payServerStatus(int serverStatus) {
        // -1 means no status: neither the key nor the field is changed.
        if (serverStatus == -1) {
            return this;
        }
        mPayServerStatus = serverStatus;
        propertyMap.put(EVENT_KEY_PAY_S_STATUS, serverStatus);
        return this;
    }

    public EventProperty payType(String payType) {
        mPayType = payType;
        propertyMap.put(EVENT_KEY_PAY_TYPE, payType);
        return this;
    }

    public EventProperty productId(String productId) {
        // A null or empty productId is ignored, keeping any earlier value.
        if (!TextUtils.isEmpty(productId)) {
            mProductId = productId;
            propertyMap.put(EVENT_KEY_PRODUCT_ID, productId);
        }
        return this;
    }

    public EventProperty productPrice(double productPrice) {
        mProductPrice = productPrice;
        // Stored as a boxed double, so a price of 6 is sent as 6.0.
        propertyMap.put(EVENT_KEY_PRODUCT_PRICE, productPrice);
        return this;
    }

    /**
     * 设置SDK状态
     *
     * @param state
     */
    public EventProperty sdkState(int state) {
        mSDKState = state;
        propertyMap.put("hg_sdk_state", state);
        return this;
    }

    public EventProperty sendType(int sendType) {
        mSendType = sendType;
        propertyMap.put("send_type", sendType);
        return this;
    }

    public EventProperty serverCode(int serverCode) {
        mServerCode = serverCode;
        propertyMap.put("hg_s_code", serverCode);
        return this;
    }

    public EventProperty serverMsg(String serverMsg) {
        mServerMsg = serverMsg;
        propertyMap.put("hg_s_msg", serverMsg);
        return this;
    }

    public EventProperty serverStatus(int serverStatus) {
        mServerStatus = serverStatus;
        propertyMap.put("hg_s_status", serverStatus);
        return this;
    }

    public EventProperty show(boolean isShow) {
        mIsShow = isShow ? 1 : 0;
        // The map gets 1 or 0 rather than a boolean, matching mIsShow.
        propertyMap.put("is_show", isShow ? 1 : 0);
        return this;
    }

    public EventProperty thirdPartyType(String thirdPartyType) {
        mThirdPartyType = thirdPartyType;
        propertyMap.put("thirdparty_type", thirdPartyType);
        return this;
    }

    /**
     * 游戏事件埋点
     *
     * @return
     */
    public EventProperty traceGameEvent() {
        EventLogManager.getInstance().traceGameEvent(this);
        return this;
    }

    /**
     * 埋点
     *
     * @return
     */
    public EventProperty track() {
        // Sends without the values staged by putApiProperty, which stay for a later call.
        EventLogManager.getInstance().trackEventV2(this);
        return this;
    }

    /**
     * 重新设置事件名称后埋点
     *
     * @param eventName
     * @return
     */
    public EventProperty track(String eventName) {
        // The new name stays on this object, so later track or traceGameEvent calls use it too.
        mEventName = eventName;
        EventLogManager.getInstance().trackEventV2(this);
        return this;
    }

    /**
     * 是否携带临时参数（本地api请求返回的参数信息）
     *
     * @param isWithTempProperties
     * @return
     */
    public EventProperty track(boolean isWithTempProperties) {
        // The flag makes trackEventV2 merge the values staged with putApiProperty into this
        // event's map and then empty that store.
        EventLogManager.getInstance().trackEventV2(this, isWithTempProperties);
        return this;
    }
}
