/*
 * Picks the WebSocket endpoint for the push connection from the region and environment held in
 * SDKEnv. getRemoteUrl maps the region to one of two URL families. Each family getter then maps
 * the environment to its own URL, and PROD or anything unmatched gives that family's remote URL.
 * Nothing is cached: each call reads SDKEnv again, so a change of environment or region takes
 * effect on the next lookup.
 */
package com.quadavio.push.app;

import android.text.TextUtils;

import com.quadavio.nativebridge.utils.ULog;

public class SDKUrl {
    private final static String TAG=SDKUrl.class.getSimpleName();
    private String mQuadavioDevUrl="wss://notification-biz-platform-notification-dev.cn-internal.example/ws";
    private String mQuadavioStableUrl="wss://notification-biz-platform-notification-stable.cn-internal.example/ws";
    private String mQuadavioPreUrl="wss://notification-biz-platform-notification-pre.cn-internal.example/ws";
    private String mQuadavioStagingUrl="wss://notification-biz-platform-notification-staging.cn-internal.example/ws";
    private String mQuadavioProdUrl="wss://notification.cn-push.example/ws";

    /**
     * Initialised from the prod URL declared above. Java forbids forward references in field
     * initialisers, so the prod field must stay declared before this one.
     */
    private String mQuadavioRemoteUrl=mQuadavioProdUrl;

    /**
     * All four non-prod Renritia fields hold the same string, so dev, stable, pre and staging all
     * reach one endpoint for this family.
     */
    private String mRenritiaDevUrl="wss://notification-biz-platform-notification-stable-sin.global-internal.example/ws";
    private String mRenritiaStableUrl="wss://notification-biz-platform-notification-stable-sin.global-internal.example/ws";
    private String mRenritiaPreUrl="wss://notification-biz-platform-notification-stable-sin.global-internal.example/ws";
    private String mRenritiaStagingUrl="wss://notification-biz-platform-notification-stable-sin.global-internal.example/ws";
    private String mRenritiaProdUrl="wss://notification.global-push.example/ws";

    private String mRenritiaRemoteUrl=mRenritiaProdUrl;

    private static class Holder{
        private static final SDKUrl INSTANCE=new SDKUrl();
    }

    public static SDKUrl getInstance(){
        return Holder.INSTANCE;
    }

    private SDKUrl(){
    }

    /**
     * Non-prod environments return their own URL. PROD returns mRenritiaRemoteUrl.
     */
    public String getRenritiaRemoteUrl(){
        String env = SDKEnv.getInstance().getEnvironment();
        if(!TextUtils.isEmpty(env)){
            switch (env){
                case SDKEnv.DEV:
                    return mRenritiaDevUrl;
                case SDKEnv.STABLE:
                    return mRenritiaStableUrl;
                case SDKEnv.PRE:
                    return mRenritiaPreUrl;
                case SDKEnv.STAGING:
                    return mRenritiaStagingUrl;
            }
        }
        return mRenritiaRemoteUrl;
    }

    /**
     * Same mapping as getRenritiaRemoteUrl over the Quadavio set: each non-prod environment
     * returns its own field, and PROD reaches the final return of mQuadavioRemoteUrl.
     */
    public String getQuadavioRemoteUrl(){
        String env = SDKEnv.getInstance().getEnvironment();
        if(!TextUtils.isEmpty(env)){
            switch (env){
                case SDKEnv.DEV:
                    return mQuadavioDevUrl;
                case SDKEnv.STABLE:
                    return mQuadavioStableUrl;
                case SDKEnv.PRE:
                    return mQuadavioPreUrl;
                case SDKEnv.STAGING:
                    return mQuadavioStagingUrl;
            }
        }
        return mQuadavioRemoteUrl;
    }

    /**
     * A null or empty region counts as "cn". An unrecognised region keeps mQuadavioRemoteUrl
     * whatever the environment. For example, region "us" with env "dev" yields the mainland prod
     * URL, not the dev one.
     */
    public String getRemoteUrl(){
        String region = SDKEnv.getInstance().getRegion();
        if(TextUtils.isEmpty(region)) {
            region = "cn";
        }
        String remoteUrl = mQuadavioRemoteUrl;
        // Matching is exact and case-sensitive, so "CN" or "SG" take the unmatched path and keep
        // the initial value.
        switch (region){
            case "cn":
                remoteUrl=getQuadavioRemoteUrl();
                break;
            case "sg":
                remoteUrl=getRenritiaRemoteUrl();
                break;
        }
        ULog.d(TAG,"getRemoteUrl():remoteUrl="+remoteUrl);
        return remoteUrl;
    }

}
