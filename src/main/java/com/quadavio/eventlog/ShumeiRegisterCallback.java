package com.quadavio.eventlog;

/**
 * 数美ID注册结果回调: exactly one of the two is called per registration.
 */
public interface ShumeiRegisterCallback {
    void success(String result);

    void failed(int errorCode);
}
