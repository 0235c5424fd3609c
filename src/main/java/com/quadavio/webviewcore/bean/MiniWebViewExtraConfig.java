package com.quadavio.webviewcore.bean;

import com.quadavio.webviewcore.jsbridge.WebViewJsBridge;

import java.util.HashMap;

/**
 * JS methods that the caller adds to the mini web view page.
 */
public class MiniWebViewExtraConfig {
    public HashMap<String, WebViewJsBridge.JsMethod> jsMethodMap = new HashMap<>();

    public MiniWebViewExtraConfig addJsMethod(String name, WebViewJsBridge.JsMethod method) {
        jsMethodMap.put(name, method);
        return this;
    }
}
