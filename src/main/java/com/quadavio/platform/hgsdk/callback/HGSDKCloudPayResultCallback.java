package com.quadavio.platform.hgsdk.callback;

/**
 * Receives the cloud payment outcome as a result code and message.
 */
public interface HGSDKCloudPayResultCallback {
  /**
   * 云支付结果
   *
   * @param code 结果码
   * @param msg  提示语
   */
  void onResult(int code, String msg);
}
