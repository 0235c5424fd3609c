package com.quadavio.webviewcore.bean;

/**
 * Why and how a web app page ended.
 */
public class WebViewAppExitDetail {
    public ExitCode exitCode;
    public int errorCode;
    public String errorDetail;

    public WebViewAppExitDetail(ExitCode exitCode, int errorCode, String errorDetail) {
        this.exitCode = exitCode;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
