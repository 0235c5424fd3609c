package com.quadavio.webviewcore.miniwebview;

/**
 * The mini web view in portrait orientation, which the manifest gives it.
 */
public class PortraitMiniWebViewActivity extends MiniWebViewActivity {
}
