/*
 * Sends the SDK's payment requests to the server and turns each reply into a status code and text
 * for an HGSDKCallback. It covers catalogue and configuration queries, several kinds of order
 * creation and order-status checks. Most methods read the token from UserConfig and the app code
 * from SDKConfig, then send a GET or POST through NetworkRequestManager. Each reply is read either
 * with Utils.getResponseFromJson or with parseJson, which also accepts an envelope nested under
 * "body". Replies are written into static SDKConfig fields, such as the payment arrays,
 * sMinorOrderId and mMinorAppOrderList, which later calls read. orderState polls an order until it
 * gets an answer, gives up after ten requests or 35 seconds, and stops when cancelCheck is called.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.http.NetworkService;
import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the order-status polling state on the one shared instance, so a second orderState call
 * resets counters that an earlier poll's callback is still reading. The query and order-creation
 * methods keep no state here; what they keep goes into SDKConfig and SDKConst.
 */
public class PayAction {

    /**
     * Built when the class loads, which also creates delayHandler at that moment; getInstance only
     * returns this object.
     */
    private static PayAction s_instance = new PayAction();
    /**
     * Tag that log and error pass to ULog.
     */
    private static String TAG = "PayAction";
    /**
     * Number of order-status requests sent in the current poll: orderState sets it to 1 for the
     * first request, orderStatsDelay raises it before each retry, and isContinue stops polling
     * once it reaches 10.
     */
    private int count = 1;
    /**
     * Wait in milliseconds before the next status request: 2,000 for requests 2 to 5, 5,000 after
     * that, or 0 when that much time has already passed since the last request.
     */
    private int delayTime = 0;
    /**
     * Set by cancelCheck and cleared by orderState; while true, the polling wrapper passes no
     * result to the caller and schedules no retry.
     */
    private boolean isCancel = false;
    /**
     * Time the current poll started, measured against the 35-second cap in isContinue.
     */
    private long firstRequestTime = 0;
    /**
     * Time the most recent status request was sent, used by orderStatsDelay to shorten the next
     * wait.
     */
    private long lastRequestTime = 0;
    /**
     * Sent as the "platform" field in the bodies posted by createMainOrder, advanceCreateOrder and
     * advanceCreateGameOrder.
     */
    private final static int platform = 1;

