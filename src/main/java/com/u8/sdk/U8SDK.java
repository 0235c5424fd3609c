/*
 * Holds process-wide state in one lazily created instance. The order of calls matters:
 * onAppAttachBaseContext loads the config and then creates and notifies the application listeners.
 * onAppCreate and onTerminate only walk the listeners made there. The game activity's onCreate
 * later calls init, which rebuilds the plugin list. Plugins register callbacks through
 * setActivityCallback, and U8UnityContext reads both package-private lists to dispatch lifecycle
 * events and the game's calls.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.u8.sdk.base.Constants;
import com.u8.sdk.base.IActivityCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SDK's core: reads assets/U8Config.json, creates the plugins named there by class name and
 * hands the application's and the game activity's lifecycle to them. Results go to the game
 * through UnityPlayer.UnitySendMessage to CALLBACK_GAME_OBJECT.
 */
public class U8SDK {
	private static final String TAG = "U8SDK";

	public static final String CALLBACK_GAME_OBJECT = "(u8sdk_callback)";

	private static U8SDK instance;

	private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	private Application application;
	private Activity context;
	private SDKParams sdkParams = new SDKParams();
	private String globalEnv = Constants.U8_GLOBAL_ENV_TAG_STABLE;
	/**
	 * Stays empty until loadConfig succeeds. Until then createAll finds no arrays and creates
	 * nothing, and getCurrChannel answers 0.
	 */
	private JSONObject config = new JSONObject();

	private final List<IApplicationListener> applicationListeners = new ArrayList<IApplicationListener>();
	/**
	 * Package-private so U8UnityContext can copy it for each lifecycle dispatch. It is filled
	 * through setActivityCallback and emptied on each init.
	 */
	final List<IActivityCallback> activityCallbacks = new ArrayList<IActivityCallback>();
	/**
	 * Holds plugins in config order. U8UnityContext's lookups take the first plugin of a type, so
	 * this order decides which plugin serves the game.
	 */
	final List<IPlugin> plugins = new ArrayList<IPlugin>();

	public static U8SDK getInstance() {
		if (instance == null) {
			instance = new U8SDK();
		}
		return instance;
	}

	public void onAppAttachBaseContext(Application application, Context base) {
		this.application = application;
		// Cleared so a second attach does not keep the first attach's listeners. The config must
		// be read before createAll, because createAll looks up its arrays in it.
		applicationListeners.clear();
		loadConfig(base);
		// No owner is passed, so each listener class needs a public no-argument constructor. An
		// entry that does not implement IApplicationListener makes this cast throw.
		for (Object listener : createAll("applications", null)) {
			applicationListeners.add((IApplicationListener) listener);
		}
		for (IApplicationListener listener : applicationListeners) {
			listener.onProxyAttachBaseContext(base);
		}
	}

	public void onAppConfigurationChanged(Application application, Configuration newConfig) {
		for (IApplicationListener listener : applicationListeners) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}

	/** Runs in every process of the app. */
	public void onAppCreateAll(Application application) {
		this.application = application;
	}

	/** Runs after onAppCreateAll: the application listeners start. */
	public void onAppCreate(Application application) {
		for (IApplicationListener listener : applicationListeners) {
			listener.onProxyCreate();
		}
	}

	public void onTerminate() {
		for (IApplicationListener listener : applicationListeners) {
			listener.onProxyTerminate();
		}
	}

	/**
	 * Called by the game activity's onCreate: the plugins are created with it, then the activity
	 * callbacks they registered get onCreate.
	 */
	void init(Activity activity) {
		this.context = activity;
		activityCallbacks.clear();
		plugins.clear();
		for (Object plugin : createAll("plugins", activity)) {
			plugins.add((IPlugin) plugin);
			if (plugin instanceof IADTracker) {
				((IADTracker) plugin).init(activity);
			}
		}
		// Iterates a copy, so a callback that registers another one during onCreate does not
		// change the list under the loop. The newly added callback gets no onCreate here.
		for (IActivityCallback callback : new ArrayList<IActivityCallback>(activityCallbacks)) {
			callback.onCreate();
		}
	}

