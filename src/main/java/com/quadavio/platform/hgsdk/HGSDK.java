/*
 * Exposes one shared entry point whose methods pass each SDK operation to ModuleManagement and
 * return its integer status code, adding event tracking around init, login, profile and payment
 * calls. init needs an Activity context and initializes EventLogManager with the cache key before
 * ModuleManagement, and the later tracking calls go through that same logger. Tracked events read
 * the shared static SDKState.State, and payment results also read SDKConfig.sHgOrderId and
 * SDKConfig.productPrice. The lifecycle hooks send configuration changes and destroy to
 * GT4VerifyManager.
 */
package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.quadavio.platform.hgsdk.callback.HGPurchaseDLCListCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;

import java.util.HashMap;

public class HGSDK {
  /**
   * Created lazily on the first getInstance call and kept for the rest of the process.
   */
  private static HGSDK sInstance;

  private HGSDK() {}

  /**
   * Creates the instance only when none exists, under the class lock, so concurrent first calls
   * all get the same object.
   */
  public static synchronized HGSDK getInstance() {
    if (sInstance == null) {
      synchronized (HGSDK.class) {
        if (sInstance == null) {
          sInstance = new HGSDK();
        }
      }
    }
    return sInstance;
  }

  /**
   * A nonzero code from ModuleManagement is logged as a login-start event with that code and the
   * current SDK state. A zero code is returned without tracking here.
   */
  public int autoLogin(Context context, HGSDKLoginResultCallback callback) {
    final int result = ModuleManagement.getInstance().autoLogin(context, callback);
    if (result != 0) {
      EventProperty.obtain("hg_c_login_start")
          .clientCode(result)
          .sdkState(SDKState.State)
          .track();
    }
    return result;
  }

  public String getAutoLoginInfo() {
    return ModuleManagement.getInstance().getAutoLoginInfo();
  }

  public int getOauth2Code(
      Context context, String clientId, int uid, HGSDKOauth2CodeCallback callback) {
    return ModuleManagement.getInstance().getOauth2Code(context, clientId, uid, callback);
  }

  /**
   * A null or non-Activity context returns NOT_ACTIVITY before the event log or ModuleManagement
   * is touched. Otherwise the event log is set up first, and after module init the hg_c_init_start
   * event is tracked with the result code as a string, whatever that code is; for example, a
   * result of 0 is sent as "0".
   */
  public int init(final Context context, String cacheKey, final HGSDKInitCallback callback) {

    if (context == null) {
      return SDKConst.InitStatusCode.NOT_ACTIVITY;
    }

    if (!(context instanceof Activity)) {
      return SDKConst.InitStatusCode.NOT_ACTIVITY;
    }

    // 初始化事件日志
    EventLogManager.getInstance().init(context, cacheKey);

    final int result = ModuleManagement.getInstance().init(context, cacheKey, callback);
    HashMap<String, Object> map = new HashMap<>();
    map.put("hg_c_code", String.valueOf(result));
    EventLogManager.getInstance().track("hg_c_init_start", map, "client");
    return result;
  }

  public int setCacheAccount(Context context, String cacheKey, String json) {
    return ModuleManagement.getInstance().setCacheAccount(context, cacheKey, json);
  }

  /**
   * Uses the same tracking rule as autoLogin: only a nonzero code is logged as hg_c_login_start.
   */
  public int login(Context context, HGSDKLoginResultCallback callback) {
    final int result = ModuleManagement.getInstance().login(context, callback);
    if (result != 0) {
      EventProperty.obtain("hg_c_login_start")
          .clientCode(result)
          .sdkState(SDKState.State)
          .track();
    }
    return result;
  }

  public int logout(Context context) {
    return ModuleManagement.getInstance().logout(context);
  }

  public int openCustomerService(Context context) {
    return ModuleManagement.getInstance().openCustomerService(context);
  }

  /**
   * Tracks hg_c_accountCenter_start on every call, whatever the result, with the SDK state and the
   * code turned into strings.
   */
  public int openProfile(Context context) {
    final int result = ModuleManagement.getInstance().openUserCenter(context);
    HashMap<String, Object> map = new HashMap<>();
    map.put("hg_sdk_state", String.valueOf(SDKState.State));
    map.put("hg_c_code", String.valueOf(result));
    EventLogManager.getInstance().track("hg_c_accountCenter_start", map, "client");
    return result;
  }

  /**
   * Works like the overload without a callback, but ModuleManagement also gets the caller's
   * callback for user-center results.
   */
  public int openProfile(Context context, HGUserCenterCallback callback) {
    final int result = ModuleManagement.getInstance().openUserCenter(context, callback);
    HashMap<String, Object> map = new HashMap<>();
    map.put("hg_sdk_state", String.valueOf(SDKState.State));
    map.put("hg_c_code", String.valueOf(result));
    EventLogManager.getInstance().track("hg_c_accountCenter_start", map, "client");
    return result;
  }

  /**
   * The lifecycle hooks reach only GT4VerifyManager, and ModuleManagement is not notified of
   * either one.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    GT4VerifyManager.getInstance().onConfigurationChanged(newConfig);
  }

  public void onDestroy() {
    GT4VerifyManager.getInstance().onDestroy();
  }

  /**
   * The caller's callback is wrapped, so each payment result is first tracked as c_pay_end and
   * then passed on unchanged. The order id and price are read from SDKConfig when the callback
   * runs, not when the payment starts.
   */
  public int payByPayment(
      Context context,
      final String productId,
      final String orderData,
      final HGSDKPayResultCallback callback) {
    final int result =
        ModuleManagement.getInstance()
            .payByPayment(
                context,
                productId,
                orderData,
                new HGSDKPayResultCallback() {
                  @Override
                  public void onHGSDKPayResult(int code) {
                    // 记录支付结果
                    EventProperty.obtain("c_pay_end")
                        .payOrderId(SDKConfig.sHgOrderId)
                        .productId(productId)
                        .productPrice(SDKConfig.productPrice)
                        .payClientCode(code)
                        .track();
                    // Forwarded after tracking, so the caller gets the same code the event
                    // recorded.
                    callback.onHGSDKPayResult(code);
                  }
                });
    // A nonzero immediate result is also logged as c_pay_start with the request data. The
    // hg_c_pay_start event below is tracked on every call, including successful ones.
    if (result != 0) {
      EventProperty.obtain("c_pay_start")
          .payClientCode(result)
          .productId(productId)
          .payRequestData(orderData)
          .track();
    }
    HashMap<String, Object> map = new HashMap<>();
    map.put("product_id", productId);
    map.put("order_data", orderData);
    map.put("hg_sdk_state", String.valueOf(SDKState.State));
    map.put("hg_c_code", String.valueOf(result));
    EventLogManager.getInstance().track("hg_c_pay_start", map, "client");
    return result;
  }

  public int queryPurchaseDLCList(
      final Context context, final HGPurchaseDLCListCallback resultCallback) {
    return ModuleManagement.getInstance().queryPurchaseDLCList(context, resultCallback);
  }

  public int scanLogin(Context context, HGSDKScanLoginResultCallback callback) {
    return ModuleManagement.getInstance().scanLogin(context, callback);
  }

  /**
   * stopCollect and startCollect are passed unchanged to ModuleManagement, and neither one tracks
   * an event.
   */
  public void stopCollect() {
    ModuleManagement.getInstance().stopCollect();
  }

  public void startCollect() {
    ModuleManagement.getInstance().startCollect();
  }
}
