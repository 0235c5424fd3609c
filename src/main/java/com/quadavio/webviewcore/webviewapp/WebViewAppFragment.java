/*
 * Shows a web app in a full-screen dialog, keeping an animated loading layer over it until the
 * page signals it is ready. onCreate builds the WebViewEngine and starts loading the URL taken
 * from the arguments or set by refresh. onViewCreated binds the layout views and registers the
 * "ready", "close" and "getResServerPort" JS methods. Engine callbacks record a load error or
 * timeout in exitDetail and then dismiss the dialog. onDestroy reads exitDetail to choose which
 * listener callback to fire and which exit code to track. The page learns the WebviewHttpServer
 * port when each page starts and through getResServerPort.
 */
package com.quadavio.webviewcore.webviewapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.BaseDialogFragment;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.Android15Utils;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * WebView App
 */
public class WebViewAppFragment extends BaseDialogFragment implements WebViewEngineEventListener {
    /**
     * Ties the startActivityForResult call in onShowFileChooser to its result in onActivityResult.
     */
    private final int FILE_CHOOSE_REQUEST_CODE = 1001;
    /**
     * Holds the WebView's file chooser callback from onShowFileChooser until onActivityResult
     * answers it and clears it.
     */
    private ValueCallback<Uri[]> fileChooseCallback;
    /**
     * Parent that receives the WebView; the two animation layers below slide off screen once the
     * page calls "ready".
     */
    private RelativeLayout bgLayout;
    private RelativeLayout animationBgLayout;
    private RelativeLayout animationLayout;
    /**
     * Read from the arguments in onCreate and passed to WebViewAppLayout in onCreateView, so it
     * must be set before the view is built.
     */
    private int loadingStyle;

    private WebViewEngine mWebView;
    /**
     * Stays empty unless refresh ran before onCreate; onCreate reads the "url" argument only while
     * this is empty.
     */
    private String targetUrl = "";
    /**
     * Starts as MANUAL with error code 0. onPageError and onPageTimeout overwrite it, and
     * onDestroy reads it to pick the listener callback and the tracked exit code.
     */
    private WebViewAppExitDetail exitDetail = new WebViewAppExitDetail(ExitCode.MANUAL, 0, null);
    private WebViewAppEventListener eventListener;

    /**
     * Events are dropped when the engine has not been created yet.
     */
    private void trackEvent(String event, HashMap<String, Object> data) {
        if (mWebView != null) {
            mWebView.track(event, data);
        }
    }

    /**
     * JS "close" handler. The dismissal leads to onDestroy, which reports onClose because
     * exitDetail is still MANUAL.
     */
    public void close(JsMethodParam param) {
        dismissAllowingStateLoss();
    }

