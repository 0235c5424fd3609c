package com.quadavio.platform.hgsdk.callback;

/**
 * Delivers an OAuth2 authorization code together with an error code and a message.
 */
public interface HGSDKOauth2CodeCallback {

    /**
     *
     * @param code 错误码
     * @param oauthCode auth2 code
     * @param msg 消息
     */
    void onHGSDKOauth2CodeResult(int code, String oauthCode, String msg);

}
