/*
 * Forwards host lifecycle events to the UserProtocol singleton. Pause and stop mark the host as
 * not resumed. Resume and new-intent mark it as resumed, then ask the protocol to reshow itself if
 * needed, always in that order so the flag is set before any reshow.
 */
package com.quadavio.userprotocolplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.u8.sdk.U8ProxyActivity;
import com.u8.sdk.U8UnityContext;

public class HGUserProtocolProxy extends U8ProxyActivity {
    private static final String TAG = "HGUserProtocolProxy";

    public HGUserProtocolProxy(U8UnityContext context) {
        super(context);
    }

    /**
     * Any Throwable from the reshow is logged and swallowed, including a failed cast of the
     * context to Activity, so an error never escapes into the host's lifecycle callback.
     */
    private void reshowProtocolIfNeeded() {
        Log.e(TAG, "reshowProtocolIfNeeded()");
        try {
            UserProtocol.getInstance().reshowIfNeeded((android.app.Activity) getContext());
        } catch (Throwable t) {
            Log.e(TAG, "reshowProtocolIfNeeded error", t);
        }
    }

    @Override
    public void onProxyNewIntent(Intent intent) {
        Log.e(TAG, "onProxyNewIntent():reshowProtocolIfNeeded...");
        UserProtocol.getInstance().setHostResumed(true);
        reshowProtocolIfNeeded();
    }

    @Override
    public void onProxyPause() {
        Log.e(TAG, "onProxyPause(): host to background, hostResumed=false");
        UserProtocol.getInstance().setHostResumed(false);
    }

    @Override
    public void onProxyResume() {
        Log.e(TAG, "onProxyResume():reshowProtocolIfNeeded...");
        UserProtocol.getInstance().setHostResumed(true);
        reshowProtocolIfNeeded();
    }

    @Override
    public void onProxyStop() {
        Log.e(TAG, "onProxyStop(): host stopped, hostResumed=false");
        UserProtocol.getInstance().setHostResumed(false);
    }
}
