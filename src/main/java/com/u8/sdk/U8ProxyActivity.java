package com.u8.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * A plugin's share of the game activity's lifecycle; U8UnityContext creates one for each class
 * under "proxyActivities" in U8Config.json.
 */
public class U8ProxyActivity {
	private final U8UnityContext context;

	public U8ProxyActivity(U8UnityContext context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void onProxyNewIntent(Intent intent) {
	}

	public void onProxyPause() {
	}

	public void onProxyResume() {
	}

	public void onProxyStop() {
	}
}
