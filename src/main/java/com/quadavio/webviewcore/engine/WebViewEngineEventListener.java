/*
 * Callbacks a host implements to receive the page lifecycle, error, title, window, navigation and
 * file-chooser events that WebViewEngine forwards.
 */
package com.quadavio.webviewcore.engine;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebViewEngineEventListener {
  /**
   * Called on the main thread once the configured load timeout passes, after the engine has
   * stopped loading.
   */
  public void onPageTimeout(WebView engine, String url);

  public void onPageFinished(WebView engine, String url);

  public void onPageStarted(WebView engine, String url, Bitmap favicon);

  public void onPageError(WebView engine, int errorCode, String url);

  public void onReceivedTitle(WebView engine, String title);

  public boolean onCreateWindow(WebView engine, boolean isDialog, boolean isUserGesture, Message resultMsg);

  public boolean shouldOverrideUrlLoading(WebView engine, String url);

  public boolean onShowFileChooser(WebView engine, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
