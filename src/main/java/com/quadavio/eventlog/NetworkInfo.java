package com.quadavio.eventlog;

/**
 * 一次上报请求的结果: type tells how the POST ended, info holds the reply body ("" when none).
 */
class NetworkInfo {
    enum Type {
        SUCCESS,
        HTTP_REQUEST_FAILED,
        HTTP_REQUEST_ERROR
    }

    Type type;
    String info;
}
