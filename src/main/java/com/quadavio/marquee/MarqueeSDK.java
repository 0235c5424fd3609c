/*
 * Process-wide entry point for marquee notices, layered over NotificationSDK. init keeps the
 * context weakly, loads the local config and sets region, channel and a default language.
 * Subscribe and unsubscribe look up a type's app code, auth type and filter flags in that local
 * config for the current environment, forward to NotificationSDK, and record successful
 * subscriptions in MarqueeSubscribeManager. A language change replays each language-dependent
 * recorded subscription. MarqueeSDKState.sState gates the calls: 0 before init, 1 while init runs,
 * 2 once ready, and subscribing also needs setEnvironment first.
 */
package com.quadavio.marquee;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.marquee.callback.MarqueeeMessageCallback;
import com.quadavio.marquee.config.MarqueeGlobalConfig;
import com.quadavio.marquee.config.MarqueeLocalConfig;
import com.quadavio.marquee.config.MarqueeSDKState;
import com.quadavio.marquee.subscribe.MarqueeSubscribeInfo;
import com.quadavio.marquee.subscribe.MarqueeSubscribeManager;
import com.quadavio.push.NotificationSDK;
import com.quadavio.push.callback.NotificationMessageCallback;
import com.quadavio.nativebridge.utils.ULog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class MarqueeSDK {
    private static final String TAG = "MarqueeBulletinSDK";

    /**
     * The reference is weak so the SDK does not keep the context alive. Once the context is
     * collected, getContext returns null and both subscribe methods return -107.
     */
    private WeakReference<Context> mContextWeakRef = null;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final MarqueeSDK INSTANCE = new MarqueeSDK();
    }

    private MarqueeSDK() {

    }

    public static MarqueeSDK getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Context getContext() {
        if (mContextWeakRef != null) {
            return mContextWeakRef.get();
        }

        return null;
    }

    /**
     * 初始化
     */
    public int init(Context context, String region, int channel) {
        ULog.d(TAG, "init():regionTag=" + region + ",channel=" + channel);

        if (context == null) {
            return-107;
        }

        if (TextUtils.isEmpty(region)) {
            return -100;
        }

        if (!"cn".equals(region) && !"sg".equals(region)) {
            return -100;
        }

        // The result stays -201 when the state is not 0, for example on a second init call, and
        // then nothing changes; a different region, channel or context passed later is ignored.
        int ret = -201;

        // 仅在未初始化状态下执行初始化
        if (MarqueeSDKState.sState == 0) {
            // State 1 marks init in progress. While it holds, subscribe and unsubscribe pass their
            // checks but return 0 without acting.
            MarqueeSDKState.sState = 1;
            ret = 0;

            mContextWeakRef = new WeakReference<>(context);

            MarqueeLocalConfig.loadLocalConfig(context);

            // setRegion only picks a default language when none is set, so a language from an
            // earlier setLanguage call is kept.
            setRegion(region);
            MarqueeGlobalConfig.getInstance().setChannel(channel);

            MarqueeSDKState.sState = 2;
        }

        return ret;
    }

    /**
     * 切换环境
     */
    public void setEnvironment(String env) {
        ULog.d(TAG, "setEnvironment():env=" + env);

        MarqueeGlobalConfig.getInstance().setEnvironment(env);
    }

    /**
     * 切换语言
     */
    public void setLanguage(String language) {
        ULog.d(TAG, "setLanguage():lang=" + language);

        if (TextUtils.isEmpty(language)) {
            ULog.e(TAG, "setLanguage():language is empty!");

            return ;
        }

        // Setting the same language again does nothing, which avoids needless resubscription.
        String lastLang = MarqueeGlobalConfig.getInstance().getLanguage();
        if (TextUtils.equals(lastLang, language)) {
            return;
        }

        MarqueeGlobalConfig.getInstance().setLanguage(language);

        // Before init completes, only the stored language changes; later subscriptions read it
        // when they build their filters.
        if (MarqueeSDKState.sState == 2) {
            MarqueeSubscribeManager.getInstance().updateFiltersByLanguage(language);

            List<MarqueeSubscribeInfo> infoList = MarqueeSubscribeManager.getInstance().getMarqueeSubscribesByLanguage();

            // 对受语言影响的订阅先取消再重新订阅
            if (infoList != null && !infoList.isEmpty()) {
                // Each affected subscription is dropped and remade with its stored app code, type,
                // filterMap, auth type and token. A failure is only logged and the loop moves on.
                // The new callback forwards to the messageCallback stored on the info.
                for (MarqueeSubscribeInfo info : infoList) {
                    int code;

                    ULog.d(TAG, "setLanguage():first: unSubscribe key=" + info.key);
                    code = NotificationSDK.getInstance().unSubscribe(info.appCode, info.type);
                    if (code != 0) {
                        ULog.d(TAG, "setLanguage():return unSubscribe:resultCode=" + code);
                    }

                    ULog.d(TAG, "setLanguage():second: subscribe key" + info.key);
                    code = NotificationSDK.getInstance().subscribe(info.appCode, info.type, info.filterMap, info.authType,
                            info.token, new NotificationMessageCallback() {

                                @Override
                                public void onMessage(String content) {
                                    if (info.messageCallback != null) {
                                        ULog.d(TAG, "setLanguage():subscribe:onMessage():type=" + info.type + ", msg=" + content);

                                        info.messageCallback.onMessage(info.type, content);
                                    }
                                    else {
                                        ULog.e(TAG, "setLanguage():subscribe:onMessage: messageCallback is null!");
                                    }
                                }
                            });
                    if (code != 0) {
                        ULog.d(TAG, "setLanguage():return subscribe:resultCode=" + code);
                    }

                }
            }
        }
    }

    /**
     * 设置大区
     */
    public void setRegion(String region) {
        ULog.d(TAG, "setRegion()：region：" + region);

        String lang = MarqueeGlobalConfig.getInstance().getLanguage();

        // 如果未通过setLanguage()设置过语言，则根据region，设置默认语言
        if (TextUtils.equals(region, "cn") && TextUtils.isEmpty(lang)) {
            MarqueeGlobalConfig.getInstance().setLanguage("zh-cn");
        }

        if (TextUtils.equals(region, "sg") && TextUtils.isEmpty(lang)) {
            MarqueeGlobalConfig.getInstance().setLanguage("en-us");
        }

        MarqueeGlobalConfig.getInstance().setRegion(region);
    }

    /**
     * 订阅指定类型的跑马灯
     */
    public int subscribeMarqueeNotice(final String type, final String token, HashMap<String, Object> filterMap,
                                      final MarqueeeMessageCallback messageCallback) {
        ULog.d(TAG, "subscribeMarqueeNotice():type=" + type);

        // Checks run in this order: empty type returns -104, null callback -105, state 0 -200, and
        // a collected context -107.
        if (TextUtils.isEmpty(type)) {
            return -104;
        }

        if (messageCallback == null) {
            return -105;
        }

        if (MarqueeSDKState.sState == 0) {
            return -200;
        }

        if (getContext() == null) {
            ULog.e(TAG, "传入context为空!");
            return -107;
        }

        if (MarqueeSDKState.sState == 2) {
            // 读配置
            String env = MarqueeGlobalConfig.getInstance().getEnvironment();
            if (TextUtils.isEmpty(env)) {
                ULog.e(TAG, "传入env环境为空！");
                return -106;
            }

            // 只从本地配置中读取
            final MarqueeSubscribeInfo info = MarqueeLocalConfig.getLocalMarqueeConfig(getContext(),
                    env, type);

            if (info == null) {
                return -104;
            }

            String appCode = info.appCode;
            int authType = info.authType;

            // 按本地配置补充通用过滤条件
            if (info.filterConfig != null) {
                if (info.filterConfig.needLanguage) {
                    filterMap.put("language", MarqueeGlobalConfig.getInstance().getLanguage());
                }

                if (info.filterConfig.needPlatform) {
                    filterMap.put("platform", "Android");
                }

                if (info.filterConfig.needChannel) {
                    filterMap.put("channel", MarqueeGlobalConfig.getInstance().getChannel());
                }
            }

            // The token and filters are kept on info so that setLanguage can replay this
            // subscription later.
            info.token = token;
            info.filterMap.putAll(filterMap);

            int resultCode = NotificationSDK.getInstance().subscribe(appCode, type, filterMap, authType, token, new NotificationMessageCallback() {
                @Override
                public void onMessage(String content) {
                    ULog.e(TAG, "subscribeMarqueeNotice():onMessage:msg=" + content);

                    if (messageCallback != null) {
                        messageCallback.onMessage(type, content);
                    }
                }
            });

            // Only a subscription that NotificationSDK accepts (code 0) is recorded; any other
            // code is returned to the caller unchanged.
            if (resultCode == 0) {
                info.messageCallback = messageCallback;
                MarqueeSubscribeManager.getInstance().add(info);
            }
            else {
                ULog.e(TAG, "subscribeMarqueeNotice():return code=" + resultCode);
            }

            return resultCode;
        }

        return 0;
    }

    /**
     * 取消订阅指定类型的跑马灯
     */
    public int unsubscribeMarqueeNotice(String type) {
        ULog.d(TAG, "unsubscribeMarqueeNotice():type=" + type);

        if (TextUtils.isEmpty(type)) {
            return -104;
        }

        if (MarqueeSDKState.sState == 0) {
            return -200;
        }

        if (getContext() == null) {
            ULog.e(TAG, "传入context为空!");
            return -107;
        }

        if (MarqueeSDKState.sState == 2) {
            // 读配置
            String env = MarqueeGlobalConfig.getInstance().getEnvironment();
            if (TextUtils.isEmpty(env)) {
                ULog.e(TAG, "传入env环境为空！");
                return -106;
            }

            // 只从本地配置中读取
            MarqueeSubscribeInfo info = MarqueeLocalConfig.getLocalMarqueeConfig(getContext(),
                    env, type);

            if (info == null) {
                return -104;
            }

            String appCode = info.appCode;
            // The app code comes from the local config entry for the current environment, the same
            // lookup subscribeMarqueeNotice uses.
            int resultCode = NotificationSDK.getInstance().unSubscribe(appCode, type);

            if (resultCode == 0) {
                // The recorded entry is removed only after NotificationSDK reports success.
                MarqueeSubscribeManager.getInstance().remove(info);
            }
            else {
                ULog.e(TAG, "unsubscribeMarqueeNotice():return code=" + resultCode);
            }

            return resultCode;
        }

        // Reached in state 1, when nothing has been subscribed yet, so it returns 0.
        return 0;
    }
}
