package com.quadavio.webviewcore.miniwebview;

/**
 * The mini web view in landscape orientation, which the manifest gives it.
 */
public class LandscapeMiniWebViewActivity extends MiniWebViewActivity {
}
