package com.quadavio.webviewcore.bean;

/**
 * A failed page load of the mini web view: the http or WebView error code (-8 for a timeout).
 */
public class MiniWebViewLoadFailedDetail {
    public int errorCode;
    public String errorDetail;

    public MiniWebViewLoadFailedDetail(int errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
