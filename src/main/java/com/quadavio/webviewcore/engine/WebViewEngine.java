/*
 * Wraps a lazily built WebView, drives page loads, and turns WebView callbacks into listener
 * events and tracked analytics. loadUrl and reload reset per-load flags, start the load and
 * schedule a TimerTask that posts to a main-looper Handler, which stops and reports the page
 * unless something cancels the task first. The client callbacks share isLoading, isLoadError,
 * isIgnoreFinish and currUrl with those methods to decide when a finish or error is forwarded to
 * the WebViewEngineEventListener. Scripts go through evaluateJSSafely on the main thread, and
 * clean() destroys the view, bridge, timer and lifecycle observer.
 */
package com.quadavio.webviewcore.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.EventLogManager;
import com.quadavio.webviewcore.utils.PackageUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WebViewEngine implements LifecycleObserver {
  private Context mContext;// context
  /**
   * Key/value pairs added by putExtraData; track merges them into the extra map of every event it
   * sends, replacing keys of the same name.
   */
  private HashMap<String, Object> extraMap = new HashMap<>();
  private WebView mWebView;// web container
  private WebViewEngineEventListener eventListener; // web event listener
  private WebViewJsBridge jsBridge; // web <-> native js callback

  /**
   * Set only by loadUrl; reload hands it to the timeout task, and subresource errors report it as
   * the page url.
   */
  private String originUrl; // web raw url, for reload
  /**
   * resetFlag clears this to the empty string at each load, and onPageFinished sets it when the
   * finished url differs, so each new url dispatches its finish and wv_page_finish event once.
   */
  private String currUrl; // web current shown url
  private int currProgress; // web current progress

  private boolean isLoading = false; // web is loading
  /**
   * Set when loadUrl or reload interrupts a load in progress, so the finish report of the stopped
   * load is swallowed; onPageFinished and onPageStarted both clear it.
   */
  private boolean isIgnoreFinish = false; // don't dispatch finish state when reload a url
  private TimerTask mCurrentTimerTask;// web loading time out checker
  /**
   * One Timer thread serves every timeout task; clean() cancels it, and Timer.schedule on a
   * cancelled Timer throws, so no load may start after clean().
   */
  private Timer mWaitingTimer = new Timer();
  private boolean needRecordPerformance = false; // js dispatch a url finish, native need record performance

  /**
   * TimerTask.run executes on the Timer's own thread, while WebView calls belong on the main
   * thread, so the timeout work is routed through this main-looper Handler with the url in
   * msg.obj.
   */
  private Handler mTimeoutHandler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          // web load page time out
          String url = (String) msg.obj;
          ULog.i("load url timeout: " + url);
          mWebView.stopLoading();
          // Marks the load as failed, so a late onPageFinished from the stopped load returns early
          // without dispatching or tracking.
          isLoadError = true;
          isLoading = false;

          if (eventListener != null) {
            eventListener.onPageTimeout(mWebView, url);
          }
          // -8 is the fixed code this engine sends with wv_page_err for a timeout.
          trackPageError(url, -8);
        }
      };

  /**
   * resetFlag sets this at each load start; onPageFinished subtracts it from the current time to
   * get the dur value.
   */
  private Long startLoadTime = 0L;// task start time, record for performance timing
  private boolean isLoadError = false;// is page load error, to check whether need to top wait or not
  /**
   * When true (the default), the first native finish of a new url cancels the timeout. When false,
   * only notifyPageFinished or an error cancels it, so the timeout still fires if that call never
   * comes.
   */
  private boolean finishByCallback = true;// page finish by a js callback or internal detecting

  private boolean isJavaScriptEnable = true;

  /**
   * Checked inside the runnable that evaluateJSSafely posts, so scripts queued around clean() are
   * dropped.
   */
  private boolean isCleaned = false;// engine has been cleaned, no more web work

  // ================== web interface ==================
  private WebChromeClient webChromeClient = new WebChromeClient() {

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      if (eventListener != null) {
        // With no listener, false is returned and WebView opens no new window.
        return eventListener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
      }
      return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      ULog.d("onReceivedTitle: " + title);
      if (eventListener != null) {
        eventListener.onReceivedTitle(view, title);
      }
    }

    @Override
    public boolean onShowFileChooser(
        WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      ULog.d("onShowFileChooser");
      if (eventListener != null) {
        // With no listener, false tells WebView that no chooser is shown.
        return eventListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
      }
      return false;
    }
  };

  private WebViewClient webViewClient = new WebViewClient() {
    @Override
    public void onPageFinished(WebView view, String url) {
      // Drops the finish of a load that loadUrl or reload just stopped, so it is not counted as
      // the new page's finish.
      if (isIgnoreFinish) {
        ULog.d("ignore onPageFinished url: " + url);
        isIgnoreFinish = false;
        return;
      }

      isLoading = false;
      // After a main-frame error, an SSL error or a timeout, no finish is dispatched or tracked
      // until resetFlag clears the flag at the next load.
      if (isLoadError) {
        return;
      }
      ULog.d("onPageFinished url: " + url + ", progress: " + view.getProgress());

      // record current page performance data
      if ((!url.equals(currUrl) && view.getProgress() == 100)
          || (url.equals(currUrl) && currProgress != 100 && view.getProgress() == 100)) {
        // Performance is read at 100% progress when the url is new, or when the same url first
        // reaches 100. For example, currUrl "" after resetFlag with progress 100 records once, and
        // recordH5PerformanceData then clears needRecordPerformance so later finishes don't repeat
        // it.
        recordH5PerformanceData(url);
      }

      // Only the first finish for each url is dispatched; repeated finishes of the same url just
      // update currProgress.
      if (!url.equals(currUrl)) {
        Long timeOff = System.currentTimeMillis() - startLoadTime;
        currUrl = url;
        // Only in callback-finish mode does a native finish stop the timeout check.
        if (finishByCallback) {
          if (mCurrentTimerTask != null) {
            mCurrentTimerTask.cancel();
            mCurrentTimerTask = null;
          }
        }
        if (eventListener != null) {
          eventListener.onPageFinished(view, url);
        }

        // Event: load web finish, duration
        HashMap<String, Object> extraMap = new HashMap<>();
        extraMap.put("url", url);
        extraMap.put("dur", timeOff);
        track("wv_page_finish", extraMap);
      }
      // Kept so the next finish of the same url can tell whether progress has newly reached 100.
      currProgress = view.getProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      ULog.d("onPageStarted url: " + url);
      // Clearing the flag here means a finish that arrives after this start is treated as the new
      // page's finish.
      isIgnoreFinish = false;

      // Event: load web
      HashMap<String, Object> extraMap = new HashMap<>();
      extraMap.put("url", url);
      track("wv_page_start", extraMap);

      if (eventListener != null) {
        eventListener.onPageStarted(view, url, favicon);
      }
    }

    // Left empty; error handling lives in the WebResourceRequest overload below.
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      String url = request.getUrl().toString();
      int errCode = error.getErrorCode();
      ULog.d("onPageError code: " + errCode + " url: " + url);

      HashMap<String, Object> extraMap = new HashMap<>();
      // Only main-frame failures mark the load failed, cancel the timeout and notify the listener.
      // Subresource failures are only tracked as wv_page_res_err, with originUrl as the page url.
      if (request.isForMainFrame()) {
        isLoadError = true;
        isLoading = false;
        if (mCurrentTimerTask != null) {
          mCurrentTimerTask.cancel();
          mCurrentTimerTask = null;
        }
        if (eventListener != null) {
          eventListener.onPageError(view, errCode, url);
        }

        trackPageError(url, errCode);
      } else {
        extraMap.put("url", originUrl);
        extraMap.put("res_url", url);
        extraMap.put("sys_err_code", errCode);
        track("wv_page_res_err", extraMap);
      }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      // HTTP errors on subresources are not handled here. For the main frame, the status code
      // itself (for example 404) is passed on as the error code.
      if (request.isForMainFrame()) {
        ULog.d("onPageHttpError code: " + errorResponse.getStatusCode() + " url: " + request.getUrl());
        isLoadError = true;
        isLoading = false;
        if (mCurrentTimerTask != null) {
          mCurrentTimerTask.cancel();
          mCurrentTimerTask = null;
        }
        if (eventListener != null) {
          eventListener.onPageError(view, errorResponse.getStatusCode(), request.getUrl().toString());
        }

        trackPageError(request.getUrl().toString(), errorResponse.getStatusCode());
      }

    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
      ULog.d("onReceivedSslError code: " + sslError.getPrimaryError());
      // Every SSL error, main frame or not, marks the page failed; -11 is the fixed code passed to
      // the listener and to tracking.
      isLoadError = true;
      isLoading = false;
      if (mCurrentTimerTask != null) {
        mCurrentTimerTask.cancel();
        mCurrentTimerTask = null;
      }
      if (eventListener != null) {
        eventListener.onPageError(webView, -11, sslError.getUrl());
      }

      trackPageError(sslError.getUrl(), -11);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

      // Subresource requests whose path ends in /favicon.ico get an image/png response with no
      // data stream. Returning null lets WebView load every other request normally.
      if (!request.isForMainFrame()) {
        String path = request.getUrl().getPath();
        if (path != null && path.endsWith("/favicon.ico")) {

          WebResourceResponse resourceResponse = null;
          try {
            resourceResponse = new WebResourceResponse("image/png", null, null);
          } catch (Exception e) {
            ULog.e("intercept icon request exception: " + ThrowableExt.stackTraceToString(e));
          }
          return resourceResponse;
        }
      }
      return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
      String url = request.getUrl().toString();
      ULog.d("interrupt url loading: " + url);
      // Event: intercept navigation
      HashMap<String, Object> extraMap = new HashMap<>();
      // Every navigation is tracked with the current page url before the engine decides where it
      // goes.
      extraMap.put("url", currUrl);
      extraMap.put("nav_url", url);
      track("wv_page_nav", extraMap);

      // mailto, tel and sms links are sent to other apps with intents started from mContext, and
      // true keeps the WebView where it is. If startActivity throws, for example because no app
      // handles the link, false lets the WebView handle the url.
      if (url.startsWith("mailto:")) {
        try {
          Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
          mContext.startActivity(intent);
          return true;
        } catch (Exception e) {
          ULog.e("jump mailto exception: " + ThrowableExt.stackTraceToString(e));
          return false;
        }
      } else if (url.startsWith("tel:")) {
        try {
          Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
          mContext.startActivity(intent);
          return true;
        } catch (Exception e) {
          ULog.e("jump tel exception: " + ThrowableExt.stackTraceToString(e));
          return false;
        }
      } else if (url.startsWith("sms:")) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          mContext.startActivity(intent);

          return true;
        } catch (Exception e) {
          ULog.e("jump sms exception: " + ThrowableExt.stackTraceToString(e));
          return false;
        }
      }

      // Other urls are left to the listener; with none set, false lets the WebView load them
      // itself.
      if (eventListener != null) {
        return eventListener.shouldOverrideUrlLoading(webView, url);
      }
      return false;
    }
  };

  /**
   * Only the JS bridge is created here; the WebView is built by the first getWebView call, with
   * the JavaScript flag saved here.
   */
  public WebViewEngine(Context context, boolean isJavaScriptEnable, boolean needSafeInterface) {
    mContext = context;
    this.isJavaScriptEnable = isJavaScriptEnable;
    jsBridge = new WebViewJsBridge(this, needSafeInterface);
  }

  /**
   * Called from getWebView while mWebView is null. Besides the view settings, it registers the
   * bridge as __JSBridge__, maps the "event" JS method to jsTrack and adds this engine as a
   * process lifecycle observer; clean() undoes these.
   */
  @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
  private void initWebView() {
    mWebView = new WebView(mContext);
    // transparent background
    mWebView.setBackgroundColor(Color.TRANSPARENT);

    // ---- set interface ----
    mWebView.setWebViewClient(webViewClient);
    mWebView.setWebChromeClient(webChromeClient);

    // ---- extra setup ----
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setLoadsImagesAutomatically(true);//Set whether images are loaded automatically
    webSettings.setTextZoom(100);// Set the relative font size of the WebView
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAllowFileAccess(true);//Set whether to provide access to file data
    webSettings.setAllowContentAccess(true);
    webSettings.setJavaScriptEnabled(isJavaScriptEnable);// JS Interaction
    webSettings.setMinimumFontSize(1);// Set the minimum font size
    webSettings.setMediaPlaybackRequiresUserGesture(false);//Sets whether the playback of the video needs to be triggered by user's actions
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//mixed-using
    webSettings.setPluginState(WebSettings.PluginState.ON);//Set the plugin status: ON is on, OFF is off, ON_DEMAND is loaded on demand
    webSettings.setDisplayZoomControls(false);//set display zoom controls
    // File URLs may not read other file URLs or any other origin, even though plain file access is
    // allowed above.
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    // Appends an SDK tag, the host package name and its version name to the default user agent
    // string.
    webSettings.setUserAgentString(
        webSettings.getUserAgentString()
            + " HGWebAndroid/"
            + "2.8.2"
            + " "
            + mContext.getApplicationContext().getPackageName()
            + "/"
            + PackageUtils.getVersionName(mContext));

    // add js interface
    mWebView.addJavascriptInterface(jsBridge, "__JSBridge__");
    // js method event: EventLogManager
    registerJsMethod("event", this::jsTrack);

    // register to listen foreground/background
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  private void recordH5PerformanceData(String url) {
    // Runs at most once per loadUrl: loadUrl sets needRecordPerformance and this method clears it
    // before the script runs, while reload never sets it.
    if (!needRecordPerformance) {
      return;
    }
    needRecordPerformance = false;

    // Each value is a difference of Navigation Timing milliseconds, for example dns =
    // domainLookupEnd - domainLookupStart; evaluateJavascript returns the object as a JSON string.
    String jsString =
        "(function() { var timing = window.performance.timing; return { " +
          "  dns: timing.domainLookupEnd - timing.domainLookupStart, " +
          "  tcp: timing.connectEnd - timing.connectStart, " +
          "  request: timing.responseStart - timing.requestStart, " +
          "  response: timing.responseEnd - timing.responseStart, " +
          "  dom_ready: timing.domComplete - timing.navigationStart, " +
          "  total: timing.loadEventEnd - timing.navigationStart" +
        " }; })();";
    evaluateJSSafely(jsString, value -> {
      try {
        ULog.d("performance callback: " + value);
        HashMap<String, Object> extra = new HashMap<>();
        // A script that throws or returns nothing yields the text "null", which skips tracking;
        // optInt turns missing fields into 0.
        if (value != null && !"null".equals(value)) {
          JSONObject jsonObject = new JSONObject(value);
          extra.put("dns", jsonObject.optInt("dns"));
          extra.put("tcp", jsonObject.optInt("tcp"));
          extra.put("request", jsonObject.optInt("request"));
          extra.put("response", jsonObject.optInt("response"));
          extra.put("dom_ready", jsonObject.optInt("dom_ready"));
          extra.put("total", jsonObject.optInt("total"));
          extra.put("url", url);

          // Event: perf
          track("wv_page_perf", extra);
        }
      } catch (Exception e) {
        ULog.e("parse performance data exception: " + ThrowableExt.stackTraceToString(e));
      }
    });
  }

  private void resetFlag() {
    // Called at each load start: the page counts as loading and not failed, with no url finished
    // yet, so the next onPageFinished for any url dispatches.
    startLoadTime = System.currentTimeMillis();
    isLoadError = false;
    currUrl = "";
    isLoading = true;
  }

  private void resetLoadTimeoutTask(String url) {
    // Cancels the previous task, so only the newest load can time out; the delay is the configured
    // core timeout in milliseconds.
    if (mCurrentTimerTask != null) {
      mCurrentTimerTask.cancel();
    }
    mCurrentTimerTask =
        new TimerTask() {
          @Override
          public void run() {
            // Runs on the Timer thread, so it only hands the url to mTimeoutHandler; the what
            // value 1 is not read there.
            mTimeoutHandler.obtainMessage(1, url).sendToTarget();
          }
        };
    mWaitingTimer.schedule(mCurrentTimerTask, WebViewConfig.getCoreConfig().timeout);
  }

  private void trackPageError(String url, int errCode) {
    HashMap<String, Object> extraMap = new HashMap<>();
    extraMap.put("url", url);
    extraMap.put("sys_err_code", errCode);
    // Event: page error
    track("wv_page_err", extraMap);
  }

  // escape a value placed inside a quoted js string literal
  private static String escapeJsString(String value) {
    // A null value becomes the bare text null, which reads as the string 'null' inside quotes.
    if (value == null) {
      return "null";
    }
    // Each character is checked once, so escapes are never doubled: it's\ becomes it\'s\\. U+2028
    // and U+2029 are escaped because older JavaScript ends a string literal at them.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\') {
        sb.append("\\\\");
      } else if (c == '\'') {
        sb.append("\\'");
      } else if (c == '"') {
        sb.append("\\\"");
      } else if (c == '\n') {
        sb.append("\\n");
      } else if (c == '\r') {
        sb.append("\\r");
      } else if (c == 0x2028) {
        sb.append("\\u2028");
      } else if (c == 0x2029) {
        sb.append("\\u2029");
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  // ================== js api ==================

  // evaluateJS
  public void evaluateJSSafely(final String js, final ValueCallback<String> resultCallback) {
    // Always posts, even from the main thread, so the script runs later. The isCleaned check at
    // run time matters because getWebView would otherwise build a new WebView after clean().
    new Handler(Looper.getMainLooper())
        .post(
            new Runnable() {
              @Override
              public void run() {
                if (isCleaned) {
                  return;
                }
                ULog.d("evaluateJSSafely: " + js);
                getWebView().evaluateJavascript(js, resultCallback);
              }
            });
  }

  // notify js call back
  public void notifyJsCallback(String callbackId, String data) {
    // A null or empty id sends nothing. For example, id cb1 with data a'b produces
    // javascript:cb1('a\'b').
    if (TextUtils.isEmpty(callbackId)) {
      return;
    }

    String jsCallback = "javascript:" + callbackId + "('" + escapeJsString(data) + "')";
    evaluateJSSafely(jsCallback, null);
  }

  // notify web, native page navigation finish
  public void notifyPageFinished() {
    // not need to wait for loading time out
    if (mCurrentTimerTask != null) {
      // Only cancels the timeout; it does not change isLoading or dispatch onPageFinished.
      mCurrentTimerTask.cancel();
      mCurrentTimerTask = null;
    }
  }

  // notify web to switch language
  public void changeWebViewLanguage(String lang) {
    if (lang == null) {
      return;
    }
    // Applies to the page currently loaded: lang en-US gives navigator.language 'en-US' and
    // navigator.languages ['en-US']. The two are sent as separate scripts, so one failing does not
    // stop the other.
    String safeLang = escapeJsString(lang);
    String jsStr =
        "Object.defineProperty(" +
          "navigator, 'language', { value: '"
            + safeLang
            + "', configurable: false }" +
        "); ";
    evaluateJSSafely(jsStr, null);

    String jsStrs =
        "Object.defineProperty(" +
          "navigator, 'languages', { value: ['"
            + safeLang
            + "'], configurable: false });" +
        " ";
    evaluateJSSafely(jsStrs, null);
  }

  // toast
  public void showWebToast(String type, String message) {
    ULog.d("showWebToast: " + message);
    // Calls the page's window.WVSDK.API toast with both values escaped into double-quoted
    // literals; if the page lacks that function, the script throws in the page and nothing is
    // shown.
    evaluateJSSafely("window.WVSDK.API['toast']({type:" + "\"" + escapeJsString(type) + "\"" + ",message:" + "\"" + escapeJsString(message) + "\"})", null);
  }

  // notify web about device's app in foreground
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onAppForeground() {
    // Triggered by the ProcessLifecycleOwner ON_START event, which fires when the whole app
    // process comes to the foreground.
    ULog.d("onAppForeground");
    evaluateJSSafely("window.WVSDK.API['appWillEnterForeground']()", null);
  }

  // notify web about device's app in background
  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onAppBackground() {
    // Triggered by the process-wide ON_STOP event, when the whole app goes to the background.
    ULog.d("onAppBackground");
    evaluateJSSafely("window.WVSDK.API['appDidEnterBackground']()", null);
  }

  // notify web for local assets server port
  public void notifyLocalServerPort(int port) {
    // window.WVSDK and its ENV object are created when absent, so the assignment has an object to
    // write to; for example, port 8080 sets ENV.assetsPort=8080.
    evaluateJSSafely("if (!window.WVSDK) { window.WVSDK = {} }; if(!window.WVSDK.ENV) { window.WVSDK.ENV = {}}; " +
        "window.WVSDK.ENV.assetsPort=" + port, null);
  }

  public void registerSafeArea(SafeArea area) {
    if (area != null) {
      // The SafeArea's toString() is inserted as a JavaScript expression, so it must render as a
      // valid literal; a null area sends nothing.
      evaluateJSSafely("if (!window.WVSDK) { window.WVSDK = {} }; if(!window.WVSDK.ENV) { window.WVSDK.ENV = {}}; " +
          "window.WVSDK.ENV.safearea=" + area, null);
    }
  }

  // ================== native api ==================
  public void clean() {
    // Set first so that scripts still queued through evaluateJSSafely are dropped.
    isCleaned = true;
    if (mWebView != null) {
      // The view is detached from its parent before it is destroyed.
      ViewGroup parentView = (ViewGroup) mWebView.getParent();
      if (parentView != null) {
        parentView.removeView(mWebView);
      }
      mWebView.stopLoading();
      mWebView.clearHistory();
      mWebView.clearCache(false);
      mWebView.removeAllViews();
      mWebView.freeMemory();
      mWebView.destroy();
      mWebView = null;
    }
    // Without a listener, callbacks that still arrive from the destroyed view reach no host code.
    eventListener = null;

    // clean JS bridge data
    jsBridge.destroy();

    // cancel timer task
    mWaitingTimer.cancel();

    // remove time out check handler
    mTimeoutHandler.removeCallbacksAndMessages(null);

    // remove foreground/background listener
    ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
  }

  public WebView getWebView() {
    // Builds and configures the view on first use, and again if clean() has set it to null.
    if (mWebView == null) {
      initWebView();
    }
    return mWebView;
  }

  public String getCurrUrl() {
    return currUrl;
  }

  public String getOriginUrl() {
    return originUrl;
  }

  public void loadUrl(String url) {
    ULog.d("loadUrl: " + url);
    // A finish report from the load being stopped is dropped by onPageFinished through
    // isIgnoreFinish.
    if (isLoading) {
      getWebView().stopLoading();
      isIgnoreFinish = true;
    }

    originUrl = url;
    resetFlag();
    getWebView().loadUrl(url);
    // Performance data is recorded only after loadUrl, never after reload.
    needRecordPerformance = true;
    resetLoadTimeoutTask(url);

    // Event: wv_load_url
    HashMap<String, Object> extraMap = new HashMap<>();
    extraMap.put("url", url);
    track("wv_load_url", extraMap);
  }

  /** reload current web, same as refresh */
  public void reload() {
    ULog.d("reload");
    if (isLoading) {
      getWebView().stopLoading();
      isIgnoreFinish = true;
    }
    resetFlag();

    getWebView().reload();
    // originUrl is passed to the timeout, so a timeout after reload reports the url last given to
    // loadUrl even if the page has navigated since.
    resetLoadTimeoutTask(originUrl);
  }

  /**
   * 1. whether use js callback to check url finish
   * 2. auto time out checker for timing
   * @param finish_by_callback
   */
  public void setFinishByCallback(boolean finish_by_callback) {
    finishByCallback = finish_by_callback;
  }

  public WebHistoryItem goBack() {
    WebHistoryItem historyItem = null;
    // Returns the entry just before the current index, which is the page about to be shown, or
    // null when there is no view or no way back.
    if (null != mWebView && mWebView.canGoBack()) {
      WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
      if (webBackForwardList.getSize() != 0) {
        historyItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
        ULog.d("forward to: " + historyItem.getUrl());
        mWebView.goBack();
      }
    }
    return historyItem;
  }

  public String goForward() {
    String url = "";
    // Returns the url of the next history entry, or an empty string when there is none.
    if (null != mWebView && mWebView.canGoForward()) {
      WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
      if (webBackForwardList.getSize() != 0) {
        WebHistoryItem currentItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + 1);
        if (currentItem != null) {
          url = currentItem.getUrl();
          ULog.d("forward to: " + url);
        }
      }
      mWebView.goForward();
    }
    return url;
  }

  public void registerJsMethod(String name, WebViewJsBridge.JsMethod method) {
    // Forwards to the bridge; initWebView uses this to map "event" to jsTrack.
    jsBridge.registerJsMethod(name, method);
  }

  public void registerJsMethods(HashMap<String, WebViewJsBridge.JsMethod> jsMethods) {
    jsBridge.registerJsMethods(jsMethods);
  }

  public void setEventListener(WebViewEngineEventListener eventListener) {
    this.eventListener = eventListener;
  }

  public void putExtraData(String key, Object value) {
    // Values last for the engine's lifetime and are added to every event tracked later.
    extraMap.put(key, value);
  }

  public void track(String event, HashMap<String, Object> extra) {
    // The caller's map is changed in place, and an engine key replaces the event's own value;
    // putting "url" here, for example, overrides the page url in every event.
    if (!extraMap.isEmpty()) {
      extra.putAll(extraMap);
    }
    EventLogManager.track(event, extra);
  }

  public void jsTrack(final JsMethodParam param) {
    try {
      // Expects data such as {"eventName":"x","property":{...}}; a missing eventName or property
      // throws, and the event is only logged, not tracked.
      JSONObject json = new JSONObject(param.data);
      String name = json.getString("eventName");
      JSONObject data = json.getJSONObject("property");
      HashMap<String, Object> property = new HashMap<>();
      Iterator<String> keys = data.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        property.put(key, data.opt(key));
      }
      EventLogManager.jsTrack(name, property);
    } catch (Exception e) {
      ULog.e("jsTrack exception: " + ThrowableExt.stackTraceToString(e));
    }
  }

}
