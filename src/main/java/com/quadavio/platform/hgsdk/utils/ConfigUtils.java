/*
 * Loads the SDK's two JSON configs on a background thread and hands the parsed results to the main
 * thread. readConfig reads one asset file and passes it to InitManager.parseJson. readClientConfig
 * tries an embedded Base64 config first and falls back to the client asset file. parseClientConfig
 * stores the package name that isTapTapPackage checks, then signals InitManager. Results cross
 * threads by posting to a main-looper Handler, so all parsing callbacks run on the main thread.
 */
package com.quadavio.platform.hgsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ConfigUtils {
    private static final String TAG = "ConfigUtils";
    private static final String PACKAGE_OFFICIAL = "android.official";
    private static final String PACKAGE_TAP = "android.tap";
    private static final String SDK_CONFIG = "hgsdk_config.json";
    private static final String SDK_CLIENT_CONFIG = "hgsdk_client_config.json";
    /**
     * Set only by parseClientConfig. Until that runs it stays empty, so isTapTapPackage returns
     * false.
     */
    private static String packageName = "";

    public static boolean isTapTapPackage() {
        return PACKAGE_TAP.equals(packageName);
    }

    private static void parseClientConfig(Context context, JSONObject jsonObject) {
        if (jsonObject == null) return;
        try {
            JSONObject common = jsonObject.optJSONObject("common");
            if (common != null) {
                // optString returns an empty string when the key is missing, so a config without
                // common.packageName clears the value and isTapTapPackage stays false.
                packageName = common.optString("packageName");
                HashMap<String, Object> data = new HashMap<>();
                data.put("subpackage_id", packageName);
                // Sends the package name as the global event property subpackage_id, which later
                // logged events can carry.
                EventLogManager.getInstance().setGlobalProperty(data);
            }
        } catch (Exception e) {
            ULog.e(TAG, "parseClientConfig exception:" + e.getMessage());
        }
        // Runs after the try block, so InitManager is signalled even when reading the common
        // section throws. It is not reached for a null object, which returns earlier.
        InitManager.getInstance().afterParseClientConfig(context);
    }

    public static void readClientConfig(Context context) {
        // A new single-thread executor per call keeps the asset read off the calling thread. The
        // shutdown below lets this one task finish and then lets the thread end.
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    // Embedded Base64 config takes precedence over the assets file
                    if (!TextUtils.isEmpty("")) {
                        jsonObject = new JSONObject(new String(Base64.decode("", Base64.DEFAULT)));
                    }
                } catch (Exception e) {
                    ULog.e(TAG, "parse BuildConfig.SDK_CONFIG exception: " + e.getMessage());
                }
                if (jsonObject != null) {
                    JSONObject finalJsonObject = jsonObject;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        parseClientConfig(context, finalJsonObject);
                    });
                    // Returning here skips the assets file entirely whenever the embedded config
                    // parsed into an object.
                    return;
                }
                // If the asset is missing or malformed this returns null and nothing is posted, so
                // InitManager.afterParseClientConfig is never called for this read.
                JSONObject assetsJsonObject = readJsonFromAssets(context, SDK_CLIENT_CONFIG);
                if (assetsJsonObject != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        parseClientConfig(context, assetsJsonObject);
                    });
                }
            }
        });
        service.shutdown();
    }

    public static void readConfig(Context context) {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = readJsonFromAssets(context, SDK_CONFIG);
                if (jsonObject != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        InitManager.getInstance().parseJson(context, jsonObject);
                    });
                }
            }
        });
        service.shutdown();
    }

    private static JSONObject readJsonFromAssets(Context context, String fileName) {
        // A null context, null name or empty name skips I/O and returns null.
        if (context != null && fileName != null && !fileName.isEmpty()) {
            JSONObject result = null;
            try {
                AssetManager assetManager = context.getAssets();
                if (assetManager != null) {
                    InputStream inputStream = assetManager.open(fileName);

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    byte[] buffer = new byte[1024];
                    int len;

                    // Copies the stream in 1024-byte chunks until read returns -1. For example, a
                    // 2500-byte file is read as 1024, 1024 and 452 bytes.
                    while (-1 != (len = inputStream.read(buffer))) {
                        byteArrayOutputStream.write(buffer, 0, len);
                    }

                    inputStream.close();
                    byteArrayOutputStream.close();
                    // Any failure here, from a missing asset to invalid JSON, lands in the catch
                    // and leaves result null.
                    result = new JSONObject(byteArrayOutputStream.toString());
                }
            } catch (Exception e) {
                ULog.e(TAG, "readJsonFromAssets(): error", e);
            }
            return result;
        }
        return null;
    }
}