	private void loadConfig(Context base) {
		Map<String, String> params = new HashMap<String, String>();
		try (InputStream in = base.getAssets().open(Constants.U8_LOCAL_CONFIG_FILE)) {
			// Reads the whole file as UTF-8. A missing file or invalid JSON jumps to the catch and
			// leaves config as it was.
			config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONObject configs = config.optJSONObject(Constants.U8_CONFIGS);
			if (configs != null) {
				for (Iterator<String> keys = configs.keys(); keys.hasNext(); ) {
					String key = keys.next();
					// Every value is stored as text. For example, configs holding
					// {"a":1,"b":{"x":2}} gives a as "1" and b as the text {"x":2}, which
					// CommonUtil.parseFlatDataToJson can turn back into an object.
					params.put(key, String.valueOf(configs.get(key)));
				}
			}
			JSONObject global = config.optJSONObject(Constants.U8_CONFIG_GLOBAL);
			if (global != null) {
				globalEnv = global.optString(Constants.U8_SDK_ENV, Constants.U8_GLOBAL_ENV_TAG_STABLE);
			}
		} catch (Exception e) {
			Log.e(TAG, "load " + Constants.U8_LOCAL_CONFIG_FILE + " failed: " + CommonUtil.parseExceptionInfo(e));
		}
		// Runs even after a failure, so SDKParams always exists, holding whatever keys were copied
		// before the error, possibly none.
		sdkParams = new SDKParams(params);
	}

	/**
	 * Creates each class named in the config array: the constructor taking the activity first, else
	 * the one without arguments. A class that is not in the build is skipped.
	 */
	List<Object> createAll(String key, Object owner) {
		List<Object> created = new ArrayList<Object>();
		JSONArray names = config.optJSONArray(key);
		// A missing array, or a non-array value under the key, ends the loop at once and yields an
		// empty list.
		for (int i = 0; names != null && i < names.length(); i++) {
			String name = names.optString(i);
			try {
				Class<?> clazz = Class.forName(name);
				Object instance = null;
				// With an owner, a public one-argument constructor whose parameter accepts the
				// owner is used. For the game activity this matches a U8UnityContext, Activity or
				// Context parameter.
				if (owner != null) {
					for (java.lang.reflect.Constructor<?> constructor : clazz.getConstructors()) {
						Class<?>[] types = constructor.getParameterTypes();
						if (types.length == 1 && types[0].isInstance(owner)) {
							instance = constructor.newInstance(owner);
						}
					}
				}
				created.add(instance != null ? instance : clazz.getConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				Log.w(TAG, "skipped " + name + ": not in this build");
			} catch (Exception e) {
				Log.e(TAG, "create " + name + " failed: " + CommonUtil.parseExceptionInfo(e));
			}
		}
		return created;
	}

	public Application getApplication() {
		return application;
	}

	/** The game activity. */
	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public String getGlobalEnv() {
		return globalEnv;
	}

	public int getCurrChannel() {
		return config.optInt("channel", 0);
	}

	public void setActivityCallback(IActivityCallback callback) {
		if (callback != null) {
			activityCallbacks.add(callback);
		}
	}

	public void runOnMainThread(Runnable runnable) {
		// On the main thread the runnable runs before this method returns. Elsewhere it is queued
		// and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainThreadHandler.post(runnable);
		}
	}

	public void onResult(int code, String msg) {
		Log.d(TAG, "onResult: code=" + code + ", msg=" + msg);
		try {
			JSONObject json = new JSONObject();
			json.put("code", code);
			// msg is stored as a string, so a JSON answer reaches the game as text inside msg,
			// which is how the share tests read it back. A null msg drops the key.
			json.put("msg", msg);
			sendToGame("OnResult", json.toString());
		} catch (Exception e) {
			Log.e(TAG, CommonUtil.parseExceptionInfo(e));
		}
	}

	public void onLoginResult(String result) {
		sendToGame("OnLoginSuc", result);
	}

	public void onLogout() {
		sendToGame("OnLogout", "");
	}

	private void sendToGame(String method, String msg) {
		UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT, method, msg);
	}
}
