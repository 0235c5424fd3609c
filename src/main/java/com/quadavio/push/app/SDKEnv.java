/*
 * Holds the SDK's environment and region in one lazily created shared instance. The environment
 * starts as PROD and is normalised on every set, while the region is stored exactly as given.
 */
package com.quadavio.push.app;

import android.text.TextUtils;

public class SDKEnv {
    public final static String PROD="prod";
    public final static String DEV="dev";
    public final static String STABLE="stable";
    public final static String PRE="pre";
    public final static String STAGING="staging";
    private String mEnv=PROD;
    public String mRegion;
    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE on the first getInstance call,
     * thread-safely and without locks.
     */
    private static class Holder{
        private final static SDKEnv INSTANCE=new SDKEnv();
    }

    private SDKEnv(){}

    public static SDKEnv getInstance(){
        return Holder.INSTANCE;
    }

    public String getEnvironment(){
        return mEnv;
    }
    public String getRegion(){
        return mRegion;
    }

    /**
     * Only the four exact non-prod constants are kept. Null, empty, unknown or differently cased
     * input such as "Dev" falls back to PROD, so mEnv always holds one of the five constants.
     */
    public void setEnvironment(String env){
        if(!TextUtils.isEmpty(env)){
            switch (env){
                case DEV:
                    mEnv=DEV;
                    break;
                case STABLE:
                    mEnv=STABLE;
                    break;
                case PRE:
                    mEnv=PRE;
                    break;
                case STAGING:
                    mEnv=STAGING;
                    break;
                default:
                    mEnv=PROD;
                    break;
            }
        }else{
            mEnv=PROD;
        }
    }
    public void setRegion( String region){
        this.mRegion=region;
    }
}
