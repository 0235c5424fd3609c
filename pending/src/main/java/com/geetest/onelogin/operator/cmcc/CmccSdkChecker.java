/*
 * Checks whether the CM operator SDK on the classpath is the exact build that the later reflection
 * expects. checkAvailable runs three tests in order with short-circuit evaluation. First, the
 * SDK_VERSION static string must equal one literal. Next, the required classes must load. Last, an
 * internal class must have specific methods and fields with exact parameter and field types. The
 * first failing test makes the result false, and the later tests do not run.
 */
package com.geetest.onelogin.operator.cmcc;

import android.os.Handler;
import android.text.TextUtils;

import com.cmic.gen.sdk.auth.GenTokenListener;
import com.geetest.onelogin.network.ReflectUtils2;
import com.geetest.onelogin.operator.SdkChecker;

import org.json.JSONObject;

/**
 * 移动 sdk 校验类
 */
public class CmccSdkChecker extends SdkChecker {

    /**
     * className is the SDK entry class, and hasRequiredClasses checks it first.
     */
    public CmccSdkChecker(String className) {
        super(className);
    }

    /**
     * 判断 SDK 依赖的类、接口是否都存在
     *
     * @return true | false
     */
    private boolean hasRequiredClasses() {
        return
            ReflectUtils2.hasClass(getClassName())
                && ReflectUtils2.hasClass("com.cmic.gen.sdk.auth.GenTokenListener")
                && ReflectUtils2.hasClass("com.cmic.gen.sdk.a");
    }

    /**
     * 判断 SDK 需要反射的方法和字段是否都存在
     *
     * @return true | false
     */
    private boolean hasRequiredMethods() {
        // The several members named "a" are told apart only by their parameter or field types, so
        // one changed signature rejects the SDK.
        return
            ReflectUtils2.hasClass("com.cmic.gen.sdk.auth.c")
                && ReflectUtils2.hasMethod("com.cmic.gen.sdk.auth.c", "setOverTime", new Class[]{long.class})
                && ReflectUtils2.hasMethod("com.cmic.gen.sdk.auth.c", "setDebugMode", new Class[]{boolean.class})
                && ReflectUtils2.hasMethod("com.cmic.gen.sdk.auth.c", "a", com.cmic.gen.sdk.a_2.class,
                String.class, String.class, String.class, int.class, GenTokenListener.class)
                && ReflectUtils2.hasField("com.cmic.gen.sdk.auth.c", "d", Handler.class)
                && ReflectUtils2.hasField("com.cmic.gen.sdk.auth.c", "a", com.cmic.gen.sdk.auth.a_2.class)
                && ReflectUtils2.hasMethod("com.cmic.gen.sdk.auth.c", "a", new Class[]{GenTokenListener.class})
                && ReflectUtils2.hasMethod("com.cmic.gen.sdk.auth.c", "callBackResult",
                String.class, String.class, com.cmic.gen.sdk.a_2.class, JSONObject.class);
    }

    private boolean hasSdkVersion() {
        // A null or non-String result fails the instanceof test below, so the method returns
        // false.
        Object sdkVersion = ReflectUtils2.getStaticField("com.cmic.gen.sdk.auth.c", "SDK_VERSION", String.class);
        if (sdkVersion instanceof String) {
            // TextUtils.equals compares content, so any other version string marks the SDK
            // unavailable.
            return TextUtils.equals("quick_login_android_5.9.6", (String) sdkVersion);
        }
        return false;
    }

    /**
     * 综合条件判断
     *
     * @return true | false
     */
    @Override
    protected boolean checkAvailable() {
        // The version check comes first, so a different SDK build is rejected before any class or
        // member probe runs.
        return hasSdkVersion() && hasRequiredClasses() && hasRequiredMethods();
    }
}
