/*
 * Wraps one page call for a registered JsMethod. The nested JsCallback sends the answer back
 * through the engine that received the call.
 */
package com.quadavio.webviewcore.jsbridge;

import com.quadavio.webviewcore.engine.WebViewEngine;

/**
 * One call from the page: its JSON data and the page callback that receives the answer.
 */
public class JsMethodParam {
    public String data;
    public JsCallback callback;

    public JsMethodParam(String data, JsCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "JsMethodParam{data=" + data + ", callback=" + callback + "}";
    }

    /**
     * Binds the page's callback id to the engine that got the call, so the answer goes back
     * through that same engine.
     */
    public static class JsCallback {
        private final WebViewEngine engine;
        private final String callbackId;

        public JsCallback(WebViewEngine engine, String callbackId) {
            this.engine = engine;
            this.callbackId = callbackId;
        }

        /**
         * Each call passes data to engine.notifyJsCallback under the id fixed at construction.
         */
        public void notifyJsCallback(String data) {
            engine.notifyJsCallback(callbackId, data);
        }

        @Override
        public String toString() {
            // Only the id is printed, so JsMethodParam.toString shows the callback id rather than
            // the engine.
            return callbackId;
        }
    }
}
