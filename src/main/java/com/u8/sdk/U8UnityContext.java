/*
 * Each lifecycle override calls the superclass first and then the registered activity callbacks.
 * Pause, resume, stop and new intents also go to the proxies, after the callbacks. Game calls pick
 * plugins from U8SDK's list by interface: user, pay and tracker calls go to the first match,
 * setData goes to all extensions, and getData goes to the first extension with a real answer.
 */
package com.u8.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.u8.sdk.base.Constants;
import com.u8.sdk.base.IActivityCallback;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game activity. It starts the plugins, hands its lifecycle to their activity callbacks and
 * proxies, and is the object the game calls for the user, pay and extension plugins.
 */
public class U8UnityContext extends UnityPlayerActivity {
	/**
	 * Filled once in onCreate from the proxyActivities array. Only resume, pause, stop and
	 * new-intent events reach these proxies.
	 */
	private final List<U8ProxyActivity> proxies = new ArrayList<U8ProxyActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs here, before the proxies are made and before onStart, so plugins and callbacks
		// exist when lifecycle dispatch begins.
		U8SDK.getInstance().init(this);
		// The activity is passed as owner, so a proxy constructor taking U8UnityContext is found.
		// An entry that is not a U8ProxyActivity makes the cast throw.
		for (Object proxy : U8SDK.getInstance().createAll("proxyActivities", this)) {
			proxies.add((U8ProxyActivity) proxy);
		}
	}

	private List<IActivityCallback> callbacks() {
		// Makes a fresh copy for each event, so a callback that registers another one during
		// dispatch does not modify the list being iterated.
		return new ArrayList<IActivityCallback>(U8SDK.getInstance().activityCallbacks);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (IActivityCallback callback : callbacks()) callback.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IActivityCallback callback : callbacks()) callback.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityCallback callback : callbacks()) callback.onResume();
		for (U8ProxyActivity proxy : proxies) proxy.onProxyResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IActivityCallback callback : callbacks()) callback.onPause();
		for (U8ProxyActivity proxy : proxies) proxy.onProxyPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IActivityCallback callback : callbacks()) callback.onStop();
		for (U8ProxyActivity proxy : proxies) proxy.onProxyStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (IActivityCallback callback : callbacks()) callback.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (IActivityCallback callback : callbacks()) callback.onNewIntent(intent);
		for (U8ProxyActivity proxy : proxies) proxy.onProxyNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (IActivityCallback callback : callbacks()) callback.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		for (IActivityCallback callback : callbacks()) callback.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (IActivityCallback callback : callbacks()) callback.onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (IActivityCallback callback : callbacks()) callback.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

	// ---- called by the game ----

	private <T> T plugin(Class<T> type) {
		// Config order decides. With two IUser plugins, only the first one listed ever gets login
		// or logout.
		for (IPlugin plugin : U8SDK.getInstance().plugins) {
			if (type.isInstance(plugin)) return type.cast(plugin);
		}
		// When no plugin has the type, every caller below becomes a no-op.
		return null;
	}

	public void login() {
		IUser user = plugin(IUser.class);
		if (user != null) user.login();
	}

	public void loginCustom(String customData) {
		IUser user = plugin(IUser.class);
		if (user != null) user.loginCustom(customData);
	}

	public boolean showAccountCenter() {
		IUser user = plugin(IUser.class);
		// Answers false when no IUser plugin is loaded.
		return user != null && user.showAccountCenter();
	}

	public void logout() {
		IUser user = plugin(IUser.class);
		if (user != null) user.logout();
	}

	public void submitExtraData(UserExtraData data) {
		IUser user = plugin(IUser.class);
		if (user != null) user.submitExtraData(data);
	}

	public void pay(PayParams params) {
		IPay pay = plugin(IPay.class);
		if (pay != null) pay.pay(params);
	}

	public void submitExtraGameData(String eventData) {
		IADTracker tracker = plugin(IADTracker.class);
		if (tracker != null) tracker.submitExtraGameData(eventData);
	}

	/** Every extension plugin gets the code; each ignores the codes it does not handle. */
	public void setData(int code, String param) {
		// Iterates a copy, so the loop sees the list as it was when the call began.
		for (IPlugin plugin : new ArrayList<IPlugin>(U8SDK.getInstance().plugins)) {
			if (plugin instanceof ICommonExtension) ((ICommonExtension) plugin).setData(code, param);
		}
	}

	/** The first answer that is not "NOT_IMPL" wins. */
	public String getData(int code, String param) {
		for (IPlugin plugin : U8SDK.getInstance().plugins) {
			if (plugin instanceof ICommonExtension) {
				String data = ((ICommonExtension) plugin).getData(code, param);
				// A null answer is skipped just like NOT_IMPL. With extensions answering null,
				// then NOT_IMPL, then x, the game gets x.
				if (data != null && !Constants.MSG_EXCLUDE.equals(data)) return data;
			}
		}
		// When no extension answered, the game gets the same marker a single plugin uses for a
		// code it does not handle.
		return Constants.MSG_EXCLUDE;
	}
}