    /**
     * Info-level logging through ULog; most callbacks below use it to log the raw transport status
     * and reply text.
     */
    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    /**
     * Error-level variant that also passes the Throwable to ULog.
     */
    private void error(String msg, Throwable e) {
        ULog.e(TAG, msg, e);
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds it, which
     * for this eagerly built singleton is the thread that first loads PayAction; delayed status
     * retries run on that thread.
     */
    private Handler delayHandler = new Handler();

    /**
     * Returns the instance created at class load, so every caller shares the same polling counters
     * and handler.
     */
    public synchronized static PayAction getInstance() {
        return s_instance;
    }

    /**
     * Asks which product to show, posting the app code plus productCode and signParams when they
     * are non-empty; no token is sent. Transport 0 with inner status 0 yields (0, data), and any
     * other inner status is passed on with its message. Transport 400 unwraps the "body" string
     * and passes its status and message. 100000 is forwarded with the raw reply. Any other
     * transport status is returned as is, with the message from "body" when one can be read.
     */
    public void queryShowAppProduct(final Context context, String productCode, String orderData, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            // Empty or null values are left out of the body rather than sent as empty strings; the
            // same holds for orderData below, which is sent under the key signParams.
            if (!TextUtils.isEmpty(productCode)) {
                jsonObject.put("productCode", productCode);
            }
            if (!TextUtils.isEmpty(orderData)) {
                jsonObject.put("signParams", orderData);
            }
            // Logs the full request body before it is sent.
            log(jsonObject.toString());
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getQueryShowAppProduct(), new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("queryShowAppProduct+++++++++" + status + "++++++++++++" + data);
                    // Transport status 0 carries the plain envelope, which
                    // Utils.getResponseFromJson reads into status, msg and data.
                    if (status == 0) {
                        Utils.ResponseData response = Utils.getResponseFromJson(data);
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                hgCallback.result(0, response.getData());
                            } else if (response.getStatus() >= 100 && response.getStatus() <= 104) {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            } else {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            }
                        } else {
                            // (200, "") is the failure pair this class reports whenever a reply
                            // cannot be read as an envelope.
                            hgCallback.result(200, "");
                        }
                    } else if (status == 400) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String bodyData = jsonObject.getString("body");
                            Utils.ResponseData response = Utils.getResponseFromJson(bodyData);
                            if (response != null) {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            } else {
                                hgCallback.result(200, "");
                            }
                        } catch (JSONException e) {
                            hgCallback.result(200, "");
                        }
                    } else if (status == 100000) {
                        // 100000 is forwarded unchanged, along with whatever raw text came back.
                        hgCallback.result(100000, data);
                    } else {
                        // msg stays empty when the body cannot be read, so the caller still gets
                        // the transport status; for example, a transport status of 500 with
                        // unreadable text becomes (500, "").
                        String msg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String bodyData = jsonObject.getString("body");
                            Utils.ResponseData response = Utils.getResponseFromJson(bodyData);
                            if (response != null) {
                                msg = response.getMsg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hgCallback.result(status, msg);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that cannot be built is reported before any request as 1 with the text "200",
            // the same pair the other methods use for failures before sending.
            hgCallback.result(1, String.valueOf(200));
        }

    }


    /**
     * Fetches the DLC product list with a GET whose query string carries the URL-encoded token and
     * app code. Reply handling matches queryShowAppProduct branch for branch: inner status 0
     * yields (0, data), 400 unwraps "body", 100000 is forwarded, and unreadable replies give (200,
     * "").
     */
    public void queryDLCProduct(final Context context, final HGSDKCallback hgCallback) {
        try {
            // URL-encoding keeps characters such as &, = or spaces in the token from breaking up
            // the query string.
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            String appCode = URLEncoder.encode(SDKConfig.getInstance().getAppCode(), "UTF-8");
            String url = SDKConst.UrlInfo.getQueryDLCProduct() + "?" + "token=" + token + "&appCode=" + appCode;
            // Only the base URL is logged here, not the full URL with the token.
            log("queryDLCProduct url" + SDKConst.UrlInfo.getQueryDLCProduct());
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("queryDLCProduct+++++++++" + status + "++++++++++++" + data);
                    if (status == 0) {
                        Utils.ResponseData response = Utils.getResponseFromJson(data);
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                hgCallback.result(0, response.getData());
                            } else if (response.getStatus() >= 100 && response.getStatus() <= 104) {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            } else {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    } else if (status == 400) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String bodyData = jsonObject.getString("body");
                            Utils.ResponseData response = Utils.getResponseFromJson(bodyData);
                            if (response != null) {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            } else {
                                hgCallback.result(200, "");
                            }
                        } catch (JSONException e) {
                            hgCallback.result(200, "");
                        }
                    } else if (status == 100000) {
                        hgCallback.result(100000, data);
                    } else {
                        String msg = "";
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String bodyData = jsonObject.getString("body");
                            Utils.ResponseData response = Utils.getResponseFromJson(bodyData);
                            if (response != null) {
                                msg = response.getMsg();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        hgCallback.result(status, msg);
                    }

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure is reported before any request is sent, as (1, "200").
            hgCallback.result(1, String.valueOf(200));
        }

    }

    /**
     * Loads the app's payment methods and stores the reply's "payment" array through both
     * setPayment and setAppPayment, then reports (0, "") with no data, so callers read the methods
     * from SDKConfig afterwards. Empty data, a missing "payment" key or bad JSON yield (200, "").
     */
    public void queryPaymentConfig(final Context context, final HGSDKCallback hgCallback) {
        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            // Only the token is URL-encoded here; the app code is appended exactly as SDKConfig
            // returns it.
            String url = SDKConst.UrlInfo.getQueryPaymentConfig() + "?" + "token=" + token + "&appCode=" + SDKConfig.getInstance().getAppCode();
            log("queryPaymentConfig url:" + SDKConst.UrlInfo.getQueryPaymentConfig());
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("queryPaymentConfig+++++++++" + status + "++++++++++++" + data);
                    if (status == 0) {
                        Utils.ResponseData response = Utils.getResponseFromJson(data);
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                String RData = response.getData();
                                if (!TextUtils.isEmpty(RData)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(RData);
                                        // The same array is stored through both setters;
                                        // advanceCreateOrder and advanceCreateGameOrder later walk
                                        // the value read back through getAppPayment.
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));
                                        hgCallback.result(0, "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                } else {
                                    // A success envelope without data still counts as a failure
                                    // here.
                                    hgCallback.result(200, "");
                                }
                            } else {
                                hgCallback.result(response.getStatus(), response.getMsg());
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    } else if (status == 100000) {
                        hgCallback.result(100000, data);
                    } else {
                        // There is no 400 branch here: any transport status other than 0 and
                        // 100000 reads the reply directly as an envelope, without unwrapping
                        // "body", and passes on the transport status with that message.
                        Utils.ResponseData response = Utils.getResponseFromJson(data);
                        if (response != null) {
                            hgCallback.result(status, response.getMsg());
                        } else {
                            hgCallback.result(200, "");
                        }
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgCallback.result(1, String.valueOf(200));
        }

    }

    /**
     * Asks whether the app is a paid app and records the answer in the static flag
     * SDKConst.PaidApp.isPaidApp, reporting (0, "") on success; the caller reads the flag, not the
     * callback text.
     */
    public void queryAppOrder(final Context context, final HGSDKCallback hgsdkCallback) {
        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            String appCode = URLEncoder.encode(SDKConfig.getInstance().getAppCode(), "UTF-8");
            String url = SDKConst.UrlInfo.getQueryAppOrder() + "?" + "token=" + token + "&appCode=" + appCode;
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("queryAppOrder code++++++++++" + status + "++++++++++++" + data);
                    // The reply is parsed once, before the branches, and the success branch and
                    // the generic error branch both reuse it.
                    Utils.ResponseData response = Utils.getResponseFromJson(data);
                    if (status == 0) {
                        if (response != null) {
                            if (response.getStatus() == 0) {
                                if (!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        // getBoolean throws if "paidApp" is missing or cannot be
                                        // read as a boolean; the flag then keeps its previous
                                        // value and the caller gets (200, "").
                                        SDKConst.PaidApp.isPaidApp = jsonObject.getBoolean("paidApp");
                                        hgsdkCallback.result(0, "");
                                    } catch (JSONException e) {
                                        hgsdkCallback.result(200, "");
                                        e.printStackTrace();
                                    }
                                } else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else {
                                hgsdkCallback.result(response.getStatus(), response.getMsg());
                            }
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    } else if (status == 100000) {
                        hgsdkCallback.result(100000, data);
                    } else {
                        // For other transport statuses the message comes from the same envelope;
                        // without an envelope, (200, "") is reported.
                        if (response != null) {
                            hgsdkCallback.result(status, response.getMsg());
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    }

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            hgsdkCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * Queries the minor-protection products for an app purchase and logs a start event and an end
     * event around the call, each with the app amount. Transport statuses 1, 200, 100000 and
     * 200100 are passed on as (status, "") without reading the reply; any other reply goes through
     * parseJson. Inner status 103 fills SDKConfig.mMinorAppOrderList and sOrderDataMinor from
     * productList. Statuses 103, 0, 104 and 106 also store minorType in SDKConfig.sMinorType.
     */
    public void queryMinorAppOrder(final Context context, final HGSDKCallback hgCallback) {
        //埋点
        final HashMap<String, Object> pointMap = new HashMap<>();
        pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
        pointMap.put("order_data", "appPurchase");
        // The start event is sent before the token is encoded, so it is logged even when the
        // request is never sent.
        EventLogManager.getInstance().trackClient("hg_c_queryAppPurchaseMinor_start", pointMap);
        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            String url = SDKConst.UrlInfo.getQueryMinorAppOrder() + "?" + "token=" + token + "&appCode=" + SDKConfig.getInstance().getAppCode();
            log("queryMinorAppOrder url:" + SDKConst.UrlInfo.getQueryMinorAppOrder());
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("queryMinorAppOrder+++++++++" + status + "++++++++++++" + data);
                    //埋点
                    final HashMap<String, Object> pointMap = new HashMap<>();
                    pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
                    pointMap.put("order_data", "appPurchase");
                    pointMap.put("hg_s_code", String.valueOf(status));

                    // These four transport statuses skip parsing; every other status, 0 included,
                    // is parsed with parseJson, which handles both plain and "body"-wrapped
                    // replies.
                    if (status != 1 && status != 200 && status != 100000 && status != 200100) {
                        Response response = parseJson(data);
                        if (response != null) {
                            int code = response.getStatus();
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                pointMap.put("hg_s_msg", response.getMsg());
                            }
                            // The inner status is recorded as a number, while hg_s_code above
                            // holds the transport status as text.
                            pointMap.put("hg_s_status", code);
                            if (code == 103) {
                                if (!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                        pointMap.put("order_data_minor", jsonArray.toString());
                                        // sOrderDataMinor holds the productList JSON text;
                                        // createMainOrder and minorOrderState attach it to their
                                        // end events.
                                        SDKConfig.sOrderDataMinor = "";
                                        SDKConfig.sOrderDataMinor = jsonArray.toString();
                                        // sMinorType is blanked before the read, so a missing
                                        // "minorType" makes getString throw, leaves the field
                                        // empty and reports (200, ""), even though sOrderDataMinor
                                        // has already been updated.
                                        SDKConfig.sMinorType = "";
                                        SDKConfig.sMinorType = jsonObject.getString("minorType");
                                        // An empty productList leaves mMinorAppOrderList untouched
                                        // and reports (200, "").
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            // Clearing first means the shared list holds only this
                                            // reply's products. A product without name, amount or
                                            // productCode throws partway through the loop, leaving
                                            // the list partly filled and reporting (200, "").
                                            SDKConfig.mMinorAppOrderList.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                MinorAppOrder order = new MinorAppOrder();
                                                order.setName(obj.getString("name"));
                                                order.setAmount(obj.getInt("amount"));
                                                order.setProductCode(obj.getString("productCode"));
                                                SDKConfig.mMinorAppOrderList.add(order);
                                            }
                                            if (SDKConfig.mMinorAppOrderList.size() > 0) {
                                                // The callback text is empty; the products are read
                                                // from SDKConfig.mMinorAppOrderList.
                                                hgCallback.result(code, "");
                                            } else {
                                                hgCallback.result(200, "");
                                            }

                                        } else {
                                            hgCallback.result(200, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else if (code == 0 || code == 104 || code == 106) {
                                if (!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        SDKConfig.sMinorType = "";
                                        SDKConfig.sMinorType = jsonObject.getString("minorType");
                                        hgCallback.result(code, response.getMsg());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }

                            } else {
                                // Any other inner status goes to the caller with its message.
                                hgCallback.result(code, response.getMsg());
                            }

                        } else {
                            hgCallback.result(200, "");
                        }
                    } else {
                        // The four pass-through transport statuses are reported unchanged, with
                        // empty text.
                        hgCallback.result(status, "");
                    }
                    //埋点
                    EventLogManager.getInstance().trackClient("hg_c_queryAppPurchaseMinor_end", pointMap);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure skips the request and the end event and reports (1, "200").
            hgCallback.result(1, String.valueOf(200));
        }
    }


    /**
     * Creates the main order for an app purchase by posting the token, app code and platform. On
     * inner status 0 it stores the payment array, the order's endTime and minorOrderId in
     * SDKConfig, and rebuilds mMinorAppOrderList from productList, including each product's
     * orderId and status; it then reports (0, ""). The stored sMinorOrderId is what
     * minorOrderState later queries with. Transport statuses 1, 200, 100000 and 200100 pass
     * through unparsed, and start and end events are logged around the call.
     */
    public void createMainOrder(final Context context, final HGSDKCallback hgsdkCallback) {
        //埋点
        final HashMap<String, Object> pointMap = new HashMap<>();
        pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
        pointMap.put("order_data", "appPurchase");
        EventLogManager.getInstance().trackClient("hg_c_mainOrder_start", pointMap);
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("platform", platform);

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getMainOrderCreate(), new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("createMainOrder+++++++++" + status + "++++++++++++" + data);
                    final HashMap<String, Object> pointMap = new HashMap<>();
                    pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
                    pointMap.put("order_data", "appPurchase");
                    // Carries over the productList text saved by queryMinorAppOrder, when there is
                    // one.
                    if (!TextUtils.isEmpty(SDKConfig.sOrderDataMinor)) {
                        pointMap.put("order_data_minor", SDKConfig.sOrderDataMinor);
                    }
                    pointMap.put("hg_s_code", String.valueOf(status));
                    if (status != 1 && status != 200 && status != 100000 && status != 200100) {
                        Response response = parseJson(data);
                        if (response != null) {
                            int code = response.getStatus();
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                pointMap.put("hg_s_msg", response.getMsg());
                            }
                            pointMap.put("hg_s_status", code);
                            if (code == 0) {
                                if (!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        // The payment arrays are stored before the other fields
                                        // are read, so a later failure in this block still leaves
                                        // the new payment methods in SDKConfig.
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));
                                        JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                        // Both fields are reset first: a missing endTime makes
                                        // getInt throw with sEndTime at 0 and sMinorOrderId empty,
                                        // and a missing minorOrderId leaves only that id empty;
                                        // either way the caller gets (200, "").
                                        SDKConfig.sEndTime = 0;
                                        SDKConfig.sMinorOrderId = "";
                                        SDKConfig.sEndTime = jsonObject.getInt("endTime");
                                        SDKConfig.sMinorOrderId = jsonObject.getString("minorOrderId");
                                        pointMap.put("order_endTime", SDKConfig.sEndTime);
                                        pointMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                                        // An empty productList keeps the previous
                                        // mMinorAppOrderList and reports (200, ""), even though
                                        // endTime and minorOrderId were already stored.
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            SDKConfig.mMinorAppOrderList.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                MinorAppOrder order = new MinorAppOrder();
                                                order.setName(obj.getString("name"));
                                                order.setAmount(obj.getInt("amount"));
                                                // Unlike in queryMinorAppOrder, each entry here must
                                                // also have orderId and status; a missing one throws
                                                // and leaves the list partly rebuilt.
                                                order.setOrderId(obj.getString("orderId"));
                                                order.setProductCode(obj.getString("productCode"));
                                                order.setStatus(obj.getInt("status"));
                                                SDKConfig.mMinorAppOrderList.add(order);
                                            }
                                            if (SDKConfig.mMinorAppOrderList.size() > 0) {
                                                hgsdkCallback.result(code, "");
                                            } else {
                                                hgsdkCallback.result(200, "");
                                            }
                                        } else {
                                            hgsdkCallback.result(200, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                } else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else {
                                // Non-zero inner statuses go to the caller with their message.
                                hgsdkCallback.result(code, response.getMsg());
                            }

                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    } else {
                        hgsdkCallback.result(status, "");
                    }
                    //埋点
                    EventLogManager.getInstance().trackClient("hg_c_mainOrder_end", pointMap);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places a pre-order for one product by posting the token, app code and platform, plus
     * productCode and signParams when they are non-empty. Two tracking paths run side by side: the
     * EventProperty events c_pre_order_start and c_pre_order_end, and the EventLogManager events
     * hg_c_preOrder_start and hg_c_preOrder_end. On inner status 0 it saves the payment methods,
     * stores the new order id in SDKConfig.sHgOrderId and hands the raw reply data to the caller.
     * Inner statuses 200 and 201 are re-coded as 200200 and 200201 and carry the reply data.
     */
    public void advanceCreateOrder(final Context context, final String productCode, final String signParams, final HGSDKCallback hgsdkCallback) {
        //埋点
        final HashMap<String, Object> pointMap = new HashMap<>();
        pointMap.put("order_data", signParams);
        pointMap.put("product_id", productCode);
        EventLogManager.getInstance().trackClient("hg_c_preOrder_start", pointMap);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            if (!TextUtils.isEmpty(productCode)) {
                jsonObject.put("productCode", productCode);
            }
            if (!TextUtils.isEmpty(signParams)) {
                jsonObject.put("signParams", signParams);
            }
            jsonObject.put("platform", platform);

            // The EventProperty start event records the exact request body that is about to be
            // posted.
            EventProperty.obtain("c_pre_order_start").productId(productCode).payRequestData(jsonObject.toString()).track();

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getAdvanceCreateOrder(), new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    // 预下单打点
                    do {
                        com.quadavio.platform.hgsdk.utils.Utils.ResponseData pointResponse = com.quadavio.platform.hgsdk.utils.Utils.getResponseFromJson(data);
                        // An unreadable reply breaks out of the do/while(false) block, so no
                        // c_pre_order_end event is sent, but the result handling below still runs.
                        if (pointResponse == null) {
                            break;
                        }

                        EventProperty eventProperty = EventProperty.obtain("c_pre_order_end")
                                .productId(productCode)
                                .payApiResult(status, data, pointResponse.status);

                        // The data is parsed leniently: a missing or malformed data field leaves
                        // dataJson null and the event goes out without price or order id, while
                        // optInt and optString give 0 and "" for absent keys.
                        JSONObject dataJson = null;
                        try {
                            if (pointResponse.data != null) {
                                dataJson = new JSONObject(pointResponse.data);
                            }
                        } catch (Throwable ignored) {
                        }
                        if (dataJson != null) {
                            eventProperty.productPrice(dataJson.optInt("amount"));
                            eventProperty.payOrderId(dataJson.optString("orderId"));
                        }
                        eventProperty.track();

                    } while (false);


                    log("advanceCreateOrder+++++++++" + status + "++++++++++++" + data);
                    final HashMap<String, Object> pointMap = new HashMap<>();
                    pointMap.put("order_data", signParams);
                    pointMap.put("product_id", productCode);
                    pointMap.put("hg_s_code", String.valueOf(status));
                    // These transport statuses are re-coded as 100000 with the original status as
                    // text, so a transport 200 reaches the caller as (100000, "200").
                    if (status == 1 || status == 200 || status == 100000 || status == 200100) {
                        hgsdkCallback.result(100000, String.valueOf(status));
                    } else {
                        Response response = parseJson(data);
                        if (response != null) {
                            final int code = response.getStatus();
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                pointMap.put("hg_s_msg", response.getMsg());
                            }
                            pointMap.put("hg_s_status", code);
                            if (code == 0) {
                                String RData = response.getData();
                                if (!TextUtils.isEmpty(RData)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(RData);
                                        // The payment array is stored before orderId and amount
                                        // are read, so if either is missing the new methods are
                                        // already saved.
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));
                                        // getString throws here if orderId is missing, before
                                        // sHgOrderId is touched, so the previous id survives that
                                        // failure.
                                        pointMap.put("hg_order_id", jsonObject.getString("orderId"));
                                        SDKConfig.sHgOrderId = "";
                                        SDKConfig.sHgOrderId = jsonObject.getString("orderId");
                                        // amount is required: if it is missing, the order id is
                                        // already saved but the caller gets (200, "").
                                        pointMap.put("product_price", jsonObject.getInt("amount"));
                                        pointMap.put("pay_type_list", jsonObject.getJSONArray("payment").toString());
                                        JSONArray recommendList = new JSONArray();
                                        JSONArray discountList = new JSONArray();
                                        // Walks the array just stored through setAppPayment, read
                                        // back through getAppPayment, and collects the keys of
                                        // entries flagged recommend and discount for the end
                                        // event.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                // Each entry is handled on its own, and the inner
                                                // catch skips a bad one. Because recommend is read
                                                // first, an entry {"key":"a","recommend":true} with
                                                // no discount flag still adds "a" to recommendList.
                                                JSONObject paymentEntry = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = paymentEntry.getString("key");
                                                if (paymentEntry.getBoolean("recommend")) {
                                                    recommendList.put(key);
                                                }
                                                if (paymentEntry.getBoolean("discount")) {
                                                    discountList.put(key);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        pointMap.put("recommend_list", recommendList);
                                        pointMap.put("discount_list", discountList);
                                        // The caller receives the whole data text, whereas
                                        // advanceCreateGameOrder passes only the order id.
                                        hgsdkCallback.result(0, RData);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                } else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else if (code == 200) {
                                // Inner 200 and 201 become 200200 and 200201, which keeps them
                                // apart from the generic 200 failure code; the data text is passed
                                // along unchanged.
                                hgsdkCallback.result(200200, response.getData());
                            } else if (code == 201) {
                                hgsdkCallback.result(200201, response.getData());
                            } else {
                                // Any other inner status goes to the caller with its message.
                                hgsdkCallback.result(code, response.getMsg());
                            }
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    }
                    //埋点

                    EventLogManager.getInstance().trackClient("hg_c_preOrder_end", pointMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pre-order for the game purchase with no product code, posting only the token, app code and
     * platform. It follows advanceCreateOrder's steps, but it logs only EventLogManager events and
     * reports just the orderId text on inner status 0. On inner status 200 it takes orderId from
     * the data and reports it with 200200; inner 201 gets no special handling.
     */
    public void advanceCreateGameOrder(final Context context, final HGSDKCallback hgsdkCallback) {
        //埋点
        final HashMap<String, Object> pointMap = new HashMap<>();
        pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
        pointMap.put("order_data", "appPurchase");
        // product_id is logged as an empty string in both the start and end events.
        pointMap.put("product_id", "");
        EventLogManager.getInstance().trackClient("hg_c_preOrder_start", pointMap);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("appCode", SDKConfig.getInstance().getAppCode());
            jsonObject.put("platform", platform);

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getAdvanceCreateGameOrder(), new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("advanceCreateGameOrder+++++++++" + status + "++++++++++++" + data);
                    final HashMap<String, Object> pointMap = new HashMap<>();
                    pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
                    pointMap.put("order_data", "appPurchase");
                    pointMap.put("product_id", "");
                    pointMap.put("hg_s_code", String.valueOf(status));
                    // Same re-coding as the product pre-order: for example, transport 200100
                    // reaches the caller as (100000, "200100").
                    if (status == 1 || status == 200 || status == 100000 || status == 200100) {
                        hgsdkCallback.result(100000, String.valueOf(status));
                    } else {
                        Response response = parseJson(data);
                        if (response != null) {
                            final int code = response.getStatus();
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                pointMap.put("hg_s_msg", response.getMsg());
                            }
                            pointMap.put("hg_s_status", code);
                            if (code == 0) {
                                String RData = response.getData();
                                if (!TextUtils.isEmpty(RData)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(RData);
                                        SDKConfig.getInstance().setPayment(jsonObject.getJSONArray("payment"));
                                        SDKConfig.getInstance().setAppPayment(jsonObject.getJSONArray("payment"));
                                        pointMap.put("hg_order_id", jsonObject.getString("orderId"));
                                        SDKConfig.sHgOrderId = "";
                                        SDKConfig.sHgOrderId = jsonObject.getString("orderId");
                                        pointMap.put("pay_type_list", jsonObject.getJSONArray("payment").toString());
                                        JSONArray recommendList = new JSONArray();
                                        JSONArray discountList = new JSONArray();
                                        // Same recommend and discount key collection as in
                                        // advanceCreateOrder, based on the array just stored.
                                        for (int i = 0; i < SDKConfig.getInstance().getAppPayment().length(); i++) {
                                            try {
                                                JSONObject paymentEntry = new JSONObject(SDKConfig.getInstance().getAppPayment().get(i).toString());
                                                String key = paymentEntry.getString("key");
                                                if (paymentEntry.getBoolean("recommend")) {
                                                    recommendList.put(key);
                                                }
                                                if (paymentEntry.getBoolean("discount")) {
                                                    discountList.put(key);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        pointMap.put("recommend_list", recommendList);
                                        pointMap.put("discount_list", discountList);
                                        // Only the order id goes to the caller; the payment list
                                        // is read from SDKConfig.
                                        hgsdkCallback.result(0, jsonObject.getString("orderId"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                } else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else if (code == 200) {
                                // For inner 200 the data must hold an orderId; otherwise the
                                // caller gets (200, "").
                                if (!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        String orderId = jsonObject.getString("orderId");
                                        hgsdkCallback.result(200200, orderId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgsdkCallback.result(200, "");
                                    }
                                } else {
                                    hgsdkCallback.result(200, "");
                                }
                            } else {
                                hgsdkCallback.result(code, response.getMsg());
                            }
                        } else {
                            hgsdkCallback.result(200, "");
                        }
                    }
                    //埋点
                    EventLogManager.getInstance().trackClient("hg_c_preOrder_end", pointMap);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the payment order for an existing order id through the chosen payment method. The
     * token, the orderId and the gameOrder JSON under "extra" are posted to the game-order URL,
     * with its {payment} placeholder replaced by mPayment. Inner status 0 with data yields (0,
     * data); the pass-through and error rules match the pre-order methods.
     */
    public void createGameOrder(final Context context, String orderId, String gameOrder, String mPayment, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("orderId", orderId);
            // gameOrder must be the text of a JSON object; anything else throws before any request
            // is made and reports (1, "200").
            JSONObject order = new JSONObject(gameOrder);
            jsonObject.put("extra", order);
            // This URL is used exactly as SDKConst returns it, whereas createOrder puts
            // getRemoteUrl() in front of its path.
            String gmPayUrl = SDKConst.UrlInfo.getGameCreateOrder();
            // String.replace swaps every literal occurrence of {payment} for the payment method
            // name.
            gmPayUrl = gmPayUrl.replace("{payment}", mPayment);
            log("payUrl:" + gmPayUrl);

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, gmPayUrl, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("createGameOrder+++++++++++++" + status + "+++++++++++++" + data);
                    if (status == 1 || status == 200 || status == 100000 || status == 200100) {
                        hgCallback.result(100000, String.valueOf(status));
                    } else {
                        Response response = parseJson(data);
                        if (response != null) {
                            final int code = response.getStatus();
                            if (code == 0) {
                                String RData = response.getData();
                                if (!TextUtils.isEmpty(RData)) {
                                    hgCallback.result(0, RData);
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                hgCallback.result(code, response.getMsg());
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    }


                }
            });
        } catch (JSONException e) {
            hgCallback.result(1, String.valueOf(200));
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as createGameOrder, but posted to the split-order URL. On inner status 0
     * the data is passed on even when it is empty, and the message is read straight from the
     * Response field.
     */
    public void createSplitAppOrder(final Context context, String orderId, String gameOrder, String mPayment, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("orderId", orderId);
            JSONObject order = new JSONObject(gameOrder);
            jsonObject.put("extra", order);
            // Logs the minor order id left by createMainOrder; it is not part of the body.
            log("minorOrderId++++++++++++" + SDKConfig.sMinorOrderId);
            String gmPayUrl = SDKConst.UrlInfo.getSplitAppOrder();
            gmPayUrl = gmPayUrl.replace("{payment}", mPayment);
            log("payUrl:" + gmPayUrl);

            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, gmPayUrl, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("createSplitAppOrder+++++++++++++" + status + "+++++++++++++" + data);
                    if (status == 1 || status == 200 || status == 100000 || status == 200100) {
                        hgCallback.result(100000, String.valueOf(status));
                    } else {
                        Response response = parseJson(data);
                        if (response != null) {
                            final int code = response.getStatus();
                            if (code == 0) {
                                hgCallback.result(0, response.getData());
                            } else {
                                hgCallback.result(code, response.msg);
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    }


                }
            });
        } catch (JSONException e) {
            hgCallback.result(1, String.valueOf(200));
            e.printStackTrace();
        }
    }

    /**
     * Creates an order for the given payment method on the remote host, with EventProperty events
     * around the call: c_order_start before sending and, when the reply has an envelope,
     * c_order_end with the API result. eventProperty is used without a null check, so it must be
     * supplied. The result mapping matches createGameOrder.
     */
    public void createOrder(final Context context, final String orderId, String mPayment, String gameOrder, final EventProperty eventProperty, final HGSDKCallback hgCallback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("token", UserConfig.getInstance().getToken());
            jsonObject.put("orderId", orderId);
            JSONObject order = new JSONObject(gameOrder);
            jsonObject.put("extra", order);
            String payUrl = SDKConst.UrlInfo.getOrderCreateByPayment();
            payUrl = payUrl.replace("{payment}", mPayment);
            eventProperty.track("c_order_start");
            // getRemoteUrl() is put in front of the payment path built above.
            NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject, SDKConst.UrlInfo.getRemoteUrl() + payUrl, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    {
                        // The inner block keeps responseData local to the tracking step; the
                        // result handling below parses the reply again with parseJson.
                        Utils.ResponseData responseData = Utils.getResponseFromJson(data);
                        if (responseData != null) {
                            eventProperty.payApiResult(status, data, responseData.status).track("c_order_end");
                        }
                    }
                    if (status == 1 || status == 200 || status == 100000 || status == 200100) {
                        hgCallback.result(100000, String.valueOf(status));
                    } else {
                        Response response = parseJson(data);
                        if (response != null) {
                            final int code = response.getStatus();
                            if (code == 0) {
                                String RData = response.getData();
                                if (!TextUtils.isEmpty(RData)) {
                                    hgCallback.result(0, RData);
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                hgCallback.result(code, response.getMsg());
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    }


                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A gameOrder that is not JSON object text skips the request and the end event and
            // reports (1, "200").
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * Returns true when polling should stop: count has reached 10, or more than 35,000 ms have
     * passed since firstRequestTime. With count 4 and 12 s elapsed it returns false, so orderState
     * schedules another request.
     */
    private boolean isContinue() {
        if (count >= 10) {
            return true;
        }
        long elapsed = System.currentTimeMillis() - firstRequestTime;
        if (elapsed > 35 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Schedules the next order-status request on delayHandler and reuses the callback it is given,
     * so each reply goes through orderState's handling again.
     */
    private void orderStatsDelay(final Context context, final String orderId, final HGSDKCallback hgCallback) {

        count++;
        // count rises before the delay is chosen, so requests 2 to 5 wait 2,000 ms and later ones
        // 5,000 ms; across requests 2 to 10 the waits add up to 4 × 2 s + 5 × 5 s = 33 s, close to
        // the 35 s cap in isContinue.
        if (count > 1 && count <= 5) {
            delayTime = 2000;
        } else {
            delayTime = 5 * 1000;
        }

        // If more than the chosen delay has already passed since the last request was sent, the
        // wait drops to 0. For example, with count 3 the delay is 2,000 ms, and if the last
        // request was 2,500 ms ago the next one runs at once. Otherwise the full delay is waited
        // on top of the time already passed.
        long dValue = System.currentTimeMillis() - lastRequestTime;
        if (dValue > delayTime) {
            // 超过阈值，立刻请求
            delayTime = 0;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 停止阻断后请求接口，记录请求时间
                lastRequestTime = System.currentTimeMillis();

                // 后续请求
                try {
                    // lastRequestTime has just been stamped, so the next delay is measured from
                    // this send; the order id is URL-encoded before it goes into the query string.
                    String or = URLEncoder.encode(orderId, "UTF-8");
                    NetworkRequestManager.getInstance().sendGetRequest(context, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderState() + "?orderId=" + or, hgCallback);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // hgCallback here is orderState's polling wrapper, so this 300104 goes into
                    // its retry branch rather than straight to the caller.
                    hgCallback.result(300104, String.valueOf(200));
                }

            }
        };
        // The runnable runs on the thread that owns delayHandler's looper, after delayTime
        // milliseconds.
        delayHandler.postDelayed(runnable, delayTime);
    }

    /**
     * Checks the state of the minor order created by createMainOrder, sending the token and
     * SDKConfig.sMinorOrderId. Inner status 101 refreshes sEndTime and mMinorAppOrderList from the
     * reply and reports (101, ""). Other inner statuses go out with their message, and the four
     * pass-through transport statuses as (status, ""). The start and end events include the minor
     * order id and the saved product list when they are present.
     */
    public void minorOrderState(final Context context, final HGSDKCallback hgCallback) {
        //埋点
        final HashMap<String, Object> pointMap = new HashMap<>();
        pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
        pointMap.put("order_data", "appPurchase");
        if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)){
            pointMap.put("minor_order_id",SDKConfig.sMinorOrderId);
        }
        EventLogManager.getInstance().trackClient("hg_c_mainOrderState_start", pointMap);
        try {
            String token = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            // sMinorOrderId is appended exactly as stored, without URL encoding.
            String url = SDKConst.UrlInfo.getMinorOrderState() + "?" + "token=" + token + "&minorOrderId=" + SDKConfig.sMinorOrderId;
            log("minorOrderState url:" + SDKConst.UrlInfo.getMinorOrderState());
            NetworkRequestManager.getInstance().sendGetRequest(context, url, new HGSDKCallback() {
                @Override
                public void result(int status, String data) {
                    log("minorOrderState+++++++++" + status + "++++++++++++" + data);

                    //埋点
                    final HashMap<String, Object> pointMap = new HashMap<>();
                    pointMap.put("product_price", SDKConfig.getInstance().getAppAmount());
                    pointMap.put("order_data", "appPurchase");
                    if (!TextUtils.isEmpty(SDKConfig.sOrderDataMinor)) {
                        pointMap.put("order_data_minor", SDKConfig.sOrderDataMinor);
                    }
                    if (!TextUtils.isEmpty(SDKConfig.sMinorOrderId)) {
                        pointMap.put("minor_order_id", SDKConfig.sMinorOrderId);
                    }
                    pointMap.put("hg_s_code", String.valueOf(status));

                    // Same filter as in queryMinorAppOrder: transport 1, 200, 100000 and 200100
                    // skip parsing and are reported as (status, "").
                    if (status != 1 && status != 200 && status != 100000 && status != 200100) {
                        Response response = parseJson(data);
                        if (response != null) {
                            int code = response.getStatus();
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                pointMap.put("hg_s_msg", response.getMsg());
                            }
                            pointMap.put("hg_s_status", code);
                            if (code == 101) {
                                if (!TextUtils.isEmpty(response.getData())) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.getData());
                                        JSONArray jsonArray = jsonObject.getJSONArray("productList");
                                        // sEndTime is reset to 0 first, so a missing endTime
                                        // leaves it 0 and reports (200, "").
                                        SDKConfig.sEndTime = 0;
                                        SDKConfig.sEndTime = jsonObject.getInt("endTime");
                                        pointMap.put("order_endTime", SDKConfig.sEndTime);
                                        // As in createMainOrder, an empty list keeps the old
                                        // products and reports (200, "").
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            SDKConfig.mMinorAppOrderList.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                MinorAppOrder order = new MinorAppOrder();
                                                order.setName(obj.getString("name"));
                                                order.setAmount(obj.getInt("amount"));
                                                order.setOrderId(obj.getString("orderId"));
                                                order.setProductCode(obj.getString("productCode"));
                                                order.setStatus(obj.getInt("status"));
                                                SDKConfig.mMinorAppOrderList.add(order);
                                            }
                                            if (SDKConfig.mMinorAppOrderList.size() > 0) {
                                                hgCallback.result(code, "");
                                            } else {
                                                hgCallback.result(200, "");
                                            }
                                        } else {
                                            hgCallback.result(200, "");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        hgCallback.result(200, "");
                                    }
                                } else {
                                    hgCallback.result(200, "");
                                }
                            } else {
                                // Any inner status other than 101 is passed on with its message,
                                // without touching SDKConfig.
                                hgCallback.result(code, response.getMsg());
                            }
                        } else {
                            hgCallback.result(200, "");
                        }
                    } else {
                        hgCallback.result(status, "");
                    }

                    //埋点
                    EventLogManager.getInstance().trackClient("hg_c_mainOrderState_end", pointMap);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure skips the request and the end event and reports (1, "200").
            hgCallback.result(1, String.valueOf(200));
        }
    }

    /**
     * Polls the order's payment state until a final answer arrives, the limits in isContinue are
     * reached, or polling is cancelled. It resets the shared counters, then sends the first
     * request with a wrapper callback. That wrapper either reports to hgCallback or passes itself
     * to orderStatsDelay to send the next request.
     */
    public void orderState(final Context context, final String orderId, final HGSDKCallback hgCallback) {

        // 首次请求前重置
        delayTime = 0;
        // Resetting count and both timestamps here restarts the 10-request and 35-second limits
        // for this order.
        count = 1;
        firstRequestTime = System.currentTimeMillis();
        lastRequestTime = firstRequestTime;
        // Cleared so that an earlier cancelCheck does not silence this new poll.
        isCancel = false;

        // temp handles every reply in the loop, to the first request and to each delayed one.
        HGSDKCallback temp = new HGSDKCallback() {
            @Override
            public void result(int status, String data) {
                log("SDKConst.isUserCancel+++++++++++++++++" + SDKConst.isUserCancel);
                // A user-cancel or destroy flag in SDKConst ends the loop silently, with no
                // callback and no further request.
                if (SDKConst.isUserCancel) {
                    return;
                }
                if (SDKConst.isDestroy) {
                    return;
                }
                log("SDKConst.isUserCancel+++++++++++++++++" + SDKConst.isUserCancel + "++++++++++++" + status);
                if (status == 0) {
                    Utils.ResponseData response = Utils.getResponseFromJson(data);
                    if (response != null) {
                        switch (response.getStatus()) {
                            // Inner status 0 reports the order id to the caller rather than the
                            // reply data.
                            case 0:
                                //支付完成
                                if (hgCallback != null && !isCancel) {
                                    hgCallback.result(0, orderId);
                                }
                                break;
                            // Inner status 100 is not retried; it ends polling at once with empty
                            // text.
                            case 100:
                                if (hgCallback != null && !isCancel) {
                                    hgCallback.result(100, "");
                                }
                                break;
                            // 101 and 102 keep polling, and once the limits are reached the caller
                            // gets 300105.
                            case 101:
                            case 102:
                                if (hgCallback != null && !isCancel) {
                                    if (isContinue()) {
                                        hgCallback.result(300105, "");
                                    } else {
                                        // this is the anonymous wrapper itself, so the retry
                                        // reuses the same handling and the same caller callback.
                                        orderStatsDelay(context, orderId, this);
                                    }
                                }
                                break;
                            // Any other inner status is retried too, and at the limit it is
                            // reported as 300103 with that status as text.
                            default:
                                if (hgCallback != null && !isCancel) {
                                    if (isContinue()) {
                                        hgCallback.result(300103, String.valueOf(response.getStatus()));
                                    } else {
                                        orderStatsDelay(context, orderId, this);
                                    }
                                }
                                break;
                        }
                    } else {
                        // An unreadable envelope is retried the same way and ends with (300103,
                        // "200").
                        if (hgCallback != null && !isCancel) {
                            if (isContinue()) {
                                hgCallback.result(300103, String.valueOf(200));
                            } else {
                                orderStatsDelay(context, orderId, this);
                            }
                        }
                    }
                } else if (status == 100000) {
                    // Transport 100000 is retried and ends with 300104 and the raw reply; other
                    // transport statuses end with 300104 and the status as text.
                    if (hgCallback != null && !isCancel) {
                        if (isContinue()) {
                            hgCallback.result(300104, data);
                        } else {
                            orderStatsDelay(context, orderId, this);
                        }
                    }
                } else {
                    if (hgCallback != null && !isCancel) {
                        if (isContinue()) {
                            hgCallback.result(300104, String.valueOf(status));
                        } else {
                            orderStatsDelay(context, orderId, this);
                        }
                    }
                }
            }
        };

        try {
            String or = URLEncoder.encode(orderId, "UTF-8");
            NetworkRequestManager.getInstance().sendGetRequest(context, SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderState() + "?orderId=" + or, temp);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding failure on the first request reports (300104, "1") straight to the
            // caller, bypassing the wrapper.
            hgCallback.result(300104, String.valueOf(1));
        }
    }


    /**
     * Stops an order-status poll. isCancel makes the wrapper drop any later reply,
     * removeMessages(0) clears the retries waiting on delayHandler, since posted runnables carry
     * what 0, and NetworkService is asked to cancel requests in flight.
     */
    public void cancelCheck() {
        isCancel = true;
        if (delayHandler != null) {
            delayHandler.removeMessages(0);
        }
        NetworkService.getInstance().cancel();
    }

    /**
     * Confirms a payment. With checkByServer the order goes straight to orderState polling.
     * Otherwise the order id is first posted to the payment method's check URL, and polling starts
     * only on an inner status of 0. A failed check reports 300101 for a non-zero or unreadable
     * envelope, and 300102 for other transport statuses.
     */
    public void checkOrder(final Context context, final EventProperty property, final boolean checkByServer,
                           final String payment, final String orderId, final HGSDKCallback hgCallback) {
        if (checkByServer) {
            orderState(context, orderId, hgCallback);
        } else {

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", orderId);
                // The start event records the request body that is about to be posted.
                property.payRequestData(jsonObject.toString()).track("c_order_state_query_start");
                NetworkRequestManager.getInstance().sendPostRequest(context, jsonObject,
                        SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.getOrderCheck().replace("{payment}", payment),
                        new HGSDKCallback() {
                            @Override
                            public void result(int status, String data) {
                                //OrderCheck
                                {
                                    Utils.ResponseData responseData = Utils.getResponseFromJson(data);
                                    if (responseData != null) {
                                        // A readable reply is logged twice, as c_order_end and
                                        // then c_order_state_query_end, through the chained track
                                        // calls.
                                        property.payApiResult(status, data, responseData.status).track("c_order_end")
                                                .track("c_order_state_query_end");
                                    }
                                }
                                if (status == 0) {
                                    Utils.ResponseData response = Utils.getResponseFromJson(data);
                                    if (response != null) {
                                        if (response.getStatus() == 0) {
                                            // The check passed, so polling starts with the
                                            // caller's callback, and orderState resets its
                                            // counters there.
                                            orderState(context, orderId, hgCallback);
                                        } else {
                                            hgCallback.result(300101, String.valueOf(response.getStatus()));
                                        }
                                    } else {
                                        hgCallback.result(300101, String.valueOf(1));
                                    }
                                } else if (status == 100000) {
                                    // Transport 100000 passes the raw reply along under 300102;
                                    // other transport statuses pass the status as text.
                                    hgCallback.result(300102, data);
                                } else {
                                    hgCallback.result(300102, String.valueOf(status));
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that cannot be built is reported as (300101, "1") without sending.
                hgCallback.result(300101, String.valueOf(1));
            }

        }

    }

    /**
     * Reads a reply into a Response, accepting either a plain envelope or one nested as a JSON
     * string under "body". status and msg are required; data is optional and stays null when
     * absent. Empty input or any JSON error returns null. For example,
     * {"body":"{\"status\":103,\"msg\":\"ok\"}"} gives status 103, msg "ok" and data null.
     */
    Response parseJson(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        Response response = new Response();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject jsonObject1;
            if (jsonObject.has("body")) {
                String RData = jsonObject.getString("body");
                jsonObject1 = new JSONObject(RData);
            } else {
                jsonObject1 = jsonObject;
            }
            response.setStatus(jsonObject1.getInt("status"));
            response.setMsg(jsonObject1.getString("msg"));
            // getString returns a nested object or array as its JSON text, which is why callers
            // parse getData() again with new JSONObject.
            if (jsonObject1.has("data")) {
                response.setData(jsonObject1.getString("data"));
            }
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain holder for one parsed envelope; it is an inner, non-static class, so each instance is
     * tied to a PayAction.
     */
    private class Response {
        private int status;
        private String msg;
        private String data;

        public String getData() {
            return data;
        }

        public String getMsg() {
            return msg;
        }

        public int getStatus() {
            return status;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