    /**
     * Replies to JS with {"port": n}. n stays 0 until the server's background thread has stored
     * the bound port. Any exception is only logged, and the page gets no reply.
     */
    public void getResServerPort(JsMethodParam param) {
        try {
            JSONObject response = new JSONObject();
            response.put("port", WebviewHttpServer.port);
            param.callback.notifyJsCallback(response.toString());
        } catch (Exception e) {
            ULog.e("getResServerPort exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    /**
     * Notify that loading is finished and business page is triggering display, hide animation layer.
     *
     * @param jsMethodParam web callback
     */
    public void loadingFinishWithBusiness(JsMethodParam jsMethodParam) {
        ULog.d("finish loading with business");
        // Posting to the main looper keeps the view and animator work on the UI thread, whichever
        // thread made the JS call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The animation needs both layers; without them the WebView is attached and the
                // notifications are sent at once.
                if (animationLayout != null && animationBgLayout != null) {
                    animationLayout.clearAnimation();
                    animationBgLayout.clearAnimation();
                    int duration = 230;
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Each layer slides down by its own height, so it ends just below its original
                    // bounds; a 1920 px tall layer ends at translationY 1920.
                    animatorSet.playTogether(ObjectAnimator.ofFloat(animationLayout, "translationY",
                            0f, animationLayout.getHeight()), ObjectAnimator.ofFloat(animationBgLayout, "translationY",
                            0f, animationBgLayout.getHeight()));
                    animatorSet.setDuration(duration);
                    animatorSet.start();
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hidden layers stop covering the page. The WebView is added only when
                            // it has no parent, because adding a view that already has a parent
                            // throws IllegalStateException.
                            animationLayout.setVisibility(View.GONE);
                            animationBgLayout.setVisibility(View.GONE);
                            if (mWebView.getWebView().getParent() == null) {
                                bgLayout.addView(mWebView.getWebView(),
                                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT));
                            }
                            // The engine is notified before the host listener.
                            if (mWebView != null) {
                                mWebView.notifyPageFinished();
                            }
                            if (eventListener != null) {
                                eventListener.onPageLoadFinished();
                            }
                        }
                    });
                } else {
                    if (mWebView.getWebView().getParent() == null) {
                        bgLayout.addView(mWebView.getWebView(),
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    if (mWebView != null) {
                        mWebView.notifyPageFinished();
                    }
                    if (eventListener != null) {
                        eventListener.onPageLoadFinished();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass.
        if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
            Uri[] uris = null;
            // A cancelled or empty result leaves uris null; the WebView takes null as a cancelled
            // selection.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                // A single pick arrives as the data string and multiple picks arrive as ClipData;
                // three picked files give a three-element array.
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                } else if (data.getClipData() != null) {
                    final int numSelectedFiles = data.getClipData().getItemCount();
                    uris = new Uri[numSelectedFiles];
                    for (int i = 0; i < numSelectedFiles; i++) {
                        uris[i] = data.getClipData().getItemAt(i).getUri();
                    }
                }
            }
            if (fileChooseCallback != null) {
                ULog.d("file select callback: " + Arrays.toString(uris));
                fileChooseCallback.onReceiveValue(uris);
            }
            // Cleared in every case so a callback is never answered twice.
            fileChooseCallback = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fires this early, so the listener must be set before the fragment is created to receive
        // onOpen.
        if (eventListener != null) {
            eventListener.onOpen();
        }
        setStyle(STYLE_NORMAL, R.style.HGWebViewTheme);
        // The engine exists from here on; refresh, registerJsMethod and showWebToast do nothing
        // before this point.
        mWebView = new WebViewEngine(getActivity(), true, false);
        mWebView.putExtraData("type", "app");
        mWebView.setFinishByCallback(false);
        mWebView.setEventListener(this);
        // When refresh has already set a URL, the arguments are skipped and loadingStyle keeps its
        // field default of 0. getArguments() must not be null here.
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = getArguments().getString("url");
            loadingStyle = getArguments().getInt("loading_style", WebViewConfig
                    .getWebViewAppConfig().loadingStyle);
        }
        // Loading and the preload notice need a non-empty URL, but the start event below is
        // tracked either way.
        if (!TextUtils.isEmpty(targetUrl)) {
            mWebView.loadUrl(targetUrl);
            PreloadManager.notifyUrlDisplay(targetUrl);
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", targetUrl);
        data.put("preloaded", PreloadManager.isUrlPreloaded(targetUrl));
        trackEvent("app_wv_start", data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned layout supplies the view IDs looked up in onViewCreated.
        final WebViewAppLayout looseLayout = new WebViewAppLayout(getActivity(), loadingStyle);
        Window window = getDialog().getWindow();
        if (null != window) {
            // Removes the dim behind the dialog. The animation style is looked up by name, and
            // getIdentifier gives 0 when no such style exists.
            window.setDimAmount(0f);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            window.setWindowAnimations(getResources().getIdentifier("HGWebViewDialogAnimation", "style", getActivity().getPackageName()));
            Android15Utils.setImmersiveDisplayCutoutMode(window);
            DisplayUtils.hideUi(window, false, false);
        }
        return looseLayout;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false refuses every request to open a new window.
        return false;
    }

    @Override
    public void onDestroy() {
        ULog.d("onDestroy");
        if (mWebView != null) {
            mWebView.clean();
        }
        if (animationLayout != null) {
            animationLayout.clearAnimation();
        }
        if (eventListener != null) {
            // Only these three exit codes trigger a listener call.
            switch (exitDetail.exitCode) {
                case MANUAL:
                    eventListener.onClose();
                    break;
                case TIMEOUT:
                case ERROR:
                    eventListener.onPageLoadError(exitDetail);
                    break;
            }
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", targetUrl);
        data.put("preloaded", PreloadManager.isUrlPreloaded(targetUrl));
        // Tracks the enum ordinal, so the number depends on the order of ExitCode's constants.
        data.put("code", exitDetail.exitCode.ordinal());
        trackEvent("app_wv_exit", data);
        super.onDestroy();
    }

    @Override
    public void onPageError(WebView view, int errorCode, String description) {
        // Keeps the WebView error code. Dismissing runs onDestroy, which passes this detail to
        // onPageLoadError.
        exitDetail.exitCode = ExitCode.ERROR;
        exitDetail.errorCode = errorCode;
        exitDetail.errorDetail = "load error: " + errorCode;
        dismissAllowingStateLoss();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // On each page start the page gets the local server port and the safe area, converted to
        // dp units.
        mWebView.notifyLocalServerPort(WebviewHttpServer.port);
        SafeArea stableArea = DisplayUtils.getSafeArea(getActivity(), false,
                false);
        if (stableArea != null) {
            stableArea.toDpUnit(getActivity());
            mWebView.registerSafeArea(stableArea);
        }
    }

    @Override
    public void onPageTimeout(WebView view, String url) {
        exitDetail.exitCode = ExitCode.TIMEOUT;
        // A timeout is recorded with the fixed error code -8 and then dismisses the dialog, like
        // an error.
        exitDetail.errorCode = -8;
        exitDetail.errorDetail = "load timeout";
        dismissAllowingStateLoss();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            // The callback is stored only after the chooser activity has started. If starting
            // fails it is answered with null at once, so the WebView is not left waiting.
            // Returning true claims the request.
            startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSE_REQUEST_CODE);
            fileChooseCallback = filePathCallback;
        } catch (Exception e) {
            ULog.e("start file chooser exception: " + ThrowableExt.stackTraceToString(e));
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // IDs come from WebViewAppLayout. Registering the JS methods here lets the page's "ready",
        // "close" and "getResServerPort" calls reach this fragment.
        bgLayout = view.findViewById(R.id.webview_app_layout);
        animationBgLayout = view.findViewById(R.id.webview_app_animation_bg);
        animationLayout = view.findViewById(R.id.webview_app_animation_content);
        mWebView.registerJsMethod("ready", this::loadingFinishWithBusiness);
        mWebView.registerJsMethod("close", this::close);
        mWebView.registerJsMethod("getResServerPort", this::getResServerPort);
        if (eventListener != null) {
            eventListener.onViewCreated();
        }
    }

    public void refresh(String targetUrl) {
        // Stored even before the engine exists, so a later onCreate loads this URL instead of the
        // argument URL.
        this.targetUrl = targetUrl;
        if (mWebView != null) {
            // Stops the current load before starting the new one.
            mWebView.getWebView().stopLoading();
            if (!TextUtils.isEmpty(this.targetUrl)) {
                mWebView.loadUrl(this.targetUrl);
                PreloadManager.notifyUrlDisplay(this.targetUrl);
            }
        }
    }

    /**
     * Ignored when called before onCreate has built the engine.
     */
    public void registerJsMethod(String method, WebViewJsBridge.JsMethod jsMethod) {
        if (mWebView != null) {
            mWebView.registerJsMethod(method, jsMethod);
        }
    }

    public void setEventListener(WebViewAppEventListener listener) {
        eventListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true without loading anything cancels every navigation the page tries to make.
        ULog.i("webapp interrupt url jump");
        return true;
    }

    /**
     * Ignored when the engine does not exist.
     */
    public void showWebToast(String content, String duration) {
        if (mWebView != null) {
            mWebView.showWebToast(content, duration);
        }
    }
}
