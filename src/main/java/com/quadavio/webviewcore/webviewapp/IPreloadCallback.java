/*
 * Callbacks for preloading a URL: when it starts, when it finishes, and when it fails with an
 * error code.
 */
package com.quadavio.webviewcore.webviewapp;

public interface IPreloadCallback {
    public void onPreloadStarted(String url);

    public void onPreloadFinished(String url);

    //errorCode -8: 超时
    public void onPreloadFailed(String url, int errorCode);
}
