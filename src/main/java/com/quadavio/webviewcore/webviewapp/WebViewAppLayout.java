package com.quadavio.webviewcore.webviewapp;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.R;

/**
 * Root view of the web app: the layout the WebView joins once the page is ready, under the loading
 * animation's background and content layers.
 */
public class WebViewAppLayout extends RelativeLayout {

    public WebViewAppLayout(Context context, int loadingStyle) {
        super(context);
        addLayer(context, R.id.webview_app_layout);
        addLayer(context, R.id.webview_app_animation_bg).setBackgroundColor(Color.BLACK);
        addLayer(context, R.id.webview_app_animation_content).addView(new LoadingAnimationView(context, loadingStyle),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private RelativeLayout addLayer(Context context, int id) {
        RelativeLayout layer = new RelativeLayout(context);
        layer.setId(id);
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layer;
    }
}
