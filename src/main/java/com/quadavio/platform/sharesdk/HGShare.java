/*
 * Runs a share SDK as one process-wide instance. Init reads a local JSON config, builds one
 * BasePlatform per configured channel plus a SavePhoto entry, and reports completion once every
 * expected channel has reported back through channelInitCallback. Two share paths then use that
 * set. shareImg opens HGShareFragment and waits for shareResult to deliver the stored
 * HGShareCallback. shareImgWithApi checks the data on a single background thread and hands it to
 * the matching platform. Both share paths read the flags _init and isInit, the channel list and
 * the platform set, so init must complete before either path does more than answer NEED_INIT.
 */
package com.quadavio.platform.sharesdk;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.ReceiveActivityResult;
import com.quadavio.platform.sharesdk.contacts.ReceivePermissionResult;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.fragment.HGShareFragment;
import com.quadavio.platform.sharesdk.platform.BasePlatform;
import com.quadavio.platform.sharesdk.platform.Bilibili;
import com.quadavio.platform.sharesdk.platform.Douyin;
import com.quadavio.platform.sharesdk.platform.Kuaishou;
import com.quadavio.platform.sharesdk.platform.QQ;
import com.quadavio.platform.sharesdk.platform.RedNote;
import com.quadavio.platform.sharesdk.platform.SKLand;
import com.quadavio.platform.sharesdk.platform.SavePhoto;
import com.quadavio.platform.sharesdk.platform.TapTap;
import com.quadavio.platform.sharesdk.platform.WeChat;
import com.quadavio.platform.sharesdk.platform.Weibo;
import com.quadavio.platform.sharesdk.util.EventLogConfig;
import com.quadavio.platform.sharesdk.util.EventLogManager;
import com.quadavio.platform.sharesdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGShare {

    /**
     * Created when the class loads. getInstance returns this one object and initSDKV2 writes
     * through it, so all state below is shared by every caller in the process.
     */
    private static final HGShare s_Instance = new HGShare();

    /**
     * True from the moment shareImg adds its fragment until shareResult runs. While it is set,
     * further shareImg calls get REPEATED_CALLS and the stored callback is left untouched.
     */
    private boolean isOpenShareView = false;

    /**
     * Callback of the shareImg call in progress. shareResult delivers to it once and then nulls
     * it, so a second result finds no receiver.
     */
    private HGShareCallback hgShareCallback;

    /**
     * A single worker thread, so initSDKV2 bodies and shareImgWithApi tasks run one at a time in
     * the order they were submitted.
     */
    private final ScheduledThreadPoolExecutor mainRunThreadPool = new ScheduledThreadPoolExecutor(1);

    /**
     * Caller's init callback from the latest attempt that passed the argument checks.
     * channelInitCallback reports completion or failure to it, which may happen after the init
     * method returns for channels that were handed channelInitCallback.
     */
    private HGShareInitCallback hgShareInitCallback;

    /**
     * Null until a config mapping has been read. Every tracking call checks for null, so failures
     * before that point record no event; each attempt that reads a config replaces it.
     */
    private EventLogManager eventLogManager;

    /**
     * Names of the channels created by the latest init attempt; each attempt starts them anew.
     */
    private final ArrayList<String> enablePlatformStr = new ArrayList<>();

    /**
     * Channels usable for sharing, rebuilt as a new HashSet by each attempt that reads a config;
     * such an attempt adds a SavePhoto entry besides the configured channels. It is null before
     * any such attempt, which the result-forwarding methods check.
     */
    private Set<BasePlatform> basePlatforms;

    /**
     * Channel names the current attempt waits on; its size is the number of successful reports
     * channelInitCallback needs. initSDK takes the caller's list and initSDKV2 the keys of the
     * config's platform object.
     */
    private ArrayList<String> platformStr;

    /**
     * Set only by channelInitCallback once every expected channel has reported success. Once it is
     * true, both init methods answer 0 at once and the share paths go past their NEED_INIT check.
     */
    private boolean _init = false;

    /**
     * True while an attempt is collecting channel reports. A second init call in that window gets
     * result 1, and channelInitCallback ignores any report that arrives while this is false.
     */
    private boolean isInit = false;

    /**
     * Successful channel reports in the current attempt, reset to zero when an attempt starts.
     */
    private int initCount = 0;

    public static synchronized HGShare getInstance() {
        return s_Instance;
    }

    /**
     * Reads true only after a completed init; an attempt that is still collecting reports reads
     * false.
     */
    public synchronized boolean getInitStatus(){
        return _init;
    }

    /**
     * Reports through hgShareInitCallback: 0 when already initialized or when the last channel
     * succeeds, 1 while another attempt runs, 2 when the config is missing or malformed or a
     * channel fails, 3 for a null context, empty env or null list. Only listed names that the
     * switch knows, and whose config entries hold the needed keys, become platforms, yet every
     * listed name counts toward completion.
     */
    public synchronized void initSDK(Context context, String env, ArrayList<String> platformStr,  HGShareInitCallback hgShareInitCallback) {
        // Drops the custom_data global property that an earlier shareImg set, so init events are
        // not tagged with that share's data.
        if (eventLogManager != null) {
            eventLogManager.unSetGlobalProperties(new String[]{"custom_data"});
        }
        // A repeat call after success answers 0 again and logs the init-end event with the list
        // passed this time, without rebuilding anything.
        if (_init) {
            hgShareInitCallback.result(0);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(0));
                properties.put("share_channel_list", new JSONArray(platformStr));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
            }
            return;
        }
        // Another attempt is still waiting on channel reports. This caller gets 1 and its list is
        // logged, but the running attempt keeps its own callback and list.
        if (isInit) {
            hgShareInitCallback.result(1);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(1));
                properties.put("share_channel_list", new JSONArray(platformStr));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
            }
            return;
        }
        // Argument errors answer 3 before any state changes and log no event.
        if (context == null || TextUtils.isEmpty(env)) {
            hgShareInitCallback.result(3);
            return;
        }
        if (platformStr == null) {
            hgShareInitCallback.result(3);
            return;
        }
        // From here on, isInit is cleared by channelInitCallback or by a config failure below,
        // and _init is set only in channelInitCallback.
        isInit = true;
        // Reset before any channel reports, since the switch below reports synchronously for most
        // channels.
        initCount = 0;
        // Kept by reference, so if the caller later changes this list, the completion target
        // changes with it.
        this.platformStr = platformStr;
        this.hgShareInitCallback = hgShareInitCallback;

        try {
            // Becomes "prod" if either event-log section falls back to its prod app code, and
            // EventLogManager receives that value.
            String envStr = env;

            // A null mapping is answered with config failure 2 in the else branch below.
            JSONObject map = Utils.readLocalConfigMapping(context);

            if (map != null) {
                EventLogConfig eventLogInfoConfig = new EventLogConfig();
                // A missing regionCode, or a missing entry for both env and "prod", makes
                // getString throw JSONException, which ends the attempt with 2. Example: env
                // "test" with only a "prod" entry gets "" from optString, so the prod code and
                // envStr "prod" are used.
                if (map.has("eventLogConfig")) {
                    JSONObject eventLogInfo = map.getJSONObject("eventLogConfig");
                    String regionCode = eventLogInfo.getString("regionCode");
                    String appCode = eventLogInfo.optString(env);
                    if (TextUtils.isEmpty(appCode)) {
                        appCode = eventLogInfo.getString("prod");
                        envStr = "prod";
                    }
                    eventLogInfoConfig.setEventLogInfo(regionCode, appCode);
                }

                // The game section uses the same fallback and can switch envStr to "prod" even
                // when eventLogConfig had an entry for env.
                if (map.has("eventLogGameConfig")) {
                    JSONObject eventLogInfo = map.getJSONObject("eventLogGameConfig");
                    String regionCode = eventLogInfo.getString("regionCode");
                    String appCode = eventLogInfo.optString(env);
                    if (TextUtils.isEmpty(appCode)) {
                        appCode = eventLogInfo.getString("prod");
                        envStr = "prod";
                    }
                    eventLogInfoConfig.setEventGameInfo(regionCode, appCode);
                }

                // Created before the platform object is read, so a config without "platform" still
                // logs its failure through the new manager in the catch block.
                eventLogManager = new EventLogManager(context, eventLogInfoConfig, envStr);

                // getJSONObject throws when "platform" is missing, ending the attempt with 2
                // before any channel is counted.
                JSONObject platform = map.getJSONObject("platform");
                // A fresh set and a cleared name list keep channels from an earlier failed attempt
                // from carrying over.
                basePlatforms = new HashSet<>();
                enablePlatformStr.clear();

                // SavePhoto is added without any config check and is not counted toward initCount.
                basePlatforms.add(new SavePhoto());

                // Each name reports once, except a configured weibo, whose report comes from Weibo
                // itself. Example: ["weChat","qq"], both configured, counts 1 and then 2, reaching
                // the list size, so the caller gets 0 inside this loop before initSDK returns. A
                // duplicated name is processed and counted twice.
                for (String key : platformStr) {
                    switch (key) {
                        case "skLand":
                            if (platform.has("skLand")) {
                                JSONObject skLand = platform.getJSONObject("skLand");
                                // Both ids default to -1, so a missing value or an explicit -1
                                // leaves skLand unconfigured, yet it still reports success.
                                int gameId = skLand.optInt("gameId", -1);
                                int boardId = skLand.optInt("boardId", -1);

                                if (gameId != -1 && boardId != -1) {
                                    basePlatforms.add(new SKLand(context, gameId, boardId));
                                    enablePlatformStr.add("skLand");
                                }
                            }
                            // Reported whether or not the channel was created, so an unconfigured
                            // listed channel does not block completion. It just stays out of
                            // basePlatforms and enablePlatformStr.
                            channelInitCallback.result(0);
                            break;
                        case "douyin":
                            if (platform.has("douyin")) {
                                JSONObject douYin = platform.getJSONObject("douyin");
                                String appid = douYin.optString("appid");
                                if (!TextUtils.isEmpty(appid)) {
                                    basePlatforms.add(new Douyin(context, appid));
                                    enablePlatformStr.add("douyin");
                                }
                            }
                            channelInitCallback.result(0);
                            break;
                        case "weChat":
                            if (platform.has("weChat")) {
                                JSONObject weChat = platform.getJSONObject("weChat");
                                String appid = weChat.optString("appid");
                                if (!TextUtils.isEmpty(appid)) {
                                    basePlatforms.add(new WeChat(context, appid));
                                    enablePlatformStr.add("weChat");
                                }
                            }
                            channelInitCallback.result(0);
                            break;

                        case "taptap":
                            if (platform.has("taptap")) {
                                JSONObject taptap = platform.getJSONObject("taptap");
                                String clientId = taptap.optString("clientId");
                                String clientToken = taptap.optString("clientToken");
                                // Both credentials must be non-empty; if either is missing, the
                                // channel is skipped but still counted.
                                if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientToken)) {
                                    basePlatforms.add(new TapTap(context, clientId, clientToken));
                                    enablePlatformStr.add("taptap");
                                }
                            }
                            channelInitCallback.result(0);
                            break;
                        case "qq":
                            if (platform.has("qq")) {
                                JSONObject qq = platform.getJSONObject("qq");
                                String appid = qq.optString("appid");
                                if (!TextUtils.isEmpty(appid)) {
                                    basePlatforms.add(new QQ(context, appid));
                                    enablePlatformStr.add("qq");
                                }
                            }
                            channelInitCallback.result(0);
                            break;
                        case "weibo":
                            if (platform.has("weibo")) {
                                JSONObject weibo = platform.getJSONObject("weibo");
                                String appkey = weibo.optString("appKey");
                                if (!TextUtils.isEmpty(appkey)) {
                                    // Weibo reports its own init result through the callback
                                    basePlatforms.add(new Weibo(context, appkey, channelInitCallback));
                                    enablePlatformStr.add("weibo");
                                } else {
                                    // With no usable app key Weibo is never constructed, so
                                    // success is reported here instead to keep the count moving.
                                    channelInitCallback.result(0);
                                }
                            } else {
                                channelInitCallback.result(0);
                            }
                            break;
                        case "kuaishou":
                            // Kuaishou needs no config entry and is created whenever it is listed.
                            basePlatforms.add(new Kuaishou(context));
                            enablePlatformStr.add("kuaishou");
                            channelInitCallback.result(0);
                            break;
                        case "bilibili":
                            if (platform.has("bilibili")) {
                                JSONObject bilibili = platform.getJSONObject("bilibili");
                                String clientId = bilibili.optString("clientId");
                                String secret = bilibili.optString("secret");
                                if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
                                    basePlatforms.add(new Bilibili(clientId, secret));
                                    enablePlatformStr.add("bilibili");
                                }
                            }
                            channelInitCallback.result(0);
                            break;
                        // Unrecognised names, including redNote, which only initSDKV2 handles,
                        // count as successes without creating a platform.
                        default:
                            channelInitCallback.result(0);
                            break;

                    }
                }
            } else {
                // isInit is cleared so a later call can retry. Any eventLogManager used here comes
                // from an earlier attempt, because this attempt creates none without a mapping.
                isInit = false;
                hgShareInitCallback.result(2);
                if (eventLogManager != null) {
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("share_c_code", String.valueOf(2));
                    properties.put("share_channel_list", new JSONArray(platformStr));
                    eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException can arrive after some channels were already counted. Clearing isInit
            // makes any later channel report be ignored, including one from a Weibo instance
            // created before the failure.
            isInit = false;
            hgShareInitCallback.result(2);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(2));
                properties.put("share_channel_list", new JSONArray(platformStr));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
            }
        }
    }

    // Counts per-channel init results; init completes once every listed channel has reported success.
    private final HGShareChannelInitCallback channelInitCallback = new HGShareChannelInitCallback() {
        // Runs on whichever thread reports: the init loop's thread for most channels, or whatever
        // thread a platform given this callback uses. It locks this callback object, not the
        // HGShare instance.
        @Override
        public synchronized void result(int errorCode) {
            // Reports that arrive when no attempt is running, after completion or after failure,
            // are dropped, so an attempt delivers at most one outcome from here.
            if (isInit) {
                if (errorCode == 0) {
                    initCount++;

                    if (platformStr != null) {
                        // Completion needs as many successes as listed names. With three names,
                        // the third success sets _init, clears isInit and delivers 0.
                        if (initCount >= platformStr.size()) {
                            _init = true;
                            isInit = false;
                            if (hgShareInitCallback != null) {
                                hgShareInitCallback.result(0);
                            }
                            if (eventLogManager != null) {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("share_c_code", String.valueOf(0));
                                properties.put("share_channel_list", new JSONArray(platformStr));
                                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                            }
                        }
                    } else {
                        // A null platformStr during an attempt is treated as failure 2 and ends
                        // the attempt.
                        if (hgShareInitCallback != null) {
                            hgShareInitCallback.result(2);
                        }

                        if (eventLogManager != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("share_c_code", String.valueOf(2));
                            properties.put("share_channel_list", new JSONArray(platformStr));
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                        }
                        isInit = false;
                    }
                } else {
                    // Any nonzero code from a channel fails the whole attempt with 2, however many
                    // channels had already succeeded, and _init stays false.
                    if (hgShareInitCallback != null) {
                        hgShareInitCallback.result(2);
                    }
                    if (eventLogManager != null) {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("share_c_code", String.valueOf(2));
                        properties.put("share_channel_list", new JSONArray(platformStr));
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                    }
                    isInit = false;
                }

            }

        }
    };

    /**
     * Queues the whole init on mainRunThreadPool and returns at once. Result codes match initSDK,
     * but no channel list is taken: the keys of the config's platform object decide which channels
     * are built, and redNote is handled here.
     */
    public synchronized void initSDKV2(Context context, String env, HGShareInitCallback hgShareInitCallback) {

        // The enqueueing runs under the HGShare lock, and the body takes it again later on the
        // single pool thread, so hgShareInitCallback is called from that thread. V2 init is also
        // queued in order with shareImgWithApi tasks.
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (HGShare.this) {
                    if (eventLogManager != null) {
                        eventLogManager.unSetGlobalProperties(new String[]{"custom_data"});
                    }
                    // These checks run on the pool thread under the HGShare lock, so they see the
                    // state left by initSDK or by an earlier queued init.
                    if (_init) {
                        hgShareInitCallback.result(0);
                        if (eventLogManager != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("share_c_code", String.valueOf(0));
                            properties.put("share_channel_list", new JSONArray(platformStr));
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                        }
                        return;
                    }
                    if (isInit) {
                        hgShareInitCallback.result(1);
                        if (eventLogManager != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("share_c_code", String.valueOf(1));
                            properties.put("share_channel_list", new JSONArray(platformStr));
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                        }
                        return;
                    }
                    // With no caller list to check, only context and env are validated here.
                    if (context == null || TextUtils.isEmpty(env)) {
                        hgShareInitCallback.result(3);
                        return;
                    }

                    isInit = true;
                    initCount = 0;
                    // Same object as this. It is stored before the config is read so that
                    // channelInitCallback can report to it.
                    s_Instance.hgShareInitCallback = hgShareInitCallback;
                    try {
                        String envStr = env;
                        JSONObject map = Utils.readLocalConfigMapping(context);

                        if (map != null) {
                            EventLogConfig eventLogInfoConfig = new EventLogConfig();
                            if (map.has("eventLogConfig")) {
                                JSONObject eventLogInfo = map.getJSONObject("eventLogConfig");
                                String regionCode = eventLogInfo.getString("regionCode");
                                String appCode = eventLogInfo.optString(env);
                                if (TextUtils.isEmpty(appCode)) {
                                    appCode = eventLogInfo.getString("prod");
                                    envStr = "prod";
                                }
                                eventLogInfoConfig.setEventLogInfo(regionCode, appCode);
                            }

                            if (map.has("eventLogGameConfig")) {
                                JSONObject eventLogInfo = map.getJSONObject("eventLogGameConfig");
                                String regionCode = eventLogInfo.getString("regionCode");
                                String appCode = eventLogInfo.optString(env);
                                if (TextUtils.isEmpty(appCode)) {
                                    appCode = eventLogInfo.getString("prod");
                                    envStr = "prod";
                                }
                                eventLogInfoConfig.setEventGameInfo(regionCode, appCode);
                            }

                            eventLogManager = new EventLogManager(context, eventLogInfoConfig, envStr);

                            // A missing "platform" object throws and ends the attempt with 2, as
                            // in initSDK.
                            JSONObject platform = map.getJSONObject("platform");
                            basePlatforms = new HashSet<>();
                            enablePlatformStr.clear();
                            // As in initSDK, SavePhoto is added without being counted.
                            basePlatforms.add(new SavePhoto());

                            // Every channel present in the local config is initialized
                            Iterator<String> platformKeys = platform.keys();
                            // Replaces the list with one built from the config keys, so the
                            // completion target equals the number of entries under "platform".
                            // Example: keys weChat, redNote and kuaishou give a target of 3, and
                            // redNote counts only when RedNote reports, if it was configured with
                            // an appKey.
                            platformStr = new ArrayList<>();
                            while (platformKeys.hasNext()) {
                                platformStr.add(platformKeys.next());
                            }

                            for (String key : platformStr) {
                                switch (key) {
                                    case "skLand":
                                        if (platform.has("skLand")) {
                                            JSONObject skLand = platform.getJSONObject("skLand");
                                            int gameId = skLand.optInt("gameId", -1);
                                            int boardId = skLand.optInt("boardId", -1);

                                            if (gameId != -1 && boardId != -1) {
                                                basePlatforms.add(new SKLand(context, gameId, boardId));
                                                enablePlatformStr.add("skLand");
                                            }
                                        }
                                        channelInitCallback.result(0);
                                        break;
                                    case "douyin":
                                        if (platform.has("douyin")) {
                                            JSONObject douYin = platform.getJSONObject("douyin");
                                            String appid = douYin.optString("appid");
                                            if (!TextUtils.isEmpty(appid)) {
                                                basePlatforms.add(new Douyin(context, appid));
                                                enablePlatformStr.add("douyin");
                                            }
                                        }
                                        channelInitCallback.result(0);
                                        break;
                                    case "weChat":
                                        if (platform.has("weChat")) {
                                            JSONObject weChat = platform.getJSONObject("weChat");
                                            String appid = weChat.optString("appid");
                                            if (!TextUtils.isEmpty(appid)) {
                                                basePlatforms.add(new WeChat(context, appid));
                                                enablePlatformStr.add("weChat");
                                            }
                                        }
                                        channelInitCallback.result(0);
                                        break;

                                    case "taptap":
                                        if (platform.has("taptap")) {
                                            JSONObject taptap = platform.getJSONObject("taptap");
                                            String clientId = taptap.optString("clientId");
                                            String clientToken = taptap.optString("clientToken");
                                            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientToken)) {
                                                basePlatforms.add(new TapTap(context, clientId, clientToken));
                                                enablePlatformStr.add("taptap");
                                            }
                                        }
                                        channelInitCallback.result(0);
                                        break;
                                    case "qq":
                                        if (platform.has("qq")) {
                                            JSONObject qq = platform.getJSONObject("qq");
                                            String appid = qq.optString("appid");
                                            if (!TextUtils.isEmpty(appid)) {
                                                basePlatforms.add(new QQ(context, appid));
                                                enablePlatformStr.add("qq");
                                            }
                                        }
                                        channelInitCallback.result(0);
                                        break;
                                    case "weibo":
                                        if (platform.has("weibo")) {
                                            JSONObject weibo = platform.getJSONObject("weibo");
                                            String appkey = weibo.optString("appKey");
                                            if (!TextUtils.isEmpty(appkey)) {

                                                basePlatforms.add(new Weibo(context, appkey, channelInitCallback));
                                                enablePlatformStr.add("weibo");
                                            } else {
                                                channelInitCallback.result(0);
                                            }
                                        } else {
                                            channelInitCallback.result(0);
                                        }
                                        break;
                                    case "redNote":
                                        if (platform.has("redNote")) {
                                            JSONObject redNote = platform.getJSONObject("redNote");
                                            String appkey = redNote.optString("appKey");
                                            if (!TextUtils.isEmpty(appkey)) {
                                                // Like Weibo, RedNote receives channelInitCallback
                                                // and its success or failure is counted from there;
                                                // an empty appKey counts as success directly.
                                                basePlatforms.add(new RedNote(context, appkey, channelInitCallback));
                                                enablePlatformStr.add("redNote");
                                            } else {
                                                channelInitCallback.result(0);
                                            }
                                        } else {
                                            channelInitCallback.result(0);
                                        }
                                        break;
                                    case "kuaishou":
                                        // A "kuaishou" key is enough, whatever its value holds.
                                        basePlatforms.add(new Kuaishou(context));
                                        enablePlatformStr.add("kuaishou");
                                        channelInitCallback.result(0);
                                        break;
                                    case "bilibili":
                                        if (platform.has("bilibili")) {
                                            JSONObject bilibili = platform.getJSONObject("bilibili");
                                            String clientId = bilibili.optString("clientId");
                                            String secret = bilibili.optString("secret");
                                            if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(secret)) {
                                                basePlatforms.add(new Bilibili(clientId, secret));
                                                enablePlatformStr.add("bilibili");
                                            }
                                        }
                                        channelInitCallback.result(0);
                                        break;
                                    // Config keys not handled here still count as successes, so an
                                    // unknown entry in the config does not stall init.
                                    default:
                                        channelInitCallback.result(0);
                                        break;
                                }
                            }

                        } else {
                            // Without a mapping, platformStr keeps its previous value, and that
                            // value is what the failure event records.
                            isInit = false;
                            hgShareInitCallback.result(2);

                            if (eventLogManager != null) {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("share_c_code", String.valueOf(2));
                                properties.put("share_channel_list", new JSONArray(platformStr));
                                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isInit = false;
                        hgShareInitCallback.result(2);
                        if (eventLogManager != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("share_c_code", String.valueOf(2));
                            properties.put("share_channel_list", new JSONArray(platformStr));
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_INIT_END, properties);
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks, in order, for an open share view, a completed init and an existing image file, each
     * answering through hgShareCallback at once. Only when all pass is the callback stored and
     * HGShareFragment added; the final answer then comes through shareResult. context must be an
     * Activity because of the cast below.
     */
    public synchronized void shareImg(Context context, HGShareData hgShareData, String customData, HGShareCallback hgShareCallback) {
        if (eventLogManager != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("custom_data", customData);
            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_START, properties);
        }
        // Answered without replacing the stored callback, so the share that is already open still
        // reports to its own caller.
        if (isOpenShareView) {
            hgShareCallback.result(SDKConst.ShareResultCode.REPEATED_CALLS);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("custom_data", customData);
                properties.put("share_c_code", String.valueOf(SDKConst.ShareResultCode.REPEATED_CALLS));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);

                HashMap<String, Object> gameProperties = new HashMap<>();
                gameProperties.put("status", 5);
                gameProperties.put("params", customData);
                eventLogManager.trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, gameProperties);
            }
            return;
        }

        if (!_init) {
            hgShareCallback.result(SDKConst.ShareResultCode.NEED_INIT);
            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("custom_data", customData);
                properties.put("share_c_code", SDKConst.ShareResultCode.NEED_INIT);
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);

                HashMap<String, Object> gameProperties = new HashMap<>();
                gameProperties.put("status", String.valueOf(4));
                gameProperties.put("params", customData);
                eventLogManager.trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, gameProperties);
            }
            return;
        }

        // An empty path, or a path to a missing file, is rejected before any state is set, so
        // isOpenShareView stays false.
        if (TextUtils.isEmpty(hgShareData.getImgPath()) || !(new File(hgShareData.getImgPath()).exists())) {
            hgShareCallback.result(SDKConst.ShareResultCode.FILE_NOT_EXIST);

            if (eventLogManager != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("custom_data", customData);
                properties.put("share_c_code", String.valueOf(SDKConst.ShareResultCode.FILE_NOT_EXIST));
                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, properties);

                HashMap<String, Object> gameProperties = new HashMap<>();
                gameProperties.put("status", 2);
                gameProperties.put("params", customData);
                eventLogManager.trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, gameProperties);
            }
            return;
        }
        // These global properties tag all later events with customData. custom_data stays set
        // until the next init call unsets it.
        if (eventLogManager != null) {
            eventLogManager.setEventLogGlobalProperties("custom_data", customData);
            eventLogManager.setEventLogGameGlobalProperties("params", customData);
        }
        this.hgShareCallback = hgShareCallback;
        HGShareFragment hgShareFragment = HGShareFragment.getHGShareFragment(
                context,
                "image",
                hgShareData
        );
        // A non-Activity context makes this cast throw ClassCastException. Because isOpenShareView
        // is set after it, the flag then stays false while the callback is already stored.
        Activity activity = ((Activity) context);
        // Set before the commit, so a shareImg call that arrives while the fragment is still
        // pending gets REPEATED_CALLS.
        isOpenShareView = true;
        FragmentTransaction hgShareFt = activity.getFragmentManager().beginTransaction();
        hgShareFt.add(hgShareFragment, "hg_platform_share_fragment");
        // commitAllowingStateLoss lets the fragment be added even after the Activity has saved its
        // state, where commit would throw IllegalStateException.
        hgShareFt.commitAllowingStateLoss();
    }

    /**
     * Returns at once; the checks and the share run on mainRunThreadPool. hgShareApiCallback
     * receives a ShareApiResultCode and a channel code, and every failure decided here uses 0 as
     * the channel code. Each outcome is also logged as a channel-end event with the same codes.
     */
    public synchronized void shareImgWithApi(Context context, int platform, HGShareData hgShareData, HGShareApiCallback hgShareApiCallback) {
        mainRunThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> properties = new HashMap<>();
                if (hgShareData != null && hgShareData.getCustomData() != null) {
                    properties.put("custom_data", hgShareData.getCustomData().toString());
                }
                properties.put("share_channel", platform);

                if (eventLogManager != null) {
                    eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_START, properties);
                }
                // Without a callback the task stops after the start event, and no end event is
                // logged.
                if (hgShareApiCallback == null) {
                    return;
                }
                // Parameter errors are answered before the init check, so a null context or data
                // gives LEGAL_PARAMS even before init.
                if (context == null || hgShareData == null) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.LEGAL_PARAMS, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.LEGAL_PARAMS));
                    properties.put("share_channel_code", "0");

                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }
                if (!_init) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.NEED_INIT, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.NEED_INIT));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }

                // Raw image bytes take priority. They are written to a fixed cache file and the
                // data's image path is pointed at it, which replaces any path the caller set and
                // changes the caller's HGShareData object.
                if (hgShareData.getImgData() != null) {
                    // SDKConfig.MAXSIZE is 5,242,880 bytes. The limit is checked before writing, so
                    // oversized data never reaches disk.
                    if (hgShareData.getImgData().length > SDKConst.SDKConfig.MAXSIZE) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                        properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE));
                        properties.put("share_channel_code", "0");
                        if (eventLogManager != null) {
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                        }
                        return;
                    }

                    File file = new File(context.getExternalCacheDir() + "/hgShareImgCache.png");
                    try {
                        // The old cache file is removed first. A failed delete is only printed,
                        // and the save below still decides the outcome.
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A failed write is answered with IMAGE_SAVE_FAILED, and the image path is
                    // left unchanged.
                    if (!Utils.saveImage(hgShareData.getImgData(), context.getExternalCacheDir() + "/hgShareImgCache.png")) {
                        hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_SAVE_FAILED, 0);

                        properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_SAVE_FAILED));
                        properties.put("share_channel_code", "0");

                        if (eventLogManager != null) {
                            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                        }
                        return;
                    }

                    // Every byte-based share uses this one file name, so each overwrites the
                    // previous one's image.
                    hgShareData.setImgPath(context.getExternalCacheDir() + "/hgShareImgCache.png");
                }
                ArrayList<String> shareType = new ArrayList<>();
                float img_size = 0;
                int title_length = 0, maintext_length = 0;
                // Gathers details for logging. img_size is the file length divided by 1000, so
                // 2,500,000 bytes logs 2500.0. shareType lists "imgBase64" when bytes were given,
                // otherwise "img" for a path, then "title" and "maintext" when present.
                if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
                    File imgFile = new File(hgShareData.getImgPath());
                    if (imgFile.exists()) {
                        img_size = imgFile.length() / 1000f;
                    }
                    if (hgShareData.getImgData() != null) {
                        shareType.add("imgBase64");
                    } else {
                        shareType.add("img");
                    }
                }
                if (!TextUtils.isEmpty(hgShareData.getTitle())) {
                    title_length = hgShareData.getTitle().length();
                    shareType.add("title");
                }
                if (!TextUtils.isEmpty(hgShareData.getDesc())) {
                    maintext_length = hgShareData.getDesc().length();
                    shareType.add("maintext");
                }

                // Converted to an array, which both the failure events here and the platform's
                // completion event carry as share_data_type.
                String[] shareData = new String[shareType.size()];
                {
                    for (int i = 0; i < shareType.size(); i++) {
                        shareData[i] = shareType.get(i);
                    }
                }

                properties.put("share_data_type", shareData);
                properties.put("img_size", img_size);
                properties.put("title_length", title_length);
                properties.put("maintext_length", maintext_length);

                // Checks the file that will actually be shared, whether a caller path or the cache
                // file just written; a path to a missing file passes this check.
                if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
                    File imgFile = new File(hgShareData.getImgPath());
                    if (imgFile.exists()) {
                        if (imgFile.length() > SDKConst.SDKConfig.MAXSIZE) {
                            hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);

                            properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE));
                            properties.put("share_channel_code", "0");
                            if (eventLogManager != null) {
                                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                            }
                            return;
                        }
                    }
                }

                // Titles over 30 characters and descriptions over 40 are refused with the
                // IMAGE_OVER_SIZE code, while exactly 30 and 40 pass. Example: a 31-character
                // title returns here before any platform is looked up.
                if (!TextUtils.isEmpty(hgShareData.getTitle()) && hgShareData.getTitle().length() > 30) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }

                if (!TextUtils.isEmpty(hgShareData.getDesc()) && hgShareData.getDesc().length() > 40) {
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.IMAGE_OVER_SIZE));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                    return;
                }

                // Takes the first platform whose id list contains the requested id. HashSet order
                // is not defined, so if two platforms claimed the same id, which one wins is not
                // fixed.
                BasePlatform sharePlatform = null;
                for (BasePlatform basePlatform : basePlatforms) {
                    if (basePlatform.getPlatformId().contains(platform)) {
                        sharePlatform = basePlatform;
                        break;
                    }
                }
                if (sharePlatform != null) {
                    // The requested id is written into the data before it is passed to
                    // getShareType and share.
                    hgShareData.setShareCode(platform);
                    // Copied into new locals because img_size and the lengths are reassigned
                    // above, and the anonymous callback can only capture effectively final locals.
                    float finalImg_size = img_size;
                    int finalTitle_length = title_length;
                    int finalMaintext_length = maintext_length;
                    // The wrapper logs the channel-end event with the platform's own codes and
                    // then forwards them unchanged. It runs on whatever thread the platform calls
                    // it from.
                    sharePlatform.share(context, Utils.getShareType(hgShareData), hgShareData, new HGShareApiCallback() {
                        @Override
                        public void result(int status, int channelErrorCode) {
                            HashMap<String, Object> properties = new HashMap<>();
                            if (hgShareData.getCustomData() != null) {
                                properties.put("custom_data", hgShareData.getCustomData().toString());
                            }
                            properties.put("share_channel", platform);
                            properties.put("share_c_code", String.valueOf(status));
                            properties.put("share_channel_code", String.valueOf(channelErrorCode));
                            properties.put("share_data_type", shareData);
                            properties.put("img_size", finalImg_size);
                            properties.put("title_length", finalTitle_length);
                            properties.put("maintext_length", finalMaintext_length);

                            if (eventLogManager != null) {
                                eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                            }
                            hgShareApiCallback.result(status, channelErrorCode);
                        }
                    });
                } else {
                    // Ids with no matching platform, including channels that were listed but
                    // lacked their config keys, get PLATFORM_NOT_CONFIGURATION.
                    hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_CONFIGURATION, 0);
                    properties.put("share_c_code", String.valueOf(SDKConst.ShareApiResultCode.PLATFORM_NOT_CONFIGURATION));
                    properties.put("share_channel_code", "0");
                    if (eventLogManager != null) {
                        eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                    }
                }
            }
        });
    }


    /**
     * Returns the live set, not a copy. A later init attempt assigns a new set, so a reference
     * held from before keeps pointing at the old one.
     */
    public Set<BasePlatform> getBasePlatforms() {
        return basePlatforms;
    }

    /**
     * Returns the live list. Because the field is final and is only cleared and refilled, a held
     * reference follows later init attempts.
     */
    public ArrayList<String> getEnablePlatformStr() {
        return enablePlatformStr;
    }


    /**
     * Clears isOpenShareView first, so the next shareImg is accepted even when no callback is
     * stored. share_channel is logged only for SUCCESS.
     */
    public synchronized void shareResult(int errorCode, int channelResult) {
        isOpenShareView = false;
        if (hgShareCallback != null) {
            hgShareCallback.result(errorCode);
            hgShareCallback = null;
        }

        if (eventLogManager != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("share_c_code", String.valueOf(errorCode));
            if (errorCode == SDKConst.ShareResultCode.SUCCESS) {
                data.put("share_channel", channelResult);
            }
            eventLogManager.track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_IMG_END, data);
        }
    }

    public EventLogManager getEventLog() {
        return eventLogManager;
    }


    /**
     * Passes the same result object to every platform, and each one decides whether it applies. It
     * does nothing before a config has been read, and it does not take the instance lock.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (basePlatforms != null) {
            ReceiveActivityResult result = new ReceiveActivityResult(requestCode, resultCode, data);
            for (BasePlatform platform : basePlatforms) {
                platform.receiveResult(SDKConst.RESULT_KEY.ACTIVITY_RESULT, result);
            }
        }
    }

    /**
     * Same fan-out as onActivityResult, for permission results, with the same null check on the
     * platform set.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (basePlatforms != null) {
            ReceivePermissionResult result = new ReceivePermissionResult(requestCode, permissions, grantResults);
            for (BasePlatform platform : basePlatforms) {
                platform.receiveResult(SDKConst.RESULT_KEY.PERMISSION_RESULT, result);
            }
        }
    }

}
