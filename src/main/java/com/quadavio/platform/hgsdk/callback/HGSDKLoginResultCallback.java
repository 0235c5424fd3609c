package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers a login outcome as an error code plus a result string.
 */
public interface HGSDKLoginResultCallback {

    /**
     *
     * @param code 错误码
     * @param result 登录结果信息
     */
    void onHGSDKLoginResult(int code, String result);

}
