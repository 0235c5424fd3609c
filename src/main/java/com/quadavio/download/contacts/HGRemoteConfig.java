/*
 * Fetches a remote JSON config over HTTP and exposes its "use-assets" flag. init starts one
 * background fetch, and getUseAssets returns the cached flag once a parse has succeeded, otherwise
 * blocking on a synchronous fetch. Both paths feed the synchronized parseConfig, which sets
 * fetched; the volatile flags let getUseAssets read without the lock. If every fetch fails,
 * useAssets stays false and each getUseAssets call tries the sync fetch again.
 */
package com.quadavio.download.contacts;

import com.quadavio.download.utils.LogHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HGRemoteConfig {

    /**
     * Created once when the class loads, so every getInstance call returns this same object.
     */
    private static final HGRemoteConfig s_Instance = new HGRemoteConfig();
    private volatile boolean useAssets = false;
    private volatile boolean fetched = false;
    private volatile boolean syncInProgress = false;
    private final AtomicBoolean initCalled = new AtomicBoolean(false);

    /**
     * callTimeout bounds the whole call, so a blocking getUseAssets waits roughly 5 seconds at
     * most.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .callTimeout(5, TimeUnit.SECONDS)
            .build();

    public static synchronized HGRemoteConfig getInstance() {
        return s_Instance;
    }

    private String getConfigUrl() {
        return "https://game-config.example/api/remote_config/104/prod-download/default/Android/download-remote-config";
    }

    // An async result is ignored while a sync fetch runs or once a config has been applied
    private synchronized void parseConfig(String json, boolean isSync) {
        if (!isSync && (syncInProgress || fetched)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            // A missing key leaves the flag false.
            useAssets = obj.optBoolean("use-assets", false);
            // Set only after the JSON parses, so malformed JSON leaves fetched false and the next
            // getUseAssets call fetches again.
            fetched = true;
            LogHelper.Log(0, "HGRemoteConfig parsed (sync=" + isSync + "): use-assets=" + useAssets);
        } catch (Exception e) {
            LogHelper.Log(2, "HGRemoteConfig parse error: " + e.getMessage());
        }
    }

    private void fetchAsync() {
        Request request = new Request.Builder()
                .url(getConfigUrl())
                .get()
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogHelper.Log(2, "HGRemoteConfig async fetch failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // Non-2xx responses are skipped without logging, leaving the state
                            // unchanged.
                            parseConfig(body.string(), false);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.Log(2, "HGRemoteConfig async parse failed: " + e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fetchSync() {
        // Set before the network call so that an async result arriving during this fetch is
        // discarded.
        syncInProgress = true;
        Request request = new Request.Builder()
                .url(getConfigUrl())
                .get()
                .build();

        Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    parseConfig(body.string(), true);
                }
            }
        } catch (Exception e) {
            LogHelper.Log(2, "HGRemoteConfig sync fetch failed: " + e.getMessage());
        } finally {
            // Reset in finally so that a failed sync fetch does not make later async results be
            // dropped.
            syncInProgress = false;
            if (response != null) {
                response.close();
            }
        }
    }

    public boolean getUseAssets() {
        if (fetched) {
            return useAssets;
        }
        // Runs on the caller's thread and blocks it until the request completes or times out.
        fetchSync();
        return useAssets;
    }

    public void init() {
        // compareAndSet lets only the first init call start a fetch, even when threads race.
        if (!initCalled.compareAndSet(false, true)) {
            return;
        }
        fetchAsync();
    }
}
