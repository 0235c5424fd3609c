package com.quadavio.webviewcore.miniwebview;

/**
 * The mini web view in sensor orientation, which the manifest gives it.
 */
public class SensorMiniWebViewActivity extends MiniWebViewActivity {
}
