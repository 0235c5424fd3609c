/*
 * Loads an optional IKwaiExtension implementation by class name through reflection when
 * constructed, then forwards each appendUri call to it. If that class is absent, cannot be
 * instantiated or does not implement the interface, the proxy stays empty and appendUri leaves the
 * builder untouched.
 */
package com.kwai.opensdk.sdk.extension;

import android.net.Uri;

import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.utils.LogUtil;

/**
 * 扩展实现类的静态代理
 *
 */
public class KwaiExtensionProxy implements IKwaiExtension {
    private static final String TAG = "KwaiExtensionProxy";
    private IKwaiExtension mExtensionImpl = null;

    public KwaiExtensionProxy() {
        try {
            String className = "com.opensdk.extension.KwaiExtensionImpl";
            Class clazz = Class.forName(className);
            Object obj = clazz.newInstance();
            // An object of any other type is ignored rather than cast, so mExtensionImpl stays
            // null and no ClassCastException can escape the constructor.
            if (obj instanceof IKwaiExtension) {
                mExtensionImpl = (IKwaiExtension) obj;
            }
        } catch (Exception e) {
            // Not integrate com.opensdk.extension
        }
        LogUtil.i(TAG, "Is extension implementation existed: " + (mExtensionImpl != null));
    }

    @Override
    public void appendUri(Uri.Builder builder, BaseReq req) {
        if (mExtensionImpl != null) {
            mExtensionImpl.appendUri(builder, req);
        }
    }
}
